/*
 * Names the three list orders; fromName matches constant names exactly and throws
 * IllegalArgumentException for any other text.
 */
package app.consent.mode

enum class SortingMode {
    ALPHABET,
    DISTANCE,
    TEMPERATURE;

    companion object {
        fun fromName(modeName: String): SortingMode {
            for (mode in values()) {
                if (mode.name == modeName) {
                    return mode
                }
            }
            throw IllegalArgumentException("Invalid modeName")
        }
    }
}
