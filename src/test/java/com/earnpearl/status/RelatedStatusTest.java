/*
 * Walks from search to a status's detail and on to its related statuses. It checks paging, the
 * empty case, a late failure, and how a like or a favourite set in a detail shows in the related
 * row. Each test signs in as user 1, opens My downloads and searches from its toolbar. tap and
 * openRelated replace fragments inside the same activity, so back returns to the list before.
 */
package com.earnpearl.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.io.IOException;

import app.fragment.RelatedStatusFragment;
import app.fragment.StatusDetailFragment;

public class RelatedStatusTest extends AppTest {

    private RecyclerView list() {
        // Reads through current(), so the list belongs to whichever fragment is on show at the
        // moment of the call.
        return current().getView().findViewById(R.id.recyclerView_portrait_fragment);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps a row of the list on screen and waits for the status's detail to load. */
    private View tap(int position) {
        list().findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
        assertTrue(current() instanceof StatusDetailFragment);
        View detail = current().getView();
        // An empty title means the detail reply has not arrived yet.
        waitUntil(() -> !text(detail, R.id.textView_status_title).isEmpty());
        return detail;
    }

    /** Searches from the toolbar of the screen on show and opens the first result. */
    private View search(String searchWord) {
        ((SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.ic_searchView).getActionView()).setQuery(searchWord, false);
        waitUntil(() -> count(list()) > 0);
        return tap(0);
    }

    private View openDetail(String searchWord) {
        signIn("1");
        start();
        // Opened for its toolbar, which carries the search view.
        open(R.id.navigation_my_download);
        return search(searchWord);
    }

    private void openRelated(View detail) {
        detail.findViewById(R.id.button_related_status_detail).performClick();
        idle();
        assertTrue(current() instanceof RelatedStatusFragment);
        assertEquals("Related statuses", title());
    }

    @Test
    public void detailShowsTheStatusCountedAsViewed() {
        View detail = openDetail("sunset over");
        assertEquals("Sunset over the sea", text(detail, R.id.textView_status_title));
        // The info line joins category, likes and views with middle dots.
        assertEquals("Nature · 10 likes · 41 views", text(detail, R.id.textView_status_info));
    }

    @Test
    public void relatedPagesLoadToTheEndOrShowNoData() {
        openRelated(openDetail("sunset over"));
        // Counts include the progress row. 4 is three statuses plus the loader at position 3 while
        // the next page is fetched.
        waitUntil(() -> count(list()) == 4);
        assertTrue(list().findViewHolderForAdapterPosition(3).itemView instanceof ProgressBar);
        waitUntil(() -> count(list()) == 6);
        list().scrollToPosition(5);
        // Scrolling to the end asks for another page. The count settles at 5 with Snowy peaks at
        // position 4, so the loader row has gone and no further row arrived.
        waitUntil(() -> count(list()) == 5);
        assertEquals("Snowy peaks", text(list().findViewHolderForAdapterPosition(4).itemView, R.id.textView_status_title));

        openRelated(search("letter"));
        // A status whose related page is empty shows the no-data text and leaves the list empty.
        waitUntil(() -> current().getView().findViewById(R.id.textView_portrait_fragment).getVisibility() == View.VISIBLE);
        assertEquals(0, count(list()));
    }

    @Test
    public void failedPageEndingAfterTheUserWentBackIsDropped() throws IOException {
        View detail = openDetail("sunset over");
        // Switched after the detail has loaded, so only the related page request fails.
        serverFails();
        detail.findViewById(R.id.button_related_status_detail).performClick();
        // Pending transactions run so the related screen and its spinner exist. The looper is not
        // idled, so the failure arrives after back is pressed.
        activity.getSupportFragmentManager().executePendingTransactions();
        View spinner = current().getView().findViewById(R.id.progressbar_portrait_fragment);
        activity.onBackPressed();
        waitUntil(() -> spinner.getVisibility() == View.GONE);
    }

    @Test
    public void likeAndFavouriteInTheDetailUpdateTheRelatedRow() {
        openRelated(openDetail("sunset over"));
        waitUntil(() -> count(list()) >= 4);
        // Kept before the tap, because list() reads the current fragment, and that becomes the
        // detail.
        RecyclerView related = list();
        View detail = tap(0);
        assertEquals("Mountain sunset", text(detail, R.id.textView_status_title));

        detail.findViewById(R.id.button_like_status_detail).performClick();
        waitUntil(() -> text(detail, R.id.textView_status_info).contains("liked"));
        detail.findViewById(R.id.button_favourite_status_detail).performClick();
        waitUntil(() -> text(detail, R.id.textView_status_info).contains("Favourite"));

        activity.onBackPressed();
        idle();
        assertTrue(current() instanceof RelatedStatusFragment);
        // After back, the related row shows the liked and Favourite marks that were set in the
        // detail.
        assertEquals("Nature · 8 likes · 22 views · liked · Favourite",
                text(related.findViewHolderForAdapterPosition(0).itemView, R.id.textView_status_info));
    }
}
