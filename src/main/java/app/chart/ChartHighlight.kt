package app.chart

/** The page a fling on the charts asks for: the one to the left or to the right. */
enum class ChartHighlight {
    LEFT,
    RIGHT
}
