// Stand-in for the connectivity measurement SDK's device build information (the SDK is not served
// here): the API level the device runs.
package app.connectivity;

import android.os.Build;

public final class BuildInfo {
  public final int sdkVersion = Build.VERSION.SDK_INT;
}
