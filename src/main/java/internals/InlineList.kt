package internals

import java.util.ArrayList

/**
 * Returns the holder value unchanged.
 */
@JvmName("toValue")
internal fun Any?.toValue() = this

/**
 * Adds [element] to the holder: an empty holder becomes the element itself, a list gets the element
 * appended and a single element is turned into a list of both.
 */
@Suppress("UNCHECKED_CAST")
internal operator fun Any?.plus(element: Any?): Any? {
    return when {
        // Adding null to an empty holder leaves it null, so the holder stays empty.
        this === null -> element.toValue()
        this is ArrayList<*> -> {
            (this as ArrayList<Any?>).add(element)
            this
        }
        else -> ArrayList<Any?>(4).apply {
            add(this@plus)
            add(element)
        }.toValue()
    }
}
