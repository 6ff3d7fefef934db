package app.lang;

import app.enums.EnumEntryList;
import app.enums.EnumEntryLists;

public enum LazyThreadSafetyMode {
    SYNCHRONIZED,
    PUBLICATION,
    NONE;

    /**
     * Built once from values(), in declaration order.
     */
    private static final EnumEntryList entries = EnumEntryLists.of(values());
}
