/*
 * Callback that passes a fragment to a listener; BaseActivity implements it by logging.
 */
package app.ui;

import androidx.fragment.app.Fragment;

public interface OnFragmentChangedListener {
    public void onFragmentChanged(Fragment fragment);
}
