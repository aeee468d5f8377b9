// Stand-in for the connectivity measurement SDK's optional dependencies (the SDK is not served
// here): the libraries it can use when the app carries them.
package app.connectivity;

public final class Dependencies {
  private Dependencies() {
  }

  public enum Dependency {
    EXOPLAYER
  }
}
