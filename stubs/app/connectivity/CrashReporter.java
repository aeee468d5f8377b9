// Stand-in for the connectivity measurement SDK's crash reporter (the SDK is not served here): takes
// the exceptions the SDK catches.
package app.connectivity;

public interface CrashReporter {
  void report(Throwable throwable);
}
