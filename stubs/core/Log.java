// Stand-in for the connectivity measurement SDK's logger (the SDK is not served here): hands the
// lines to Android's log.
package core;

public final class Log {
  private Log() {
  }

  public static void debug(String tag, String message) {
    android.util.Log.d(tag, message);
  }

  public static void warning(String tag, String message) {
    android.util.Log.w(tag, message);
  }

  public static void error(String tag, String message) {
    android.util.Log.e(tag, message);
  }
}
