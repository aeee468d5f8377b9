// Stand-in for MPAndroidChart 3.1.0 (served only by JitPack): MPPointF, a pooled point in pixels.
package com.github.mikephil.charting.utils;

public class MPPointF extends ObjectPool.Poolable {

    /**
     * The library also sets this pool to refill half its capacity when empty.
     */
    private static final ObjectPool<MPPointF> pool = ObjectPool.create(32, new MPPointF(0, 0));

    public float x;
    public float y;

    public MPPointF() {
    }

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public static MPPointF getInstance(float x, float y) {
        MPPointF result = pool.get();
        result.x = x;
        result.y = y;
        return result;
    }

    public static void recycleInstance(MPPointF instance) {
        pool.recycle(instance);
    }

    @Override
    protected ObjectPool.Poolable instantiate() {
        return new MPPointF(0, 0);
    }
}
