package androidx.activity;

/**
 * Holds two int constants set once in the static block.
 */
public abstract class c0_2 {
     public static final int a;
     public static final int b;

     static {
          a = 2131362502;
          b = 2131362711;
     }
}
