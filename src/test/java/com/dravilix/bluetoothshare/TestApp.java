package com.dravilix.bluetoothshare;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.dravilix.bluetoothshare.utils.TransferUtils;

import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * What the tests share: the radio's state, the app's launcher screen, and waiting on the app's
 * threads.
 */
final class TestApp {

    /** Turns Bluetooth on with one bonded device, as a phone that was paired before. */
    static BluetoothDevice bondedDevice(String address, String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        MainApplication.pairedDevices = adapter.getBondedDevices();
        return device;
    }

    /** Starts the launcher screen, as the launcher icon does. */
    static BtConnectionActivity startBluetoothScreen() {
        return Robolectric.buildActivity(BtConnectionActivity.class).setup().get();
    }

    /** Runs the main looper until the condition holds; fails after five seconds. */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out waiting for the app");
    }

    /** Stops the app's threads so that no test leaks into the next. */
    static void stopTransfers() {
        TransferUtils.cleanup();
        MainApplication.metaDataServerThread = null;
        MainApplication.metaDataClientThread = null;
        MainApplication.clientThread = null;
        MainApplication.serverThread = null;
        MainApplication.isAccepted = false;
    }
}
