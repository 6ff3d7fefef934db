package util;

import android.app.Activity;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The user's choices about the analytics data collected on them.
 */
public class AnalyticsManager {

    /**
     * Made on first getInstance; StubServerRule clears this field by its name.
     */
    private static AnalyticsManager instance = null;

    public static synchronized AnalyticsManager getInstance() {
        if (instance == null) {
            instance = new AnalyticsManager();
        }
        return instance;
    }

    /**
     * Stops collecting analytics data and deletes what was collected so far.
     */
    public void deleteUserData(Activity activity) {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
        // Collection is off before the reset, so nothing new is recorded after the data is
        // deleted.
        analytics.setAnalyticsCollectionEnabled(false);
        analytics.resetAnalyticsData();
    }
}
