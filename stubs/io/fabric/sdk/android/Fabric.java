// Stand-in for io.fabric.sdk.android.Fabric: nothing is reported anywhere; the kits are only
// logged.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static Fabric instance;

    public static synchronized Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.d("Fabric", "kit " + kit.getClass().getName());
        }
        if (instance == null) {
            instance = new Fabric();
        }
        return instance;
    }
}
