/*
 * Groups attribute identifier arrays for a coordinator layout and its children with int constants
 * that index into those arrays, following the layout of Android's generated styleable tables.
 */
package app.resources;

public abstract class StyleableIds {

    public static final int[] CoordinatorLayout = new int[]{
            2130969363,
            2130969874
    };
    /**
     * The seven Layout index constants below run 0 to 6 in this array's order; for example
     * layout_behavior = 3 selects the fourth entry, so reordering the entries would break every
     * index.
     */
    public static final int[] CoordinatorLayout_Layout = new int[]{
            16842931,
            2130969383,
            2130969384,
            2130969385,
            2130969434,
            2130969444,
            2130969445
    };

    // Indexes into CoordinatorLayout and CoordinatorLayout_Layout
    public static final int
            CoordinatorLayout_keylines = 0,
            CoordinatorLayout_statusBarBackground = 1,

    CoordinatorLayout_Layout_android_layout_gravity = 0,
            CoordinatorLayout_Layout_layout_anchor = 1,
            CoordinatorLayout_Layout_layout_anchorGravity = 2,
            CoordinatorLayout_Layout_layout_behavior = 3,
            CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4,
            CoordinatorLayout_Layout_layout_insetEdge = 5,
            CoordinatorLayout_Layout_layout_keyline = 6;

}
