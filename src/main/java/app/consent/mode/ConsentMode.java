/*
 * Three consent modes; ENTRIES wraps values() in Kotlin's EnumEntries list.
 */
package app.consent.mode;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ConsentMode {
    CALM, REGULAR, CHANGEABE;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());
}
