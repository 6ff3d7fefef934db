/*
 * Builds an ordered list of onboarding pages from four flags and creates a new fragment for each
 * ViewPager2 position. Pages are always ordered Account, Parent, Child, ChildBirthdate, whatever
 * the order of the constructor parameters, and disabled ones are left out.
 */
package onboarding;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import androidx.viewpager2.adapter.FragmentStateAdapter;

/**
 * Adapter that manages the collection of onboarding page fragments.
 */
public class OnboardingPagerAdapter extends FragmentStateAdapter {

    private enum PageType {
        Account,
        Parent,
        Child,
        ChildBirthdate
    }

    /**
     * Maps pager position i to pageTypes.get(i); the list is filled only in the constructor.
     */
    private final ArrayList<PageType> pageTypes = new ArrayList();

    public OnboardingPagerAdapter(Fragment fa, boolean withParentProfile, boolean withAccount, boolean withChildProfile, boolean withBirthdate) {
        super(fa);

        // For example, withAccount false and the other flags true give [Parent, Child,
        // ChildBirthdate], a count of 3, and ParentFragment at position 0.
        if (withAccount) pageTypes.add(PageType.Account);
        if (withParentProfile) pageTypes.add(PageType.Parent);
        if (withChildProfile) pageTypes.add(PageType.Child);
        if (withBirthdate) pageTypes.add(PageType.ChildBirthdate);

    }

    // Return a NEW fragment instance in createFragment(int)
    @Override
    public Fragment createFragment(int position) {
        // A fresh fragment is built on each call, as FragmentStateAdapter requires.
        PageType pageType = pageTypes.get(position);
        if (pageType == PageType.Parent) {
            return ParentFragment.newInstance();
        }
        else if (pageType == PageType.Account) {
            return OnboardingAccountFragment.newInstance();
        }
        else if (pageType == PageType.Child) {
            return ChildFragment.newInstance();
        }
        else if (pageType == PageType.ChildBirthdate) {
            return BirthdateFragment.newInstance();
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return pageTypes.size();
    }

}
