// Stand-in for the connectivity measurement SDK's event values (the SDK is not served here): the
// named fields an event carries.
package app.connectivity;

public final class EventValues {
  private EventValues() {
  }

  public static final class KeyValue {
    public final String key;
    public final Object value;

    public KeyValue(String key, Object value) {
      this.key = key;
      this.value = value;
    }
  }
}
