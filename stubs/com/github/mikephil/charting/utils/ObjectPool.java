// Stand-in for MPAndroidChart 3.1.0 (served only by JitPack): ObjectPool, a small pool of reusable objects.
package com.github.mikephil.charting.utils;

import java.util.ArrayDeque;

public class ObjectPool<T extends ObjectPool.Poolable> {

    private final int capacity;
    private final T modelObject;
    private final ArrayDeque<T> objects = new ArrayDeque<>();

    private ObjectPool(int withCapacity, T object) {
        if (withCapacity <= 0) {
            throw new IllegalArgumentException("Object Pool must be instantiated with a capacity greater than 0!");
        }
        capacity = withCapacity;
        modelObject = object;
    }

    public static synchronized <T extends Poolable> ObjectPool<T> create(int withCapacity, T object) {
        return new ObjectPool<>(withCapacity, object);
    }

    /** A pooled object, or a new one made by the model object when the pool is empty. */
    @SuppressWarnings("unchecked")
    public synchronized T get() {
        T result = objects.pollFirst();
        return result != null ? result : (T) modelObject.instantiate();
    }

    /** Gives an object back; past the capacity it is dropped. */
    public synchronized void recycle(T object) {
        if (objects.size() < capacity && !objects.contains(object)) {
            objects.addFirst(object);
        }
    }

    public abstract static class Poolable {
        protected abstract Poolable instantiate();
    }
}
