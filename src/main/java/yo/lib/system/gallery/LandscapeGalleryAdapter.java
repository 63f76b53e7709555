/*
 * Backs a grid of landscape thumbnails, where each cell shows the landscape's name, a selection
 * tint and a thumbnail that a LazyImageView loads in the background. The adapter owns three pieces
 * of state that every cell shares: one bitmap LruCache, one blank placeholder bitmap and a set of
 * selection flags keyed by position. getView wires each cell's view to the cache, activity and
 * thumbnail directory before asking it to load, so any load task the view creates has all three.
 * recycle empties the cache and recycles the bitmaps it held.
 */
package yo.lib.system.gallery;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import yo.lib.a_2;
import yo.lib.skyeraser.core.e;
import yo.lib.stage.landscape.LandscapeInfo;

class LandscapeGalleryAdapter extends BaseAdapter {
    private Activity myContext;
    private final e myPhotoIO;
    private LayoutInflater myInflater;
    private LandscapeGalleryItem[] myItems;
    private int myImageDim;
    private Bitmap myPreviewBitmap;
    /**
     * Capacity is three quarters of the VM's maximum heap in bytes, and sizeOf also counts bytes,
     * so eviction starts once cached thumbnails pass that share; for example, a 256x256 thumbnail
     * counts 262,144.
     */
    private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() * .75)){
        @Override
        protected int sizeOf(String key, Bitmap value) {
                return value.getWidth() * value.getHeight() * 4; // ARGB_8888 image = 4 bytes per pixel
        }
    };
    /**
     * Flags are keyed by position rather than by item, so they stay on positions when setItems
     * swaps the array; positions never set read as false.
     */
    private SparseBooleanArray mySelectedItems = new SparseBooleanArray();

    public LandscapeGalleryAdapter (Activity context, LandscapeGalleryItem[] items, int imageDim) {
        myContext = context;
        myPhotoIO = new e(myContext);
        myInflater = LayoutInflater.from(context);
        myItems = items;
        myImageDim = imageDim;
        // One blank square placeholder, with every pixel transparent, is shown by every cell while
        // its thumbnail loads, so a reused cell does not keep the previous landscape's image.
        myPreviewBitmap = Bitmap.createBitmap(myImageDim, myImageDim, Bitmap.Config.ARGB_8888);
        // This runs once here so the directory exists before any load task writes thumbnails into
        // it.
        makeThumbDirs();
    }

    private void makeThumbDirs(){
        File dir = new File(getThumbDir());
        if (!dir.exists()){
            dir.mkdirs();
        }
    }

    /**
     * Only positions inside the current array are counted, so flags left beyond a shorter array
     * after setItems are ignored; with 3 items and flags at 0, 2 and 5 the count is 2.
     */
    public int getSelectedCount(){
        int count = 0;
        for (int i = 0; i < myItems.length; i++){
            if (mySelectedItems.get(i)){
                count++;
            }
        }
        return count;
    }

    @Override
    public int getCount() {
        return myItems.length;
    }

    @Override
    public LandscapeGalleryItem getItem(int i) {
        return myItems[i];
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LandscapeViewHolder holder;
        // A cell is inflated only when no recycled view is offered; a recycled view carries its
        // holder as its tag, which avoids repeated findViewById calls.
        if (view == null){
            view = myInflater.inflate(a_2.f.gallery_item, viewGroup, false);
            holder = new LandscapeViewHolder(view);
            view.setTag(holder);
        }else{
            holder = (LandscapeViewHolder)view.getTag();
        }
        // These setters must run before lazyImageLoad, because a new load task copies the cache,
        // directory and activity from the view when it is created.
        holder.setThumbDir(getThumbDir());
        holder.imageView.setCache(cache);
        holder.imageView.setActivity(myContext);
        LandscapeInfo info = getItem(i).getLandscapeInfo();
        // The placeholder goes in first; lazyImageLoad then replaces it at once on a cache hit, or
        // later when the task delivers.
        holder.imageView.setTempImage(myPreviewBitmap);
        if (mySelectedItems.get(i, false)){
            holder.tint.setVisibility(View.VISIBLE);
        }else{
            holder.tint.setVisibility(View.INVISIBLE);
        }
        holder.imageView.lazyImageLoad(info, myImageDim);
        holder.textView.setText(info.getName());
        return view;
    }

    private String getThumbDir(){
        return myPhotoIO.a(3);
    }

    private class LandscapeViewHolder{
        final LazyImageView imageView;
        final TextView textView;
        final View tint;

        private LandscapeViewHolder(View view){
            imageView = view.findViewById(a_2.e.gallery_picture);
            textView = view.findViewById(a_2.e.gallery_picture_text);
            tint = view.findViewById(a_2.e.tint);
        }

        private void setThumbDir(String thumbDir){
            imageView.setLandscapeThumbDir(thumbDir);
        }
    }

    public List<LandscapeGalleryItem> getSelectedItems(){
        ArrayList<LandscapeGalleryItem> res = new ArrayList<>();
        for (int i = 0 ; i < myItems.length; i++){
            if (mySelectedItems.get(i, false)){
                res.add(myItems[i]);
            }
        }
        return res;
    }

    /**
     * The loop walks a snapshot copy of the keys so that entries can be removed from the cache
     * inside it. Each bitmap leaves the cache before it is recycled, so no recycled bitmap stays
     * reachable there.
     */
    public void recycle() {
        Map<String, Bitmap> snapshot = cache.snapshot();
        for (String key : snapshot.keySet()) {
            Bitmap item = cache.get(key);
            cache.remove(key);
            if (item != null && !item.isRecycled()) {
                item.recycle();
            }
        }
    }

    public void clearSelection() {
        mySelectedItems.clear();
        notifyDataSetChanged();
    }

    public boolean isSelected(int itemIndex){
        return mySelectedItems.get(itemIndex, false);
    }

    /**
     * This does not call notifyDataSetChanged, so the tint changes only when getView next binds
     * that cell.
     */
    public void setSelectedPosition(int position, boolean value) {
        mySelectedItems.put(position, value);
    }

    /**
     * Selection flags are kept, so they now refer to whatever items sit at the same positions.
     */
    public void setItems(LandscapeGalleryItem[] items) {
        myItems = items;
        notifyDataSetChanged();
    }
}
