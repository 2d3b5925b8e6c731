/*
 * Keeps in static fields the transfer state that screens and helpers read and write in common, so
 * each of them sees one copy for the whole process. Only the Bluetooth adapter and the set of
 * paired devices are filled here, once, when the application starts. Everything else keeps its
 * default, null or 0, until other code assigns it.
 */
package com.dravilix.bluetoothshare;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import com.dravilix.bluetoothshare.bean.ContactsData;
import com.dravilix.bluetoothshare.sharing.ClientThread;
import com.dravilix.bluetoothshare.sharing.MetaDataClientThread;
import com.dravilix.bluetoothshare.sharing.MetaDataServerThread;
import com.dravilix.bluetoothshare.sharing.ProgressData;
import com.dravilix.bluetoothshare.sharing.ServerThread;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;

/**
 * Holds the transfer state that the screens, TransferUtils and DialogUtils share.
 */
public class MainApplication extends Application {

    /**
     * Null on a device that has no Bluetooth.
     */
    public static BluetoothAdapter btAdapter;
    /**
     * Read once at start; stays null when there is no adapter.
     */
    public static Set<BluetoothDevice> pairedDevices;
    public static BluetoothDevice selectedDevice;

    /**
     * One handler per transfer thread below, for the metadata and data channels on the client and
     * server side.
     */
    public static Handler metadataClientHandler;
    public static Handler metadataServerHandler;
    public static Handler clientHandler;
    public static Handler serverHandler;

    public static MetaDataClientThread metaDataClientThread;
    public static MetaDataServerThread metaDataServerThread;
    public static ClientThread clientThread;
    public static ServerThread serverThread;

    // share types: 111 files, 112 images, 113 apps, 114 contacts
    public static int shareType;
    public static ArrayList<File> fileList;
    public static ContactsData contact;
    public static ProgressData progressData;

    /**
     * Position of the item being sent, counted from 0.
     */
    public static int sendIndex;
    public static int receiveIndex;
    public static int receiveCount;
    public static boolean isAccepted;

    @Override
    public void onCreate() {
        super.onCreate();
        btAdapter = BluetoothAdapter.getDefaultAdapter();
        // Without an adapter, the paired devices cannot be asked for and are left null.
        if (btAdapter != null) {
            pairedDevices = btAdapter.getBondedDevices();
        }
    }
}
