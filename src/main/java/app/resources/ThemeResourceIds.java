/*
 * Holds one theme resource id as a compile-time constant.
 */
package app.resources;

public abstract class ThemeResourceIds {

    public static final int RES_ID = 2130969093;
}
