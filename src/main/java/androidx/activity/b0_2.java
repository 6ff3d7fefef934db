package androidx.activity;

/**
 * Extends p_2 and adds the single accessor e returning z_2.
 */
public interface b0_2 extends androidx.lifecycle.p_2 {
     z_2 e();
}
