package com.dravilix.bluetoothshare.sharing;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;

/**
 * Listens on the data service from its construction on, accepts one sender and receives one item
 * from it (see DataTransferThread.receiveItem for what the handler is told).
 */
public class ServerThread extends DataTransferThread {

    private static final String TAG = "ServerThread";

    public ServerThread(BluetoothAdapter adapter, Handler handler) {
        super(handler);
        listen(adapter, Constants.DATA_SERVICE_NAME, Constants.DATA_SERVICE_UUID);
    }

    @Override
    public void run() {
        if (serverSocket == null) {
            return;
        }
        try {
            socket = serverSocket.accept();
            serverSocket.close();
            receiveItem();
        } catch (IOException e) {
            Log.d(TAG, "receiving stopped", e);
        } finally {
            cancel();
        }
    }
}
