/*
 * Builds command-line fragments for the system ping binary from a PingConfig. Every option string
 * starts with a space, so the fragments can be appended one after another to the binary path.
 * Locale.ENGLISH keeps decimal points in the interval fragments, so 0.2 becomes " -i 0.200000".
 */
package app.connectivity;

import java.util.Locale;

public final class PingOptions {
  public String packetSize;

  public String extraArgs = "";

  public String packetCount;

  public String interval;

  public String spare = null;

  public String binary;

  public String packetCountSecondary;

  public String deadlineInterval;

  public String fallbackBinary;

  public static final class Builder {
    public PingOptions options = new PingOptions();

    public Builder applyConfig(PingConfig config) {
      options.packetCount = String.format(Locale.ENGLISH, " -c %d", config.packetCount);
      options.packetCountSecondary = String.format(Locale.ENGLISH, " -c %d", config.secondaryPacketCount);
      options.packetSize = String.format(Locale.ENGLISH, " -s %d", config.packetSize);
      options.interval = String.format(Locale.ENGLISH, " -i %f", config.interval);
      options.deadlineInterval = String.format(Locale.ENGLISH, " -i %f", config.secondaryInterval);
      String extraArgs = config.extraArgs;
      // A null or empty extraArgs, or one containing no '-', leaves the default empty string.
      // Otherwise it is prefixed with a space, as with the other flags.
      extraArgs = extraArgs == null ? "" : extraArgs;
      options.extraArgs = (extraArgs.equals("") || !extraArgs.contains("-"))
              ? options.extraArgs
              : StringConcat.concat(" ", extraArgs);
      return this;
    }

    public Builder useIpv6(boolean useIpv6) {
      // Chooses "/system/bin/ping6" for IPv6 and "/system/bin/ping" otherwise.
      options.binary =
              String.format(Locale.ENGLISH, "/system/bin/ping%s", useIpv6 ? "6" : "");
      return this;
    }
  }
}
