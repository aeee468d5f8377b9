// Stand-in for the connectivity measurement SDK's trigger definitions (the SDK is not served here):
// the trigger types and the trigger states its data sources report.
package app.connectivity;

public final class WifiTriggers {
  private WifiTriggers() {
  }

  public enum TriggerType {
    POWER_STATE_TRIGGER
  }

  public enum WifiTriggerState {
    POWER_CONNECTED,
    POWER_DISCONNECTED
  }
}
