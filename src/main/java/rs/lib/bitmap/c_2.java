package rs.lib.bitmap;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Bitmap turns.
 */
public class c_2 {
    /**
     * Returns the bitmap turned clockwise by the given degrees, and recycles the source when a new
     * bitmap was made. Zero degrees gives the bitmap itself.
     */
    public static Bitmap a(Bitmap bitmap, int degrees) {
        if (degrees == 0) {
            return bitmap;
        }
        Matrix m = new Matrix();
        m.setRotate(degrees);
        Bitmap res = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        if (res != bitmap) {
            bitmap.recycle();
        }
        return res;
    }
}
