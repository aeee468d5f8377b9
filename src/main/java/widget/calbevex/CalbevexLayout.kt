package widget.calbevex

/**
 * Row geometry of a meteogram image (ALADIN, ECMWF) once its one-pixel frame is cut off: a top band
 * with the day labels, then six chart rows of 80 px, 20 px apart; each row is taken with half of
 * the gap above and below it.
 */
class CalbevexLayout {
    fun headerHeight(): Int = 9

    fun rowHeight(): Int = 100

    fun rowCount(): Int = 6
}
