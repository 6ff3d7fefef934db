/*
 * Drives recording, playback and saving of a voice note event for the current child. getEvent
 * loads the event and, for an existing note, picks the audio path. startRecording writes a new 3GP
 * file and starts a RecordingTimer thread, which calls tick each second and stops recording when
 * the event's duration limit is reached. Every status change is made on the single loaded Event,
 * which is then posted again, so each action expects getEvent to have delivered a value. A
 * separate amplitude LiveData is fed by a CodeCallback and raised by grantRewards.
 */
package app.viewmodel;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.util.AppLogger;
import app.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.soltarel.littlefairy.core.data.Event;
import net.soltarel.littlefairy.core.data.PurchaseItem;

import app.api.CodeCallback;
import app.api.ApiListener;
import app.api.CloudSyncManager;
import app.api.Completion;
import app.api.EventCallback;
import app.api.StatusCallback;

import app.managers.UIManager;
import app.managers.VoiceNotesManager;

public class VoiceNoteViewModel extends ViewModel {

    private MediaRecorder recorder;

    /**
     * Audio file path for this note. It is set from storage when an existing event loads, or to
     * the new temp file in startRecording. play, saveNote and cancelRecording all read it.
     */
    private String outputPath;
    private VoiceNotesManager voiceNotes = VoiceNotesManager.getInstance();

    public VoiceNoteViewModel(){
        super();
    }

    public VoiceNoteViewModel(long eventId) {
        this();
        this.eventId = eventId;
    }

    public interface VoiceSaveCallback {
        void onResult(boolean result);
    }

    private long eventId = 0;
    private MutableLiveData<Integer> amplitude = null;

    /**
     * Registers a CodeCallback with CloudSyncManager through onUserLoaded and posts each received
     * value. Nothing is registered if getInstance returns null.
     */
    private void listenAmplitude() {
        ApiListener listener = CloudSyncManager.getInstance();
        if (listener == null) return;
        listener.onUserLoaded(new CodeCallback() {

            @Override
            public void onCode(int value) {
                amplitude.postValue(value);
            }
        });
    }

    /**
     * The current time in milliseconds becomes the file prefix. createTempFile adds a unique part
     * and the extension inside the voice notes folder, and the folder is created first if it is
     * missing.
     */
    private File createTempAudioFile(String extension) throws IOException {
        final String timeStamp = System.currentTimeMillis() + "";
        final File outFolder = UIManager.getInstance().getVoiceNotesFolder();
        if (!outFolder.exists()) {
            outFolder.mkdirs();
        }
        return File.createTempFile(timeStamp, extension, outFolder);
    }

    public LiveData<Integer> getAmplitude() {
        if (amplitude == null) {
            amplitude = new MutableLiveData<>();
            listenAmplitude();
        }
        return amplitude;
    }

    private MutableLiveData<Event> event = null;

    private void loadEvent() {
        CloudSyncManager.getInstance().vkGetChildEvent(UIManager.getInstance().getCurrentChild(), eventId, Event.TYPE_VOICE, new EventCallback() {
            @Override
            public void onEventResult(boolean status, Event e) {
                if (!status) {
                    event.postValue(Event.getError());
                    return;
                }
                // Only a non-zero eventId gets a playback path and the recorded status. A new note
                // keeps the status the fetch returned and leaves outputPath untouched.
                if (eventId != 0) {
                    e._status = Event.AUDIO_STATUS_RECORDED;

                    // A stored file named uniqueId plus .3gp takes precedence over the event's own
                    // path. A null or empty result falls back to e.path.
                    final String overriderPath = voiceNotes.getNotePath(e.uniqueId + ".3gp");
                    if (overriderPath != null && !overriderPath.isEmpty()) {
                        outputPath = overriderPath;
                    } else {
                        outputPath = e.path;
                    }
                }
                event.postValue(e);
            }
        });
    }

    public LiveData<Event> getEvent() {
        if (event == null) {
            event = new MutableLiveData<>();
            loadEvent();
        }
        return event;
    }

    private RecordingTimer timer = null;

    /**
     * Counts whole seconds on its own thread. Example: with seconds = 5, limitMillis is 5000.
     * After five one-second sleeps elapsed reaches 5 and stopRecording is called, which halts this
     * thread through stopRecorder. The view model is held through a WeakReference, and once it has
     * been collected, ticks and stops are skipped.
     */
    private static class RecordingTimer extends Thread {

        private boolean running = false;
        private int elapsed = 0;
        private int limitMillis = 10000;
        private WeakReference owner;

        public void halt() {
            running = false;
        }

        public void resetElapsed() {
            elapsed = 0;
        }

        public RecordingTimer(VoiceNoteViewModel owner, int seconds) {
            this.owner = new WeakReference<>(owner);
            limitMillis = seconds * 1000;
        }

        @Override
        public void run() {
            running = true;
            // halt only clears the flag, so the loop ends after the current sleep, up to one
            // second later.
            while (running) {
                SystemClock.sleep(1000);
                VoiceNoteViewModel me = (VoiceNoteViewModel) owner.get();
                if (me != null) {
                    me.tick();
                }
                elapsed++;
                // With a limit of 0 seconds this check already holds after the first tick, so
                // recording stops after one second.
                if (elapsed >= limitMillis / 1000) {
                    resetElapsed();
                    me = (VoiceNoteViewModel) owner.get();
                    if (me != null) {
                        me.stopRecording();
                    }
                }
            }
        }
    }

    /**
     * The timer is stopped first, so no further tick or automatic stop arrives. Then the recorder
     * is stopped and released. stop can throw, for example when nothing was recorded, and release
     * still runs in the finally block.
     */
    private void stopRecorder() {
        if (timer != null) {
            timer.halt();
            timer = null;
        }
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                recorder.release();
            }
            recorder = null;
        }
    }

    public void cancelRecording() {
        stopRecorder();
        // Nothing is removed when no file path exists or the loaded event already has an id, since
        // that file belongs to a saved note. For a fresh recording, the note named by the file
        // name is removed through VoiceNotesManager.
        if ((outputPath == null) || getEvent().getValue().id != 0L) {
            return;
        }
        File file = new File(outputPath);
        String uniqueId = file.getName();
        VoiceNotesManager.getInstance().removeVoiceNote(uniqueId);
    }

    /**
     * The timer thread can call this, so the update goes through postValue.
     */
    public void stopRecording() {
        stopRecorder();
        Event e = getEvent().getValue();
        e._status = Event.AUDIO_STATUS_RECORDED;
        event.postValue(e);
    }

    /**
     * Must run on the main thread because of setValue. The MediaRecorder setters follow the order
     * the platform requires: source, output format, output file, encoder, then prepare and start.
     */
    public void startRecording() {
        Event e = getEvent().getValue();
        e._status = Event.AUDIO_STATUS_RECORDING;
        event.setValue(e);

        // A call with no running timer creates and starts one. Its limit comes from the event's
        // duration at that moment.
        if (timer == null) {
            timer = new RecordingTimer(this, e._duration);
            timer.start();
        }

        recorder = new MediaRecorder();

        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        File file = null;
        try {
            file = createTempAudioFile(".3gp");
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // If the temp file could not be created, no output file is set, and prepare is still
        // attempted; when it fails, the recording is cancelled and the note is idle again.
        ParcelFileDescriptor destination = null;
        if (file != null) {
            outputPath = file.toString();
            destination = UIManager.fileDescriptorFor(file);
            try {
                recorder.setOutputFile(destination == null ? null : destination.getFileDescriptor());
            } catch (IllegalStateException e1) {
                e1.printStackTrace();
            }
        }
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException e1) {
            e1.printStackTrace();
            // cancelRecording releases the recorder and removes the new note's file before the
            // status is reset to none.
            cancelRecording();
            e._status = Event.AUDIO_STATUS_NONE;
            event.setValue(e);
        } finally {
            // Once prepared, the recorder writes through its own copy of the descriptor.
            try {
                if (destination != null) destination.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * The timer thread calls this once per second. It lowers the event's remaining duration by one
     * and posts the result.
     */
    protected void tick() {
        Event e = getEvent().getValue();
        e._duration--;
        event.postValue(e);
    }

    public void setDate(Date date) {
        Event e = getEvent().getValue();
        e.date = AppUtils.formatDateTime(date);
        event.setValue(e);
    }

    /**
     * The event's path becomes whatever outputPath holds at that moment: the newest recording, the
     * loaded note's file, or null if neither exists.
     */
    public void saveNote(String text, VoiceSaveCallback callback) {
        Event e = getEvent().getValue();
        e.text = text;
        e.path = outputPath;
        CloudSyncManager.getInstance().vkUpdateChildEvent(UIManager.getInstance().getCurrentChild(), e, new StatusCallback() {
            @Override
            public void onStatus(boolean status) {
                if (callback != null) {
                    callback.onResult(status);
                }
            }
        });
    }

    /**
     * Builds count PurchaseItem records with the same skuID and the current time, passes them to
     * CloudSyncManager.onListLoaded, and on completion adds count to the amplitude value. Example:
     * amplitude 3 and count 2 post 5. getAmplitude must have been called and a value must be
     * present, since the sum unboxes it.
     */
    public void grantRewards(final int count) {
        List<PurchaseItem> list = new ArrayList<>();
        for (int n = 0; n < count; n++) {
            PurchaseItem rec = new PurchaseItem();
            rec.skuID = "RewardedAudioNote";
            rec.purchaseTime = System.currentTimeMillis();
            list.add(rec);
        }
        CloudSyncManager.getInstance().onListLoaded(list, new Completion() {
            @Override
            public void onComplete() {
                int amp = amplitude.getValue() + count;
                amplitude.postValue(amp);
            }
        });
    }

    /**
     * The status becomes listening before playback and returns to recorded on completion. Both
     * listeners are attached before prepareAsync so the prepared callback is not missed.
     * onPrepared starts playback, and onCompletion releases the player.
     */
    public void play() {
        final Event current = getEvent().getValue();
        current._status = Event.AUDIO_STATUS_LISTNENING;
        event.setValue(current);

        MediaPlayer player = new MediaPlayer();
        try {
            AppLogger.debug("TimelineVoiceViewModel", "AUDIO = " + outputPath);
            player.setDataSource(outputPath);

            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    current._status = Event.AUDIO_STATUS_RECORDED;
                    event.setValue(current);
                    mp.release();
                }
            });

            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });

            player.prepareAsync();

        } catch (IOException | IllegalArgumentException e) {
            AppLogger.error("TimelineVoiceViewModel", "play failed: " + e.toString());
            player.release();
            current._status = Event.AUDIO_STATUS_RECORDED;
            event.setValue(current);
        }
    }
}
