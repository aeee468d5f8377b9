package y3

import java.util.concurrent.TimeUnit

/** The ECMWF 10-day meteogram: 240 hours in 3-hour steps. */
class Ecmwf10DaysChart : ChartConfig(
    TimeUnit.HOURS.toMillis(240), 3,
    MeteogramLayout.CHART_LEFT, MeteogramLayout.CHART_TOP, MeteogramLayout.CHART_WIDTH,
    MeteogramLayout.ROW_HEIGHT, MeteogramLayout.ROW_SPACING, 0, 0,
    MeteogramLayout.LABEL_OFFSET_X, 0, MeteogramLayout.SECTION_COUNT,
    MeteogramLayout.STRIP_OFFSET, MeteogramLayout.STRIP_HEIGHT, MeteogramLayout.STRIP_PADDING, 2
)
