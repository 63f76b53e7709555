package yo.lib.system.gallery;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.ExifInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.zip.ZipFile;

import rs.lib.p_2;

import static org.junit.Assert.*;
import static yo.lib.system.gallery.Landscapes.*;

@RunWith(RobolectricTestRunner.class)
public class LandscapeThumbLoadTaskTest {
    @Test
    public void readImageCentreCropsAndTurnsByExifOrientation() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        p_2.init(activity);
        File zip = Landscapes.zip(activity.getFilesDir(), "exif", 96, 64, ExifInterface.ORIENTATION_ROTATE_90, "photo.jpg");
        try (ZipFile zipFile = new ZipFile(zip)) {
            Bitmap image = LandscapeThumbLoadTask.readImage(zipFile, zipFile.getEntry("photo.jpg"), 32, 32);
            assertEquals(32, image.getWidth());
            assertEquals(32, image.getHeight());
            assertTrue(near(RED, image.getPixel(16, 4)));
            assertTrue(near(GREEN, image.getPixel(16, 28)));
        }
    }
}
