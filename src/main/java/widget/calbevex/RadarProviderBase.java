/*
 * Has Hilt's broadcast-receiver component inject the WidgetRadarProvider once per instance, on its
 * first broadcast and before the widget callbacks run.
 */
package widget.calbevex;

import providerinjectors.WidgetRadarProviderInjector;

import dagger.hilt.android.internal.managers.BroadcastReceiverComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import eu.lansario.weather.widgets.WidgetRadarProvider;

/**
 * Base of {@link WidgetRadarProvider} that injects it on the first broadcast it receives, before the widget
 * callbacks run.
 */
public abstract class RadarProviderBase extends AppWidgetProvider {

  /**
   * Volatile so a thread that reads true also sees the fields that injection wrote.
   */
  private volatile boolean injected = false;
  private final Object lock = new Object();

  @Override
  public void onReceive(Context context, Intent intent) {
    injectIfNeeded(context);
    super.onReceive(context, intent);
  }

  protected void injectIfNeeded(Context context) {
    if (!injected) {
      synchronized (lock) {
        if (!injected) {
          ((WidgetRadarProviderInjector) BroadcastReceiverComponentManager.generatedComponent(context)).injectWidgetRadarProvider(
              (WidgetRadarProvider) UnsafeCasts.unsafeCast(this));
          // Set only after injection returns; if injection throws, the flag stays false and the
          // next broadcast tries again.
          injected = true;
        }
      }
    }
  }
}
