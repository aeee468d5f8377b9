/*
 * Static factory that supplies the OkHttp Cache that AppModule.createHttpCache builds for a
 * context. It holds no state of its own, so each call asks the module again.
 */
package app.inject;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import okhttp3.Cache;

public abstract class SettingsProvider implements Factory {
  public static Cache provideSettings(AppModule qualifier, Context context) {
    // Returns the Cache from AppModule.createHttpCache, checked against null.
    return (Cache) Preconditions.checkNotNull(qualifier.createHttpCache(context));
  }
}
