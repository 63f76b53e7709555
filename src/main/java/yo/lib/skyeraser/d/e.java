package yo.lib.skyeraser.d;

import android.util.Log;

/**
 * Log: a is debug, with String.format arguments when there are any; b is error.
 */
public class e {
    public static void a(String tag, String format, Object... args) {
        Log.d(tag, args.length == 0 ? format : String.format(format, args));
    }

    public static void b(String tag, String message) {
        Log.e(tag, message);
    }
}
