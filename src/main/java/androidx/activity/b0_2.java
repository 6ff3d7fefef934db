package androidx.activity;

/**
 * Extends LifecycleOwner and adds the single accessor e returning OnBackPressedDispatcher.
 */
public interface b0_2 extends androidx.lifecycle.LifecycleOwner {
     OnBackPressedDispatcher e();
}
