// Stand-in for Firebase Remote Config (firebase-config is not served here and needs Google's servers):
// a fetch completes without new values, and activation keeps the values already in force, which are
// the defaults the app sets from its XML resource (read from the application's resources, as the
// real library does through its FirebaseApp).
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseRemoteConfig {
  private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

  private final Map<String, String> values = new HashMap<>();

  public static FirebaseRemoteConfig getInstance() {
    return INSTANCE;
  }

  public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
    return Tasks.forResult(null);
  }

  public Task<Boolean> activate() {
    return Tasks.forResult(false);
  }

  /** Reads a defaults map: {@code <defaultsMap><entry><key>k</key><value>v</value></entry>...}. */
  public Task<Void> setDefaultsAsync(int resourceId) {
    Map<String, String> defaults = new HashMap<>();
    try (XmlResourceParser parser =
        ActivityThread.currentApplication().getResources().getXml(resourceId)) {
      String tag = null;
      String key = null;
      for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
          event = parser.next()) {
        if (event == XmlPullParser.START_TAG) {
          tag = parser.getName();
        } else if (event == XmlPullParser.END_TAG) {
          tag = null;
        } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
          key = parser.getText();
        } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
          defaults.put(key, parser.getText());
        }
      }
    } catch (Exception e) {
      return Tasks.forException(e);
    }
    synchronized (values) {
      values.putAll(defaults);
    }
    return Tasks.forResult(null);
  }

  private String value(String key) {
    synchronized (values) {
      String value = values.get(key);
      return value == null ? "" : value;
    }
  }

  public boolean getBoolean(String key) {
    return value(key).matches("(?i)1|true|t|yes|y|on");
  }

  public long getLong(String key) {
    try {
      return Long.parseLong(value(key).trim());
    } catch (NumberFormatException e) {
      return 0L;
    }
  }

  public String getString(String key) {
    return value(key);
  }
}
