// Stand-in for the connectivity measurement SDK's debug logger (the SDK is not served here): hands
// the lines to Android's debug log.
package app.connectivity;

public final class DebugLogger {
  private DebugLogger() {
  }

  public static void log(String tag, String message) {
    android.util.Log.d(tag, message);
  }
}
