/*
 * Static factory returning the RuntimeDatabase that AppModule.createRuntimeDatabase builds for the
 * context; a null result makes Preconditions.checkNotNull throw.
 */
package app.inject;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import eu.lansario.weather.db.RuntimeDatabase;

public abstract class RuntimeDatabaseProvider implements Factory {
  public static RuntimeDatabase provideRuntimeDatabase(AppModule qualifier, Context context) {
    return (RuntimeDatabase) Preconditions.checkNotNull(qualifier.createRuntimeDatabase(context));
  }
}
