/*
 * Holds two integer constants, assigned once in a static initializer.
 */
package androidx.activity;

public abstract class c0_2 {
     public static final int report_drawn;
     public static final int view_tree_on_back_pressed_dispatcher_owner;

     static {
          report_drawn = 2131362502;
          view_tree_on_back_pressed_dispatcher_owner = 2131362711;
     }
}
