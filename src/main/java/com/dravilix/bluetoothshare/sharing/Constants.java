package com.dravilix.bluetoothshare.sharing;

import java.util.UUID;

/**
 * Where received files go, and the two Bluetooth services through which the sender's threads find
 * the receiver's: the metadata handshake and the data transfer.
 */
public class Constants {

    /**
     * Folder chosen by the receiver for the files being received; null between transfers.
     */
    public static String SAVE_DIR;

    public static final String META_SERVICE_NAME = "BluetoothShareMetaData";
    public static final UUID META_SERVICE_UUID = UUID.fromString("ebfa620c-9e51-428e-877b-20d389388cef");

    public static final String DATA_SERVICE_NAME = "BluetoothShareData";
    public static final UUID DATA_SERVICE_UUID = UUID.fromString("f70d5c72-9fae-42b0-ad63-1f0f8a570f6e");
}
