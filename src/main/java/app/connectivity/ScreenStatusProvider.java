/*
 * Reports whether the screen is on and whether the keyguard is locked, as a nullable Boolean. Each
 * method returns null when its system manager is missing, so callers see three states rather than
 * two.
 */
package app.connectivity;

import android.app.KeyguardManager;
import android.os.PowerManager;

public final class ScreenStatusProvider implements ScreenStatusSource {
    public PowerManager powerManager;
    public KeyguardManager keyguardManager;
    public BuildInfo buildInfo;

    public ScreenStatusProvider(PowerManager powerManager, KeyguardManager keyguardManager, BuildInfo buildInfo) {
        this.powerManager = powerManager;
        this.keyguardManager = keyguardManager;
        this.buildInfo = buildInfo;
    }

    @Override
    public Boolean isScreenOn() {
        if (powerManager == null) {
            DebugLogger.log("CurrentScreenStatus", "perform() powerManager is null. Will return null.");
            return null;
        } else {
            // isInteractive is used from SDK level 20 onward; older levels fall back to
            // isScreenOn.
            return buildInfo.sdkVersion >= 20 ?
                    powerManager.isInteractive() : powerManager.isScreenOn();
        }
    }

    @Override
    public Boolean isKeyguardLocked() {
        if (keyguardManager == null) {
            DebugLogger.log("CurrentScreenStatus",
                    "perform() keyguardManager is null. Will return null.");
            return null;
        } else {
            return keyguardManager.isKeyguardLocked();
        }
    }
}
