/*
 * Checks the My downloads screen built from FavoritesDatabase's saved_status rows. Rows are
 * inserted directly, files are written for the rows marked as still present, and the storage
 * permission is either granted beforehand or denied through Dexter's activity. The list view shows
 * the Landscape rows whose file exists and deletes the row whose file is missing. The floating
 * button swaps in a grid with one row, matching the single Portrait row, and swaps back.
 */
package com.earnpearl.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.recyclerview.widget.RecyclerView;

import com.earnpearl.status.Util.ApiConstants;
import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

import app.database.FavoritesDatabase;
import app.fragment.GridSubCategoryFragment;
import app.fragment.LinearSubCategoryFragment;

public class SavedItemsTest extends AppTest {

    /**
     * Opens the same database the app uses, so rows inserted here are the ones the screen reads.
     */
    private final FavoritesDatabase database = new FavoritesDatabase(RuntimeEnvironment.getApplication());

    /** A row as a save from the server leaves it; the file is written when it still exists. */
    private void save(String id, String type, String layout, String fileName, boolean exists) throws IOException {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("status_type", type);
        values.put("status_title", "Item " + id);
        values.put("status_layout", layout);
        // The file name goes into the column for its type: video_name, gif_name or image_name.
        values.put(type.equals("video") ? "video_name" : type.equals("gif") ? "gif_name" : "image_name", fileName);
        database.getWritableDatabase().insert("saved_status", null, values);
        if (exists) {
            // Videos go to the Video folder; gifs and images both go to the Image folder.
            write(new File(type.equals("video") ? ApiConstants.videoDownloadPath : ApiConstants.imageDownloadPath), fileName);
        }
    }

    private void startOnMyDownloads() throws IOException {
        save("1", "video", "Landscape", "v1.mp4", true);
        save("2", "gif", "Landscape", "g2.gif", true);
        save("3", "image", "Landscape", "i3.jpg", true);
        // Row 4 is saved without its file, so 4 Landscape rows should end as 3.
        save("4", "video", "Landscape", "gone.mp4", false);
        save("5", "image", "Portrait", "p5.jpg", true);
        // Granted beforehand so the screen can read the saved folders; the denied test leaves this
        // out.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
        open(R.id.navigation_my_download);
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.recyclerView_sub_category);
    }

    @Test
    public void listShowsSavedItemsWhoseFileIsThereAndDeletesTheOthers() throws IOException {
        startOnMyDownloads();
        waitUntil(() -> count(list()) == 3);
        // 3 of the 4 Landscape rows remain, so the row without a file was deleted, and the
        // Portrait row was left alone.
        assertEquals(3, database.getItems("Landscape").size());
        assertEquals(1, database.getItems("Portrait").size());
        assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.ic_searchView));
    }

    @Test
    public void floatingButtonSwapsListAndGrid() throws IOException {
        startOnMyDownloads();
        waitUntil(() -> count(list()) == 3);

        activity.findViewById(R.id.fab_sub_category).performClick();
        idle();
        assertTrue(current() instanceof GridSubCategoryFragment);
        // The grid holds one row, matching the one Portrait row saved.
        waitUntil(() -> count(list()) == 1);
        assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.ic_searchView));

        activity.findViewById(R.id.fab_sub_category).performClick();
        idle();
        assertTrue(current() instanceof LinearSubCategoryFragment);
        waitUntil(() -> count(list()) == 3);
    }

    @Test
    public void deniedStoragePermissionShowsMessageAndListsNothing() throws IOException {
        save("1", "video", "Landscape", "v1.mp4", true);
        start();
        open(R.id.navigation_my_download);
        // Without the grant, Dexter starts its own activity to ask. The test builds that activity
        // from the recorded intent and answers for it.
        Intent request = shadowOf(activity).getNextStartedActivity();
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, request).setup().get();
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Uses the request code of the last permission request, so Dexter takes this as the reply
        // to its own request.
        dexter.onRequestPermissionsResult(shadowOf(dexter).getLastRequestedPermission().requestCode,
                permissions, new int[]{PackageManager.PERMISSION_DENIED});
        waitUntil(() -> "Cannot use save without the storage permission".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, count(list()));
    }
}
