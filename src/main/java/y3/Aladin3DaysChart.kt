package y3

import java.util.concurrent.TimeUnit

/** The ALADIN 3-day meteogram: 72 hours in 1-hour steps, from [startMillis]. */
class Aladin3DaysChart(val startMillis: Long) : ChartConfig(
    TimeUnit.HOURS.toMillis(72), 1,
    MeteogramLayout.CHART_LEFT, MeteogramLayout.CHART_TOP, MeteogramLayout.CHART_WIDTH,
    MeteogramLayout.ROW_HEIGHT, MeteogramLayout.ROW_SPACING, 0, 0,
    MeteogramLayout.LABEL_OFFSET_X, 0, MeteogramLayout.SECTION_COUNT,
    MeteogramLayout.STRIP_OFFSET, MeteogramLayout.STRIP_HEIGHT, MeteogramLayout.STRIP_PADDING, 4
)
