/*
 * Loading screen that shows a progress indicator and the app name while hiding the home button and
 * the menu items it lists. Other code can call showProgress to toggle the indicator once the view
 * exists.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.util.AppLogger;

import net.soltarel.littlefairy.R;

public class LoadingFragment extends BaseFragment {
    public static LoadingFragment newInstance() {
        return new LoadingFragment();
    }

    @Override
    public String getScreenName() {
        return "LoadingFragment";
    }

    /**
     * Does nothing when the view is not created yet or the layout has no progress element. GONE,
     * rather than INVISIBLE, also frees the indicator's space.
     */
    public void showProgress(boolean bShow) {
        View root = getView();
        if (root != null) {
            RelativeLayout progress = root.findViewById(R.id.progress);
            if (progress != null) {
                progress.setVisibility((bShow ? View.VISIBLE : View.GONE));
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast needs the host to be an AppCompatActivity. If the action bar is missing, the
        // home button changes are skipped.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
        }

        setActionBarTitle(R.string.app_name, "");
        showProgress(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for the framework to call onPrepareOptionsMenu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogger.info("LoadingFragment", this + " onCreateView [" + getScreenName() + "]");
        View rootView = inflater.inflate(R.layout.fragment_loading, container, false);

        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Each listed id must be in the menu, because findItem returns null otherwise and the call
        // would throw.
        menu.findItem(R.id.action_person).setVisible(false);
        menu.findItem(R.id.action_animations).setVisible(false);
        menu.findItem(R.id.action_timeline).setVisible(false);
        menu.findItem(R.id.action_list_dentists).setVisible(false);
        menu.findItem(R.id.action_add_person).setVisible(false);
        menu.findItem(R.id.action_account).setVisible(false);
        menu.findItem(R.id.action_settings).setVisible(false);
        menu.findItem(R.id.action_capture_screen).setVisible(false);
        menu.findItem(R.id.action_force_crash).setVisible(false);
        menu.findItem(R.id.action_privacy_policy).setVisible(false);
    }
}
