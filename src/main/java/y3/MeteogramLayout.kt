package y3

/**
 * Pixel layout that every meteogram image of the weather API shares (780 x 620): six rows of
 * 80 px, 20 px apart, from (40, 20), 720 px wide; each row's scale labels end left of the row, so
 * that they are read 12 px left of it, level with the row's top and bottom.
 */
internal object MeteogramLayout {
    const val CHART_LEFT = 40
    const val CHART_TOP = 20
    const val CHART_WIDTH = 720
    const val ROW_HEIGHT = 80
    const val ROW_SPACING = 20
    const val LABEL_OFFSET_X = 12
    const val SECTION_COUNT = 6
    const val STRIP_OFFSET = 2
    const val STRIP_HEIGHT = 16
    const val STRIP_PADDING = 4
}
