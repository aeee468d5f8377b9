package app.chart

import com.github.mikephil.charting.charts.BarLineChartBase

// Helper function to easily set the specific labels renderer
fun BarLineChartBase<*>.setSpecificLabels(labels: Set<Float>) {
    // Replaces the chart's x-axis renderer; label positions are mapped with the left axis
    // transformer.
    setXAxisRenderer(SpecificLabelXAxisRenderer(
        viewPortHandler,
        xAxis,
        getTransformer(axisLeft.axisDependency),
        labels.toFloatArray()
    ))
}
