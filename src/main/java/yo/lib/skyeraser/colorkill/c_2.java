package yo.lib.skyeraser.colorkill;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * Matrix helpers.
 */
public class c_2 {
    /**
     * Sets the matrix to turn a width x height image clockwise by the given degrees, moved back so
     * that the turned image starts at the frame's top left corner.
     */
    public static void a(Matrix matrix, int degrees, int width, int height) {
        matrix.setRotate(degrees);
        RectF bounds = new RectF(0, 0, width, height);
        matrix.mapRect(bounds);
        matrix.postTranslate(-bounds.left, -bounds.top);
    }
}
