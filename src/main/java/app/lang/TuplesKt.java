/*
 * Static helper that puts two objects, in order, into a Kotlin Pair.
 */
package app.lang;

import kotlin.Pair;

public abstract class TuplesKt {

    public static final Pair to(Object first, Object second) {
        return new Pair(first, second);
    }

}
