/*
 * Exercises the gallery adapter, the lazy thumb view and the thumb task's image reader under
 * Robolectric, with zips built by Landscapes and a plain activity whose context goes to p_2 before
 * each test. Thumb tests make a 64-pixel cell, check that it starts on the blank placeholder, wait
 * for the background load, then sample pixels. Selection tests need no zips at all.
 */
package yo.lib.system.gallery;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.zip.ZipFile;

import rs.lib.p_2;
import yo.lib.a_2;
import yo.lib.skyeraser.core.e;
import yo.lib.stage.landscape.LandscapeInfo;

import static org.junit.Assert.*;
import static yo.lib.system.gallery.Landscapes.*;

@RunWith(RobolectricTestRunner.class)
public class LandscapeGalleryTest {
    /**
     * Thumb edge in pixels; samples at 8 and 56 sit well clear of the red/green split and the mask
     * edge, both at 32.
     */
    private static final int DIM = 64;
    private Activity activity;
    private File dir;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        p_2.init(activity);
        dir = activity.getFilesDir();
    }

    private static LandscapeGalleryItem item(File zip, int rotation) {
        // Strips .zip from the file name, so lake.zip is shown as lake.
        return new LandscapeGalleryItem(new LandscapeInfo(zip.getPath(), zip.getName().replace(".zip", ""), rotation));
    }

    private LandscapeGalleryAdapter adapter(LandscapeGalleryItem... items) {
        return new LandscapeGalleryAdapter(activity, items, DIM);
    }

    private View cell(LandscapeGalleryAdapter adapter, int i) {
        // A null convertView asks the adapter for a fresh cell; the FrameLayout is just the parent
        // argument.
        return adapter.getView(i, null, new FrameLayout(activity));
    }

    /** Items of landscapes whose zips are not there. */
    private LandscapeGalleryItem[] named(String... names) {
        LandscapeGalleryItem[] items = new LandscapeGalleryItem[names.length];
        for (int i = 0; i < names.length; i++) {
            items[i] = item(new File(dir, names[i] + ".zip"), 0);
        }
        return items;
    }

    private File stored(String zipName) {
        // Stored thumbs go in the kind-3 photos folder of the cache, named after the zip plus
        // .thumbnail, e.g. lake.zip.thumbnail.
        return new File(new e(activity).a(3), zipName + ".thumbnail");
    }

    private static Bitmap thumbOf(View cell) throws InterruptedException {
        // A fresh cell must not yet show an opaque thumb, so the thumb arrives after getView
        // returns.
        assertFalse(hasThumb(cell));
        await(() -> hasThumb(cell));
        return shown(cell);
    }

    @Test
    public void buildsThumbFromZipWithTintedMaskOverPhotoStoresAndShowsIt() throws Exception {
        File zip = Landscapes.zip(dir, "lake", 128, 96, 0, "photo.jpg", "mask.png");
        View cell = cell(adapter(item(zip, 0)), 0);
        assertEquals("lake", ((TextView) cell.findViewById(a_2.e.gallery_picture_text)).getText().toString());
        Bitmap thumb = thumbOf(cell);
        // The zip must be closed once the thumb is built; isOpen reads /proc/self/fd, so this
        // check needs Linux.
        assertFalse(isOpen(zip));
        assertEquals(DIM, thumb.getWidth());
        assertEquals(DIM, thumb.getHeight());
        // Row 8 is under the mask's opaque top half and row 56 below it; column 8 is in the red
        // half and 56 in the green half, so the four samples are tint over red, tint over green,
        // red and green.
        assertTrue(near(TINT_OVER_RED, thumb.getPixel(8, 8)));
        assertTrue(near(TINT_OVER_GREEN, thumb.getPixel(56, 8)));
        assertTrue(near(RED, thumb.getPixel(8, 56)));
        assertTrue(near(GREEN, thumb.getPixel(56, 56)));
        Bitmap saved = BitmapFactory.decodeFile(stored("lake.zip").getPath());
        assertTrue(near(TINT_OVER_RED, saved.getPixel(8, 8)));
        assertTrue(near(GREEN, saved.getPixel(56, 56)));
    }

    @Test
    public void viewWithoutCacheBuildsAndShowsThumb() throws Exception {
        File zip = Landscapes.zip(dir, "uncached", 128, 96, 0, "photo.jpg", "mask.png");
        LazyImageView view = new LazyImageView(activity, null);
        view.setActivity(activity);
        view.setLandscapeThumbDir(new e(activity).a(3));
        // Sets up the view by hand with the same kind-3 folder and asks for a DIM-sized thumb that
        // has no stored copy.
        view.lazyImageLoad(new LandscapeInfo(zip.getPath(), "uncached", 0), DIM);
        await(() -> view.getDrawable() != null);
        assertTrue(near(TINT_OVER_RED, ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(8, 8)));
    }

    @Test
    public void turnsPhotoAndMaskTogetherByLandscapeRotation() throws Exception {
        File zip = Landscapes.zip(dir, "turned", 128, 96, 0, "photo.jpg", "mask.png");
        // Turned 90 degrees clockwise, the red left half moves to the top and the masked top half
        // to the right, so (8,8) is plain red, (56,8) tinted red, (8,56) green and (56,56) tinted
        // green.
        Bitmap thumb = thumbOf(cell(adapter(item(zip, 90)), 0));
        assertTrue(near(RED, thumb.getPixel(8, 8)));
        assertTrue(near(TINT_OVER_RED, thumb.getPixel(56, 8)));
        assertTrue(near(GREEN, thumb.getPixel(8, 56)));
        assertTrue(near(TINT_OVER_GREEN, thumb.getPixel(56, 56)));
    }

    @Test
    public void buildsThumbFromPhotoAndMaskAlreadyAtThumbSize() throws Exception {
        Bitmap thumb = thumbOf(cell(adapter(item(Landscapes.zip(dir, "square", DIM, DIM, 0, "photo.jpg", "mask.png"), 0)), 0));
        assertTrue(near(TINT_OVER_RED, thumb.getPixel(8, 8)));
        assertTrue(near(GREEN, thumb.getPixel(56, 56)));
    }

    @Test
    public void reusesStoredThumbAsIsThenMemoryCacheAtOnce() throws Exception {
        // The kept zip does not exist, so a thumb can only come from the stored file.
        LandscapeGalleryAdapter adapter = adapter(named("kept"));
        Bitmap blue = Bitmap.createBitmap(DIM, DIM, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        // An all-blue JPEG is stored under the adapter's name for it before the cell is asked for.
        try (FileOutputStream out = new FileOutputStream(stored("kept.zip"))) {
            blue.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        Bitmap thumb = thumbOf(cell(adapter, 0));
        assertTrue(near(0x0000FF, thumb.getPixel(8, 8)));
        assertTrue(near(0x0000FF, thumb.getPixel(56, 56)));
        // A second cell for the same position gets the very same bitmap at once, with no wait.
        assertSame(thumb, shown(cell(adapter, 0)));
    }

    @Test
    public void brokenZipOrZipWithoutPhotoOrMaskGetsNoThumbWhileOthersLoad() throws Exception {
        File broken = new File(dir, "broken.zip");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not a zip".getBytes());
        }
        // Broken bytes, a zip with no mask and a zip with no photo come before the good zip.
        LandscapeGalleryAdapter adapter = adapter(item(broken, 0),
                item(Landscapes.zip(dir, "nomask", 128, 96, 0, "photo.jpg"), 0),
                item(Landscapes.zip(dir, "nophoto", 128, 96, 0, "mask.png"), 0),
                item(Landscapes.zip(dir, "good", 128, 96, 0, "photo.jpg", "mask.png"), 0));
        View[] cells = {cell(adapter, 0), cell(adapter, 1), cell(adapter, 2), cell(adapter, 3)};
        await(() -> hasThumb(cells[3]));
        assertTrue(hasThumb(cells[3]));
        for (int i = 0; i < 3; i++) {
            assertFalse(hasThumb(cells[i]));
        }
        assertFalse(stored("broken.zip").exists());
        assertFalse(stored("nomask.zip").exists());
        assertFalse(stored("nophoto.zip").exists());
    }

    private static int tint(View cell) {
        return cell.findViewById(a_2.e.tint).getVisibility();
    }

    @Test
    public void marksCountsListsAndClearsSelectionByPosition() {
        LandscapeGalleryItem[] items = named("a", "b", "c");
        LandscapeGalleryAdapter adapter = adapter(items);
        adapter.setSelectedPosition(1, true);
        View cell = cell(adapter, 1);
        assertEquals(View.VISIBLE, tint(cell));
        // Reusing cell 1 as convertView for position 0 must hide its tint again, so a recycled
        // cell drops a mark it no longer has.
        assertEquals(View.INVISIBLE, tint(adapter.getView(0, cell, new FrameLayout(activity))));
        assertEquals(1, adapter.getSelectedCount());
        assertEquals(Collections.singletonList(items[1]), adapter.getSelectedItems());
        adapter.setSelectedPosition(1, false);
        assertFalse(adapter.isSelected(1));
        adapter.setSelectedPosition(0, true);
        adapter.setSelectedPosition(2, true);
        adapter.clearSelection();
        assertEquals(0, adapter.getSelectedCount());
        assertTrue(adapter.getSelectedItems().isEmpty());
    }

    @Test
    public void setItemsKeepsMarksByIndexAndCountsOnlyThoseInRange() {
        LandscapeGalleryAdapter adapter = adapter(named("a", "b", "c"));
        adapter.setSelectedPosition(0, true);
        adapter.setSelectedPosition(2, true);
        LandscapeGalleryItem[] fewer = named("x", "y");
        // Marks are kept by index: 0 and 2 stay set, but after shrinking to two items only index 0
        // is in range, so the count is 1 and the list holds fewer[0].
        adapter.setItems(fewer);
        assertEquals(2, adapter.getCount());
        assertEquals(1, adapter.getSelectedCount());
        assertEquals(Collections.singletonList(fewer[0]), adapter.getSelectedItems());
    }

    @Test
    public void readImageCentreCropsAndTurnsByExifOrientation() throws Exception {
        File zip = Landscapes.zip(dir, "exif", 96, 64, ExifInterface.ORIENTATION_ROTATE_90, "photo.jpg");
        try (ZipFile zipFile = new ZipFile(zip)) {
            // The photo is 96 by 64 with EXIF rotate 90. Turned, it is 64 wide and 96 tall with
            // red above green, and a centred 32-pixel square keeps both, so row 4 reads red and
            // row 28 reads green.
            Bitmap image = LandscapeThumbLoadTask.readImage(zipFile, zipFile.getEntry("photo.jpg"), 32, 32);
            assertEquals(32, image.getWidth());
            assertEquals(32, image.getHeight());
            assertTrue(near(RED, image.getPixel(16, 4)));
            assertTrue(near(GREEN, image.getPixel(16, 28)));
        }
    }
}
