/*
 * Static factory returning the WidgetDatabase from AppModule.createWidgetDatabase for the context;
 * if the module yields null, Preconditions.checkNotNull throws.
 */
package app.inject;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import eu.lansario.weather.db.WidgetDatabase;

public abstract class WidgetDatabaseProvider implements Factory {
  public static WidgetDatabase provideWidgetDatabase(AppModule qualifier, Context context) {
    return (WidgetDatabase) Preconditions.checkNotNull(qualifier.createWidgetDatabase(context));
  }
}
