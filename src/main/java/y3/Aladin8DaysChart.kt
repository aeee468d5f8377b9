package y3

import java.util.concurrent.TimeUnit

/** The ALADIN 8-day meteogram: 192 hours in 3-hour steps. */
class Aladin8DaysChart : ChartConfig(
    TimeUnit.HOURS.toMillis(192), 3,
    MeteogramLayout.CHART_LEFT, MeteogramLayout.CHART_TOP, MeteogramLayout.CHART_WIDTH,
    MeteogramLayout.ROW_HEIGHT, MeteogramLayout.ROW_SPACING, 0, 0,
    MeteogramLayout.LABEL_OFFSET_X, 0, MeteogramLayout.SECTION_COUNT,
    MeteogramLayout.STRIP_OFFSET, MeteogramLayout.STRIP_HEIGHT, MeteogramLayout.STRIP_PADDING, 2
)
