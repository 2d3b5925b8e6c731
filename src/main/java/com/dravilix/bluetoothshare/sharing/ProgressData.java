package com.dravilix.bluetoothshare.sharing;

/**
 * How much of the item being received is still to come, in bytes.
 */
public class ProgressData {
    public long remainingSize;
    public long totalSize;
}
