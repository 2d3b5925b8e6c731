/*
 * Stand-in for the phone at the other end, used by tests only because Robolectric has no
 * Bluetooth link between sockets: part of the loopback radio (see LoopbackAdapter). Each client
 * socket is a fresh one that remembers its service UUID, where Robolectric shares one socket
 * between all devices and UUIDs.
 */
package com.dravilix.bluetoothshare.host;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.util.UUID;

@Implements(BluetoothDevice.class)
public class LoopbackDevice extends ShadowBluetoothDevice {

    @RealObject
    private BluetoothDevice realDevice;

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        // keeps Robolectric's permission check
        super.createRfcommSocketToServiceRecord(uuid);
        BluetoothSocket socket = ReflectionHelpers.callStaticMethod(ShadowBluetoothSocket.class,
                "create", ClassParameter.from(BluetoothDevice.class, realDevice));
        LoopbackSocket shadow = Shadow.extract(socket);
        shadow.connectsTo(uuid);
        return socket;
    }
}
