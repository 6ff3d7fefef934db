package net.soltarel.littlefairy.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * When one comic animation ends, the next step with the given page id is posted after delay
 * milliseconds on the activity's handler.
 */
class AnimationEndListener extends AnimatorListenerAdapter {

    final MainActivity activity;
    final int pageId;
    final Runnable action;
    final int delay;

    AnimationEndListener(MainActivity activity, int pageId, Runnable action, int delay) {
        this.activity = activity;
        this.pageId = pageId;
        this.action = action;
        this.delay = delay;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // Posting through the handler lets the delay run without blocking the animation thread.
        MainActivity.getHandler(activity).postDelayed(new DelayedRunnable(this), delay);
    }
}
