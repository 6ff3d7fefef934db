// Stand-in for the rewarded video ads of the app's ad network (Google Mobile Ads, whose consent
// Session keeps), which the registry does not serve and which is not rebuilt here. It has no ad to
// show, so it grants no reward: only a test's own call (completeNextAd) makes the next ad shown
// play to its end and grant its reward, one item.
package ads;

import android.app.Activity;

public final class RewardedAds {

    private static RewardedAds instance;

    private int completedAds = 0;

    public interface RewardListener {
        void onUserEarnedReward(int amount);
    }

    public static synchronized RewardedAds getInstance() {
        if (instance == null) {
            instance = new RewardedAds();
        }
        return instance;
    }

    /** For tests only: the next ad shown is watched to its end. */
    public synchronized void completeNextAd() {
        completedAds++;
    }

    /**
     * Shows an ad when there is one and returns false when there is none. The reward of an ad
     * watched to its end reaches the listener on the activity's main thread.
     */
    public boolean show(Activity activity, RewardListener listener) {
        synchronized (this) {
            if (completedAds == 0) {
                return false;
            }
            completedAds--;
        }
        activity.runOnUiThread(() -> listener.onUserEarnedReward(1));
        return true;
    }
}
