/*
 * Stand-in for a connection of the radio and the phone at its other end, used by tests only
 * because Robolectric has no Bluetooth link between sockets: part of the loopback radio (see
 * LoopbackAdapter). connect joins a client socket to the server socket listening on its UUID in
 * this JVM, each end writing into the other's input, or fails as a device does when none listens;
 * close also ends the streams, so that the peer reads -1 after what was sent.
 */
package com.dravilix.bluetoothshare.host;

import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.util.UUID;

@Implements(BluetoothSocket.class)
public class LoopbackSocket extends ShadowBluetoothSocket {

    @RealObject
    private BluetoothSocket realSocket;
    /** The service a client socket connects to; null on a socket a server socket accepted. */
    private UUID uuid;

    void connectsTo(UUID uuid) {
        this.uuid = uuid;
    }

    @Implementation
    @Override
    protected void connect() throws IOException {
        if (uuid == null) {
            super.connect();
            return;
        }
        BluetoothServerSocket serverSocket = LoopbackAdapter.listeningOn(uuid);
        if (serverSocket == null) {
            throw new IOException("read failed, socket might closed or timeout, read ret: -1");
        }
        super.connect();
        LoopbackServerSocket server = Shadow.extract(serverSocket);
        synchronized (server) {
            BluetoothSocket accepted = server.deviceConnected(realSocket.getRemoteDevice());
            ShadowBluetoothSocket peer = Shadow.extract(accepted);
            setOutputStream(peer.getInputStreamFeeder());
            peer.setOutputStream(getInputStreamFeeder());
        }
    }

    @Implementation
    @Override
    protected void close() throws IOException {
        super.close();
        getInputStreamFeeder().close();
        getOutputStream().close();
    }
}
