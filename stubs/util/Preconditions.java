// Stand-in for the connectivity measurement SDK's argument helpers (the SDK is not served here).
package util;

import java.util.Objects;

public final class Preconditions {
  private Preconditions() {
  }

  public static void checkNotNull(Object value, String name) {
    if (value == null) {
      throw new NullPointerException(name + " must not be null");
    }
  }

  public static boolean areEqual(Object first, Object second) {
    return Objects.equals(first, second);
  }

  public static String concat(Object first, Object second) {
    return String.valueOf(first) + second;
  }
}
