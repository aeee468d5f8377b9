// Stand-in for the connectivity measurement SDK's DHCP type (the SDK is not served here): the DHCP
// fields of the current Wi-Fi connection, null where unavailable.
package app.connectivity;

public interface DhcpSource {
  Integer getGateway();

  Integer getServerAddress();

  Integer getDns1();

  Integer getDns2();

  Integer getLeaseDuration();

  Integer getIpAddress();

  Integer getNetmask();
}
