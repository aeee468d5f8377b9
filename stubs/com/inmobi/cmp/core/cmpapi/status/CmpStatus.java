// Stand-in for the InMobi consent platform's CMP status (the SDK is not served here).
package com.inmobi.cmp.core.cmpapi.status;

public enum CmpStatus {
  LOADING
}
