/*
 * Loads bitmaps by URL into ImageViews through a chain of caches. First comes an access-ordered
 * memory map of up to 10 entries, then a static soft-reference map that receives entries evicted
 * from it, then an optional disk directory, and last an HTTP download. loadImage tries them in
 * that order. Download tasks store their results in memory and on disk before showing them. View
 * changes are posted through the activity's UI thread, and a delayed handler task empties the
 * in-memory caches after a long idle spell.
 */
package app.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.ImageView;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A cache to optimize images download
 *
 */

public class ImageCache {

    /**
     * Static, so every ImageCache instance shares it. It receives only entries evicted from
     * memoryCache, and the GC may clear them at any time.
     */
    private static final ConcurrentHashMap<String, SoftReference<Bitmap>> sSoftBitmapCache =
            new ConcurrentHashMap<String, SoftReference<Bitmap>>(5);
    private final OkHttpClient httpClient = new OkHttpClient();
    /**
     * Chooses how startDownload fetches, and whether onPostExecute checks that the view still
     * belongs to the task.
     */
    private ImageCache.DownloadMode downloadMode = ImageCache.DownloadMode.CORRECT;
    private String cacheDirectory = "";
    /**
     * Without an activity every UI helper does nothing, so nothing gets displayed.
     */
    private Activity activity =null;

    /**
     * The true flag sets access order, so the map works as an LRU list: both get and put move an
     * entry to the end. When an 11th entry arrives, the eldest is copied into the soft cache
     * before it is removed.
     */
    private final HashMap<String, Bitmap> memoryCache = new LinkedHashMap<String, Bitmap>(5, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {

            if (size() > 10) {
                // Entries push-out of cache reference to soft cache

                sSoftBitmapCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest.getValue()));
                return true;
            } else
                return false;
        }
    };

    /**
     * Bound to the looper of the thread that constructs the ImageCache; constructing one on a
     * thread without a looper throws.
     */
    private final Handler handler = new Handler();
    private final Runnable cleanupRunnable = new Runnable() {
        @Override
        public void run() {
            clearCaches();
        }
    };

    /**
     * Access-ordered list of at most 30 URLs that loadFromNetwork refuses to fetch; a 31st
     * insertion evicts the least recently used.
     */
    private final HashMap<String, String> unavailableCache = new LinkedHashMap<String, String>(15, 0.75f, true) {

        @Override
        protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
            if (size() > 30) {
                return true;
            } else
                return false;
        }
    };

    /**
     * Null bitmaps are skipped, so failed loads are never cached. The lock matches the one used in
     * getCachedBitmap.
     */
    private void putMemoryCache(String url, Bitmap bitmap) {
        if (bitmap != null) {
            synchronized (memoryCache) {
                memoryCache.put(url, bitmap);
            }
        }
    }

    /**
     * Only the memory map and the unavailable list are touched; a soft-cache entry or disk file
     * for the URL remains.
     */
    public void remove(String url) {
        memoryCache.remove(url);
        unavailableCache.remove(url);
    }

    private void saveToDisk(String url, Bitmap bitmap) {
        if (!cacheDirectory.equals("")) {
            String filename = url.substring(url.lastIndexOf('/') + 1, url.length());
            File dir = new File(cacheDirectory);
            File file = new File(dir, filename);
            if (!file.exists()) {
                if (bitmap != null) {
                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                }
            }
        }
    }

    /**
     * Returns false when the view already has a task for the same URL. A task for another URL is
     * cancelled and true is returned. So is a task that has not yet reached doInBackground,
     * because its URL is still null.
     */
    private static boolean shouldStartDownload(String imageURL, ImageView imageView) {
        boolean ret = true;
        BitmapDownloadTask bitmapDownloadTask = findDownloadTask(imageView);
        if (bitmapDownloadTask != null) {
            String alreadyOrDownloadingUrl = bitmapDownloadTask.getUrl();

            if (alreadyOrDownloadingUrl == null || !alreadyOrDownloadingUrl.equals(imageURL)) {
                bitmapDownloadTask.cancel(true);
            } else {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Runs the HTTP call synchronously on the calling thread. Returns null on a non-2xx status, an
     * invalid URL, an I/O error or undecodable data, after logging or printing the cause.
     */
    private Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        Request request;
        try {
            request = new Request.Builder().url(url).build();

            try (Response response = httpClient.newCall(request).execute()) {
                if (response.isSuccessful()) {
                    try {
                         bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                    } catch (Exception e) {
                        AppLogger.error("Error", e.getMessage());
                        e.printStackTrace();
                    } finally {
                        response.body().close();
                    }
                } else {
                    AppLogger.warn("ImageDownloader", "err = " + response.code() + " --> imageURL = " + url);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * NO_ASYNC_TASK blocks the caller and writes nothing to disk. NO_DOWNLOADED_DRAWABLE reserves
     * 156 pixels of height and runs on AsyncTask's default serial executor, without linking the
     * view to its task. CORRECT shows a DownloadingDrawable that links the view to its task, then
     * runs on the thread pool so downloads proceed in parallel.
     */
    private void startDownload(String imageURL, ImageView imageView, int resId) {
        if (imageURL == null) {
            System.err.println("ImageDownloader.download  url == null");
            return;
        }
        if (!shouldStartDownload(imageURL, imageView)) {
            return;
        }

        switch (downloadMode) {
            case NO_ASYNC_TASK:
                Bitmap bmp = loadFromNetwork(imageURL);
                putMemoryCache(imageURL, bmp);
                if (imageView != null) {
                    showBitmap(imageView, bmp);
                }
                break;

            case NO_DOWNLOADED_DRAWABLE:
                reserveHeight(imageView, 156);
                BitmapDownloadTask task = new BitmapDownloadTask(imageView, resId);
                task.execute(imageURL);
                break;

            case CORRECT:
                task = new BitmapDownloadTask(imageView, resId);
                DownloadingDrawable downloadedDrawable = new DownloadingDrawable(task);
                // If no activity is set, the drawable is never attached, so onPostExecute finds no
                // matching task and shows nothing.
                if (imageView != null) {
                    showDrawable(imageView, downloadedDrawable);
                }
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageURL);


        }
    }

    /**
     * Null when the view is null, when it holds any other drawable, or when its task has been
     * garbage collected.
     */
    private static BitmapDownloadTask findDownloadTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof DownloadingDrawable) {
                DownloadingDrawable downloadedDrawable = (DownloadingDrawable) drawable;
                return downloadedDrawable.getTask();
            }
        }
        return null;
    }

    public enum DownloadMode {
        NO_ASYNC_TASK, NO_DOWNLOADED_DRAWABLE, CORRECT
    }

    /**
     * Schedules clearCaches after a delay, to release the caches and limit memory usage.
     */
    private void scheduleCleanup() {
        handler.removeCallbacks(cleanupRunnable);
        // The delay is 1,000,000 ms, about 16.7 minutes. Each loadImage call restarts it, so
        // the caches clear only after that long without one.
        handler.postDelayed(cleanupRunnable, 1000000);
    }

    /**
     * sSoftBitmapCache is static, so this empties it for every instance; files on disk remain.
     */
    public void clearCaches() {
        memoryCache.clear();
        sSoftBitmapCache.clear();
        unavailableCache.clear();
    }

    /**
     * Each view helper posts its change to the UI thread through the activity, and does nothing
     * when the view or the activity is null.
     */
    private void showPlaceholder(final ImageView imageView, final int resId) {
        if (imageView != null && this.activity  != null) {
            this.activity .runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    imageView.setImageResource(resId);
                }
            });
        }
    }

    private void reserveHeight(final ImageView imageView, final int height) {
        if (imageView != null && this.activity  != null) {
            this.activity .runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    imageView.setMinimumHeight(height);
                }
            });
        }
    }

    private void showDrawable(final ImageView imageView, final DownloadingDrawable drawable) {
        if (imageView != null && this.activity != null) {
            this.activity .runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    imageView.setImageDrawable(drawable);
                }
            });
        }
    }

    private void showBitmap(final ImageView imageView, final Bitmap bitmap) {
        if (imageView != null && this.activity  != null) {
            this.activity .runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    imageView.setImageBitmap(bitmap);
                }
            });
        }
    }

    /**
     * A URL evicted from memory whose soft reference was cleared, but which has a file on disk, is
     * decoded from disk, put back into memory and shown without a network call.
     */
    public void loadImage(String imageURL, ImageView imageView, int resId)
    {

        // Runs before the null check, so even a null URL restarts the idle timer.
        scheduleCleanup();

        if (imageURL == null) {
            AppLogger.warn("ImageDownloader", "ImageDownloader.download  url == null");
            return;
        }

        Bitmap cachedBitmap = getCachedBitmap(imageURL);

        if (cachedBitmap == null) {
            Bitmap bmpDisk = loadFromDisk(imageURL);
            if (bmpDisk  == null) {
                startDownload(imageURL, imageView, resId);
            } else {
                   showBitmap(imageView, bmpDisk);
            }
        } else {
                // The return value is ignored. The call cancels any pending task on this view for
                // a different URL, so that task cannot later overwrite the cached bitmap.
                shouldStartDownload(imageURL, imageView);
                showBitmap(imageView,cachedBitmap);
        }

    }

    /**
     * Black placeholder that marks the view as waiting for a task. The weak reference does not
     * keep the task alive.
     */
    static class DownloadingDrawable extends ColorDrawable {
        private final WeakReference<BitmapDownloadTask> taskReference;

        public DownloadingDrawable(BitmapDownloadTask task) {
            super(Color.BLACK);
            taskReference = new WeakReference<BitmapDownloadTask>(task);
        }

        public BitmapDownloadTask getTask() {
            return taskReference.get();
        }
    }

    /**
     * Being an inner class, the task uses the enclosing cache's maps, disk directory and mode. The
     * view is held weakly, so a discarded view is not kept alive while the download runs.
     */
    class BitmapDownloadTask extends AsyncTask<String, Void, Bitmap> {
        private final WeakReference<ImageView> imageViewRef;
        private String url;
        private int resId;

        public BitmapDownloadTask(ImageView imageView, int resId) {
            imageViewRef = new WeakReference<ImageView>(imageView);
            this.resId = resId;
        }

        public String getUrl() {
            return url;
        }

        @Override
        protected Bitmap doInBackground(final String... params) {
            // The URL is recorded here, so getUrl returns null until the background work starts.
            url = params[0];
            return loadFromNetwork(url);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (isCancelled()) {
                bitmap = null;
            }
            // Both stores skip a null bitmap, so a failed download leaves nothing in memory or on
            // disk.
            putMemoryCache(url, bitmap);
            saveToDisk(url, bitmap);
            if (imageViewRef != null) {
                ImageView imageView = imageViewRef.get();
                BitmapDownloadTask mBitmapDownloadTask = findDownloadTask(imageView);
                // Change bitmap only if this process is still associated with it
                if ((this == mBitmapDownloadTask) || (downloadMode != ImageCache.DownloadMode.CORRECT)) {
                    // A failed load shows the placeholder resource when one was given; with resId
                    // 0, the view gets a null bitmap and is emptied.
                    if (bitmap == null && resId != 0) {
                        showPlaceholder(imageView, resId);
                    } else {
                        showBitmap(imageView, bitmap);
                    }
                }
            }
        }

    }

    /**
     * A URL in the unavailable list is moved to the most recent position, and null is returned
     * without any network traffic. Otherwise the download runs on the calling thread.
     */
    Bitmap loadFromNetwork(String bmpURL) {
        if (this.unavailableCache.get(bmpURL) != null) {
            this.unavailableCache.remove(bmpURL);
            this.unavailableCache.put(bmpURL, bmpURL);
            AppLogger.debug("ImageDownloader", "ImageDownloader url in unavailable cache:" + bmpURL);
            return null;
        } else {
            return downloadBitmap(bmpURL);
        }
    }

    /**
     * A memory hit moves to the most recent position. A soft-cache hit is returned but not put
     * back into memory, and a cleared reference is removed so that later lookups fall through to
     * disk.
     */
    public Bitmap getCachedBitmap(String bmpURL) {
        if (bmpURL == null) {
            AppLogger.debug("ImageDownloader", "getBitmapFromCache url null");
        }

        synchronized (memoryCache) {
            Bitmap bitmap = memoryCache.get(bmpURL);
            if (bitmap != null) {
                memoryCache.remove(bmpURL);
                memoryCache.put(bmpURL, bitmap);
                return bitmap;
            }
        }

        ConcurrentHashMap<String, SoftReference<Bitmap>> sBitmapCache = sSoftBitmapCache;
        if (sBitmapCache == null) {
            AppLogger.debug("ImageDownloader", "getBitmapFromCache sSoftBitmapCache null");
        }
        SoftReference<Bitmap> bitmapReference = sBitmapCache.get(bmpURL);
        if (bitmapReference != null) {
            final Bitmap bitmap = bitmapReference.get();
            if (bitmap != null) {
                return bitmap;
            }
            else {
                sBitmapCache.remove(bmpURL);
            }
        }

        return null;
    }

    /**
     * Uses the same last-segment filename as saveToDisk. A decoded bitmap also goes into the
     * memory cache, and a file that does not decode gives null.
     */
    public Bitmap loadFromDisk(String url) {
        if (url.equals("")) {
            return null;
        }
        if (cacheDirectory.equals("")) {
            return null;
        }
        String filename = url.substring(url.lastIndexOf('/') + 1, url.length());
        File file = new File(cacheDirectory, filename);
        if (file.exists()) {
            try (FileInputStream in = new FileInputStream(file)) {
                Bitmap localBmp = BitmapFactory.decodeStream(in);
                putMemoryCache(url, localBmp);
                return localBmp;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    public void setActivity(Activity activity ) {
        this.activity = activity;
    }
    /**
     * Disk caching takes effect only with a non-empty path here; this method does not create the
     * directory.
     */
    public void setCacheDirectory(String directoryName) {
        cacheDirectory = directoryName;
    }

}
