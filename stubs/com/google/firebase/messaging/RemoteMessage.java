// Stand-in for Firebase Cloud Messaging's RemoteMessage: a message read from a Bundle, with the
// sender ("from"), priority, collapse key and the data payload (every other string extra).
package com.google.firebase.messaging;

import android.os.Bundle;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
  public static final int PRIORITY_UNKNOWN = 0;
  public static final int PRIORITY_HIGH = 1;
  public static final int PRIORITY_NORMAL = 2;

  private final Bundle bundle;

  public RemoteMessage(Bundle bundle) {
    this.bundle = bundle;
  }

  public String getFrom() {
    return bundle.getString("from");
  }

  public String getCollapseKey() {
    return bundle.getString("collapse_key");
  }

  public int getPriority() {
    String priority = bundle.getString("priority");
    if ("high".equals(priority)) {
      return PRIORITY_HIGH;
    }
    return "normal".equals(priority) ? PRIORITY_NORMAL : PRIORITY_UNKNOWN;
  }

  public Map<String, String> getData() {
    Map<String, String> data = new HashMap<>();
    for (String key : bundle.keySet()) {
      Object value = bundle.get(key);
      if (value instanceof String && !key.equals("from") && !key.equals("collapse_key")
          && !key.equals("priority")) {
        data.put(key, (String) value);
      }
    }
    return data;
  }
}
