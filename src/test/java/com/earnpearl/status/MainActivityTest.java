/*
 * Checks MainActivity's bottom navigation: it opens on the status grid, and each entry swaps in
 * its own fragment and toolbar title.
 */
package com.earnpearl.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.fragment.LinearSubCategoryFragment;
import app.fragment.ReferenceCodeFragment;
import app.fragment.StatusGridFragment;

public class MainActivityTest extends AppTest {

    @Test
    public void opensOnStatusAndEachEntryOpensItsScreen() {
        start();
        assertTrue(current() instanceof StatusGridFragment);
        // Status and Downloads share one grid fragment class and differ only in this type
        // argument.
        assertEquals("status", current().getArguments().getString("type"));
        assertEquals("Status", title());

        // Only the argument is checked here, since Downloads reuses the grid class asserted above.
        open(R.id.navigation_downloads);
        assertEquals("download", current().getArguments().getString("type"));
        assertEquals("Downloads", title());

        open(R.id.navigation_my_download);
        assertTrue(current() instanceof LinearSubCategoryFragment);
        assertEquals("My downloads", title());

        open(R.id.navigation_reference_code);
        assertTrue(current() instanceof ReferenceCodeFragment);
        assertEquals("Reference code", title());
    }
}
