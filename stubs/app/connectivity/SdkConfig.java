// Stand-in for the connectivity measurement SDK's configuration (the SDK is not served here): its
// callers only pass it on, so it has no members.
package app.connectivity;

public class SdkConfig {
}
