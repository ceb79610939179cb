package com.earnpearl.status.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import app.listener.StatusClickListener;

/**
 * The stored sign-in (written by a sign-in: loginKey and userIdKey), the network check and the
 * messages the screens show.
 */
public class ConnectionHelper {

    public final String loginKey = "is_login";
    public final String userIdKey = "user_id";
    public final String languageIdsKey = "language_ids";
    /**
     * This is public so other code can read and write the same keys this helper uses.
     */
    public SharedPreferences preferences;
    private final Context context;

    public ConnectionHelper(Context context) {
        this.context = context;
        // One preferences file under one name. MODE_PRIVATE keeps it to this app.
        preferences = context.getSharedPreferences("status_preferences", Context.MODE_PRIVATE);
    }

    /** The listener is taken for the screens that pass theirs; nothing here calls it back. */
    public ConnectionHelper(Context context, StatusClickListener statusClickListener) {
        this(context);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline.
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public void showMessage(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the message of a server reply that carries a status instead of data, handing status
     * "-2" to account handling. Returns false for a reply with data.
     */
    public boolean handleReplyStatus(JSONObject reply) throws JSONException {
        // Only the presence of the key is tested. A reply with data and no status returns false
        // untouched.
        if (!reply.has(ApiConstants.statusKey)) {
            return false;
        }
        // A status reply must also carry "message". If it does not, getString throws before
        // anything is shown.
        String message = reply.getString("message");
        if (reply.getString("status").equals("-2")) {
            handleAccountStatus(message);
        } else {
            showMessage(message);
        }
        return true;
    }

    /** The server says the account may not go on: the user is signed out, and told why. */
    public void handleAccountStatus(String message) {
        // The in-memory values change at once and the disk write follows, so a read right after
        // sees the sign-out.
        preferences.edit().putBoolean(loginKey, false).remove(userIdKey).apply();
        showMessage(message);
    }
}
