package app.managers;

import android.Manifest;
import android.content.Context;

import java.util.ArrayList;

import net.soltarel.littlefairy.R;

/**
 * Permissions management.
 */
public class PermissionsManager {

    /**
     * Instance variable.
     */
    private static PermissionsManager instance = null;

    /**
     * Listener to be notified on events.
     */
    private OnPermissionsManagerListener listener;

    /**
     * Events to listen.
     */
    public interface OnPermissionsManagerListener {

        /**
         * The requested permission has been granted.
         */
        void onPermissionGranted();

    }

    /**
     * Get instance.
     * @return the permissions manager.
     */
    public static synchronized PermissionsManager getInstance() {
        // Guarded by the synchronized method, so concurrent callers share one instance.
        if (instance == null) {
            instance = new PermissionsManager();
        }
        return instance;
    }

    /**
     * Rationale to be shown if necessary.
     * @param context app context
     * @param resId string resource id
     * @return localized string
     */
    private String getRationaleString(Context context, int resId) {
        return context.getString(resId);
    }

    /**
     * Get the Android permission given a request ID.
     * @param requestId request ID
     * @return Android permission
     */
    public String[] getPermissionsForRequest(int requestId) {
        // map the request ID to the Android permissions it needs
        ArrayList<String> permissions = new ArrayList<>(1);
        // Request IDs 3 and 7 both map to WRITE_EXTERNAL_STORAGE; unknown IDs give an empty array,
        // not null.
        switch (requestId) {
            case 2:
                permissions.add(Manifest.permission.CALL_PHONE);
                break;
            case 5:
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                break;
            case 3:
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
            case 6:
                permissions.add(Manifest.permission.RECORD_AUDIO);
                break;
            case 1:
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                break;
            case 7:
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
            case 8:
                permissions.add(Manifest.permission.POST_NOTIFICATIONS);
                break;
        }
        return permissions.toArray(new String[0]);
    }

    /**
     * Get the reason a user may want to approve the permission that was given in a request ID queried here
     * @param requestId request ID
     * @return the explanation for the approval request, or an empty string for unknown IDs.
     */
    public String getRationale(Context context, int requestId) {
        String rationale = "";
        // Request ID 7 has no case here, so it gets an empty rationale even though it maps to a
        // permission.
        switch(requestId) {
            case 2:
                rationale = getRationaleString(context, R.string.permission_rationale_callphone);
                break;
            case 5:
                rationale = getRationaleString(context, R.string.permission_rationale_readphoto);
                break;
            case 3:
                rationale = getRationaleString(context, R.string.permission_rationale_childphoto);
                break;
            case 6:
                rationale = getRationaleString(context, R.string.permission_rationale_recordaudio);
                break;
            case 1:
                rationale = getRationaleString(context, R.string.permission_rationale_accesscoarselocation);
                break;
            case 8:
                rationale = getRationaleString(context, R.string.permission_rationale_postnotification);
                break;
        }
        return rationale;
    }

    /**
     * Notify the granting of permission
     * @param requestId request ID
     */
    public void notifyPermissionGranted(int requestId) {
        // Only request ID 1 (coarse location) reaches the listener; grants for other IDs are
        // ignored.
        if(listener != null)
            switch(requestId) {
                // coarse location request
                case 1:
                    listener.onPermissionGranted();
                    break;
            }
    }

    /** Set listener from container context. */
    public void setListener(OnPermissionsManagerListener listener) {
        // A plain field assignment cannot raise ClassCastException, so the catch branch is never
        // reached.
        try {
            this.listener = listener;
        } catch (ClassCastException e) {
            throw new ClassCastException(listener.toString() + " must implement OnPermissionsManagerListener");
        }
    }
}
