package com.dravilix.bluetoothshare.sharing;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.util.Log;

import com.dravilix.bluetoothshare.bean.FileItem;
import com.dravilix.bluetoothshare.utils.BytesUtil;

import java.io.IOException;

/**
 * Sends one item to the receiver's data service. Tells its handler 1 once connected (the handler
 * then gives the item to incomingHandler), 4 as sending starts, then 0 when the receiver got it
 * whole or 80 when not; 81 when it cannot connect.
 */
public class ClientThread extends DataTransferThread {

    private static final String TAG = "ClientThread";
    /**
     * The receiver starts its data service only after it has accepted, so a first attempt may come
     * too early.
     */
    private static final int CONNECT_ATTEMPTS = 5;
    private static final long CONNECT_RETRY_DELAY_MS = 300;

    private final BluetoothDevice device;

    /**
     * Takes the FileItem to send, as obj, on the main thread and hands it to this thread.
     */
    public Handler incomingHandler = queueHandler();

    public ClientThread(BluetoothDevice device, Handler handler) {
        super(handler);
        this.device = device;
    }

    @Override
    public void run() {
        if (!connect()) {
            handler.sendEmptyMessage(81);
            return;
        }
        try {
            handler.sendEmptyMessage(1);
            FileItem item = (FileItem) queue.take().obj;
            handler.sendEmptyMessage(4);
            int answer = sendItem(BytesUtil.toByteArray(item));
            handler.sendEmptyMessage(answer == ITEM_RECEIVED ? 0 : ITEM_BROKEN);
        } catch (IOException e) {
            Log.e(TAG, "sending failed", e);
            handler.sendEmptyMessage(ITEM_BROKEN);
        } catch (InterruptedException e) {
            Log.d(TAG, "cancelled before the item came");
        } finally {
            cancel();
        }
    }

    private boolean connect() {
        for (int attempt = 0; attempt < CONNECT_ATTEMPTS; attempt++) {
            try {
                socket = device.createRfcommSocketToServiceRecord(Constants.DATA_SERVICE_UUID);
                socket.connect();
                return true;
            } catch (IOException e) {
                cancel();
                try {
                    Thread.sleep(CONNECT_RETRY_DELAY_MS);
                } catch (InterruptedException ie) {
                    return false;
                }
            }
        }
        return false;
    }
}
