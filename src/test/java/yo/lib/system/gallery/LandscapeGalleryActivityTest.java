/*
 * Drives the gallery activity under Robolectric over two generated zips, from the first thumbs
 * through a tap to destroy.
 */
package yo.lib.system.gallery;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import yo.lib.a_2;

import static org.junit.Assert.*;
import static yo.lib.system.gallery.Landscapes.*;

@RunWith(RobolectricTestRunner.class)
public class LandscapeGalleryActivityTest {
    @Test
    public void opensGridOfLandscapesWithThumbsMarksTappedCellAndFreesThumbsOnClose() throws Exception {
        File landscapes = new File(RuntimeEnvironment.getApplication().getFilesDir(), "landscapes");
        landscapes.mkdirs();
        // Beach is written first, so alps landing in cell 0 shows that the listing is sorted.
        Landscapes.zip(landscapes, "beach", 128, 96, 0, "photo.jpg", "mask.png");
        Landscapes.zip(landscapes, "alps", 128, 96, 0, "photo.jpg", "mask.png");
        ActivityController<LandscapeGalleryActivity> controller = Robolectric.buildActivity(LandscapeGalleryActivity.class).setup();
        GridView grid = (GridView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        // Thumbs load in the background, so await idles the main looper until both cells show
        // opaque thumbs.
        await(() -> grid.getChildCount() == 2 && hasThumb(grid.getChildAt(0)) && hasThumb(grid.getChildAt(1)));
        assertEquals("alps", ((TextView) grid.getChildAt(0).findViewById(a_2.e.gallery_picture_text)).getText().toString());
        assertEquals("beach", ((TextView) grid.getChildAt(1).findViewById(a_2.e.gallery_picture_text)).getText().toString());
        Bitmap thumb = shown(grid.getChildAt(1));
        // Pixel (8,8) sits in the photo's red half under the mask's opaque top, hence the tint
        // over red.
        assertTrue(near(TINT_OVER_RED, thumb.getPixel(8, 8)));

        // The click goes through the activity's listener, which marks position 1 and redraws.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        await(() -> grid.getChildAt(1).findViewById(a_2.e.tint).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(a_2.e.tint).getVisibility());
        // Cell 0 was not tapped and keeps its tint hidden.
        assertEquals(View.INVISIBLE, grid.getChildAt(0).findViewById(a_2.e.tint).getVisibility());

        controller.destroy();
        // The thumb shown before destroy must be recycled by onDestroy.
        assertTrue(thumb.isRecycled());
    }
}
