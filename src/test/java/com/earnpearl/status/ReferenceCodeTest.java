/*
 * Exercises the reference code screen against the stub server for a signed-in user, for
 * signed-out, blocked and offline users, and for a request that fails after the screen is left.
 * The stub data sets the outcome per user id: user "2" gets code ZX98QP, and user "3" gets the
 * blocked message. Each check opens the screen afresh after the sign-in or network state changes.
 */
package com.earnpearl.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.earnpearl.status.Util.ConnectionHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

public class ReferenceCodeTest extends AppTest {

    private String shown(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void openReferenceCode() {
        // Passing through Downloads first makes the reference entry a new selection each time, so
        // its screen loads again with the current sign-in and network state.
        open(R.id.navigation_downloads);
        open(R.id.navigation_reference_code);
    }

    @Test
    public void signedInUserSeesCopiesAndSharesTheirCode() {
        signIn("2");
        start();
        openReferenceCode();
        // The code comes from the server reply, so the test waits for it instead of asserting at
        // once.
        waitUntil(() -> shown(R.id.textView_reference_code).equals("ZX98QP"));

        activity.findViewById(R.id.linearLayout_copy_reference_code).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ZX98QP", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());

        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.action_share).isVisible());
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT, and the shared text is read
        // from that inner intent.
        String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        // The text is passed as the assertion message, so a failure prints the whole shared text.
        assertTrue(text, text.contains("ZX98QP") && text.contains("details?id=com.earnpearl.status"));
    }

    @Test
    public void signedOutBlockedAndOfflineUsersGetNoCode() {
        start();
        openReferenceCode();
        assertEquals("You have not login", shown(R.id.textView_noDataFound_reference_code));
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.action_share).isVisible());

        signIn("3");
        openReferenceCode();
        // The blocked reply goes through handleAccountStatus, which clears the sign-in and shows
        // the server's message.
        waitUntil(() -> "This account is blocked".equals(ShadowToast.getTextOfLatestToast()));
        ConnectionHelper helper = new ConnectionHelper(activity);
        // The default is true, so this passes only if false was actually stored.
        assertFalse(helper.preferences.getBoolean(helper.loginKey, true));
        assertEquals("", shown(R.id.textView_reference_code));

        signIn("1");
        offline();
        openReferenceCode();
        assertEquals("No data found", shown(R.id.textView_noDataFound_reference_code));
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedRequestEndingAfterTheUserLeftIsDropped() throws IOException {
        signIn("1");
        start();
        // Called after start, so the first screen loaded from the stub and only the reference
        // request reaches the 404 server.
        serverFails();
        // select, not open: the looper is not idled, so the user leaves before the failing reply
        // is handled.
        select(R.id.navigation_reference_code);
        View spinner = activity.findViewById(R.id.progressbar_reference_code);
        select(R.id.navigation_downloads);
        // The spinner is kept from the left screen. The test needs the late failure to hide it,
        // and needs the app not to crash on a screen that is gone.
        waitUntil(() -> spinner.getVisibility() == View.GONE);
    }
}
