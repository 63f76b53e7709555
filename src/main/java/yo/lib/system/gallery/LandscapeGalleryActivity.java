/*
 * Lists the landscape zips in the app's files folder, sorted, as a three-column grid of thumbs
 * each a third of the screen wide. onCreate first stores the application context in p_2, then
 * builds one item per zip for the adapter. Taps toggle a cell's mark, and onDestroy has the
 * adapter recycle before the activity ends.
 */
package yo.lib.system.gallery;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rs.lib.p_2;
import yo.lib.stage.landscape.LandscapeInfo;

/**
 * The gallery's start: a grid of the landscape zips in the app's files folder "landscapes", by
 * name, three to a row. A tap marks or unmarks a cell.
 */
public class LandscapeGalleryActivity extends Activity {
    private LandscapeGalleryAdapter myAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        p_2.init(this);
        List<LandscapeGalleryItem> items = new ArrayList<>();
        File[] files = new File(getFilesDir(), "landscapes").listFiles();
        // listFiles returns null when the folder is missing or unreadable, and the grid then
        // starts empty.
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                String name = file.getName();
                if (name.endsWith(".zip")) {
                    // The 4 drops the .zip ending, so alps.zip is named alps; rotation is always 0
                    // here.
                    LandscapeInfo info = new LandscapeInfo(file.getPath(), name.substring(0, name.length() - 4), 0);
                    items.add(new LandscapeGalleryItem(info));
                }
            }
        }
        // Screen width is split over three columns, e.g. 1080 pixels gives 360-pixel thumbs.
        int thumbSize = rs.lib.util.a_2.a(this)[0] / 3;
        myAdapter = new LandscapeGalleryAdapter(this, items.toArray(new LandscapeGalleryItem[0]), thumbSize);
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(myAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // Flips the tapped cell's mark, and notifyDataSetChanged then redraws the cells
                // with it.
                myAdapter.setSelectedPosition(i, !myAdapter.isSelected(i));
                myAdapter.notifyDataSetChanged();
            }
        });
        setContentView(grid);
    }

    @Override
    protected void onDestroy() {
        myAdapter.recycle();
        super.onDestroy();
    }
}
