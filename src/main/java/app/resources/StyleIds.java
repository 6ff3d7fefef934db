/*
 * Exposes one style resource identifier as a static int constant.
 */
package app.resources;

public abstract class StyleIds {

	public static final int styleId = 2132084030;

}
