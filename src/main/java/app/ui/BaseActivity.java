/*
 * Base activity that logs each lifecycle callback under a fixed tag before passing it to
 * AppCompatActivity. It also has helpers for permission checks, fragment swaps and hiding the soft
 * keyboard. checkPermissions reports whether a request group is already granted and starts the
 * request when it is not.
 */
package app.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.util.AppLogger;
import app.util.PermissionUtils;

import app.managers.PermissionsManager;

public abstract class BaseActivity extends AppCompatActivity implements OnFragmentChangedListener {
    protected final String tag = "VKActivity";
    @Override
    public void onFragmentChanged(Fragment fragment) {
        // The cast throws ClassCastException for a fragment that is not a BaseFragment.
        AppLogger.debug(this.tag, "onSetCurrentFragment " + ((BaseFragment) fragment).getScreenName());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLogger.info(tag, this + " onCreate [" + tag + "]");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        AppLogger.info(tag, this + " onDestroy [" + tag + "]");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        AppLogger.info(tag, this + " onPause [" + tag + "]");
        super.onPause();
    }

    @Override
    protected void onRestart() {
        AppLogger.info(tag, this + " onRestart [" + tag + "]");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        AppLogger.info(tag, this + " onResume [" + tag + "]");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppLogger.info(tag, this + " onStart [" + tag + "]");
        super.onStart();
    }

    @Override
    protected void onStop() {
        AppLogger.info(tag, this + " onStop [" + tag + "]");
        super.onStop();
    }

    /**
     * Checks the permissions mapped to the request code and stops at the first denied one. The
     * return value describes the state before any request is made. For example, with two
     * permissions and the second denied, it starts the request and returns false. An empty list
     * returns true without asking.
     */
    protected boolean checkPermissions(int permissionRequest) {
        PermissionsManager permissionsManager = PermissionsManager.getInstance();
        String[] permissions = permissionsManager.getPermissionsForRequest(permissionRequest);

        boolean hasPermission = true;

        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                hasPermission = false;
                break;
            }
        }

        if (!hasPermission) {
            PermissionUtils.requestPermissionsWithRationale(this, permissionRequest, false);
        }

        return hasPermission;
    }

    protected void replaceFragment(int layoutId, Fragment fragment, String tag) {
        // commit schedules the transaction, so the new fragment is not in place when this method
        // returns.
        getSupportFragmentManager().beginTransaction()
            .replace(layoutId, fragment, tag)
            .commit();
    }

    /**
     * Returns null when no fragment has the tag.
     */
    protected Fragment findFragmentByTag(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    public void hideKeyboard() {
        final InputMethodManager imm;
        final View view;

        imm   = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        view  = getCurrentFocus();

        // With no focused view there is no window token to hide the keyboard from.
        if (view == null) {
            return;
        }

        final IBinder windowToken = view.getWindowToken();
        // HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED in place.
        imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
