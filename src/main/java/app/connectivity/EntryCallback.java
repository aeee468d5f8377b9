package app.connectivity;

/**
 * Callback contract notified when tracked entries are added, removed or reset.
 */
public interface EntryCallback {
  void reset();

  void onEntryRemoved(TrackedEntry entry);

  void onEntryAdded(TrackedEntry entry);
}
