/*
 * Stand-in for android.os.Debug's native heap size, used by tests only because Robolectric has no
 * native heap (its Debug.getNativeHeapSize gives 0, so TransferUtils would skip every file as too
 * large): the heap this JVM may grow to stands in for it.
 */
package com.dravilix.bluetoothshare.host;

import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDebug;

@Implements(Debug.class)
public class HostDebug extends ShadowDebug {

    @Implementation
    protected static long getNativeHeapSize() {
        return Runtime.getRuntime().maxMemory();
    }
}
