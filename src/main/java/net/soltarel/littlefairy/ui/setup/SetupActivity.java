package net.soltarel.littlefairy.ui.setup;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import net.soltarel.littlefairy.R;
import net.soltarel.littlefairy.ui.MainActivity;

import app.api.CloudSyncManager;
import app.comics.Session;
import app.managers.UIManager;
import app.ui.BaseActivity;
import app.ui.LoadingFragment;

/**
 * The first sync after login: a waiting page while the five steps (children, teeth, followers,
 * events, pictures) come in, then the main screen; an error offers to try again.
 */
public class SetupActivity extends BaseActivity {

    /**
     * The order matches the step numbers: entry i is step i+1, so selectSetupStep(n) marks the
     * first n entries as done.
     */
    private static final int[] STEPS = {R.id.setup_step1, R.id.setup_step2, R.id.setup_step3, R.id.setup_step4, R.id.setup_step5};

    private LoadingFragment loadingFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);

        UIManager uiManager = UIManager.getInstance();
        uiManager.setVisibleActivity(this, R.layout.activity_setup);

        // The sync runs with the login just made.
        uiManager.initSync();

        findViewById(R.id.btn_retry).setOnClickListener(v -> retrySetupFragment());

        retrySetupFragment();
    }

    /**
     * The waiting page hides the menu items, so the menu must hold them.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Marks the steps done up to the given one: 1 children, 2 teeth, 3 followers, 4 events, 5
     * pictures.
     */
    public void selectSetupStep(int step) {
        for (int i = 0; i < STEPS.length; i++) {
            // Step 0 dims all five and step 5 or more lights them all; step 2 gives full alpha to
            // the first two and 0.4 to the other three.
            findViewById(STEPS[i]).setAlpha(i < step ? 1f : 0.4f);
        }
    }

    /**
     * Shows the waiting page again and runs the first sync from the start.
     */
    public void retrySetupFragment() {
        findViewById(R.id.setup_error).setVisibility(View.GONE);
        findViewById(R.id.btn_retry).setVisibility(View.GONE);
        selectSetupStep(0);

        // Each retry puts a new fragment in the container, so loadingFragment always refers to the
        // one on screen.
        loadingFragment = LoadingFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, loadingFragment).commit();

        // The sync starts only after the error is hidden and the steps are reset, so a retry
        // begins from a clean page.
        CloudSyncManager.getInstance().vkHola();
    }

    /**
     * The sync chain has finished: the main screen takes over.
     */
    public void advanceSetupFragment() {
        Session.getInstance().setWelcomeComplete(true);

        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Finishing removes this page from the back stack, so Back cannot return to the setup.
        finish();
    }

    /**
     * Error 1: the local database cannot be used; 2: the local data could not be read; 12: the
     * sync failed.
     */
    public void showSetupError(int err) {
        // This is null only before the first retrySetupFragment has run.
        if (loadingFragment != null) loadingFragment.showProgress(false);

        TextView error = findViewById(R.id.setup_error);
        // Any code other than 1 or 2 shows the sync message.
        error.setText(getString(err == 1 ? R.string.setup_error_database : err == 2 ? R.string.setup_error_data : R.string.setup_error_sync));
        error.setVisibility(View.VISIBLE);
        findViewById(R.id.btn_retry).setVisibility(View.VISIBLE);
    }
}
