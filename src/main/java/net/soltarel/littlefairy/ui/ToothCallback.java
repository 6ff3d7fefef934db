/*
 * Receives the result of a tooth update. Only when something changed does it refresh that tooth's
 * row in the list and navigate back.
 */
package net.soltarel.littlefairy.ui;

import net.soltarel.littlefairy.core.data.Tooth;

import app.api.ToothUpdateCallback;

class ToothCallback implements ToothUpdateCallback {
    final MainActivity activity;
    final int toothId;

    ToothCallback(MainActivity activity, int toothId) {
        this.activity = activity;
        this.toothId = toothId;
    }

    @Override
    public void onToothUpdate(boolean updated, Tooth t) {
        if (updated) {
            // View work runs on the main thread, whichever thread delivers the callback.
            activity.runOnUiThread(() -> {
                if (MainActivity.getToothListFragment(ToothCallback.this.activity) != null)
                    MainActivity.getToothListFragment(ToothCallback.this.activity).refreshItem(ToothCallback.this.toothId);
                // Navigation back happens even when no list fragment exists to refresh.
                MainActivity.navigateBack(ToothCallback.this.activity);
            });
        }
    }
}
