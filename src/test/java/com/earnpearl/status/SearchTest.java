/*
 * Checks the toolbar search on My downloads. A query opens a results screen titled with the query,
 * which lists matching statuses from the stub server and opens the tapped one's detail. A query
 * with no match shows the no-data text; when offline, only a toast appears.
 */
package com.earnpearl.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.fragment.LinearSubCategoryFragment;
import app.fragment.SearchResultFragment;
import app.fragment.StatusDetailFragment;

public class SearchTest extends AppTest {

    private void search(String text) {
        open(R.id.navigation_my_download);
        ((SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.ic_searchView).getActionView()).setQuery(text, false);
        // setQuery with false only changes the text, and idle runs the work that the change
        // posted.
        idle();
    }

    @Test
    public void searchListsMatchingStatusesAndOpensTheTappedOne() {
        start();
        search("sunset");
        assertTrue(current() instanceof SearchResultFragment);
        assertEquals("sunset", title());
        RecyclerView results = activity.findViewById(R.id.recyclerView_portrait_fragment);
        // Two statuses in the stub data match sunset.
        waitUntil(() -> count(results) == 2);
        results.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertTrue(current() instanceof StatusDetailFragment);
        // The detail receives the tapped status's id as an argument; the second result has id 2.
        assertEquals("2", current().getArguments().getString("id"));

        search("nothing like it");
        waitUntil(() -> activity.findViewById(R.id.textView_portrait_fragment).getVisibility() == View.VISIBLE);
    }

    @Test
    public void searchOfflineOnlyShowsTheMessage() {
        start();
        offline();
        search("sunset");
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        // Offline, no results screen opens and My downloads stays on show.
        assertTrue(current() instanceof LinearSubCategoryFragment);
    }
}
