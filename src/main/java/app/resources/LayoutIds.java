/*
 * Exposes one layout resource identifier as a static int constant.
 */
package app.resources;

public abstract class LayoutIds {

	public static final int layoutId = 2130968972;

}
