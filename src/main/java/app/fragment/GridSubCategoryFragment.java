/*
 * Shows, two per row, the saved items of one layout type whose media files are still on disk.
 * onCreateView reads the layout type from the "typeLayout" argument, builds the views and asks for
 * storage write permission. Once permission is granted, GridMediaLoadTask clears the shared lists,
 * loads the saved items from FavoritesDatabase and walks the video and image download folders into
 * mediaFiles. filterItems then fills matchedItems, which the task hands to a SavedItemGridAdapter.
 * The floating button swaps in LinearSubCategoryFragment, and typing in the toolbar search
 * replaces the screen with SearchResultFragment.
 */
package app.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.earnpearl.status.Activity.MainActivity;
import com.earnpearl.status.R;
import com.earnpearl.status.Util.ApiConstants;
import com.earnpearl.status.Util.ConnectionHelper;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textview.MaterialTextView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import app.adapter.SavedItemGridAdapter;
import app.database.FavoritesDatabase;
import app.model.SavedItem;

public class GridSubCategoryFragment extends Fragment {

    /**
     * Value of the "typeLayout" argument, passed to FavoritesDatabase.getItems to choose which
     * saved items are loaded; LinearSubCategoryFragment opens this fragment with "Portrait".
     */
    private String layoutType;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private MaterialTextView emptyText;
    private FavoritesDatabase favoritesDb;
    /**
     * Every .mp4 under the video download path and every .gif or .jpg under the image download
     * path, filled on the worker thread and then searched by file name in filterItems.
     */
    private List<File> mediaFiles;
    /**
     * Reassigned to the list returned by FavoritesDatabase in doInBackground, so the clear in
     * onPreExecute only empties the list from the previous load.
     */
    private List<SavedItem> savedItems;
    private SavedItemGridAdapter adapter;
    /**
     * Saved items whose file name was found in mediaFiles; this list object is handed to the
     * adapter.
     */
    private List<SavedItem> matchedItems;
    private FloatingActionButton fab;
    private ConnectionHelper connectionHelper;


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.sub_cat_fragment, viewGroup, false);
        MainActivity.toolbar.setTitle(getResources().getString(R.string.my_download));
        //initialize connection helper
        connectionHelper = new ConnectionHelper(getActivity());
        // getArguments() must be non-null here, so the fragment has to be created with a Bundle
        // holding "typeLayout".
        layoutType = getArguments().getString("typeLayout");
        //initialize database
        favoritesDb = new FavoritesDatabase(getActivity());
        //initialize mediaFiles
        mediaFiles = new ArrayList<>();
        savedItems = new ArrayList<>();
        matchedItems = new ArrayList<>();
        //initialize ui
        progressBar = view.findViewById(R.id.progressbar_sub_category);
        emptyText = view.findViewById(R.id.textView_sub_category);
        fab = view.findViewById(R.id.fab_sub_category);
        recyclerView = view.findViewById(R.id.recyclerView_sub_category);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);

        // Stays hidden until the load task's onPreExecute shows it, and the task hides it again
        // when done.
        progressBar.setVisibility(View.GONE);
        fab.setImageDrawable(getResources().getDrawable(R.drawable.landscape_ic));
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches to the one-per-row view with layout type "Landscape". The replace is
                // not added to the back stack, so Back does not return to this grid.
                Fragment fragment = new LinearSubCategoryFragment();
                Bundle bundle = new Bundle();
                bundle.putString("typeLayout", "Landscape");
                fragment.setArguments(bundle);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frameLayout_main, fragment, getResources().getString(R.string.favorites));
                transaction.commit();
            }
        });

        // The media scan starts only from onPermissionGranted; on denial no task runs, a message
        // is shown and the grid gets no adapter.
        Dexter.withActivity(getActivity()).withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE).
                withListener(new PermissionListener() {
                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        response.isPermanentlyDenied();
                        connectionHelper.showMessage(getResources().getString(R.string.cannot_use_save_permission));
                    }

                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        new GridMediaLoadTask().execute();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        // Continuing the token lets the request go on to the system permission
                        // prompt instead of stopping at the rationale step.
                        token.continuePermissionRequest();
                    }
                }).check();

        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Inner class so it can reach the fragment's fields and views. AsyncTask runs onPreExecute on
     * the main thread, then doInBackground on a worker thread, then onPostExecute on the main
     * thread, and all three steps work on the same shared lists.
     */
    @SuppressLint("StaticFieldLeak")
    class GridMediaLoadTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            savedItems = favoritesDb.getItems(layoutType);
            //collect media
            File dir = new File(ApiConstants.videoDownloadPath);
            collectVideos(dir);
            dir = new File(ApiConstants.imageDownloadPath);
            collectImages(dir);

            // Called only after both folders are collected, since it compares names against
            // mediaFiles; videos and images share one list, so a saved item matches a file of that
            // name from either folder.
            filterItems(mediaFiles);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // When no saved item survived filtering, no adapter is set and only the empty message
            // is shown.
            if (matchedItems.size() == 0) {
                emptyText.setVisibility(View.VISIBLE);
            } else {
                emptyText.setVisibility(View.GONE);
                // A new adapter is built for each load, over the list that filterItems just
                // filled.
                adapter = new SavedItemGridAdapter(getActivity(), matchedItems);
                recyclerView.setAdapter(adapter);
            }
            progressBar.setVisibility(View.GONE);

            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            // Clearing on the main thread before the worker starts keeps a repeated load from
            // appending to the previous run's files and matches.
            savedItems.clear();
            mediaFiles.clear();
            matchedItems.clear();
            super.onPreExecute();
        }
    }

    // keeps the saved items whose file still exists and deletes the others from the database
    private List<SavedItem> filterItems(List<File> mediaFiles) {
        // The name to look for depends on the item type: getVideoName for "video", getGifName for
        // "gif", getImageName for any other type. With three media files and no match, the check
        // at k == 2 deletes the item from the database; a match at k == 0 adds it and stops the
        // scan. If mediaFiles is empty the inner loop never runs, so the item is neither kept nor
        // deleted.
        for (int i = 0; i < savedItems.size(); i++) {
            switch (savedItems.get(i).getType()) {
                case "video":
                    for (int k = 0; k < mediaFiles.size(); k++) {
                        if (mediaFiles.get(k).getName().equals(savedItems.get(i).getVideoName())) {
                            matchedItems.add(savedItems.get(i));
                            break;
                        } else {
                            if (k == mediaFiles.size() - 1) {
                                // Reached only on the last comparison without a match, that is
                                // after the whole file list was searched.
                                favoritesDb.deleteItem(savedItems.get(i).getId(), savedItems.get(i).getType());
                            }
                        }
                    }
                    break;
                case "gif":
                    for (int k = 0; k < mediaFiles.size(); k++) {
                        if (mediaFiles.get(k).getName().equals(savedItems.get(i).getGifName())) {
                            matchedItems.add(savedItems.get(i));
                            break;
                        } else {
                            if (k == mediaFiles.size() - 1) {
                                favoritesDb.deleteItem(savedItems.get(i).getId(), savedItems.get(i).getType());
                            }
                        }
                    }
                    break;
                default:
                    for (int k = 0; k < mediaFiles.size(); k++) {
                        if (mediaFiles.get(k).getName().equals(savedItems.get(i).getImageName())) {
                            matchedItems.add(savedItems.get(i));
                            break;
                        } else {
                            if (k == mediaFiles.size() - 1) {
                                favoritesDb.deleteItem(savedItems.get(i).getId(), savedItems.get(i).getType());
                            }
                        }
                    }
                    break;
            }

        }
        // The returned list is the matchedItems field itself; doInBackground ignores the return
        // value and onPostExecute reads the field.
        return matchedItems;
    }

    /**
     * Collects .gif and .jpg files under dir, skipping a subfolder that can't be listed. A null
     * listing of dir or any other exception is logged, and the walk stops with what was gathered.
     */
    private void collectImages(File dir) {

        try {
            // Breadth-first walk: when a directory is met, its children become fileList and
            // continue outerloop appends them to the tail of the same queue, which still holds the
            // unvisited siblings.
            Queue<File> fileQueue = new LinkedList<File>();
            List<File> fileList = Arrays.asList(dir.listFiles());

            outerloop:
            while (true) {
                fileQueue.addAll(fileList);

                while (!fileQueue.isEmpty()) {
                    File currentFile = fileQueue.remove();
                    if (currentFile.isDirectory()) {
                        File[] children = currentFile.listFiles();
                        fileList = Arrays.asList(children != null ? children : new File[0]);
                        continue outerloop;
                    }
                    // String.endsWith is case-sensitive, so names ending in ".JPG" or ".jpeg" are
                    // not collected.
                    if (currentFile.getName().endsWith(".gif")
                            || currentFile.getName().endsWith(".jpg")) {
                        mediaFiles.add(currentFile);
                    }
                }
                // Reached only when the queue drains without meeting another directory, which ends
                // the walk.
                break;
            }

        } catch (Exception e) {
            Log.d("error", e.toString());
        }

    }

    /**
     * Same breadth-first walk as collectImages, keeping only names ending in ".mp4"
     * (case-sensitive). A null listing of dir makes Arrays.asList throw before any file is added;
     * the exception is logged and mediaFiles keeps only what collection added before.
     */
    private void collectVideos(File dir) {

        try {
            Queue<File> fileQueue = new LinkedList<File>();
            List<File> fileList = Arrays.asList(dir.listFiles());

            outerloop:
            while (true) {
                fileQueue.addAll(fileList);

                while (!fileQueue.isEmpty()) {
                    File currentFile = fileQueue.remove();
                    if (currentFile.isDirectory()) {
                        File[] children = currentFile.listFiles();
                        fileList = Arrays.asList(children != null ? children : new File[0]);
                        continue outerloop;
                    }
                    if (currentFile.getName().endsWith(".mp4")
                    ) {
                        mediaFiles.add(currentFile);
                    }
                }
                break;
            }
        } catch (Exception e) {
            Log.d("error", e.toString());
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Removes items added by the activity or other fragments before inflating the search menu,
        // so only this menu is shown.
        menu.clear();
        menuInflater.inflate(R.menu.search_menu, menu);
        MenuItem searchViewItem = menu.findItem(R.id.ic_searchView);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchViewItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning true tells SearchView the submit is handled, so no default search
                // action runs; searching is driven by onQueryTextChange instead.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Runs on every text change, so each keystroke clears the back stack and puts a
                // new SearchResultFragment, tagged with the query, in place of this one.
                // commitAllowingStateLoss lets the commit go through even after the activity's
                // state has been saved. Without a network only a message is shown.
                if (connectionHelper.isNetworkAvailable()) {
                    clearBackStack();
                    Fragment fragment = new SearchResultFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("search_menu", query);
                    bundle.putString("typeLayout", "Landscape");
                    fragment.setArguments(bundle);
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.frameLayout_main, fragment, query);
                    transaction.commitAllowingStateLoss();
                } else {
                    connectionHelper.showMessage(getResources().getString(R.string.internet_connection));

                }
                return false;
            }
        });
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    /**
     * popBackStack() is asynchronous, so the count stays the same during the loop and one pop is
     * queued for each entry: the whole back stack is cleared.
     */
    private void clearBackStack() {
        for (int i = 0; i < getActivity().getSupportFragmentManager().getBackStackEntryCount(); ++i) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }


}
