// Stand-in for Fabric: remembers that it was started and logs the kits.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class Fabric {
    private static boolean initialized;

    public static synchronized void with(Context context, Object... kits) {
        initialized = true;
        Log.i("Fabric", "Started with " + Arrays.toString(kits));
    }

    /** Whether with() has been called. */
    public static synchronized boolean isInitialized() {
        return initialized;
    }
}
