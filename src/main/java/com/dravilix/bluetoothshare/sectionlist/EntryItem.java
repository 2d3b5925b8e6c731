/*
 * Wraps one Bluetooth device as a non-header row, whose device EntryAdapter reads for name,
 * address and bond state.
 */
package com.dravilix.bluetoothshare.sectionlist;

import android.bluetooth.BluetoothDevice;

/**
 * A device row.
 */
public class EntryItem implements Item {

    public final BluetoothDevice device;

    public EntryItem(BluetoothDevice device) {
        this.device = device;
    }

    @Override
    public boolean isSection() {
        return false;
    }
}
