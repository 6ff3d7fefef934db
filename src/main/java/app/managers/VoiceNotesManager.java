package app.managers;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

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

import net.soltarel.littlefairy.core.data.Event;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Handle voice note downloading, playback, and caching.
 */
public class VoiceNotesManager {

    private static VoiceNotesManager instance = null;

    // http client
    private final OkHttpClient client = new OkHttpClient();

    // filled and read from the download threads and the main thread
    private final Map notes = Collections.synchronizedMap(new HashMap<>());

    /**
     * Static entry used by VoiceNoteDownloadTask to reach the private download method.
     */
    static String downloadNoteFrom(VoiceNotesManager manager, String filename, String url) {
        return manager.downloadNote(filename, url);
    }

    /**
     * Returns the saved path or null.
     */
    private String downloadNote(String filename, String url) {
        String path = UIManager.getInstance().getVoiceNotesPath();

        Request request = new Request.Builder()
                .url(url)
                .build();

        try (Response response = client.newCall(request).execute()) {

            if (response.isSuccessful()) {

                // The file name gets a ".3gp" suffix, matching the "id.3gp" keys.
                File file = new File(path + File.separator + filename + ".3gp");
                try (Source body = response.body().source(); BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                    sink.writeAll(body);
                    return path + File.separator + filename + ".3gp";
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static synchronized VoiceNotesManager getInstance() {
        if (instance == null) {
            instance = new VoiceNotesManager();
            // Filled once, at creation, with every file already in the voice notes directory,
            // keyed by file name.
            instance.loadExistingNotes();
        }
        return instance;
    }

    /**
     * Load existing notes from local directory.
     */
    private void loadExistingNotes() {
        String notesDir = UIManager.getInstance().getVoiceNotesPath();
        final File folder = new File(notesDir);
        File[] listfiles = folder.listFiles();
        for (int i = 0; listfiles != null && i < listfiles.length; i++) {
            String fileName = listfiles[i].getName();
            AppLogger.debug("VoiceNotesManager", "loading vocal note: " + fileName + " --> " + notesDir + File.separator + fileName);
            notes.put(fileName, notesDir + File.separator + fileName);
        }
    }

    /**
     * Add a voice note to the hash, downloading if necessary.
     *
     * @param id       unique ID of voice note
     * @param noteName name of the local file to delete once the download succeeds
     * @param url      URL of voice note
     */
    public void addVoiceNote(String id, String noteName, String url) {
        // Entries are stored under "id.3gp".
        String note = (String) notes.get(id + ".3gp");
        if (note == null) {
            Runnable tasks = () -> {
                // each download has its own executor, shut down when it ends
                ExecutorService executor = Executors.newSingleThreadExecutor();
                try {
                    Future<String> future = executor.submit(new VoiceNoteDownloadTask(this, id, url));
                    String path = future.get();
                    // On failure the URL is stored, so playback can stream it instead of a local
                    // file.
                    if (path == null)
                        notes.put(id + ".3gp", url);
                    else {
                        notes.put(id + ".3gp", path);
                        // The older local file is deleted only after a successful download.
                        removeVoiceNote(noteName);
                    }
                } catch (Exception e) {
                    AppLogger.error("VoiceNotesManager", "addVoiceNote fail: " + e.getMessage());
                } finally {
                    executor.shutdown();
                }
            };
            Thread thread = new Thread(tasks);
            thread.start();
        }
    }

    /**
     * Full local path to a voice note file, given its unique ID.
     * @param id unique ID of voice note
     * @return local path to file
     */
    public String getNotePath(String id) {
        return (String) notes.get(id);
    }

    /**
     * Play back a voice note.
     *
     * @param event the event whose voice note is to be played
     */
    public void playVoiceNote(Event event, OnPlaybackCompleteListener completionListener) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            // Keys carry the ".3gp" extension, so it is appended to the event's unique id.
            String path = getNotePath(event.uniqueId + ".3gp");
            AppLogger.debug("VoiceNotesManager", "play " + event.uniqueId + ".3gp --> path = " + path);
            // With no cached path, playback falls back to the event's own path.
            if (path == null || path.isEmpty()) {
                AppLogger.debug("VoiceNotesManager", "play " + event.uniqueId + ".3gp --> path = " + event.path);
                mediaPlayer.setDataSource(event.path);
            } else
                mediaPlayer.setDataSource(path);
            // The player is released only when playback completes; the listener is called first.
            mediaPlayer.setOnCompletionListener((mp) -> {
                if (completionListener != null)
                    completionListener.onPlaybackComplete();
                mp.release();
            });
            // Playback starts once asynchronous preparation finishes.
            mediaPlayer.setOnPreparedListener(MediaPlayer::start);
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException e) {
            AppLogger.warn("VoiceNotesManager", "play failed: " + e.toString());
            // notify the listener after 500 ms
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (completionListener != null) {
                    completionListener.onPlaybackComplete();
                }
            }, 500);
            // On failure the player is released at once, as no completion callback will come.
            mediaPlayer.release();
        }
    }

    /**
     * Delete a voice note file.
     * @param filename name of file to delete
     */
    public void removeVoiceNote(String filename) {
        // The file name is taken as given; no extension is added.
        String fullPath = UIManager.getInstance().getVoiceNotesPath() + File.separator + filename;
        AppLogger.debug("VoiceNotesManager", "removing local note: " + fullPath);
        File file = new File(fullPath);
        if (file.exists())
            file.delete();
    }

    public interface OnPlaybackCompleteListener {
        void onPlaybackComplete();
    }

}
