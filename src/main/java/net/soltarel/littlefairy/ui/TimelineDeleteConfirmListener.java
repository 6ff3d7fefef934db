package net.soltarel.littlefairy.ui;

import java.io.File;

import net.soltarel.littlefairy.core.data.Event;

import app.api.StatusCallback;

import app.managers.UIManager;

/**
 * Runs after a voice-event cloud delete. On success it removes the local audio file and refreshes
 * the timeline and the host.
 */
class TimelineDeleteConfirmListener implements StatusCallback {
    final TimelineFragment fragment;
    final Event event;

    TimelineDeleteConfirmListener(final TimelineFragment inFragment, final Event inEvent) {
        fragment = inFragment;
        event = inEvent;
    }

    @Override
    public void onStatus(boolean status) {
        if (!status) return;
        // voice notes with a unique id are stored as <uniqueId>.3gp in the voice notes folder
        String filePath = event.uniqueId == null ? event.path : UIManager.getInstance().getVoiceNotesPath() + File.separator + event.uniqueId + ".3gp";
        File fileToDelete = new File(filePath);
        // The result is ignored, so a missing file doesn't stop the refresh.
        fileToDelete.delete();

        // refresh timeline
        fragment.refreshTimeline();

        // refresh events view
        fragment.getListener().refreshAfterDelete();
    }
}
