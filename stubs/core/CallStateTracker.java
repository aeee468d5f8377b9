// Stand-in for the connectivity measurement SDK's call-state tracker (the SDK is not served here):
// keeps the last phone call state and counts the changes it was told of.
package core;

public final class CallStateTracker {
  public String lastState;
  public int changes;

  public void notifyStateChanged() {
    changes++;
  }
}
