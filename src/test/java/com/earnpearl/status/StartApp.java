package com.earnpearl.status;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README), not a test: boots MainActivity against the server's stand-in, signed
 * in as the stand-in's user named by -Dstatus.user if given and with the storage permission
 * granted, opens each bottom entry in turn and prints what the screen shows.
 */
public class StartApp extends AppTest {

    @Test
    public void start() {
        // Empty when -Dstatus.user is not given, and then the app starts signed out.
        String user = System.getProperty("status.user", "");
        if (!user.isEmpty()) {
            signIn(user);
        }
        // Granted up front, so My downloads lists its items without a permission screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // super.start, because this class's own start() is the test itself.
        super.start();
        BottomNavigationView navigation = activity.findViewById(R.id.bottomNavigation_main);
        StringBuilder entries = new StringBuilder();
        for (int i = 0; i < navigation.getMenu().size(); i++) {
            entries.append(i == 0 ? "" : " | ").append(navigation.getMenu().getItem(i).getTitle());
        }
        for (int i = 0; i < navigation.getMenu().size(); i++) {
            MenuItem entry = navigation.getMenu().getItem(i);
            open(entry.getItemId());
            // 1.5 s of wall clock per screen, for replies and files to arrive before printing.
            long end = System.currentTimeMillis() + 1500;
            waitUntil(() -> System.currentTimeMillis() > end);
            System.out.println("\n== " + title() + " ==   [bottom: " + entries + "]");
            print(current().getView());
        }
    }

    private static void print(View view) {
        // A hidden view and everything in it is skipped, so only what is on screen prints.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView prints only when it has text. Groups are walked in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
