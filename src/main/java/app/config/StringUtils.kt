package app.config

import java.text.Normalizer
import java.util.Locale

object StringUtils {

    fun formatFloat(value: Float): String {
        // Locale.US always uses a dot as the decimal separator, e.g. 3.14159 becomes "3.1".
        return String.format(Locale.US, "%.1f", value)
    }

    fun formatDouble(value: Double): String {
        return String.format(Locale.US, "%.1f", value)
    }

    /**
     * Capitalize first letter of a sentence, e.g. 'jasno' -> 'Jasno'.
     */
    fun capitalizeFirst(s: String?): String? {
        if (s == null) {
            return null
        }
        if (s.isEmpty()) {
            return s
        }

        val c: Char = Character.toUpperCase(s[0])
        val cs: String = if (s.length > 1) s.substring(1) else ""
        return "$c$cs"
    }

    /**
     * Return the part of [input] after the first occurrence of [sequence], or [input] itself
     * if it doesn't contain [sequence].
     */
    fun substringAfter(sequence: String, input: String): String {
        // An empty sequence matches at index 0, so the input is returned unchanged.
        if (input.contains(sequence)) {
            return input.substring(input.indexOf(sequence) + sequence.length, input.length)
        }
        return input
    }

    /**
     * Remove diacritics from a Slovak text, e.g. 'Žilina -> Zilina'.
     */
    fun removeDiacritics(text: String): String {
        var normalized = Normalizer.normalize(text, Normalizer.Form.NFD)
        // NFD splits letters like "č" into a base letter plus a combining mark, and this pattern
        // removes only the marks.
        val diacriticsRegex = Regex("[\\p{InCombiningDiacriticalMarks}]")
        normalized = diacriticsRegex.replace(normalized, "")

        return normalized
    }
}
