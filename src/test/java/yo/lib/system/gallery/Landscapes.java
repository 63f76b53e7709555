package yo.lib.system.gallery;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import yo.lib.a_2;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test landscapes: photo.jpg is red on its left half and green on its right; mask.png is opaque on
 * its top half and clear below. A readme.txt entry is there to be ignored.
 */
final class Landscapes {
    static File zip(File dir, String name, int width, int height, int exifOrientation, String... entries) throws IOException {
        File zip = new File(dir, name + ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("readme.txt"));
            out.write("other entry".getBytes());
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                out.write(entry.equals("photo.jpg") ? photo(dir, width, height, exifOrientation) : mask(width, height));
            }
        }
        return zip;
    }

    private static byte[] photo(File dir, int width, int height, int exifOrientation) throws IOException {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        fill(photo, width / 2, 0, width, height, Color.GREEN);
        File file = new File(dir, "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        if (exifOrientation != 0) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation));
            exif.saveAttributes();
        }
        return Files.readAllBytes(file.toPath());
    }

    private static byte[] mask(int width, int height) throws IOException {
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        fill(mask, 0, 0, width, height / 2, Color.BLACK);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        mask.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static void fill(Bitmap bitmap, int left, int top, int right, int bottom, int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        new Canvas(bitmap).drawRect(left, top, right, bottom, paint);
    }

    /** Lets the main looper run until ready answers true, while the thumb tasks work in the background. */
    static void await(BooleanSupplier ready) throws InterruptedException {
        for (int i = 0; i < 400 && !ready.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Whether this process holds the file open, as Linux lists it under /proc/self/fd. */
    static boolean isOpen(File file) throws IOException {
        Path path = file.toPath().toRealPath();
        try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path fd : fds) {
                try {
                    if (Files.readSymbolicLink(fd).equals(path)) {
                        return true;
                    }
                } catch (IOException closed) {
                }
            }
        }
        return false;
    }

    static Bitmap shown(View cell) {
        return ((BitmapDrawable) ((ImageView) cell.findViewById(a_2.e.gallery_picture)).getDrawable()).getBitmap();
    }

    /** The placeholder is blank; every thumb is opaque. */
    static boolean hasThumb(View cell) {
        Bitmap shown = shown(cell);
        return Color.alpha(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)) == 255;
    }

    static final int RED = 0xFF0000, GREEN = 0x00FF00;
    /** The mask's tint 0x84C2FF at alpha 180 over red and over green. */
    static final int TINT_OVER_RED = 0xA889B4, TINT_OVER_GREEN = 0x5DD4B4;

    /** Whether the pixel has the rgb colour, give or take what JPEG and scaling change. */
    static boolean near(int rgb, int pixel) {
        for (int shift = 0; shift <= 16; shift += 8) {
            if (Math.abs(((rgb >> shift) & 0xFF) - ((pixel >> shift) & 0xFF)) > 24) {
                return false;
            }
        }
        return true;
    }
}
