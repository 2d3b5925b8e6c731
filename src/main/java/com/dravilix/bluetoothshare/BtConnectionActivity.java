/*
 * Drives the Bluetooth screen: an on/off toggle and a sectioned list of paired devices followed by
 * devices found during discovery. From the list the user can pair, unpair, or open a paired device
 * for sharing. onCreate wires the list, asks for discoverability and registers two receivers. The
 * discovery receiver fills the found-device buffer unPairedListItemAvailable; when discovery
 * finishes, showPairedDevices rebuilds the list and showUnPairedDevices extends it. The bond
 * receiver reacts to pair and unpair results started from the row buttons. The items list is
 * shared by the adapter, the click handlers and both receivers.
 */
package com.dravilix.bluetoothshare;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dravilix.bluetoothshare.helpscreen.HelpActivity;
import com.dravilix.bluetoothshare.sectionlist.EntryAdapter;
import com.dravilix.bluetoothshare.sectionlist.EntryItem;
import com.dravilix.bluetoothshare.sectionlist.Item;
import com.dravilix.bluetoothshare.sectionlist.SectionItem;
import com.dravilix.bluetoothshare.utils.TransferUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

/*
 * this class is responsible for displaying all the features we added like
 * buttons for enabling and disabling Bluetooth options to pair and unpair
 * devices and showing a list of all paired and unpaired bluetooth devices.
 */
public class BtConnectionActivity extends ActionBarActivity {
    /**
     * Request code that onActivityResult checks for.
     */
    private static final int REQUEST_ENABLE_BT = 1;

    private BluetoothAdapter btAdapter;

    private TextView btStatusTV;
    /**
     * Buffer of devices found in the current scan: filled on ACTION_FOUND, cleared when a scan
     * starts, and appended to items only after a rebuild.
     */
    ArrayList<Item> unPairedListItemAvailable;

    private CheckBox toggleBtn;
    private ListView paired_devicesLV;
    private boolean isBlueToothOn;
    private EntryAdapter adapter;
    /**
     * Rows backing the list adapter, in order: section headers, paired devices, then unpaired
     * devices; list positions index straight into it.
     */
    private ArrayList<Item> items;
    /**
     * Remembered so the bond receiver can drop this device from the found-device buffer once
     * pairing succeeds.
     */
    private BluetoothDevice last_PairedDevice;
    /**
     * List position of the device being unpaired, used by the bond receiver to remove that row.
     */
    private int last_UnPairedDevicePos;
    private ProgressDialog mProgressDlg;
    /**
     * Number of leading rows that are headers or paired devices, set by showPairedDevices.
     */
    private int totalPairedDevice = 0;

    AdView adView = null; // for ads

    /*
     * This will be called when bluetooth activity screen is turned on
     * First of all it will initialize all the required sources and variables & fields
     *
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bt_connection_activity_layout);

        // ads
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Transfer state is prepared here and cleared again in onDestroy.
        TransferUtils.initTransferVars(this);
        btAdapter = BluetoothAdapter.getDefaultAdapter(); // to get default bluetooth services available on the device.
        items = new ArrayList<Item>();
        unPairedListItemAvailable = new ArrayList<Item>();

        /*
         * initializing all the fields and setting textViews and listViews
         */
        btStatusTV = (TextView) findViewById(R.id.btStatusTV);

        // create the progress dialouge for scaning the devices available around near this device.
        mProgressDlg = new ProgressDialog(this);
        mProgressDlg.setMessage("Scanning...");
        mProgressDlg.setCancelable(false);
        // Because the dialog is not cancelable, this button is the only way to close it before
        // discovery finishes, and it also stops the scan.
        mProgressDlg.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        btAdapter.cancelDiscovery();
                    }
                });

        // With no adapter only a toast is shown, and the toggle and list views are never looked
        // up.
        if (btAdapter == null) {
            showUnsupported();
        } else {

            toggleBtn = (CheckBox) findViewById(R.id.toggleBtn);
            paired_devicesLV = (ListView) findViewById(R.id.paired_devicesLV);
            paired_devicesLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                //on clicking on the item
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    EntryItem entry = (EntryItem) items.get(position);
                    BluetoothDevice selectedDevice = entry.device;
                    // Only bonded devices open the gallery; the chosen device is handed over
                    // through the static MainApplication.selectedDevice field.
                    if (selectedDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                        MainApplication.selectedDevice = selectedDevice;
                        startActivity(new Intent(BtConnectionActivity.this,
                                GalleryActivity.class));
                    }
                }
            });

            // The system dialog is shown only when the device is not already connectable and
            // discoverable, whether or not Bluetooth is on yet.
            setBTVisible();// to make bluetooth visible on
            if (btAdapter.isEnabled()) {
                showEnabled();
            } else {
                showDisabled();
            }
        }
        // Register for adapter state and discovery broadcasts
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED); // to check if bt is on/off
        filter.addAction(BluetoothDevice.ACTION_FOUND);// when bt device is found
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);//as soon as discovering start
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);//As soon as discovering finish
        // receiver handles adapter state and discovery; pairReceiver below handles bond changes
        // only.
        registerReceiver(receiver, filter);
        // Register for broadcasts when a bond state changes
        filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        registerReceiver(pairReceiver, filter);
    }


    private void showUnsupported() {
        showToast("Your device does not support Bluetooth");
    }

    // asks the user to make this device discoverable for 300 seconds
    private void setBTVisible() {
        if (btAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
            Intent discoverableIntent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            discoverableIntent.putExtra(
                    BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
            startActivity(discoverableIntent);
        }
    }

    // for enabling bluetooth services
    private void showEnabled() {
        btStatusTV.setText("Bluetooth is On");
        btStatusTV.setTextColor(Color.WHITE);

        //make bluetooth checkbox checked true
        toggleBtn.setChecked(true);
        isBlueToothOn = true;
        //if it is discovering now it cancels the discovery, otherwise it starts discovering
        if (btAdapter.isDiscovering()) {
            btAdapter.cancelDiscovery();
        } else {
            btAdapter.startDiscovery();
        }
        showPairedDevices();// will show the paired devices to the user.

    }

    // for disabling the BT
    private void showDisabled() {
        btStatusTV.setText("Bluetooth is Off");
        btStatusTV.setTextColor(Color.WHITE);
        toggleBtn.setChecked(false);

        isBlueToothOn = false;

        paired_devicesLV.setVisibility(View.GONE);
    }

    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT)
                .show();
    }

    public void onToggleBTClicked(View view) {
        // The checkbox has already flipped when this runs, so isChecked gives the state the user
        // asked for.
        boolean on = ((CheckBox) view).isChecked();

        if (on) {
            btOn(view);
        } else {
            btOff(view);
        }
    }

    public void btOn(View view) {
        if (btAdapter.isEnabled()) {
            // Bluetooth is already ON
            btAdapter.disable();// it will turn bluetooth off
            showDisabled();
        } else {
            // Bluetooth is OFF, lets turn it On
            if (btAdapter.getState() == BluetoothAdapter.STATE_OFF) {
                btAdapter.enable();// will turn on the bt
                setBTVisible();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_bt, menu);
        return super.onCreateOptionsMenu(menu);
    }

    // on clicking the menu options these functions will responds
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case R.id.action_search:

                // If a scan is running it is cancelled, otherwise a new one starts; the
                // found-device buffer is emptied either way.
                if (isBlueToothOn) {
                    if (btAdapter.isDiscovering()) {
                        btAdapter.cancelDiscovery();
                    } else {
                        btAdapter.startDiscovery();
                    }

                    unPairedListItemAvailable.clear();
                }
                break;
            case R.id.action_refresh:
                // Resets the shared transfer state by cleaning it up and initializing it again for
                // this context.
                TransferUtils.cleanup();
                TransferUtils.initTransferVars(this);
                Toast.makeText(getApplicationContext(), "Refresh done",
                        Toast.LENGTH_SHORT).show();
                break;
            case R.id.action_help:
                startActivity(new Intent(this, HelpActivity.class));
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    // in this function we will respond to the result came from the intent we started
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_ENABLE_BT) {

            // showEnabled already calls showPairedDevices, so the list is built twice on this
            // path.
            if (btAdapter.isEnabled()) {
                showEnabled();
                showPairedDevices();

            } else {
                showDisabled();
            }
        }
    }

    /*
     * Rebuilds the list: a "paired devices" section header, the paired
     * devices, and an "other devices" section header. $totalPairedDevice
     * counts all of these rows, so anything after them is an unpaired device.
     */
    private void showPairedDevices() {

        // Example: with two bonded devices, items becomes header, device, device, header and
        // totalPairedDevice is 4; with none, items is two headers and the count is 2.
        Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();
        items.clear();
        totalPairedDevice = 0;
        if (pairedDevices != null && pairedDevices.size() != 0) {
            paired_devicesLV.setVisibility(View.VISIBLE);
            items.add(new SectionItem(getResources().getString(
                    R.string.paired_device)));
            totalPairedDevice++;
            // Always true here, because the outer branch already required a non-empty set.
            if (pairedDevices.size() > 0) {
                // Loop through paired devices
                for (BluetoothDevice device : pairedDevices) {
                    items.add(new EntryItem(device));

                    totalPairedDevice++;
                }
            }

            items.add(new SectionItem(getResources().getString(
                    R.string.other_device)));
            totalPairedDevice++;

        } else {
            paired_devicesLV.setVisibility(View.VISIBLE);
            items.add(new SectionItem(getResources().getString(
                    R.string.paired_device)));
            totalPairedDevice++;
            items.add(new SectionItem(getResources().getString(
                    R.string.other_device)));
            totalPairedDevice++;

            showToast("No Paired Devices Availble");
        }


        // A new adapter is made on every rebuild; the listener reads the items field, so it always
        // sees the current rows.
        adapter = new EntryAdapter(this, items);
        adapter.setListener(new EntryAdapter.OnPairButtonClickListener() {
            @Override
            public void onPairButtonClick(int position) {
                EntryItem entry = (EntryItem) items.get(position);
                BluetoothDevice selectedDevice = entry.device;
                // The pair button toggles the bond. A bonded device is unpaired and its position
                // remembered; otherwise pairing starts and the device is remembered. The outcome
                // arrives later through pairReceiver.
                if (selectedDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                    last_UnPairedDevicePos = position;
                    unpairDevice(selectedDevice);
                } else {
                    showToast("Pairing...");
                    last_PairedDevice = selectedDevice;
                    pairDevice(selectedDevice);
                }

            }
        });
        // Commit the list adapter
        paired_devicesLV.setAdapter(adapter);
    }

    //this function appends the discovered unpaired devices to the list
    private void showUnPairedDevices() {
        // Each call appends the whole buffer, so it relies on showPairedDevices having just
        // rebuilt items without those devices.
        items.addAll(unPairedListItemAvailable);

        // Right after a rebuild items holds exactly totalPairedDevice rows, so equality means the
        // buffer was empty; for example, 4 rows with a count of 4 shows the toast.
        if (items.size() <= totalPairedDevice) {
            showToast("No Device Found");
        }

        // adapter exists once showPairedDevices has run.
        adapter.notifyDataSetChanged();
    }

    public void btOff(View view) {
        btAdapter.disable();
        showDisabled();

        if (items.size() > 0) {
            items.clear();
        }

        Toast.makeText(getApplicationContext(), "Bluetooth turned off",
                Toast.LENGTH_LONG).show();
    }

    /*
     * here we are using Java Reflection technique to pair and unpair the devices
     */
    private void pairDevice(BluetoothDevice device) {
        // createBond and removeBond are looked up by name on the device's runtime class; any
        // failure is only printed, and no bond change broadcast follows.
        try {
            Method method = device.getClass().getMethod("createBond",
                    (Class[]) null);
            method.invoke(device, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unpairDevice(BluetoothDevice device) {
        try {
            Method method = device.getClass().getMethod("removeBond",
                    (Class[]) null);
            method.invoke(device, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * this is the broadcast receiver which will check that is the
     * discovering started, discovering finished, bluetooth device found or bluetooth state change listener
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
                // Any state other than STATE_ON, including turning on or turning off, switches the
                // screen to the off view.
                if (state == BluetoothAdapter.STATE_ON) {
                    showToast("Enabled");
                    showEnabled();
                } else {
                    showDisabled();
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {

                // A new scan drops the previous scan's results and removes unbonded rows from
                // items, leaving headers and paired devices; the iterator's remove allows deleting
                // while walking the list.
                unPairedListItemAvailable.clear();

                for (Iterator<Item> iterator = items.iterator(); iterator
                        .hasNext(); ) {

                    Item it = iterator.next();
                    if (it != null && !it.isSection()) {
                        EntryItem entry = (EntryItem) it;
                        BluetoothDevice device = entry.device;
                        if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                            iterator.remove();
                        }
                    }

                }

                // The dialog stays up until ACTION_DISCOVERY_FINISHED or the Cancel button.
                mProgressDlg.show();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                mProgressDlg.dismiss();
                // Order matters: showPairedDevices resets items and the adapter, then
                // showUnPairedDevices appends the buffer to that fresh list.
                showPairedDevices();
                showUnPairedDevices();
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Discovery has found a device. Get the BluetoothDevice
                // object and its info from the Intent.
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // Removes any earlier entry for the same device, so a device reported more than
                // once is kept once in the buffer, as its latest copy.
                for (Iterator<Item> iterator = unPairedListItemAvailable.iterator(); iterator.hasNext(); ) {

                    EntryItem entry = (EntryItem) iterator.next();
                    if (entry != null) {
                        BluetoothDevice dev = entry.device;
                        if (dev.equals(device)) {
                            iterator.remove();
                        }
                    }

                }


                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {// if the state is bonded we will not add it
                    unPairedListItemAvailable.add(new EntryItem(device));
                }

            }
        }
    };

    /*
     * this is the broadcast receiver that will check whether the devices are paired or unpaired and it will respond accordingly
     */
    private final BroadcastReceiver pairReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {

                final int state = intent.getIntExtra(
                        BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                final int prevState = intent.getIntExtra(
                        BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE,
                        BluetoothDevice.ERROR);

                // Only a BONDING to BONDED change counts as a new pairing; the device is taken out
                // of the buffer so that after the rebuild it appears only in the paired section.
                if (state == BluetoothDevice.BOND_BONDED
                        && prevState == BluetoothDevice.BOND_BONDING) {
                    showToast("Paired");
                    for (Iterator<Item> iterator = unPairedListItemAvailable
                            .iterator(); iterator.hasNext(); ) {

                        Item it = iterator.next();
                        if (it != null && !it.isSection()) {
                            EntryItem entry = (EntryItem) it;
                            BluetoothDevice device = entry.device;
                            if (device.equals(last_PairedDevice)) {
                                iterator.remove();
                            }
                        }

                    }

                    showPairedDevices();
                    showUnPairedDevices();
                    // Refreshes the bonded-device set shared through MainApplication.
                    MainApplication.pairedDevices = MainApplication.btAdapter
                            .getBondedDevices();
                } else if (state == BluetoothDevice.BOND_NONE
                        && prevState == BluetoothDevice.BOND_BONDED) {
                    // A BONDED to NONE change means an unpair finished, so the row at the
                    // remembered position is removed.
                    showToast("Unpaired");
                    items.remove(last_UnPairedDevicePos);
                    if (items.size() == 0) {
                        showToast("No Paired Devices");
                    }
                }

                // Runs for every bond change, including intermediate ones, so the list is rebuilt
                // from the current bonded set and buffer each time.
                showPairedDevices();
                showUnPairedDevices();

                // showPairedDevices has already installed a fresh adapter; this notifies it once
                // more.
                adapter.notifyDataSetChanged();

            }

        }
    };

    @Override
    public void onPause() {
        // Discovery is cancelled whenever the screen leaves the foreground, so no scan keeps
        // running behind another screen.
        if (btAdapter != null) {
            if (btAdapter.isDiscovering()) {
                btAdapter.cancelDiscovery();
            }
        }
        if (adView != null)
            adView.pause();
        super.onPause();


    }

    @Override
    public void onDestroy() {
        if (adView != null)
            adView.destroy();
        // Both receivers are unregistered here, matching their registration in onCreate.
        unregisterReceiver(receiver);
        unregisterReceiver(pairReceiver);
        TransferUtils.cleanup();
        super.onDestroy();

    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null)
            adView.resume();
    }
}
