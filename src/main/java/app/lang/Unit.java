/*
 * Type with one shared instance; the private constructor stops other instances, and toString
 * returns fixed text.
 */
package app.lang;

public final class Unit {

    public static final Unit INSTANCE = new Unit();

    private Unit() {
    }

    @Override
    public String toString() {
        return "kotlin.Unit";
    }

}
