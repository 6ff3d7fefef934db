package app.managers;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.SupportMapFragment;

import app.ui.BaseFragment;
import app.util.AppLogger;

import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 * Manage the navigation stack.
 */
public class StackManager {

    // stack object
    private final LinkedList<Fragment> stack = new LinkedList<>();

    /**
     * Get the top of the stack
     * @return the fragment at the top
     */
    public Fragment getTop() {
        // The head of the list is the top; null when the stack is empty.
        return stack.peekFirst();
    }

    /**
     * Get the name of the fragment which is on top of the stack
     * @return the class name of the fragment on top
     */
    public String getTopName() {
        return getFragmentName(getTop());
    }

    /**
     * Get the name of the fragment on top
     * @param fragment the fragment whose name is requested
     * @return the fragment name
     */
    public String getFragmentName(Fragment fragment) {
        // Fragments of other types, and null, give an empty name.
        String fragmentName = "";
        if (fragment instanceof SupportMapFragment)
            fragmentName = "SupportMapFragment";
        else if (fragment instanceof BaseFragment)
            fragmentName = ((BaseFragment) fragment).getScreenName();
        return fragmentName;
    }

    /**
     * Remove the top entry of the stack
     * @return the fragment at the top
     */
    public Fragment pop() {
        // An empty stack gives null instead of throwing.
        try {
            return stack.pop();
        } catch (NoSuchElementException e) {
            return null;
        }
    }

    /**
     * Output stack contents to log
     */
    public void logStack() {
        AppLogger.debug("StackManager", "StackManager --> " + stack.toString());
    }

    /**
     * Put a new fragment at the top of the stack
     * @param fragment to be placed on top
     */
    public void push(Fragment fragment) {
        stack.push(fragment);
    }

    /**
     * Get the previous fragment that is currently on next one on the top of the stack
     * @return the fragment
     */
    public Fragment getPrevious() {
        // Index 1 is the entry just below the top; null with fewer than two entries.
        return (stack.size() > 1)? stack.get(1): null;
    }

    /**
     * Get the size of the stack
     * @return stack size
     */
    public int size() {
        return stack.size();
    }
}
