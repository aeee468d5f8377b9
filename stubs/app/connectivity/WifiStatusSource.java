// Stand-in for the connectivity measurement SDK's Wi-Fi status type (the SDK is not served here):
// whether Wi-Fi is connected.
package app.connectivity;

public interface WifiStatusSource {
  boolean isConnected();
}
