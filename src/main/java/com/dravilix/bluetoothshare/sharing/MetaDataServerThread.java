package com.dravilix.bluetoothshare.sharing;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dravilix.bluetoothshare.MainApplication;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OutputStream;

/**
 * The receiver's side of the handshake: listens on the metadata service from its construction on
 * and, one sender after another until cancelled, reads the sender's MetaDetaItem, posts it as obj
 * to MainApplication.metadataServerHandler and sends the answer that comes back on
 * handshakeHandler (86 accept, 87 reject) to that sender.
 */
public class MetaDataServerThread extends DataTransferThread {

    private static final String TAG = "MetaDataServerThread";

    /**
     * Takes the answer, as what, on the main thread and hands it to this thread.
     */
    public Handler handshakeHandler = queueHandler();

    public MetaDataServerThread(BluetoothAdapter adapter) {
        // requests go to MainApplication.metadataServerHandler, whichever screen has it now
        super(null);
        listen(adapter, Constants.META_SERVICE_NAME, Constants.META_SERVICE_UUID);
    }

    @Override
    public void run() {
        if (serverSocket == null) {
            return;
        }
        try {
            while (true) {
                socket = serverSocket.accept();
                try {
                    answer();
                } catch (IOException e) {
                    Log.e(TAG, "handshake failed", e);
                } catch (ClassNotFoundException e) {
                    Log.e(TAG, "not a request", e);
                } finally {
                    socket.close();
                }
            }
        } catch (IOException e) {
            Log.d(TAG, "stopped listening", e);
        } catch (InterruptedException e) {
            Log.d(TAG, "cancelled while waiting for the user");
        } finally {
            cancel();
        }
    }

    private void answer() throws IOException, ClassNotFoundException, InterruptedException {
        ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
        Message request = new Message();
        request.obj = in.readObject();
        // an answer left from an earlier transfer (a receiver cancelling it) is not for this sender
        queue.clear();
        MainApplication.metadataServerHandler.sendMessage(request);

        OutputStream out = socket.getOutputStream();
        out.write(queue.take().what);
        out.flush();
    }
}
