/*
 * Drives the Bluetooth screen under Robolectric, with the shadowed default adapter as the radio.
 * Each test sets adapter and device state through shadows and starts BtConnectionActivity through
 * TestApp. It then replays the broadcasts the system would send through radio(), which delivers
 * each one and idles the main looper so receivers have run before anything is asserted. rows()
 * turns every adapter row into a string: a header's title, or a device's name, address and button
 * text. This lets whole lists be compared as plain lists, and tearDown clears the app's shared
 * static transfer state after each test.
 */
package com.dravilix.bluetoothshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The Bluetooth screen's toggle, device list, scan, pairing and opening a
 * paired device, with Robolectric's Bluetooth shadows as the radio and broadcasts sent as it would.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothScreenTest {

    /**
     * JUnit creates a new test instance for each test, so this field is read again every time; the
     * tests and helpers change its state only through shadowOf.
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Set when a test starts the screen; list(), status(), row() and rows() all read from it, so
     * they only work after a start.
     */
    private BtConnectionActivity activity;

    @After
    public void tearDown() {
        // Clears the app's threads and its static fields on MainApplication so that one test's
        // state cannot leak into the next.
        TestApp.stopTransfers();
    }

    @Test
    public void toggleTurnsBluetoothOnAndOff() {
        // With the radio off, the status reads Off and the device list is hidden (GONE).
        shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
        activity = TestApp.startBluetoothScreen();
        assertEquals("Bluetooth is Off", status());
        assertEquals(View.GONE, list().getVisibility());

        // Clicking the toggle only enables the adapter; the test then sends the STATE_ON broadcast
        // the system would, and only after that checks the status and the list.
        activity.findViewById(R.id.toggleBtn).performClick();
        assertEquals(true, adapter.isEnabled());
        radio(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        assertEquals("Bluetooth is On", status());
        assertEquals(View.VISIBLE, list().getVisibility());

        // Turning off is checked with no broadcast sent, so the screen updates its status and
        // hides the list directly on this click.
        activity.findViewById(R.id.toggleBtn).performClick();
        assertEquals(false, adapter.isEnabled());
        assertEquals("Bluetooth is Off", status());
        assertEquals(View.GONE, list().getVisibility());
    }

    @Test
    public void listShowsBondedDevicesBetweenTheHeaders() {
        shadowOf(adapter).setEnabled(true);
        activity = TestApp.startBluetoothScreen();
        // With nothing bonded, the list holds only its two headers, and a toast reports that no
        // paired device exists.
        assertEquals(Arrays.asList("Paired Devices", "Other Devices"), rows());
        assertEquals("No Paired Devices Availble", ShadowToast.getTextOfLatestToast());

        // The bonded set is read when the screen starts, so a second screen is started after
        // bonding Alpha and Beta.
        bond(device("00:00:00:00:00:01", "Alpha"), device("00:00:00:00:00:02", "Beta"));
        activity = TestApp.startBluetoothScreen();
        assertEquals(4, rows().size());
        assertEquals("Paired Devices", rows().get(0));
        // The bonded devices come from a HashSet, whose iteration order is not fixed, so the two
        // device rows are compared as a set between the fixed headers.
        assertEquals(new HashSet<>(Arrays.asList("Alpha 00:00:00:00:00:01 Unpair",
                "Beta 00:00:00:00:00:02 Unpair")), new HashSet<>(rows().subList(1, 3)));
        assertEquals("Other Devices", rows().get(3));
        // The ListView's laid-out child count matches the adapter's four rows.
        assertEquals(4, list().getChildCount());
    }

    @Test
    public void scanListsTheFoundDevicesAfterTheSecondHeader() {
        shadowOf(adapter).setEnabled(true);
        activity = TestApp.startBluetoothScreen();
        // A scan with no ACTION_FOUND broadcasts ends with a toast once discovery finishes.
        scan();
        assertEquals("No Device Found", ShadowToast.getTextOfLatestToast());

        // Found devices follow the Other Devices header in the order their ACTION_FOUND broadcasts
        // were sent, each with a Pair button.
        scan(device("00:00:00:00:00:03", "Gamma"), device("00:00:00:00:00:04", "Delta"));
        assertEquals(Arrays.asList("Paired Devices", "Other Devices",
                "Gamma 00:00:00:00:00:03 Pair", "Delta 00:00:00:00:00:04 Pair"), rows());
    }

    @Test
    public void rowButtonPairsAFoundDeviceAndUnpairsIt() {
        shadowOf(adapter).setEnabled(true);
        activity = TestApp.startBluetoothScreen();
        BluetoothDevice gamma = device("00:00:00:00:00:03", "Gamma");
        // Lets the shadow's createBond succeed, so the row's Pair button moves gamma to
        // BOND_BONDED.
        shadowOf(gamma).setCreatedBond(true);
        scan(gamma);

        // Row 2 is gamma: row 0 is the Paired Devices header, row 1 is the Other Devices header,
        // and the found devices come after them.
        pairButton(2).performClick();
        assertEquals(BluetoothDevice.BOND_BONDED, gamma.getBondState());
        // The test supplies both the adapter's bonded set and the BONDING to BONDED broadcast, as
        // the radio would, before the list is checked.
        bond(gamma);
        bondChanged(gamma, BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_BONDED);
        assertEquals(Arrays.asList("Paired Devices", "Gamma 00:00:00:00:00:03 Unpair",
                "Other Devices"), rows());

        // Once bonded, gamma is row 1, just below the Paired Devices header, and its button now
        // reads Unpair.
        pairButton(1).performClick();
        assertEquals(BluetoothDevice.BOND_NONE, gamma.getBondState());
        // Called with no arguments, bond() empties the bonded set; together with the BONDED to
        // NONE broadcast this leaves only the two headers.
        bond();
        bondChanged(gamma, BluetoothDevice.BOND_BONDED, BluetoothDevice.BOND_NONE);
        assertEquals(Arrays.asList("Paired Devices", "Other Devices"), rows());
    }

    @Test
    public void tappingABondedDeviceOpensTheGalleryForIt() {
        BluetoothDevice phone = TestApp.bondedDevice("00:11:22:33:44:55", "Phone");
        activity = TestApp.startBluetoothScreen();

        // Position 1 is the one bonded phone, the row right after the Paired Devices header.
        list().performItemClick(null, 1, 0);

        // The tap stores the device in the static MainApplication.selectedDevice and starts the
        // gallery; the started intent is read from the shadow and is not launched.
        assertSame(phone, MainApplication.selectedDevice);
        assertEquals(GalleryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Returns the adapter's device for this address, named and marked unbonded, so a scan shows it
     * with a Pair button.
     */
    private BluetoothDevice device(String address, String name) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_NONE);
        return device;
    }

    /**
     * Marks each device bonded and replaces the adapter's bonded set with exactly these devices;
     * with no arguments it empties the set.
     */
    private void bond(BluetoothDevice... devices) {
        for (BluetoothDevice device : devices) {
            shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        }
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(devices)));
    }

    /**
     * Replays a whole discovery in the system's order: the search menu item, then the started,
     * found and finished broadcasts, each handled before the next is sent.
     */
    private void scan(BluetoothDevice... found) {
        shadowOf(activity).clickMenuItem(R.id.action_search);
        radio(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        for (BluetoothDevice device : found) {
            radio(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        }
        radio(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
    }

    /**
     * Carries both the previous and the new bond state, as the system's bond-state broadcast does.
     */
    private void bondChanged(BluetoothDevice device, int previous, int state) {
        radio(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, previous)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, state));
    }

    /**
     * Without the idle, the broadcast would still be queued and the screen would not have reacted
     * when the assertions run.
     */
    private void radio(Intent broadcast) {
        RuntimeEnvironment.getApplication().sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ListView list() {
        return (ListView) activity.findViewById(R.id.paired_devicesLV);
    }

    private String status() {
        return ((TextView) activity.findViewById(R.id.btStatusTV)).getText().toString();
    }

    private Button pairButton(int position) {
        return (Button) row(position).findViewById(R.id.list_item_entry_pair);
    }

    /**
     * Builds a fresh row from the adapter with no recycled view, so its text shows the adapter's
     * current data rather than what the ListView last laid out.
     */
    private View row(int position) {
        return list().getAdapter().getView(position, null, list());
    }

    /** Each row as the user reads it: a header's title, or a device's name, address and button. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            View row = row(i);
            // Headers are bare TextViews; device rows are layouts, read as title, summary and
            // button text joined by spaces, for example "Gamma 00:00:00:00:00:03 Pair".
            if (row instanceof TextView) {
                rows.add(((TextView) row).getText().toString());
            } else {
                rows.add(((TextView) row.findViewById(R.id.list_item_entry_title)).getText() + " "
                        + ((TextView) row.findViewById(R.id.list_item_entry_summary)).getText() + " "
                        + pairButton(i).getText());
            }
        }
        return rows;
    }
}
