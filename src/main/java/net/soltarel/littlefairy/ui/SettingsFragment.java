/*
 * A preference screen inflated from R.xml.preferences whose privacy entry forwards clicks to the
 * host activity, which must implement SettingsFragmentListener. onAttach captures that activity as
 * the listener, onCreate sets up the action bar and wires the click, and disablePreference lets
 * the host grey out any entry by key.
 */
package net.soltarel.littlefairy.ui;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;

import app.util.AppLogger;

import net.soltarel.littlefairy.R;

public class SettingsFragment extends androidx.preference.PreferenceFragmentCompat {

    private SettingsFragmentListener listener;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    private Preference privacyPreference = null;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
    }

    /**
     * An unknown key is ignored. setShouldDisableView makes the row also draw in its disabled look
     * rather than only refusing clicks.
     */
    public void disablePreference(String prefKey) {
        Preference pref = findPreference(prefKey);
        if (pref != null) {
            pref.setEnabled(false);
            pref.setShouldDisableView(true);
        }
    }

    public interface SettingsFragmentListener {
        void onPrivacyClicked();
    }

    @Override
    public void onAttach(Activity activity) {
        AppLogger.debug("SettingsFragment", "onAttach");
        super.onAttach(activity);
        try {
            // Rethrowing with the activity's name makes a host that lacks the interface fail as
            // soon as it attaches.
            listener = (SettingsFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnSettingsFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.title_settings);
        // The lookup works here because PreferenceFragmentCompat inflates the preferences during
        // super.onCreate.
        privacyPreference = findPreference("privacy");
        if (privacyPreference != null) {
            privacyPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Returning true marks the click as handled; false, when no listener was
                    // captured, leaves the click to default handling.
                    if (listener != null) {
                        listener.onPrivacyClicked();
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
    }
}
