// Stand-in for the connectivity measurement SDK's ExoPlayer version look-up (the SDK is not served
// here): the version of the player library present, or null.
package app.connectivity;

public interface ExoPlayerVersionChecker {
  String getVersion();
}
