/*
 * Holds one listener that receives a TriggerDataSource together with its current trigger items.
 */
package app.connectivity;

import java.util.List;

public final class DataSourceHolder {

  public Listener listener;

  public final void setListener(Listener listener) {
    this.listener = listener;
  }

  public interface Listener {

    void onDataUpdated(TriggerDataSource dataSource, List triggerItems);
  }
}
