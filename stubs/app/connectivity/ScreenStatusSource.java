// Stand-in for the connectivity measurement SDK's screen-status type (the SDK is not served here):
// whether the screen is on and the keyguard locked, null where unknown.
package app.connectivity;

public interface ScreenStatusSource {
  Boolean isScreenOn();

  Boolean isKeyguardLocked();
}
