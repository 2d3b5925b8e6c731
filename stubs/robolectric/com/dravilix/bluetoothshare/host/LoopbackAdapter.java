/*
 * Stand-in for the radio, used by tests only because Robolectric has no Bluetooth link between
 * sockets: part of the loopback radio (with LoopbackDevice, LoopbackSocket and
 * LoopbackServerSocket) that lets the app in one JVM send to itself. This adapter remembers which
 * server socket listens on which UUID, so that a client socket's connect can find it.
 */
package com.dravilix.bluetoothshare.host;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

@Implements(BluetoothAdapter.class)
public class LoopbackAdapter extends ShadowBluetoothAdapter {

    private final Map<UUID, BluetoothServerSocket> listening = new ConcurrentHashMap<>();

    @Implementation
    @Override
    protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid)
            throws IOException {
        BluetoothServerSocket serverSocket = super.listenUsingRfcommWithServiceRecord(name, uuid);
        LoopbackServerSocket shadow = Shadow.extract(serverSocket);
        shadow.listenOn(this, uuid);
        listening.put(uuid, serverSocket);
        return serverSocket;
    }

    /** The server socket of the default adapter listening on the UUID, or null. */
    static BluetoothServerSocket listeningOn(UUID uuid) {
        LoopbackAdapter adapter = Shadow.extract(BluetoothAdapter.getDefaultAdapter());
        return adapter.listening.get(uuid);
    }

    void forget(UUID uuid, BluetoothServerSocket serverSocket) {
        listening.remove(uuid, serverSocket);
    }
}
