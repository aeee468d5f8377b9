/*
 * Static factory returning the AnalyticsTracker that AppModule.createAnalyticsTracker builds for
 * the context; Preconditions.checkNotNull throws rather than passing on null.
 */
package app.inject;

import android.content.Context;

import app.analytics.AnalyticsTracker;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public abstract class PreferencesProvider implements Factory {
  public static AnalyticsTracker providePreferences(AppModule qualifier, Context context) {
    return (AnalyticsTracker) Preconditions.checkNotNull(qualifier.createAnalyticsTracker(context));
  }
}
