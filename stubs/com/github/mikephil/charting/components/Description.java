// Stand-in for MPAndroidChart 3.1.0 (served only by JitPack): Description, the chart's description label (no text is drawn here).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
