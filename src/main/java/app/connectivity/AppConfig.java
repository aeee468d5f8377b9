/*
 * Holds process-wide settings as static fields: flags, count and threshold limits, host, ip and
 * port lists, five lists named as queues, a power profile, two durations and two JSON strings
 * built at class load. The non-final fields can be reassigned by any caller, and every list is a
 * shared raw ArrayList. repeatJoin is the only member that computes anything.
 */
package app.connectivity;

import java.util.ArrayList;

public abstract class AppConfig {

  /**
   * StringCodec decodes the literal once, when the class initializes.
   */
  public static String decodedName = StringCodec.decodeToString("VHV0ZWxhU0RLU2VydmljZQ==");

  public static final TestSize testSize = TestSize.MEDIUM_LARGE_TEST;

  public static final ArrayList hostList = new ArrayList<>();

  public static final ArrayList ipList = new ArrayList<>();

  public static final ArrayList portList = new ArrayList<>();

  /**
   * Starts equal to the constant testSize, but unlike it can be reassigned.
   */
  public static TestSize currentTestSize = testSize;

  public static boolean enabled = true;

  public static boolean verbose = true;

  public static boolean strictMode = true;

  public static boolean logging = true;

  public static boolean telemetryEnabled = true;

  public static Boolean lastSuccess = false;

  public static Integer defaultThreshold = 20;

  public static Integer minCount = 1;

  public static Integer maxCount = 10;

  public static Integer sampleLimit = 25;

  public static Integer retryLimit = 15;

  /**
   * Copies defaultThreshold's value (20) at class init; reassigning defaultThreshold later leaves
   * highThreshold unchanged.
   */
  public static Integer highThreshold = defaultThreshold;

  public static ArrayList pendingQueue = new ArrayList<>();
  public static ArrayList activeQueue = new ArrayList<>();
  public static ArrayList completedQueue = new ArrayList<>();
  public static ArrayList errorQueue = new ArrayList<>();
  public static ArrayList retryQueue = new ArrayList<>();

  public static final PowerPriority powerProfile = PowerPriority.PRIORITY_BALANCED_POWER_ACCURACY;

  public static final long shortDuration = 5 * TimeConstants.BASE_UNIT;
  public static final long longDuration = 8 * TimeConstants.BASE_UNIT;

  /**
   * Both strings are built once by JsonBuilder.join, and their getters return those same
   * instances.
   */
  public static final String sentinelHighJson = JsonBuilder.join(
      "[",
      "-16384",
      ",[],[],[]]");
  public static final String sentinelLowJson = JsonBuilder.join("[",
      "-32768",
      ",[],[],[]]");

  public static String getSentinelHighJson() {
    return sentinelHighJson;
  }

  public static String getSentinelLowJson() {
    return sentinelLowJson;
  }

  /** Builds a JSON array holding {@code count} copies of {@code element}. */
  public static String repeatJoin(int count, String element) {
    // Negative counts return "[]" just like zero. Example: count 3 with element "1" appends "1",
    // then ",1" twice, giving "[1,1,1]"; the element is inserted verbatim, not quoted.
    if (count < 0) {
      return "[]";
    } else {
      StringBuilder builder = new StringBuilder();
      builder.append("[");
      String separator = "";
      for (int i = 0; i < count; ++i) {
        builder.append(separator);
        builder.append(element);
        separator = ",";
      }
      builder.append("]");
      return builder.toString();
    }
  }
}
