package app.managers;

import app.util.AppLogger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Handle pictures downloading.
 */
public class PicturesManager {

    // instance
    private static PicturesManager instance = null;

    // http client
    private final OkHttpClient client = new OkHttpClient();

    //hash, written by the download threads and read on the UI thread
    private final Map pictures = Collections.synchronizedMap(new HashMap());

    /**
     * Static entry used by PictureDownloadTask to reach the private download method.
     */
    static String downloadPictureFrom(PicturesManager manager, String filename, String url) {
        return manager.downloadPicture(filename, url);
    }

    /**
     * Returns the saved file path, or null on a non-successful response or an IOException.
     */
    private String downloadPicture(String filename, String url) {
        String path = UIManager.getInstance().getPicturesPath();
        Request request = new Request.Builder()
                .url(url)
                .build();

        try (Response response = client.newCall(request).execute()) {

            if (response.isSuccessful()) {

                // The file name gets a ".jpg" suffix, matching the "id.jpg" keys that addPicture
                // stores.
                File file = new File(path + File.separator + filename + ".jpg");
                try (Source body = response.body().source(); BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                    sink.writeAll(body);
                    return path + File.separator + filename + ".jpg";
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Get instance.
     *
     * @return the picture manager.
     */
    public static synchronized PicturesManager getInstance() {
        if (instance == null) {
            instance = new PicturesManager();
            // Filled once, at creation, with every file already in the pictures directory, keyed
            // by file name.
            instance.loadExistingPictures();
        }
        return instance;
    }

    /**
     * Get the local path where pictures are be stored.
     *
     * @return pictures path to local storage
     */
    public static String getPicturesDirectory() {
        return UIManager.getInstance().getPicturesPath();
    }

    /**
     * Fill the map of file names to local paths from the pictures directory.
     */
    private void loadExistingPictures() {
        String imagesDir = getPicturesDirectory();
        final File folder = new File(imagesDir);
        File[] listfiles = folder.listFiles();
        for (int i = 0; listfiles != null && i < listfiles.length; i++) {
            String fileName = listfiles[i].getName();
            AppLogger.debug("PicturesManager", "loading picture: " + fileName + " --> " + imagesDir + File.separator + fileName);
            // Keys are full file names, so later lookups must include the extension.
            pictures.put(fileName, imagesDir + File.separator + fileName);
        }
    }

    /**
     * Download the picture to the local storage area.  If one already exists for this id, it will be used instead.
     * @param id the picture id
     * @param thumbUrl thumbnail URL (not used)
     * @param url the picture URL
     */
    public void addPicture(String id, String thumbUrl, String url) {
        // Entries are stored under "id.jpg", the file name of the downloaded picture.
        String p = (String) pictures.get(id + ".jpg");
        if (p == null) {
            Runnable tasks = () -> {
                // Each download has its own executor, shut down when it ends.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                try {
                    Future<String> future = executor.submit(new PictureDownloadTask(this, id, url));
                    String path = future.get();
                    if (path == null)  {
                        // On failure the remote URL is stored in place of a local path, so
                        // hasPicture still returns true.
                        pictures.put(id + ".jpg", url);
                    } else {
                        AppLogger.debug("PicturesManager", "hash put " + id + ".jpg --> " + path);
                        pictures.put(id + ".jpg", path);
                    }
                } catch (Exception e) {
                    AppLogger.error("PicturesManager", "addPicture fail: " + e.getMessage());
                } finally {
                    executor.shutdown();
                }
            };
            Thread thread = new Thread(tasks);
            thread.start();
        }
    }

    /**
     * True for both local paths and fallback URLs.
     */
    public boolean hasPicture(String id) {
        return pictures.get(id) != null;
    }

    /**
     * Delete the picture locally and from hash.
     * @param id file name of the picture to delete
     */
    public void removePicture(String id) {
        String fullPath = UIManager.getInstance().getPicturesPath() + File.separator + id;
        AppLogger.debug("PicturesManager", "removing local picture: " + fullPath);
        File file = new File(fullPath);
        // Removes the file first, then the map entry; a missing file is not an error.
        if (file.exists())
            file.delete();
        if (hasPicture(id))
            pictures.remove(id);
    }

}
