package com.dravilix.bluetoothshare.sharing;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The base of the app's Bluetooth threads: their sockets, listening on a service, and cancel. It
 * holds the data transfer that ClientThread and ServerThread share: one item goes over a
 * BluetoothSocket as a header (its length as an int and the MD5 digest of its bytes), then the bytes; the receiver
 * answers with one byte, the message it gives its own handler: 2 when the item came through whole,
 * 80 when the digest does not match, 82 when the header is malformed.
 */
public abstract class DataTransferThread extends Thread {

    /**
     * Name of the item being received.
     */
    public static String fileName;

    public static final int ITEM_RECEIVED = 2;
    public static final int ITEM_PROGRESS = 3;
    public static final int ITEM_BROKEN = 80;
    public static final int HEADER_MALFORMED = 82;

    private static final String TAG = "DataTransferThread";
    private static final int DIGEST_LENGTH = 16;
    private static final int CHUNK_SIZE = 1024;

    protected final Handler handler;
    /**
     * What the main thread hands to this thread through the handler that queueHandler makes.
     */
    protected final BlockingQueue<Message> queue = new LinkedBlockingQueue<Message>();
    protected volatile BluetoothServerSocket serverSocket;
    protected volatile BluetoothSocket socket;

    protected DataTransferThread(Handler handler) {
        this.handler = handler;
    }

    /**
     * A handler on the main looper that puts each message into queue, for this thread to take:
     * ready as soon as the thread is constructed.
     */
    protected Handler queueHandler() {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                queue.add(Message.obtain(msg));
            }
        };
    }

    /**
     * Listens on a service of this phone; serverSocket stays null when Bluetooth cannot listen.
     */
    protected void listen(BluetoothAdapter adapter, String name, UUID uuid) {
        try {
            serverSocket = adapter.listenUsingRfcommWithServiceRecord(name, uuid);
        } catch (IOException e) {
            Log.e(TAG, "could not listen", e);
        }
    }

    /**
     * Sends one item and returns the receiver's answer (-1 when it hung up without one). Returns
     * only when the receiver has hung up, which it does after giving the item to its handler.
     */
    protected int sendItem(byte[] bytes) throws IOException {
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        out.writeInt(bytes.length);
        out.write(digest(bytes));
        out.write(bytes);
        out.flush();

        InputStream in = socket.getInputStream();
        int answer = in.read();
        while (in.read() != -1) {
            // nothing else is sent; wait for the receiver to close
        }
        return answer;
    }

    /**
     * Receives one item, posting 3 with ProgressData to the handler after each chunk; answers the
     * sender, then gives the handler 2 with the bytes, or 80 or 82.
     */
    protected void receiveItem() throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        int length;
        byte[] digest = new byte[DIGEST_LENGTH];
        try {
            length = in.readInt();
            in.readFully(digest);
        } catch (EOFException e) {
            length = -1;
        }

        int answer = HEADER_MALFORMED;
        byte[] bytes = null;
        if (length >= 0) {
            bytes = new byte[length];
            int read = 0;
            while (read < length) {
                int count = in.read(bytes, read, Math.min(CHUNK_SIZE, length - read));
                if (count == -1) {
                    break;
                }
                read += count;
                ProgressData progress = new ProgressData();
                progress.remainingSize = length - read;
                progress.totalSize = length;
                handler.obtainMessage(ITEM_PROGRESS, progress).sendToTarget();
            }
            answer = read == length && Arrays.equals(digest, digest(bytes)) ? ITEM_RECEIVED : ITEM_BROKEN;
        }

        try {
            OutputStream out = socket.getOutputStream();
            out.write(answer);
            out.flush();
        } finally {
            handler.obtainMessage(answer, answer == ITEM_RECEIVED ? bytes : null).sendToTarget();
        }
    }

    private static byte[] digest(byte[] bytes) {
        try {
            return MessageDigest.getInstance("MD5").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Closes the sockets, which ends a blocked accept, read or write.
     */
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
