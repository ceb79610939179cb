/*
 * Shows, one per row, the saved items of one layout type whose media files are still on disk.
 * onCreateView reads the "typeLayout" argument, builds the views and asks for storage write
 * permission. Once it is granted, LinearMediaLoadTask clears the shared lists, loads the saved
 * items from FavoritesDatabase and walks the video and image download folders into mediaFiles.
 * filterItems then keeps the items whose file name was found, and the task shows them through a
 * SavedItemListAdapter. The floating button swaps in GridSubCategoryFragment, and typing in the
 * toolbar search replaces the screen with SearchResultFragment.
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
import androidx.recyclerview.widget.LinearLayoutManager;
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

import app.adapter.SavedItemListAdapter;
import app.database.FavoritesDatabase;
import app.model.SavedItem;

public class LinearSubCategoryFragment extends Fragment {
    /**
     * Value of the "typeLayout" argument, used as the key for FavoritesDatabase.getItems;
     * GridSubCategoryFragment opens this fragment with "Landscape".
     */
    private String layoutType;
    private RecyclerView recyclerView;
    private MaterialTextView emptyText;
    private ProgressBar progressBar;
    private FavoritesDatabase favoritesDb;
    /**
     * All .mp4 files under the video download path plus all .gif and .jpg files under the image
     * download path, filled on the worker thread.
     */
    private List<File> mediaFiles;
    /**
     * Reassigned in doInBackground to the list from the database, so onPreExecute's clear only
     * empties the previous load's list.
     */
    private List<SavedItem> savedItems;
    /**
     * Saved items kept by filterItems, in database order; this list object is given to the
     * adapter.
     */
    private List<SavedItem> matchedItems;
    private SavedItemListAdapter adapter;
    private FloatingActionButton fab;
    private ConnectionHelper connectionHelper;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.sub_cat_fragment, viewGroup, false);
        MainActivity.toolbar.setTitle(getResources().getString(R.string.my_download));
        connectionHelper = new ConnectionHelper(getActivity());
        // Needs a non-null argument Bundle with "typeLayout"; without arguments getArguments()
        // returns null and this line throws.
        layoutType = getArguments().getString("typeLayout");

        //initialize database
        favoritesDb = new FavoritesDatabase(getActivity());

        //initialize list
        mediaFiles = new ArrayList<>();
        savedItems = new ArrayList<>();
        matchedItems = new ArrayList<>();

        //initialize ui
        progressBar = view.findViewById(R.id.progressbar_sub_category);
        emptyText = view.findViewById(R.id.textView_sub_category);
        fab = view.findViewById(R.id.fab_sub_category);
        recyclerView = view.findViewById(R.id.recyclerView_sub_category);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);


        // The button shows the portrait icon and opens the grid view.
        fab.setImageDrawable(getResources().getDrawable(R.drawable.portrait_ic));
        progressBar.setVisibility(View.GONE);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces this fragment with the grid view using layout type "Portrait", without
                // adding to the back stack, so Back does not come back here.
                Fragment fragment = new GridSubCategoryFragment();
                Bundle bundle = new Bundle();
                bundle.putString("typeLayout", "Portrait");
                fragment.setArguments(bundle);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frameLayout_main, fragment, getResources().getString(R.string.favorites));
                transaction.commit();
            }
        });

        // Loading starts only when the permission is granted; on denial a message is shown and the
        // list stays without an adapter.
        Dexter.withActivity(getActivity()).withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE).
                withListener(new PermissionListener() {
                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        response.isPermanentlyDenied();
                        connectionHelper.showMessage(getResources().getString(R.string.cannot_use_save_permission));
                    }

                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        new LinearMediaLoadTask().execute();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        // Continuing the token lets the request proceed to the system permission
                        // prompt.
                        token.continuePermissionRequest();
                    }
                }).check();

        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Inner class with access to the fragment's views and lists. AsyncTask calls onPreExecute on
     * the main thread, then doInBackground on a worker thread, then onPostExecute on the main
     * thread.
     */
    @SuppressLint("StaticFieldLeak")
    class LinearMediaLoadTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            // Clears the previous run's results on the main thread before the worker starts, so a
            // repeated load does not add duplicates.
            savedItems.clear();
            mediaFiles.clear();
            matchedItems.clear();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Media must be collected before filterItems runs, because it matches saved names
            // against mediaFiles. Videos and images go into one list, so a name can match a file
            // from either folder.
            savedItems = favoritesDb.getItems(layoutType);

            //collect media
            File dir = new File(ApiConstants.videoDownloadPath);
            collectVideos(dir);

            dir = new File(ApiConstants.imageDownloadPath);
            collectImages(dir);

            filterItems(mediaFiles);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // If no item matched, no adapter is set and the empty message is shown instead.
            if (matchedItems.size() == 0) {
                emptyText.setVisibility(View.VISIBLE);
            } else {
                emptyText.setVisibility(View.GONE);
                adapter = new SavedItemListAdapter(getActivity(), matchedItems);
                recyclerView.setAdapter(adapter);
            }
            // Hidden in both branches, whether or not anything matched.
            progressBar.setVisibility(View.GONE);

            super.onPostExecute(result);
        }
    }

    // keeps the saved items whose file still exists and deletes the others from the database
    private List<SavedItem> filterItems(List<File> mediaFiles) {
        // The name compared depends on the type: getVideoName for "video", getGifName for "gif",
        // getImageName otherwise. For example, with two media files and no match, the item is
        // deleted at k == 1; a match at k == 0 keeps it and ends the scan. With no media files at
        // all the inner loop is skipped and the item is neither kept nor deleted.
        for (int i = 0; i < savedItems.size(); i++) {
            switch (savedItems.get(i).getType()) {
                case "video":
                    for (int k = 0; k < mediaFiles.size(); k++) {
                        if (mediaFiles.get(k).getName().equals(savedItems.get(i).getVideoName())) {
                            matchedItems.add(savedItems.get(i));
                            break;
                        } else {
                            // True only on the final comparison when no earlier file matched, so
                            // deletion happens after the whole list was checked.
                            if (k == mediaFiles.size() - 1) {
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
        // Returns the matchedItems field; the caller uses the field rather than this return value.
        return matchedItems;
    }

    /**
     * Collects .gif and .jpg files under dir into mediaFiles with a breadth-first walk. Each
     * directory's children are appended to the queue tail via continue outerloop, while unvisited
     * siblings stay queued. A null listing of dir throws from Arrays.asList; the exception is
     * logged and the walk ends with what was gathered.
     */
    private void collectImages(File dir) {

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
                        // A subfolder whose listFiles() returns null adds nothing to the queue.
                        fileList = Arrays.asList(children != null ? children : new File[0]);
                        continue outerloop;
                    }
                    if (currentFile.getName().endsWith(".gif")
                            || currentFile.getName().endsWith(".jpg")) {
                        mediaFiles.add(currentFile);
                    }
                }
                // Reached once the queue is empty with no directory left to expand.
                break;
            }

        } catch (Exception e) {
            Log.d("error", e.toString());
        }

    }

    /**
     * Same walk as collectImages, keeping only names ending in ".mp4"; the suffix test is
     * case-sensitive.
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
        // Drops menu items added elsewhere before inflating the search menu.
        menu.clear();
        menuInflater.inflate(R.menu.search_menu, menu);
        MenuItem searchViewItem = menu.findItem(R.id.ic_searchView);
        // This gets the SearchView through MenuItemCompat.getActionView on the menu item.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchViewItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // true marks the submit as handled, so SearchView takes no default action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Fires on each text change: each keystroke clears the back stack and shows a new
                // SearchResultFragment, tagged with the query and given layout type "Landscape".
                // commitAllowingStateLoss allows the commit after state has been saved. Without a
                // network only a message appears.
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
