/*
 * Opens one file from a shared static list, at the index given by the "position" extra, and titles
 * the screen with its name. A file ending in ".mp4" plays in a VideoView; any other file is
 * decoded into an ImageView. The Save button copies the file into ApiConstants.downloadPath and
 * posts a VideoSavedEvent when the copy succeeds. files() lets a subclass choose the list, as
 * DownloadStatusDetail does.
 */
package com.earnpearl.status.Activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.earnpearl.status.R;
import com.earnpearl.status.Util.ApiConstants;
import com.earnpearl.status.Util.ConnectionHelper;
import com.earnpearl.status.Util.EventBusManager;
import com.earnpearl.status.Util.VideoSavedEvent;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

/**
 * Shows the status file at the "position" extra of ApiConstants.statusFiles, a video or a gif, and
 * saves a copy of it into the download folder.
 */
public class StatusDetail extends AppCompatActivity {

    private File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.status_detail);
        // A missing extra gives index 0. The list must already hold a file at that index when the
        // activity starts.
        file = files().get(getIntent().getIntExtra("position", 0));
        setTitle(file.getName());

        if (file.getName().endsWith(".mp4")) {
            VideoView videoView = findViewById(R.id.videoView_status_detail);
            videoView.setVisibility(View.VISIBLE);
            videoView.setVideoPath(file.getPath());
            videoView.start();
        } else {
            ImageView imageView = findViewById(R.id.imageView_status_detail);
            imageView.setVisibility(View.VISIBLE);
            // Gifs are decoded as a still bitmap, so they do not animate here. A file that cannot
            // be decoded leaves the view blank.
            imageView.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
        }

        findViewById(R.id.button_save_status_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
    }

    /** The list that the "position" extra indexes. */
    protected List<File> files() {
        return ApiConstants.statusFiles;
    }

    private void save() {
        ConnectionHelper connectionHelper = new ConnectionHelper(this);
        try {
            File folder = new File(ApiConstants.downloadPath);
            // mkdirs returns false when the folder already exists, and that result is ignored. A
            // folder that cannot be made shows up as the copy's IOException.
            folder.mkdirs();
            // The copy keeps the file name, so saving again, or saving a file whose name is
            // already taken, overwrites the existing file.
            Files.copy(file.toPath(), new File(folder, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            connectionHelper.showMessage(getString(R.string.saved));
            EventBusManager.getBus().post(new VideoSavedEvent());
        } catch (IOException e) {
            connectionHelper.showMessage(getString(R.string.failed_try_again));
        }
    }
}
