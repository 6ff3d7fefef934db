/*
 * Three lazy thread-safety modes, with their entries cached through the EnumEntries helper from
 * the Kotlin library.
 */
package app.lang;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum LazyThreadSafetyMode {
    SYNCHRONIZED,
    PUBLICATION,
    NONE;

    private static final EnumEntries<LazyThreadSafetyMode> entries = EnumEntriesKt.enumEntries(values());
}
