/*
 * Writes the library's warnings to the Android log under one shared tag.
 */
package rs.lib;

import android.util.Log;

/**
 * The library's log.
 */
public class a_2 {
    private static final String LOG_TAG = "rs.lib";

    public static void c(String message) {
        Log.w(LOG_TAG, message);
    }
}
