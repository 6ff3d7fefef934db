/*
 * Deferred step posted by AnimationEndListener: when run, it restarts the comic animation with the
 * listener's activity, page id and action.
 */
package net.soltarel.littlefairy.ui;

class DelayedRunnable implements Runnable {

    final AnimationEndListener listener;

    DelayedRunnable(AnimationEndListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        AnimationEndListener l = this.listener;
        MainActivity.runComicsAnimation(l.activity, l.pageId, l.action);
    }
}
