package app.consent.mode;

import enums.EnumEntries;
import enums.EnumEntriesKt;

public enum ConsentMode {
    CALM, REGULAR, CHANGEABE;

    /**
     * Built once from values(), so entries follow declaration order.
     */
    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());
}
