/*
 * Builds one square landscape thumbnail off the UI thread from an archive, a zip holding photo.jpg
 * and mask.png. doInBackground first reuses a saved .thumbnail file from the thumbnail directory.
 * Otherwise it decodes both entries at reduced size, recolours the mask, draws the photo with the
 * mask blended over it, and saves the result as JPEG for next time. The result is an entry keyed
 * by the archive path, which onPostExecute or onCancelled puts into the shared cache. The
 * thumbnail directory and landscape info must be set before execute; the cache and listener are
 * optional.
 */
package yo.lib.system.gallery;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.Enumeration;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import rs.lib.a_2;
import rs.lib.p_2;

import yo.lib.skyeraser.colorkill.c_2;
import yo.lib.skyeraser.d.e;
import yo.lib.stage.landscape.LandscapeInfo;
import yo.lib.utils.ExifUtils;
import yo.lib.utils.IoUtils;

public class LandscapeThumbLoadTask extends AsyncTask<String, Void, Map.Entry<String,Bitmap>> {
    public static final String LOG_TAG = "LandscapeThumbLoadTask";

    private Bitmap myMask;
    private Bitmap myPhoto;
    private LruCache<String, Bitmap> myCache;
    private String myThumbDir;
    private LandscapeInfo myLandscapeInfo;
    public interface OnThumbResultListener{
        void onThumbReady(Bitmap bitmap);
    }
    private OnThumbResultListener myThumbResultListener;
    /**
     * This paint draws the recoloured mask at alpha 180 of 255, so the photo stays visible beneath
     * it.
     */
    private static Paint ourMaskPaint = new Paint();
    private static Paint ourMaskConvertPaint;
    static {
        ourMaskPaint.setAlpha(180);
        ourMaskConvertPaint = new Paint();
        // SRC_IN with a colour filter keeps each source pixel's alpha and replaces its colour with
        // the filter colour, so drawing the mask through this paint turns it into one flat colour
        // that keeps the mask's transparency.
        ColorFilter filter = new PorterDuffColorFilter(0xFF84C2FF, PorterDuff.Mode.SRC_IN);
        ourMaskConvertPaint.setColorFilter(filter);
    }
    private WeakReference<Activity> myActivity;


    /**
     * Runs on the UI thread. The entry is cached, where a cache is set, and the listener gets it; a
     * null entry is ignored.
     */
    @Override
    protected void onPostExecute(Map.Entry<String, Bitmap> entry) {
        super.onPostExecute(entry);
        if (entry != null) {
            if (entry.getKey() != null && entry.getValue() != null) {
                e.a(LOG_TAG, "Put file thumb to cache. Key: " + entry.getKey());
                if (myCache != null) {
                    myCache.put(entry.getKey(), entry.getValue());
                }
                if (myThumbResultListener != null) {
                    myThumbResultListener.onThumbReady(entry.getValue());
                }
            } else {
                a_2.c("thumb key or value is null, skipped");
            }
        }
    }

    @Override
    protected void onCancelled(Map.Entry<String, Bitmap> entry) {
        // After cancel(false) the background work still finishes, and AsyncTask hands its result
        // here instead of to onPostExecute. Caching it keeps that work for the next lookup of the
        // same path, while no listener is told, so a view that has moved on is not updated.
        if (myCache != null && entry != null && entry.getKey() != null && entry.getValue() != null){
            myCache.put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    protected Map.Entry<String,Bitmap> doInBackground(String... strings) {
        e.a(LOG_TAG, "doInBackground:");
        long start = System.currentTimeMillis();
        // Two arguments are expected: the archive path and the thumbnail edge in pixels as a
        // decimal string; a non-numeric size throws NumberFormatException.
        String filePath = strings[0];
        int thumbSize = Integer.parseInt(strings[1]);
        File file = new File(filePath);
        String thumbName = file.getName();
        // The saved thumbnail is named after the archive's file name only, so archives with the
        // same name in different folders share one thumbnail file.
        File thumbFile = new File(myThumbDir + File.separator + thumbName + ".thumbnail");
        File thumbDir = thumbFile.getParentFile();
        if (!thumbDir.exists()){
            thumbDir.mkdirs();
        }
        if (thumbFile.exists()){
            e.a(LOG_TAG, "doInBackground: thumbnail file found. Loading from %s ...", thumbFile.getAbsolutePath());
            // A saved thumbnail is used as it is, without rotation or recolouring, since it was
            // stored after both were applied; if decoding fails the value is null and
            // onPostExecute skips it.
            return new AbstractMap.SimpleImmutableEntry<>(file.toString(), BitmapFactory.decodeFile(thumbFile.getPath()));
        }else{
            ZipFile zf = null;
            try {
                zf = new ZipFile(file.getAbsolutePath());
                Enumeration<? extends ZipEntry> entries = zf.entries();
                // Only the entries named exactly mask.png and photo.jpg are decoded, and each is
                // fitted to a thumbSize square.
                while (entries.hasMoreElements()) {
                    ZipEntry ze = entries.nextElement();
                    switch (ze.getName()) {
                        case "mask.png":
                            myMask = readImage(zf, ze, thumbSize, thumbSize);
                            break;
                        case "photo.jpg":
                            myPhoto = readImage(zf, ze, thumbSize, thumbSize);
                            break;
                        default:
                            break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // On a read error any bitmap already decoded is recycled and null is returned,
                // which onPostExecute ignores.
                recycleBitmaps();
                return null;
            } finally {
                IoUtils.closeSilently(zf);
            }
        }
        // Both images are required; an archive that lacks either one yields no thumbnail.
        if (myMask != null && myPhoto != null){
            // A Canvas needs a mutable bitmap and a decoded bitmap may be immutable, so the mask
            // is copied when needed and the immutable original is recycled.
            if (!myMask.isMutable()){
                Bitmap mutableMask = myMask.copy(Bitmap.Config.ARGB_8888, true);
                if (mutableMask == null){
                    recycleBitmaps();
                    return null;
                }else{
                    myMask.recycle();
                    myMask = mutableMask;
                }
            }
            Canvas c = new Canvas(myMask);
            // Drawing the mask onto itself through the SRC_IN filter recolours it in place while
            // keeping its alpha.
            c.drawBitmap(myMask, 0, 0, ourMaskConvertPaint);
        }else{
            recycleBitmaps();
            return null;
        }
        Bitmap res = Bitmap.createBitmap(thumbSize, thumbSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(res);
        Matrix m = new Matrix();
        // The matrix stays identity when the rotation is 0; otherwise m is passed to c_2.a
        // together with the rotation and the photo's width and height.
        if (myLandscapeInfo.getRotation() != 0) {
            c_2.a(m, myLandscapeInfo.getRotation(), myPhoto.getWidth(), myPhoto.getHeight());
        }
        // Both layers are drawn through the same matrix so the mask stays aligned with the photo;
        // save and restore keep the matrix from outliving these two draws.
        canvas.save();
        canvas.concat(m);
        canvas.drawBitmap(myPhoto, 0, 0, null);
        canvas.drawBitmap(myMask, 0, 0, ourMaskPaint);
        canvas.restore();
        // The sources are recycled once drawn, because res holds its own pixels.
        recycleBitmaps();

        /** Try to save bitmap **/
        try{
            e.a(LOG_TAG, "doInBackground: saving thumbnail to %s ...", thumbFile.getAbsolutePath());
            // Quality 100 keeps the saved file close to the in-memory thumbnail. A write failure
            // is only logged, and the thumbnail is still returned.
            FileOutputStream fos = new FileOutputStream(thumbFile);
            res.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
        }catch (IOException ex){
            e.b(LOG_TAG, "doInBackground: saving thumbnail error: " + ex.toString());
            ex.printStackTrace();
        }
        e.a(LOG_TAG, "doInBackground: %d ms", System.currentTimeMillis() - start);
        return new AbstractMap.SimpleImmutableEntry<>(file.toString(), res);
    }

    private void recycleBitmaps() {
        if (myMask != null){
            myMask.recycle();
            myMask = null;
        }
        if (myPhoto != null){
            myPhoto.recycle();
            myPhoto = null;
        }
    }

    private static int toNearestPower2(int size) {
        // Rounds up to a power of two: 5 gives 2^ceil(2.32) = 8, 1 gives 1, and 0 or a negative
        // size gives 1.
        return size <= 0 ? 1 : (int) Math.pow(2, Math.ceil(Math.log(size) / Math.log(2)));
    }

    public static Bitmap readImage(ZipFile zipFile, ZipEntry zipEntry, int dstWidth, int dstHeight) throws IOException {
        InputStream is = zipFile.getInputStream(zipEntry);
        /** Compute dims of source image **/
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        if (!is.markSupported())
            is = new BufferedInputStream(is);
        // The mark allows re-reading the first 1 MiB (1 << 20 bytes) after the bounds pass; if the
        // decoder read further, reset fails and resetStream reopens the entry instead.
        is.mark(1 << 20);
        BitmapFactory.decodeStream(is, null, opts);
        /** Computing ratio of image to screen dims **/
        int[] dr = rs.lib.util.a_2.a(p_2.b().e());
        int wS = dr[0];
        int hS = dr[1];
        int wD = opts.outWidth;
        int hD = opts.outHeight;
        // ratio counts how many times the image's longer side fits into the smaller of the two
        // values from dr, rounded down. A 4000x3000 image against 1080 and 1920 gives floor(3.70)
        // = 3, then an inSampleSize of 4; an image smaller than that value gives 0 and a sample
        // size of 1.
        int ratio = (int) Math.round(Math.floor(Math.max(wD, hD) / (float) Math.min(wS, hS)));
        /** Decode reduced by ratio image **/
        BitmapFactory.Options opts2 = new BitmapFactory.Options();
        opts2.inSampleSize = toNearestPower2(ratio);
        is = resetStream(is, zipFile, zipEntry); // reset stream;
        Bitmap res = BitmapFactory.decodeStream(is, null, opts2);

        // extractThumbnail scales and centre-crops to the exact target size, but it may return the
        // same bitmap, so the source is recycled only when a new one comes back.
        Bitmap thumb = ThumbnailUtils.extractThumbnail(res, dstWidth, dstHeight);
        if (thumb != res) {
            res.recycle();
        }
        res = thumb;

        is = resetStream(is, zipFile, zipEntry);
        // The stream is rewound again so the rotation is read from the start of the entry.
        int rotation = ExifUtils.getRotation(is);
        is = resetStream(is, zipFile, zipEntry);
        // Whichever stream is current at this point is closed here; the rotation read above is
        // passed with the thumbnail to c_2.a to produce the returned bitmap.
        IoUtils.closeSilently(is);
        return rs.lib.bitmap.c_2.a(res, rotation);
    }

    /**
     * The old stream is reused while its mark is still valid; otherwise it is closed and a fresh
     * stream is opened at the entry's start, so callers must use the returned stream and never the
     * old one.
     */
    private static InputStream resetStream(InputStream oldStream, ZipFile file, ZipEntry entry) throws IOException {
        InputStream result;
        try {
            oldStream.reset();
            result = oldStream;
        } catch (IOException e) {
            IoUtils.closeSilently(oldStream);
            result = file.getInputStream(entry);
        }
        return result;
    }

    public void setCache(LruCache<String, Bitmap> cache){
        myCache = cache;
    }

    public void setThumbResultListener(OnThumbResultListener listener){
        myThumbResultListener = listener;
    }

    /**
     * Set this before execute: a null directory would make the thumbnail path start with the text
     * null.
     */
    public void setThumbDir(String dir) {
        myThumbDir = dir;
    }

    public void setActivity(Activity activity) {
        myActivity = new WeakReference<>(activity);
    }

    /**
     * Set this before execute whenever no saved thumbnail exists, because doInBackground reads its
     * rotation.
     */
    public void setLandscapeInfo(LandscapeInfo info) {
        myLandscapeInfo = info;
    }
}
