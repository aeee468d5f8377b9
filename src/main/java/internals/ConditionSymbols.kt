package internals

/** Marker returned when a condition does not hold. */
internal val CONDITION_FALSE: Any = Symbol("CONDITION_FALSE")

/** Returns the node held by a [Marker], or this value itself as a [LockFreeLinkedListNode]. */
internal fun Any?.asListNode(): LockFreeLinkedListNode {
    val marker = (this as? Marker)
    // Anything that is not a Marker must itself be a node, or the cast throws.
    return marker.let { marker?.node } ?: (this as LockFreeLinkedListNode)
}
