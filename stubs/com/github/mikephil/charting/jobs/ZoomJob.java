// Stand-in for MPAndroidChart 3.1.0 (served only by JitPack): ZoomJob, zooms a chart around a value.
package com.github.mikephil.charting.jobs;

import android.graphics.Matrix;
import android.view.View;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.ObjectPool;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class ZoomJob extends ViewPortJob {

    private static ObjectPool<ZoomJob> pool = ObjectPool.create(1, new ZoomJob(null, 0, 0, 0, 0, null, null, null));

    protected float scaleX;
    protected float scaleY;
    protected YAxis.AxisDependency axisDependency;

    public ZoomJob(ViewPortHandler viewPortHandler, float scaleX, float scaleY, float xValue, float yValue,
                   Transformer trans, YAxis.AxisDependency axis, View v) {
        super(viewPortHandler, xValue, yValue, trans, v);
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.axisDependency = axis;
    }

    /**
     * Zooms about the value's pixel position and never reads axisDependency. The library zooms,
     * then moves the view so the value sits at its centre, using that axis's range.
     */
    @Override
    public void run() {
        pts[0] = xValue;
        pts[1] = yValue;
        mTrans.pointValuesToPixel(pts);
        Matrix save = new Matrix();
        mViewPortHandler.zoom(scaleX, scaleY, pts[0] - mViewPortHandler.offsetLeft(),
                pts[1] - mViewPortHandler.contentBottom(), save);
        mViewPortHandler.refresh(save, view, true);
        pool.recycle(this);
    }

    @Override
    protected ObjectPool.Poolable instantiate() {
        return new ZoomJob(mViewPortHandler, scaleX, scaleY, xValue, yValue, mTrans, axisDependency, view);
    }
}
