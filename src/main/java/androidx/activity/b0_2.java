package androidx.activity;

/**
 * Extends LifecycleOwner and adds the single accessor getOnBackPressedDispatcher.
 */
public interface b0_2 extends androidx.lifecycle.LifecycleOwner {
     OnBackPressedDispatcher getOnBackPressedDispatcher();
}
