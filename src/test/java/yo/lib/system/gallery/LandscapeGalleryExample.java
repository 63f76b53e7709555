package yo.lib.system.gallery;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import yo.lib.a_2;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start, not run by the test command: does the host's part for the gallery. It copies
 * the zips of -Dlandscapes=DIR into the app's landscapes folder, starts the gallery, lets the thumb
 * tasks finish, prints each cell's name and whether its thumb is shown, and writes the whole screen
 * as a PNG to -Dshot=FILE.
 */
@RunWith(RobolectricTestRunner.class)
public class LandscapeGalleryExample {
    @Test
    public void run() throws Exception {
        File landscapes = new File(RuntimeEnvironment.getApplication().getFilesDir(), "landscapes");
        landscapes.mkdirs();
        for (File zip : new File(System.getProperty("landscapes")).listFiles()) {
            if (zip.getName().endsWith(".zip")) {
                Files.copy(zip.toPath(), new File(landscapes, zip.getName()).toPath());
            }
        }
        Activity activity = Robolectric.buildActivity(LandscapeGalleryActivity.class).setup().get();
        // The thumb tasks run one after another: once a task queued behind them has run, they are done.
        for (int round = 0; round < 3; round++) {
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            done.await();
            shadowOf(Looper.getMainLooper()).idle();
        }
        ViewGroup grid = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            TextView name = cell.findViewById(a_2.e.gallery_picture_text);
            System.out.println(name.getText() + ": " + (Landscapes.hasThumb(cell) ? "thumb shown" : "no thumb"));
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream(System.getProperty("shot"))) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
