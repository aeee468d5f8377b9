/*
 * Holds a station id with two float coordinates, x and y.
 */
package app.consent.mode

class Station(
    val id: String,
    val x: Float,
    val y: Float
)
