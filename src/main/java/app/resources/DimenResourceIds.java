/*
 * Holds one dimension resource id as a compile-time constant.
 */
package app.resources;

public abstract class DimenResourceIds {

    public static final int RES_ID = 2131165284;
}
