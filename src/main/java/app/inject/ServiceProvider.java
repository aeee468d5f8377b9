package app.inject;

import api.WebService;
import di.Factory;
import di.Preconditions;
import http.HttpClient;

public abstract class ServiceProvider implements Factory {
  public static WebService provideService(AppModule qualifier, HttpClient httpClient) {
    // Returns the WebService that AppModule builds over the given HttpClient, checked against
    // null.
    return (WebService) Preconditions.checkNotNull(qualifier.createWebService(httpClient));
  }
}
