package widget.calbevex

/**
 * Row geometry of the ALAEF ensemble meteogram image: a 20 px top band, then seven chart rows of
 * 80 px.
 */
class AlaefLayout {
    fun headerHeight(): Int = 20

    fun rowHeight(): Int = 80

    fun rowCount(): Int = 7
}
