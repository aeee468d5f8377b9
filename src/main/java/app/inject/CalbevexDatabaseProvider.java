package app.inject;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import eu.lansario.weather.db.CalbevexDatabase;

public abstract class CalbevexDatabaseProvider implements Factory {
  public static CalbevexDatabase provideCalbevexDatabase(AppModule qualifier,
      Context context) {
    // Returns the CalbevexDatabase from AppModule.createCalbevexDatabase for this context,
    // checked against null.
    return (CalbevexDatabase) Preconditions.checkNotNull(qualifier.createCalbevexDatabase(context));
  }
}
