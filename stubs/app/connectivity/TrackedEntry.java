// Stand-in for the connectivity measurement SDK's tracked entry (the SDK is not served here): the
// callers only pass it on, so it has no members.
package app.connectivity;

public class TrackedEntry {
}
