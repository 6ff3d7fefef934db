package app.actionbar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Settings of the host activity's action bar shared by the screens.
 */
public final class ActionBarHelper {

    /**
     * Private, so the class only holds static helpers and is never instantiated.
     */
    private ActionBarHelper() {
    }

    /**
     * Shows the up arrow, so the screen can be left through the bar. A host without an action bar
     * is left as it is.
     */
    public static void setHomeAsUp(AppCompatActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
}
