// Stand-in for the connectivity measurement SDK's base of its broadcast receivers (the SDK is not
// served here): a receiver that tells which broadcasts it wants.
package core;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

public abstract class ReceiverBase extends BroadcastReceiver {
  public abstract IntentFilter getIntentFilter();
}
