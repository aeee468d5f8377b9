// Stand-in for the connectivity measurement SDK's dependency check (the SDK is not served here):
// whether an optional library is present.
package app.connectivity;

public interface DependenciesChecker {
  boolean isAvailable(Dependencies.Dependency dependency);
}
