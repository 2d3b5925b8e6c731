/*
 * Stand-in for a listening socket of the radio, used by tests only because Robolectric has no
 * Bluetooth link between sockets: part of the loopback radio (see LoopbackAdapter). accept returns
 * only once LoopbackSocket has wired the new connection, and close stops listening and wakes a
 * blocked accept, as on a device.
 */
package com.dravilix.bluetoothshare.host;

import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothServerSocket;

import java.io.IOException;
import java.util.UUID;

@Implements(BluetoothServerSocket.class)
public class LoopbackServerSocket extends ShadowBluetoothServerSocket {

    @RealObject
    private BluetoothServerSocket realServerSocket;
    private LoopbackAdapter adapter;
    private UUID uuid;
    private volatile boolean closed;

    void listenOn(LoopbackAdapter adapter, UUID uuid) {
        this.adapter = adapter;
        this.uuid = uuid;
    }

    @Implementation
    @Override
    protected BluetoothSocket accept(int timeout) throws IOException {
        BluetoothSocket socket;
        try {
            socket = super.accept(timeout);
        } catch (RuntimeException e) {
            // Robolectric's accept connects the socket it hands back, which fails in a thread
            // interrupted to stop waiting: a device would say the socket was closed
            throw new IOException("Socket closed", e);
        }
        // LoopbackSocket.connect holds this lock until both ends are wired
        synchronized (this) {
            if (closed) {
                throw new IOException("Socket closed");
            }
            return socket;
        }
    }

    @Implementation
    @Override
    protected void close() throws IOException {
        super.close();
        closed = true;
        if (adapter != null) {
            adapter.forget(uuid, realServerSocket);
        }
        deviceConnected(null);
    }
}
