// Stand-in for the connectivity measurement SDK's event reporter (the SDK is not served here): takes
// a named event with its fields and the time it happened.
package app.connectivity;

public interface EventReporter {
  void report(String eventName, EventValues.KeyValue[] values, long elapsedNanos);
}
