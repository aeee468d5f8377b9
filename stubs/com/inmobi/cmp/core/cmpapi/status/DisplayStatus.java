// Stand-in for the InMobi consent platform's consent-UI display status (the SDK is not served here).
package com.inmobi.cmp.core.cmpapi.status;

public enum DisplayStatus {
  VISIBLE
}
