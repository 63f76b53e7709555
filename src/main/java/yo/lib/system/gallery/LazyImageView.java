/*
 * Image view that shows a landscape thumbnail from the shared cache when one is present, and
 * otherwise starts a LandscapeThumbLoadTask that sets the bitmap when done. The view keeps at most
 * one task at a time. The cache, thumbnail directory and activity must be set before
 * lazyImageLoad, because a new task copies them when it is created.
 */
package yo.lib.system.gallery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;

import java.lang.ref.WeakReference;

import yo.lib.skyeraser.d.e;
import yo.lib.stage.landscape.LandscapeInfo;

public class LazyImageView extends AppCompatImageView {
    private final static String LOG_TAG = "LazyImageView";
    private WeakReference<Activity> myActivity;
    private LruCache<String, Bitmap> cache;
    private LandscapeThumbLoadTask loadTask;
    private String landscapeThumbDir;

    public LazyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void lazyImageLoad(LandscapeInfo info, final int thumbDim){
        final String url = info.getUrl();
        Log.d(this.getClass().getCanonicalName(), "Try load file: " + url);
        // The lookup key is the landscape URL, which is the same string the task receives as its
        // archive path.
        Bitmap cachedBitmap = cache == null ? null : cache.get(url);
        if (cache == null || cachedBitmap == null) {
            // A pending task is reused and executed as it is; a running or finished one can't be
            // executed again, because an AsyncTask runs only once.
            if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.RUNNING
                    || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
                /** A running or finished task is cancelled and replaced by a new one */
                if (loadTask != null) {
                    // cancel(false) lets the old task finish without interruption. Its result then
                    // reaches the cache through onCancelled but not this view, so a reused view
                    // does not show the previous landscape.
                    loadTask.cancel(false);
                }
                loadTask = new LandscapeThumbLoadTask();
                loadTask.setCache(cache);
                loadTask.setLandscapeInfo(info);
                loadTask.setThumbResultListener(new LandscapeThumbLoadTask.OnThumbResultListener() {
                    @Override
                    public void onThumbReady(Bitmap bitmap) {
                        LazyImageView.this.setImageBitmap(bitmap);
                        LazyImageView.this.loadTask.setThumbResultListener(null);
                    }
                });
                loadTask.setThumbDir(landscapeThumbDir);
                // myActivity must already be set, or get() throws a NullPointerException here.
                loadTask.setActivity(myActivity.get());
            }
            // The size is passed as a string because every parameter of the task is a String.
            loadTask.execute(url, String.valueOf(thumbDim));
        }else{
            e.a(LOG_TAG, "init: cache hit.");
            setImageBitmap(cachedBitmap);
        }
    }

    public void setTempImage(Bitmap image){
        setImageBitmap(image);
    }

    public void setCache(LruCache<String, Bitmap> cache){
        this.cache = cache;
    }

    public void setLandscapeThumbDir(String thumbDir) {
        landscapeThumbDir = thumbDir;
    }

    public void setActivity(Activity activity) {
        myActivity = new WeakReference<>(activity);
    }
}
