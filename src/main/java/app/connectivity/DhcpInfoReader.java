/*
 * Exposes the Wi-Fi DHCP lease fields as nullable Integers. Every getter calls getDhcpInfo afresh,
 * which asks WifiManager only while wifiState reports a connection, so a disconnected device or
 * missing manager yields null from every getter. Because each call fetches a new DhcpInfo, values
 * read through separate getters may come from different snapshots.
 */
package app.connectivity;

import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

public final class DhcpInfoReader implements DhcpSource {
  public final WifiManager wifiManager;
  public final WifiStatusSource wifiState;

  public DhcpInfoReader(WifiManager wifiManager, WifiStatusSource wifiState) {
    this.wifiManager = wifiManager;
    this.wifiState = wifiState;
  }

  @Override
  public Integer getGateway() {
    DhcpInfo dhcpInfo = getDhcpInfo();
    return dhcpInfo == null ? null : dhcpInfo.gateway;
  }

  @Override
  public Integer getServerAddress() {
    DhcpInfo dhcpInfo = getDhcpInfo();
    return dhcpInfo == null ? null : dhcpInfo.serverAddress;
  }

  @Override
  public Integer getDns2() {
    DhcpInfo dhcpInfo = getDhcpInfo();
    return dhcpInfo == null ? null : dhcpInfo.dns2;
  }

  @Override
  public Integer getLeaseDuration() {
    DhcpInfo dhcpInfo = getDhcpInfo();
    return dhcpInfo == null ? null : dhcpInfo.leaseDuration;
  }

  @Override
  public Integer getIpAddress() {
    DhcpInfo dhcpInfo = getDhcpInfo();
    return dhcpInfo == null ? null : dhcpInfo.ipAddress;
  }

  @Override
  public Integer getDns1() {
    DhcpInfo dhcpInfo = getDhcpInfo();
    return dhcpInfo == null ? null : dhcpInfo.dns1;
  }

  @Override
  public Integer getNetmask() {
    DhcpInfo dhcpInfo = getDhcpInfo();
    return dhcpInfo == null ? null : dhcpInfo.netmask;
  }

  public final DhcpInfo getDhcpInfo() {
    // The connection check comes first, so a disconnected state returns null even when wifiManager
    // is present.
    if (wifiState.isConnected() && wifiManager != null) {
      return wifiManager.getDhcpInfo();
    }
    return null;
  }
}
