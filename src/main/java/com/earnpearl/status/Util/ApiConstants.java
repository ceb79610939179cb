package com.earnpearl.status.Util;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Folders, the shared file lists of the status grids, and the server's address and reply keys. */
public class ApiConstants {

    /** The server; the system property "status.server.url" points it elsewhere. */
    public static String url = System.getProperty("status.server.url", "http://localhost:8080/api");
    /**
     * A reply that has statusKey carries a message in place of data;
     * ConnectionHelper.handleReplyStatus tests for this key.
     */
    public static final String statusKey = "status";
    public static final String dataKey = "data";

    /** Under external storage: where the phone keeps the statuses it has seen. */
    public static final String statusFolder = "Media/.Statuses";
    /**
     * Read once when the class loads. The three download paths below all hang off it, and all end
     * in a slash.
     */
    private static final String appFolder = Environment.getExternalStorageDirectory() + "/StatusApp/";
    public static final String downloadPath = appFolder + "Download/";
    public static final String videoDownloadPath = appFolder + "Video/";
    public static final String imageDownloadPath = appFolder + "Image/";

    /** The files the Status and Downloads grids list; the detail screens index them. */
    public static List<File> statusFiles = new ArrayList<>();
    /**
     * These are static and shared. The screen that fills a list last decides what a detail
     * screen's index refers to.
     */
    public static List<File> downloadFiles = new ArrayList<>();
}
