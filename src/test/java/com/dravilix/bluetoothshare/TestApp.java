package com.dravilix.bluetoothshare;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.widget.ListView;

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

    /** Taps the bonded device on the Bluetooth screen, which opens the gallery for it. */
    static GalleryActivity openGallery() {
        bondedDevice("00:11:22:33:44:55", "Phone");
        BtConnectionActivity screen = startBluetoothScreen();
        ((ListView) screen.findViewById(R.id.paired_devicesLV)).performItemClick(null, 1, 0);
        return started(screen, GalleryActivity.class);
    }

    /** Taps a share screen's tab button and gives the screen it starts. */
    static <T extends Activity> T openTab(BaseActivity from, int button, Class<T> screen) {
        from.findViewById(button).performClick();
        return started(from, screen);
    }

    /** Creates the screen that the given one started last, as Android would. */
    static <T extends Activity> T started(Activity from, Class<T> screen) {
        return Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** Clicks a dialog button and runs the click, which the dialog posts to the main looper. */
    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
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

    /** Stops the app's threads and forgets what was sent, so that no test leaks into the next. */
    static void stopTransfers() {
        TransferUtils.cleanup();
        MainApplication.fileList = null;
        MainApplication.contact = null;
        MainApplication.metaDataServerThread = null;
        MainApplication.metaDataClientThread = null;
        MainApplication.clientThread = null;
        MainApplication.serverThread = null;
        MainApplication.isAccepted = false;
    }
}
