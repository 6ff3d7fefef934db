package app.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.managers.PermissionsManager;

/**
 * Helper class to manage permissions
 * .
 */
public abstract class PermissionUtils {

    /**
     * Check the status of the permissions request.
     *
     * @param permissions requested to the system.
     * @param results to the corresponding requested permissions.
     * @return true if all the permissions has been granted.
     */
    public static boolean allPermissionsGranted(String[] permissions, int[] results, String[] permissionsRequest) {
        // Counts requested permissions that were granted. results must be at least as long as
        // permissions. Example: requesting {A, B} with A granted and B denied counts 1 of 2 and
        // returns false. An empty permissionsRequest returns true.
        int grantedRule = 0;
        for (int i = 0; i < permissions.length; i++) {
            for (int j = 0; j < permissionsRequest.length; j++) {
                if (permissionsRequest[j].equals(permissions[i]) && results[i] == PackageManager.PERMISSION_GRANTED) {
                    // rule granted
                    grantedRule++;
                    break;
                }
            }
        }
        return grantedRule == permissionsRequest.length;
    }

    /**
     * Display the rationale for permissions requested if required and request for permissions to the system.
     *
     * @param activity used for the context of the dialog fragment and for the request permission.
     * @param tag permission request code
     */
    public static void requestPermissionsWithRationale(AppCompatActivity activity, int tag, boolean finishOnDeny) {
        PermissionsManager permissionsManager = PermissionsManager.getInstance();
        String permissions[] = permissionsManager.getPermissionsForRequest(tag);
        boolean shouldDisplayRationale = false;
        // Stops at the first permission that needs a rationale.
        for (int i = 0, length = permissions.length; !shouldDisplayRationale && i < length; i++) {
            shouldDisplayRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);
        }

        // With a rationale, the system request waits until the user taps OK in the dialog.
        if (shouldDisplayRationale) {
            PermissionRationaleDialog dialog = PermissionRationaleDialog.newInstance(tag, finishOnDeny);
            dialog.show(activity.getSupportFragmentManager(), "dialog");
        } else {
            ActivityCompat.requestPermissions(activity, permissions, tag);
        }
    }

    /**
     * Check whether a rationale should be shown for any permission of the request.
     *
     * @param activity used to check the request permission.
     * @param tag permission request code
     * @return true if a rationale should be shown for one of the permissions
     */
    public static boolean shouldShowRationale(AppCompatActivity activity, int tag) {
        PermissionsManager permissionsManager = PermissionsManager.getInstance();
        String permissions[] = permissionsManager.getPermissionsForRequest(tag);
        boolean shouldDisplayRationale = false;
        // Same scan as requestPermissionsWithRationale, but nothing is shown or requested.
        for (int i = 0, length = permissions.length; !shouldDisplayRationale && i < length; i++) {
            shouldDisplayRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);
        }
        return shouldDisplayRationale;
    }

    /**
     * DialogFragment to continue the permission request
     */
    public static class PermissionRationaleDialog extends DialogFragment {

        /**
         * Parameters go into the arguments Bundle so they survive fragment recreation.
         */
        public static PermissionRationaleDialog newInstance(int requestCode, boolean finishOnDeny) {
            Bundle args = new Bundle();
            args.putInt("requestCode", requestCode);
            args.putBoolean("finish", finishOnDeny);

            PermissionRationaleDialog fragment = new PermissionRationaleDialog();
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Read from the arguments in onCreateDialog. While it is true, dismissing the dialog
         * finishes the activity.
         */
        private boolean shouldFinish = false;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle arguments = getArguments();
            int requestCode = arguments.getInt("requestCode");
            shouldFinish = arguments.getBoolean("finish");
            PermissionsManager permissionsManager = PermissionsManager.getInstance();
            PermissionRationaleDialog self = this;
            return new MaterialAlertDialogBuilder(getActivity())
                    .setMessage(permissionsManager.getRationale(getContext(), requestCode))
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        // User has accepted the rationale, send the permission request to the system
                        ActivityCompat.requestPermissions(self.getActivity(), permissionsManager.getPermissionsForRequest(requestCode), requestCode);
                        // Accepting the rationale must not close the activity when the dialog is
                        // dismissed.
                        shouldFinish = false;
                    })
                    // Cancel asks nothing: the permission stays missing.
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // Finishes only when finishOnDeny was set and OK was not pressed, for example after
            // Cancel or back.
            if (shouldFinish) {
                getActivity().finish();
            }
        }
    }
}
