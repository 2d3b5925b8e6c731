package com.dravilix.bluetoothshare.sharing;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.dravilix.bluetoothshare.MainApplication;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The receiver's side of the handshake: listens on the metadata service from its construction on
 * and, one sender after another until cancelled, reads the sender's MetaDetaItem, posts it as obj
 * to MainApplication.metadataServerHandler and sends the answer that comes back on
 * handshakeHandler (86 accept, 87 reject) to that sender.
 */
public class MetaDataServerThread extends Thread {

    private static final String TAG = "MetaDataServerThread";

    private final BlockingQueue<Message> answers = new LinkedBlockingQueue<Message>();
    private volatile BluetoothServerSocket serverSocket;
    private volatile BluetoothSocket socket;

    /**
     * Takes the answer, as what, on the main thread and hands it to this thread.
     */
    public Handler handshakeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            answers.add(Message.obtain(msg));
        }
    };

    public MetaDataServerThread(BluetoothAdapter adapter) {
        try {
            serverSocket = adapter.listenUsingRfcommWithServiceRecord(Constants.META_SERVICE_NAME,
                    Constants.META_SERVICE_UUID);
        } catch (IOException e) {
            Log.e(TAG, "could not listen", e);
        }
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
        answers.clear();
        MainApplication.metadataServerHandler.sendMessage(request);

        OutputStream out = socket.getOutputStream();
        out.write(answers.take().what);
        out.flush();
    }

    public void cancel() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "closing the server socket failed", e);
        }
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "closing the socket failed", e);
        }
    }
}
