package com.earnpearl.status.Util;

import android.app.Activity;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The fields every request to the server carries (Gson serializes them), and the encoding that the
 * request's "data" field travels in: Base64 of the UTF-8 JSON.
 */
public class ApiRequestEncoder {

    private final String packageName;

    public ApiRequestEncoder(Activity activity) {
        packageName = activity.getPackageName();
    }

    /**
     * NO_WRAP keeps the result on one line. The DEFAULT flags would add a line break every 76
     * characters.
     */
    public static String encode(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
