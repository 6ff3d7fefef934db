/*
 * Decides which onboarding pages to show from launch extras and session state, stores that choice
 * in the activity-scoped AuthViewModel, then loads the onboarding navigation graph. Fragments in
 * the graph get the same view model from this activity, so the flags are set before the graph is
 * attached. Sync is started here if the cloud sync manager is not yet initialized.
 */
package net.soltarel.littlefairy.ui.onboarding;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.EdgeToEdge;
import androidx.activity.SystemBarStyle;
import androidx.lifecycle.ViewModelProvider;

import onboarding.AuthViewModel;

import app.api.CloudSyncManager;
import app.managers.UIManager;
import app.comics.Session;
import app.ui.BaseActivity;
import app.util.AppLogger;

import androidx.navigation.Navigation;

import net.soltarel.littlefairy.R;

public class OnboardingActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// These stay false without an intent; below, they decide whether the defaults from session
		// state apply.
		boolean childOnly = false;
		boolean follower = false;
		boolean invite = false;

		EdgeToEdge.enable(this,
				SystemBarStyle.dark( getColor(R.color.AppMainColor) ),
				SystemBarStyle.auto(
						getColor(android.R.color.transparent),
						getColor(android.R.color.white)
				)
		);

		AuthViewModel viewModel = new ViewModelProvider(this).get(AuthViewModel.class);

		// Check if the activity was launched with a specific action
		Intent intent = getIntent();

		if (intent != null) {

			if (intent.getBooleanExtra("Onboarding_account", false)) {
				viewModel.showOnboardingAccount = true;
				// Only this extra sets loggingIn, and no later extra resets it.
				viewModel.loggingIn = true;
			}

			// Extras are applied in order, so a later one overrides an earlier one. For example,
			// with Onboarding_account_only and Onboarding_child_only both set, the account page
			// ends up hidden and the child pages shown.
			if (intent.getBooleanExtra("Onboarding_account_only", false)) {
				viewModel.showOnboardingAccount = true;
				viewModel.showOnboardingParent = false;

				viewModel.showOnboardingChild = false;
				viewModel.showOnboardingChildBirthdate = false;

			}

			childOnly = intent.getBooleanExtra("Onboarding_child_only", false);
			if (childOnly) {
				viewModel.showOnboardingAccount = false;
				viewModel.showOnboardingParent = false;

				viewModel.showOnboardingChild = true;
				viewModel.showOnboardingChildBirthdate = true;

			}

			follower = intent.getBooleanExtra("Onboarding_follower", false);
			if (follower) {
				viewModel.showOnboardingAccount = true;
				viewModel.showOnboardingParent = false;

				viewModel.showOnboardingChild = false;
				viewModel.showOnboardingChildBirthdate = false;

			}

			invite = intent.getBooleanExtra("Onboarding_invite", false);
			if (invite) {
				viewModel.showOnboardingAccount = true;
				viewModel.showOnboardingParent = false;

				viewModel.showOnboardingChild = false;
				viewModel.showOnboardingChildBirthdate = false;

			}


		}

		// Without a child-only, follower or invite extra, the account and parent flags are
		// recomputed here and replace what Onboarding_account or Onboarding_account_only set. For
		// example, with onboarding complete and no children, the account page is hidden and the
		// parent page shown.
		if (!childOnly &&
				!follower &&
				!invite){
			viewModel.showOnboardingAccount = !Session.getInstance().isOnboardingComplete();
			viewModel.showOnboardingParent = UIManager.getInstance().getChildCount() == 0;

		}

		AppLogger.debug("VKActivity",
				"showOnboardingAccount = " + viewModel.showOnboardingAccount +
				") (showOnboardingParent = " + viewModel.showOnboardingParent +
				") (showOnboardingChild = " + viewModel.showOnboardingChild +
				") (showOnboardingChildBirthdate = " + viewModel.showOnboardingChildBirthdate +
				")");

		// Set the layout
		setContentView(R.layout.activity_onboarding);
		if (!CloudSyncManager.getInstance().isInitialized()) {
			UIManager.getInstance().initSync();
		}

		// Load the onboarding navigation graph
		Navigation.findNavController(this, R.id.nav_host_fragment).setGraph(R.navigation.onboarding);

	}
}
