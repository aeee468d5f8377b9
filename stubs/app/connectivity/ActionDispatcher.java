// Stand-in for the connectivity measurement SDK's dispatcher type (the SDK is not served here):
// something that runs an action for the caller.
package app.connectivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface ActionDispatcher {
  void dispatch(Function0<Unit> action);
}
