package app.inject;

import android.content.Context;

import di.Factory;
import di.Preconditions;
import http.HttpCache;

public abstract class SettingsProvider implements Factory {
  public static HttpCache provideSettings(AppModule qualifier, Context context) {
    // Returns the HttpCache from AppModule.createHttpCache, checked against null.
    return (HttpCache) Preconditions.checkNotNull(qualifier.createHttpCache(context));
  }
}
