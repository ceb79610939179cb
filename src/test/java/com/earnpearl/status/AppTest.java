/*
 * Base class for the Robolectric tests. Before each test it starts a StubServer on a free port,
 * points ApiConstants.url at it and wipes the app and status folders. After each test it ends the
 * activity's lifecycle and stops both servers. Subclasses sign in or go offline first, then call
 * start to build MainActivity. They open or select bottom entries and use waitUntil so that
 * replies reach the main looper before they assert.
 */
package com.earnpearl.status;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.earnpearl.status.Activity.MainActivity;
import com.earnpearl.status.Util.ApiConstants;
import com.earnpearl.status.Util.ConnectionHelper;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.StubServer;

/** Boots MainActivity as the app starts, against the server's stand-in, with empty folders. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StubServer server;
    private HttpServer failingServer;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port; server.port() then reports the chosen port, and
        // the url is built from it.
        server = new StubServer(0, new File("stubs/data.json"));
        ApiConstants.url = "http://localhost:" + server.port() + "/api";
        // The parent of the download folder is the app folder, so this also clears the Video and
        // Image folders beside it.
        deleteTree(new File(ApiConstants.downloadPath).getParentFile());
        deleteTree(statusFolder());
    }

    @After
    public void stop() {
        if (controller != null) {
            // Takes the activity through the rest of its lifecycle, so that no test leaves a live
            // activity behind.
            controller.pause().stop().destroy();
        }
        server.stop();
        if (failingServer != null) {
            failingServer.stop(0);
        }
    }

    /** From here on every request fails: the server it goes to has no pages and answers 404. */
    protected void serverFails() throws IOException {
        // A bare HttpServer with no contexts, bound to loopback on a free port, so every path it
        // gets is unknown to it.
        failingServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failingServer.start();
        // Only the url moves; the stub server keeps running and is still stopped in stop.
        ApiConstants.url = "http://localhost:" + failingServer.getAddress().getPort() + "/api";
    }

    protected static File statusFolder() {
        return new File(Environment.getExternalStorageDirectory(), ApiConstants.statusFolder);
    }

    protected void start() {
        // setup runs create, start and resume and makes the activity visible; idle then runs what
        // those steps posted.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    protected void open(int entry) {
        select(entry);
        idle();
    }

    /** Opens the entry's screen at once, before any reply that waits on the main looper comes in. */
    protected void select(int entry) {
        ((BottomNavigationView) activity.findViewById(R.id.bottomNavigation_main)).setSelectedItemId(entry);
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    protected Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout_main);
    }

    protected String title() {
        return String.valueOf(MainActivity.toolbar.getTitle());
    }

    /** The stored sign-in that a sign-in writes. */
    protected static void signIn(String userId) {
        ConnectionHelper helper = new ConnectionHelper(RuntimeEnvironment.getApplication());
        // commit writes synchronously, so the sign-in is stored before start builds the activity.
        helper.preferences.edit().putBoolean(helper.loginKey, true).putString(helper.userIdKey, userId).commit();
    }

    protected static void offline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, ConnectionHelper.isNetworkAvailable returns false.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    protected static void idle() {
        // Advances the paused main looper by 50 ms and runs everything that falls due in that
        // window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Runs the main looper until the condition holds: replies and background work come in between. */
    protected static void waitUntil(BooleanSupplier condition) {
        // Ten-second limit. Each pass idles 50 ms of looper time and then sleeps 20 ms of real
        // time, so server threads can answer.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static int count(RecyclerView list) {
        // A list that has no adapter yet counts as empty.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    protected static File write(File folder, String name) throws IOException {
        folder.mkdirs();
        // Each file holds its own name as content, so no file is empty.
        return Files.write(new File(folder, name).toPath(), name.getBytes()).toFile();
    }

    private static void deleteTree(File file) {
        // listFiles returns null for a plain file or a missing path, so the recursion stops there.
        // A missing root is passed over without error.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
