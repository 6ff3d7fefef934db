package styles;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import net.soltarel.littlefairy.R;

/**
 * The directions out of OnboardingViewPagerFragment in the onboarding graph
 * (res/xml/onboarding.xml), as Navigation's Safe Args generates them: its one action leads to
 * OnboardingDoneFragment.
 */
public class NavActions {

    /**
     * Holds only static factories.
     */
    private NavActions() {
    }

    @NonNull
    public static NavDirections toOnboardingDone() {
        // The action takes no arguments, so its id alone makes the directions.
        return new ActionOnlyNavDirections(R.id.action_onboardingViewPager_to_onboardingDone);
    }
}
