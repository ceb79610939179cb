/*
 * Lists, two per row, the .mp4 and .gif files found under either the status folder or the download
 * folder, chosen by the "type" argument. onCreateView scans the folder on the calling thread and
 * stores the result in the static ApiConstants.statusFiles or downloadFiles list. It then builds a
 * StatusAdapter over that list. Tapping an item opens StatusDetail or DownloadStatusDetail,
 * passing the type and position rather than the file. The fragment stays registered on the
 * EventBus while its view exists and refreshes the adapter when a VideoSavedEvent arrives.
 */
package app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.earnpearl.status.Activity.DownloadStatusDetail;
import com.earnpearl.status.Activity.StatusDetail;
import com.earnpearl.status.R;
import com.earnpearl.status.Util.ApiConstants;
import com.earnpearl.status.Util.ConnectionHelper;
import com.earnpearl.status.Util.EventBusManager;
import com.earnpearl.status.Util.VideoSavedEvent;
import com.google.android.material.textview.MaterialTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.greenrobot.eventbus.Subscribe;

import app.adapter.StatusAdapter;
import app.listener.StatusClickListener;

public class StatusGridFragment extends Fragment {

    private RecyclerView recyclerView;
    private StatusAdapter adapter;
    private StatusClickListener itemListener;
    private ProgressBar progressBar;
    private LayoutAnimationController layoutAnimation;
    private MaterialTextView emptyText;
    /**
     * Value of the "type" argument; "status" selects the status folder and list, and any other
     * value selects the download ones.
     */
    private String type;

    /**
     * Pairs with the register call in onCreateView, so each created view registers once and
     * unregisters once; later events no longer reach this fragment.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusManager.getBus().unregister(this);
    }

    /**
     * With greenrobot EventBus's default thread mode, this runs on the thread that posted the
     * event. adapter is null when no files were found, hence the check.
     */
    @Subscribe
    public void getVideoNotify(VideoSavedEvent videoSavedEvent) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //set root view and inflate the view
        View portraitView = LayoutInflater.from(getActivity()).inflate(R.layout.portrait_fragment, container, false);

        // Registers every time the view is created. The matching unregistration happens in onDestroyView.
        EventBusManager.getBus().register(this);

        //Getting data passed on
        type = getArguments().getString("type");

        // Only the static list for this fragment's type is reset; the other one is left as it was.
        if (type.equals("status")) {
            ApiConstants.statusFiles = new ArrayList<>();
        } else {
            ApiConstants.downloadFiles = new ArrayList<>();
        }


        //get action from click handler
        itemListener = new StatusClickListener() {
            @Override
            public void onItemClick(int position, String videoItem, String type, String itemId, String shareApp, String shareOther) {
                // The parameter type shadows the field, so the field is reached through
                // StatusGridFragment.this. The field picks the detail activity, while the
                // parameter is what goes into the intent.
                if (StatusGridFragment.this.type.equals("status")) {
                    startActivity(new Intent(getActivity(), StatusDetail.class).putExtra("type", type).putExtra("position", position));
                } else {
                    startActivity(new Intent(getActivity(), DownloadStatusDetail.class).putExtra("type", type).putExtra("position", position));
                }

            }
        };

        new ConnectionHelper(getActivity(), itemListener);

        //get layout animation
        layoutAnimation = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);

        progressBar = portraitView.findViewById(R.id.progressbar_portrait_fragment);
        emptyText = portraitView.findViewById(R.id.textView_portrait_fragment);
        recyclerView = portraitView.findViewById(R.id.recyclerView_portrait_fragment);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);

        progressBar.setVisibility(View.GONE);

        //collect the media files
        if (type.equals("status")) {
            // The folder is scanned here, before the view is returned, so a large folder delays
            // showing the fragment.
            File dir = new File(Environment.getExternalStorageDirectory() + "/" + ApiConstants.statusFolder);
            ApiConstants.statusFiles = listMediaFiles(dir);
        } else {
            File dir = new File(ApiConstants.downloadPath);
            ApiConstants.downloadFiles = listMediaFiles(dir);
        }


        //set the adapter to the recyclerView
        if (type.equals("status")) {
            // With no files, no new adapter is built and only the empty message is shown.
            if (ApiConstants.statusFiles.size() == 0) {
                emptyText.setVisibility(View.VISIBLE);
            } else {
                emptyText.setVisibility(View.GONE);
                adapter = new StatusAdapter(getActivity(), ApiConstants.statusFiles, itemListener, "video");
            }
        } else {
            if (ApiConstants.downloadFiles.size() == 0) {
                emptyText.setVisibility(View.VISIBLE);
            } else {
                emptyText.setVisibility(View.GONE);
                adapter = new StatusAdapter(getActivity(), ApiConstants.downloadFiles, itemListener, "video");
            }
        }

        // The layout animation set next runs when the RecyclerView lays out its items.
        recyclerView.setAdapter(adapter);

        //add layoutAnimation
        recyclerView.setLayoutAnimation(layoutAnimation);

        return portraitView;
    }

    //get all *.mp4 and *.gif files under the directory
    private List<File> listMediaFiles(File dir) {
        // Returned even after an exception, so a failure part way yields the files found so far. A
        // folder whose listFiles() is null yields an empty list, because Arrays.asList throws
        // before the loop starts.
        List<File> fileList = new ArrayList<>();
        try {
            Queue<File> fileQueue = new LinkedList<File>(Arrays.asList(dir.listFiles()));
            //this loop will eventually terminate when the queue is empty
            while (!fileQueue.isEmpty()) {
                File currentFile = fileQueue.remove();
                if (currentFile.isDirectory()) {
                    //if the file is a directory,queue it's children
                    File[] children = currentFile.listFiles();
                    // Children go to the tail of the queue, giving a breadth-first walk; a
                    // subfolder that can't be listed adds nothing.
                    fileQueue.addAll(Arrays.asList(children != null ? children : new File[0]));
                } else {
                    // while it's a file, check file name
                    if (currentFile.getName().endsWith(".mp4")
                            || currentFile.getName().endsWith(".gif")
                    ) {
                        // endsWith is case-sensitive, so a name ending in ".MP4" or ".GIF" is
                        // skipped.
                        fileList.add(currentFile);
                    }
                }
            }
        } catch (Exception e) {
            Log.d("error", e.toString());
        }
        return fileList;
    }

}
