/*
 * Checks the Status and Downloads grids, which are built from files on disk, and the detail
 * activities they start. Files are written into the status or download folder before the grid is
 * shown. Robolectric records started activities instead of launching them, so the test builds each
 * detail from the recorded intent. Saving is checked three ways: the copied file, a
 * VideoSavedEvent received by this test as a bus subscriber, and the toast.
 */
package com.earnpearl.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.earnpearl.status.Activity.DownloadStatusDetail;
import com.earnpearl.status.Activity.StatusDetail;
import com.earnpearl.status.Util.ApiConstants;
import com.earnpearl.status.Util.EventBusManager;
import com.earnpearl.status.Util.VideoSavedEvent;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

public class StatusGridTest extends AppTest {

    /**
     * Counts VideoSavedEvent posts received while the test is registered on the bus.
     */
    private int savedEvents;

    /**
     * EventBus finds this handler by the annotation and calls it for each VideoSavedEvent posted.
     */
    @Subscribe
    public void onSaved(VideoSavedEvent event) {
        savedEvents++;
    }

    private RecyclerView grid() {
        return activity.findViewById(R.id.recyclerView_portrait_fragment);
    }

    private Intent tap(int position) {
        grid().findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void statusGridListsVideosAndGifsAndOpensTheTappedOne() throws IOException {
        start();
        // No files exist yet, so the no-data text shows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textView_portrait_fragment).getVisibility());

        write(statusFolder(), "a.mp4");
        write(new File(statusFolder(), "sub"), "b.mp4");
        write(statusFolder(), "c.gif");
        write(statusFolder(), "d.txt");
        open(R.id.navigation_downloads);
        // Leaving and coming back makes the grid list the files written after start.
        open(R.id.navigation_status);
        // 3 of the 4 files: a.mp4, sub/b.mp4 and c.gif. d.txt is left out, so subfolders are
        // searched and only videos and gifs count.
        assertEquals(3, count(grid()));
        assertEquals(View.GONE, activity.findViewById(R.id.textView_portrait_fragment).getVisibility());

        Intent intent = tap(1);
        assertEquals(StatusDetail.class.getName(), intent.getComponent().getClassName());
        StatusDetail detail = Robolectric.buildActivity(StatusDetail.class, intent).setup().get();
        // The detail finds its file through the shared ApiConstants.statusFiles list, so its title
        // is the name at the tapped index.
        assertEquals(ApiConstants.statusFiles.get(1).getName(), detail.getTitle());
    }

    @Test
    public void saveCopiesIntoDownloadsAndTellsTheBus() throws IOException {
        File status = write(statusFolder(), "c.gif");
        start();
        StatusDetail detail = Robolectric.buildActivity(StatusDetail.class, tap(0)).setup().get();
        // Registered only around the click, so savedEvents counts the one post that the save
        // delivers during the click.
        EventBusManager.getBus().register(this);
        try {
            detail.findViewById(R.id.button_save_status_detail).performClick();
        } finally {
            EventBusManager.getBus().unregister(this);
        }
        assertTrue(new File(ApiConstants.downloadPath, status.getName()).isFile());
        assertEquals(1, savedEvents);
        assertEquals("Saved to downloads", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadsGridListsSavedFilesAndOpensTheirDetail() throws IOException {
        write(new File(ApiConstants.downloadPath), "saved.mp4");
        start();
        open(R.id.navigation_downloads);
        assertEquals(1, count(grid()));

        Intent intent = tap(0);
        assertEquals(DownloadStatusDetail.class.getName(), intent.getComponent().getClassName());
        DownloadStatusDetail detail = Robolectric.buildActivity(DownloadStatusDetail.class, intent).setup().get();
        assertEquals("saved.mp4", detail.getTitle());
        // A downloaded file already sits in the download folder, so its detail hides the save
        // button.
        assertFalse(detail.findViewById(R.id.button_save_status_detail).isShown());
    }
}
