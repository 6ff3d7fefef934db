/*
 * Hosts the onboarding pages in a ViewPager2 whose page set comes from the flags in the
 * activity-scoped AuthViewModel. Swiping is off, so pages change only through the view model's
 * next and previous page LiveData or the back button. Stepping past the last page ends onboarding:
 * a logged-in user goes straight to MainActivity. Otherwise the view model finishes onboarding, an
 * analytics event is logged and the done screen is opened. onCreateView creates the view model,
 * adapter and pager that onActivityCreated then uses, so the code depends on the fragment
 * lifecycle calling them in that order.
 */
package net.soltarel.littlefairy.ui.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import onboarding.AuthViewModel;
import onboarding.OnboardingPagerAdapter;

import com.google.firebase.analytics.FirebaseAnalytics;

import net.soltarel.littlefairy.LFApplication;
import net.soltarel.littlefairy.R;
import net.soltarel.littlefairy.ui.MainActivity;

import styles.NavActions;
import app.ui.BaseFragment;

public class OnboardingViewPagerFragment extends BaseFragment {
	private FragmentStateAdapter adapter;
	private ViewPager2 viewPager;
	private AuthViewModel viewModel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Handle back button presses
		requireActivity().getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				handleBackPress();
			}
		});
	}

	/**
	 * The back callback is created enabled, so while it is registered a back press steps to the
	 * previous page instead of the default behaviour.
	 */
	private void handleBackPress() {
		goToPreviousPage();
	}
    private void navigateToMain() {
	    Intent mainIntent = new Intent(requireContext(), MainActivity.class);
	    mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(mainIntent);
	    getActivity().finish();
    }

    private void goToPreviousPage() {
        int previousPage = viewPager.getCurrentItem()-1;
        // On the first page, back closes the onboarding activity instead of moving.
        if (previousPage >= 0) {
            viewPager.setCurrentItem(previousPage, true);
        } else {
			getActivity().finish();
        }
    }

	private void finishOnboarding() {
		// Reached only when a next-page signal arrives on the last page.
		if (viewModel.isLoggedIn()){
			navigateToMain();
		} else {
			viewModel.finishOnboarding();

			FirebaseAnalytics firebaseAnalytics = LFApplication.firebaseAnalytics;
			if (firebaseAnalytics != null) {
				Bundle bundle = new Bundle();
				firebaseAnalytics.logEvent("onboarding_completed", bundle);
			}

			Navigation.findNavController(requireView()).navigate(NavActions.toOnboardingDone());
		}

	}

	@Override
	public String getScreenName() {
		return null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		FirebaseAnalytics firebaseAnalytics = LFApplication.firebaseAnalytics;
		if (firebaseAnalytics != null) {
			Bundle bundle = new Bundle();
			// The first page is logged here as onboarding_0; later pages are logged by their index
			// as they are reached.
			firebaseAnalytics.logEvent("onboarding_0", bundle);
		}

		viewModel.getNextPage().observe(getViewLifecycleOwner(), next -> {
			// Null emissions are ignored. With 4 pages and the pager on index 3, nextPage is 4,
			// equal to the item count, so onboarding finishes. From index 1, it logs onboarding_2
			// and moves to page 2.
			if (next == null) return;
			int nextPage = viewPager.getCurrentItem() + 1;
			if (nextPage == adapter.getItemCount()) {
				finishOnboarding();
			} else {
				FirebaseAnalytics firebaseAnalyticsLocal = LFApplication.firebaseAnalytics;
				if (firebaseAnalyticsLocal != null) {
					Bundle bundle = new Bundle();
					firebaseAnalyticsLocal.logEvent("onboarding_" + nextPage, bundle);
				}
				viewPager.setCurrentItem(nextPage, true);
			}
		});

		// A previous-page signal steps one page back.
		viewModel.getPreviousPage().observe(getViewLifecycleOwner(), previous -> {
			if (previous != null) goToPreviousPage();
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_onboarding_viewpager, container, false);

		// Obtain the ViewModel using ViewModelProvider
		viewModel = new ViewModelProvider(requireActivity()).get(AuthViewModel.class);
		// Set up the adapter for the ViewPager
		adapter = new OnboardingPagerAdapter(this,
				viewModel.showOnboardingParent,
				viewModel.showOnboardingAccount,
				viewModel.showOnboardingChild,
				viewModel.showOnboardingChildBirthdate
		);
		viewPager = view.findViewById(R.id.viewPager);

		// Let pages draw outside the padding
		viewPager.setClipToPadding(false);
		viewPager.setClipChildren(false);

		viewPager.setUserInputEnabled(false); // Disable swipe for any direction
		viewPager.setAdapter(adapter);

		return view;
	}
}
