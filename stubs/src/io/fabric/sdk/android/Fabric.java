/*
 * Plain stand-in for Fabric, the crash-reporting service's start-up call: it reports nothing
 * anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
