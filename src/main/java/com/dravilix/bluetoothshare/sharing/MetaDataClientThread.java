package com.dravilix.bluetoothshare.sharing;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * The sender's side of the handshake: connects to the receiver's metadata service and tells its
 * handler 84; the handler answers on handshakeHandler with the MetaDetaItem as obj, which goes to
 * the receiver; the receiver's answer goes to the handler, 86 (accepted) or 87 (rejected, or no
 * answer). 81 when it cannot connect.
 */
public class MetaDataClientThread extends DataTransferThread {

    private static final String TAG = "MetaDataClientThread";

    private final BluetoothDevice device;

    /**
     * Takes the MetaDetaItem, as obj, on the main thread and hands it to this thread.
     */
    public Handler handshakeHandler = queueHandler();

    public MetaDataClientThread(BluetoothDevice device, Handler handler) {
        super(handler);
        this.device = device;
    }

    @Override
    public void run() {
        try {
            socket = device.createRfcommSocketToServiceRecord(Constants.META_SERVICE_UUID);
            socket.connect();
        } catch (IOException e) {
            Log.e(TAG, "could not connect", e);
            cancel();
            handler.sendEmptyMessage(81);
            return;
        }
        try {
            handler.sendEmptyMessage(84);
            Object metaDetaItem = queue.take().obj;
            ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
            out.writeObject(metaDetaItem);
            out.flush();
            handler.sendEmptyMessage(socket.getInputStream().read() == 86 ? 86 : 87);
        } catch (IOException e) {
            Log.e(TAG, "handshake failed", e);
            handler.sendEmptyMessage(87);
        } catch (InterruptedException e) {
            Log.d(TAG, "cancelled before the request came");
        } finally {
            cancel();
        }
    }
}
