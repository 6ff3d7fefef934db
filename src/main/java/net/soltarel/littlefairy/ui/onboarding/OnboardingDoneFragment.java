/*
 * Final onboarding screen: it shows a completion animation or image, plays a completion sound once
 * and starts a finish timer on the activity-scoped AuthViewModel. Any value emitted by
 * timerFinished, including one already held when the observer becomes active, opens MainActivity
 * and finishes the onboarding activity.
 */
package net.soltarel.littlefairy.ui.onboarding;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;

import onboarding.AuthViewModel;
import onboarding.BaseOnboardingFragment;

import net.soltarel.littlefairy.R;
import net.soltarel.littlefairy.ui.MainActivity;

public class OnboardingDoneFragment extends BaseOnboardingFragment {
    private AuthViewModel viewModel;

	private void navigateToMain() {
		Intent mainIntent = new Intent(requireContext(), MainActivity.class);
		// CLEAR_TOP removes any activities above an existing MainActivity in the task, and
		// finishing this activity leaves it out of the back stack.
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mainIntent);
		getActivity().finish();
	}

    @Override
    public String getScreenName() {
        return "OnboardingDoneFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Scoped to the activity, so this screen shares the view model and its state with the
        // other onboarding screens.
        viewModel = new ViewModelProvider(requireActivity()).get(AuthViewModel.class);
        return inflater.inflate(R.layout.fragment_onboarding_done, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Observe timerFinished value
        viewModel.getTimerFinished().observe(getViewLifecycleOwner(), finished -> navigateToMain());

        // Start the finish timer
        viewModel.startFinishTimer();

        final MediaPlayer mp = MediaPlayer.create(getContext(), R.raw.setup_completed);
        // The player is released once the sound has played.
        mp.setOnCompletionListener(MediaPlayer::release);
        mp.start();

        setAnimationOrImage(R.raw.check_okey_done, R.drawable.check_okey_done);

        resizeAnimationView();

    }

}
