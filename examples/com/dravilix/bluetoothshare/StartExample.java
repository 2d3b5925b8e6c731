/*
 * Drives the app's Bluetooth screen and help screen under Robolectric and prints what a user would
 * see, instead of asserting anything. Each run changes the shadowed adapter first, then builds a
 * fresh screen so that its setup reads that state. Menu clicks go through the activity shadow. The
 * started Help intent is replayed into a HelpActivity, whose pager and arrows are clicked and read
 * back.
 */
package com.dravilix.bluetoothshare;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravilix.bluetoothshare.helpscreen.HelpActivity;
import com.dravilix.bluetoothshare.host.ContactsProvider;
import com.dravilix.bluetoothshare.host.MediaStoreProvider;
import com.dravilix.bluetoothshare.sectionlist.Item;
import com.dravilix.bluetoothshare.utils.TransferUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/**
 * Starts the app the way the launcher does, under Robolectric (the app's host here), and prints
 * what its Bluetooth screen shows with Bluetooth off and then on with one paired phone, what
 * Refresh says, and how the help screen pages. Run it with:
 * mvn -B -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        // Robolectric has no media or contacts provider: the stand-ins of stubs/ take their place.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Set before the first screen is built, so its setup finds Bluetooth off.
        shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
        BtConnectionActivity screen = Robolectric.buildActivity(BtConnectionActivity.class).setup().get();
        print("Bluetooth off", screen);
        // The second state is shown on a new screen, because the state is set up when the screen
        // is built.
        screen.finish();

        shadowOf(adapter).setEnabled(true);
        BluetoothDevice phone = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(phone).setName("Paired phone");
        shadowOf(phone).setBondState(BluetoothDevice.BOND_BONDED);
        // With this, getBondedDevices on the adapter gives exactly the one phone set up above.
        shadowOf(adapter).setBondedDevices(Collections.singleton(phone));
        // Built after every adapter change, so this screen's setup sees Bluetooth on and one
        // bonded device.
        screen = Robolectric.buildActivity(BtConnectionActivity.class).setup().get();
        print("Bluetooth on", screen);

        shadowOf(screen).clickMenuItem(R.id.action_refresh);
        System.out.println("Menu Refresh: " + ShadowToast.getTextOfLatestToast());

        shadowOf(screen).clickMenuItem(R.id.action_help);
        // Robolectric records the intent the Help item started but does not launch it, so the next
        // line builds HelpActivity from that intent itself.
        Intent help = shadowOf(screen).getNextStartedActivity();
        HelpActivity helpScreen = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        ViewPager pager = (ViewPager) helpScreen.findViewById(R.id.viewPager);
        ImageView right = (ImageView) helpScreen.findViewById(R.id.imageView_right);
        // getCurrentItem counts from 0, so adding 1 prints the first page as "page 1".
        System.out.println("Menu Help: " + helpScreen.getClass().getSimpleName() + ", page " + (pager.getCurrentItem() + 1));
        right.performClick();
        // Compares the resource the arrow's current drawable was made from with the disabled
        // arrow, so true means the arrow was greyed after the move.
        System.out.println("Right arrow: page " + (pager.getCurrentItem() + 1) + ", right arrow greyed: "
                + (shadowOf(right.getDrawable()).getCreatedFromResId() == R.drawable.arrow_right_disable));
        helpScreen.findViewById(R.id.textView_skip).performClick();
        // isFinishing is true once Skip has called finish on the help screen.
        System.out.println("Skip: help screen closed: " + helpScreen.isFinishing());
        TransferUtils.cleanup();
    }

    private static void print(String state, BtConnectionActivity screen) {
        System.out.println("== " + state + " ==");
        System.out.println("Title: " + screen.getSupportActionBar().getTitle());
        System.out.println("Status: " + ((TextView) screen.findViewById(R.id.btStatusTV)).getText());
        System.out.println("Toggle checked: " + ((CheckBox) screen.findViewById(R.id.toggleBtn)).isChecked());
        ListView list = (ListView) screen.findViewById(R.id.paired_devicesLV);
        // A list with no adapter or one not on screen counts as hidden, and its rows are not read.
        if (list.getAdapter() == null || !list.isShown()) {
            System.out.println("Device list: hidden");
            return;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position, so no row
            // is reused while printing.
            View row = list.getAdapter().getView(i, null, list);
            // A header row is itself the TextView, while a device row prints as its name, address
            // and the pair button's text in brackets.
            String text = ((Item) list.getAdapter().getItem(i)).isSection()
                    ? ((TextView) row).getText().toString()
                    : ((TextView) row.findViewById(R.id.list_item_entry_title)).getText() + " "
                    + ((TextView) row.findViewById(R.id.list_item_entry_summary)).getText() + " ["
                    + ((TextView) row.findViewById(R.id.list_item_entry_pair)).getText() + "]";
            System.out.println("Row " + (i + 1) + ": " + text);
        }
    }
}
