// Stand-in for the connectivity measurement SDK's string helper (the SDK is not served here): joins
// two strings.
package app.connectivity;

public final class StringConcat {
  private StringConcat() {
  }

  public static String concat(String first, String second) {
    return first + second;
  }
}
