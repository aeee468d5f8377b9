// Stand-in for the connectivity measurement SDK's ping settings (the SDK is not served here): packet
// counts and size, the intervals in seconds and extra command-line arguments.
package app.connectivity;

public class PingConfig {
  public int packetCount;
  public int secondaryPacketCount;
  public int packetSize;
  public double interval;
  public double secondaryInterval;
  public String extraArgs;
}
