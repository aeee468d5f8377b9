package app.coroutine;

import kotlin.coroutines.CoroutineContext;

/**
 * A continuation that is resumed with a result.
 */
public interface Continuation<T> {
    public CoroutineContext
    getContext();

    /**
     * Takes Object rather than T, so the result is not type-checked here.
     */
    public void resumeWith(Object result);
}
