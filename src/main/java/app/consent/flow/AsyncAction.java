/*
 * One operation taking a map, two two-argument callbacks and a continuation, returning Object.
 */
package app.consent.flow;

import java.util.Map;

import kotlin.jvm.functions.Function2;
import app.coroutine.Continuation;

public interface AsyncAction {
    public Object execute(
        Map connection, Function2 block,
        Function2 block1, Continuation continuation
    );
}
