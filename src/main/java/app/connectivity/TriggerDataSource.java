/*
 * Base class for sources that push their current trigger data to a single listener. setListener
 * stores the listener, and notifyDataUpdated logs the call and then hands this source and a fresh
 * getData() result to that listener. Subclasses supply the data and their trigger type.
 */
package app.connectivity;

import java.util.List;

public abstract class TriggerDataSource {

  public DataSourceHolder.Listener listener;

  public void setListener(DataSourceHolder.Listener dataSourceListener) {
    listener = dataSourceListener;
  }

  public final void notifyDataUpdated() {
    DebugLogger.log(
        "TriggerDataSource",
        StringBuilderFactory.create("dataSourceUpdated() ")
            .append(this.getClass().getName())
            .append(" called with listener ")
            .append(getListener())
            .toString());
    // The listener is read once into a local, so the null check and the call use the same value
    // even if setListener runs in between; getData is called only when a listener exists.
    DataSourceHolder.Listener snapshot = getListener();
    if (snapshot != null) {
      snapshot.onDataUpdated(this, getData());
    }
  }

  public abstract List getData();

    public DataSourceHolder.Listener getListener() {
        return listener;
    }

    public abstract WifiTriggers.TriggerType getType();
}
