/*
 * Static factory returning the UserStoreDatabase from AppModule.createUserStoreDatabase for the
 * context; if the module yields null, Preconditions.checkNotNull throws.
 */
package app.inject;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import eu.lansario.weather.db.UserStoreDatabase;

public abstract class UserStoreDatabaseProvider implements Factory {
  public static UserStoreDatabase provideUserStoreDatabase(AppModule qualifier, Context context) {
    return (UserStoreDatabase) Preconditions.checkNotNull(qualifier.createUserStoreDatabase(context));
  }
}
