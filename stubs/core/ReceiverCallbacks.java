// Stand-in for the connectivity measurement SDK's receiver callbacks type (the SDK is not served here).
package core;

public interface ReceiverCallbacks {
}
