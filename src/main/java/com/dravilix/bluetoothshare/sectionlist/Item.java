package com.dravilix.bluetoothshare.sectionlist;

/**
 * A row of the device list: a section header or a device.
 */
public interface Item {

    boolean isSection();
}
