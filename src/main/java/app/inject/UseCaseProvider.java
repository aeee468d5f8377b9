package app.inject;

import di.Factory;
import di.Preconditions;
import http.HttpCache;
import http.HttpClient;

public abstract class UseCaseProvider implements Factory {
  public static HttpClient provideUseCase(AppModule qualifier, HttpCache cache) {
    // Returns the HttpClient that AppModule builds over the given cache, checked against null.
    return (HttpClient) Preconditions.checkNotNull(qualifier.createHttpClient(cache));
  }
}
