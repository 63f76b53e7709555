package yo.lib.utils;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {
    /**
     * Closes the closeable, if any, and ignores a failure to close.
     */
    public static void closeSilently(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
