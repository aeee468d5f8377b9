package app.inject;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import okhttp3.Cache;
import okhttp3.OkHttpClient;

public abstract class UseCaseProvider implements Factory {
  public static OkHttpClient provideUseCase(AppModule qualifier, Cache cache) {
    // Returns the OkHttpClient that AppModule builds over the given cache, checked against null.
    return (OkHttpClient) Preconditions.checkNotNull(qualifier.createHttpClient(cache));
  }
}
