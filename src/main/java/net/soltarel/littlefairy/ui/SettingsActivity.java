/*
 * Hosts the settings screen. It sets up the toolbar with an up arrow and places a SettingsFragment
 * in the container. When the fragment reports a privacy click, it deletes analytics user data,
 * shows a confirmation and disables the privacy preference.
 */
package net.soltarel.littlefairy.ui;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import com.google.android.material.appbar.MaterialToolbar;

import net.soltarel.littlefairy.R;

import app.ui.BaseActivity;
import util.AnalyticsManager;

public class SettingsActivity extends BaseActivity implements SettingsFragment.SettingsFragmentListener {

    private SettingsFragment settingsFragment = null;

    @Override
    public void onPrivacyClicked() {
        AnalyticsManager.getInstance().deleteUserData(SettingsActivity.this);
        DialogUtils.showMessage(SettingsActivity.this, getString(R.string.pref_privacy_deleted));
        // Depends on settingsFragment being assigned in onCreate, either newly created or
        // recovered from the fragment manager.
        settingsFragment.disablePreference("privacy");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        MaterialToolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // The fragment is created only on first launch. On recreation the fragment manager
        // restores it itself, and adding another would stack a second copy in the container.
        if (savedInstanceState == null) {
            settingsFragment = SettingsFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, settingsFragment).commit();
        } else {
            // Reuse the fragment restored by the fragment manager
            settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }
}
