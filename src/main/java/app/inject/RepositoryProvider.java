/*
 * Static factory returning the FileLogger from AppModule.createFileLogger for the given context;
 * Preconditions.checkNotNull throws if the module returns null.
 */
package app.inject;

import android.content.Context;

import app.config.FileLogger;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public abstract class RepositoryProvider implements Factory {
  public static FileLogger provideRepository(AppModule qualifier, Context context) {
    return (FileLogger) Preconditions.checkNotNull(qualifier.createFileLogger(context));
  }
}
