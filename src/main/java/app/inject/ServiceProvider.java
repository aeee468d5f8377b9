package app.inject;

import api.WebService;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import okhttp3.OkHttpClient;

public abstract class ServiceProvider implements Factory {
  public static WebService provideService(AppModule qualifier, OkHttpClient httpClient) {
    // Returns the WebService that AppModule builds over the given OkHttpClient, checked against
    // null.
    return (WebService) Preconditions.checkNotNull(qualifier.createWebService(httpClient));
  }
}
