/*
 * Wraps one voice note download as a Callable for an executor: call() hands the name and URL to
 * the manager and returns the saved .3gp path, or null on failure.
 */
package app.managers;

import java.util.concurrent.Callable;

/**
 * Voice note download
 */
class VoiceNoteDownloadTask implements Callable<String> {
    final VoiceNotesManager manager;
    final String name;
    final String url;

    VoiceNoteDownloadTask(VoiceNotesManager manager, String name, String url) {
        this.manager = manager;
        this.name = name;
        this.url = url;
    }

    @Override
    public String call() {
        return VoiceNotesManager.downloadNoteFrom(manager, name, url);
    }
}
