// Stand-in for the connectivity measurement SDK's HTTP HEAD latency task (the SDK is not served
// here): only its endpoint type is named, and its callers only keep endpoints in a list.
package app.connectivity;

public class HttpHeadLatencyTask {
  public static class Endpoint {
  }
}
