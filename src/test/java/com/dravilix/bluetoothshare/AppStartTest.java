/*
 * Checks through Robolectric how the Bluetooth screen starts, what Refresh does and how the help
 * screen pages. It starts activities, clicks menu items and views, then reads back view text,
 * toasts, started intents and the static fields of MainApplication. tearDown calls
 * TestApp.stopTransfers after every test, since the first two tests leave a thread running in
 * MainApplication.metaDataServerThread.
 */
package com.dravilix.bluetoothshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravilix.bluetoothshare.helpscreen.HelpActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The app starts from its manifest, Refresh restarts the transfer, Help opens the help screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void tearDown() {
        TestApp.stopTransfers();
    }

    @Test
    public void launcherShowsTheBluetoothScreenWithTheStateOfTheRadio() {
        // Started before any bonded device is set up, so the screen is expected to report
        // Bluetooth as off with the toggle unchecked, while MainApplication.btAdapter is already
        // set.
        BtConnectionActivity off = TestApp.startBluetoothScreen();
        assertEquals("Bluetooth Share", off.getSupportActionBar().getTitle());
        assertEquals("Bluetooth is Off", ((TextView) off.findViewById(R.id.btStatusTV)).getText());
        assertFalse(((CheckBox) off.findViewById(R.id.toggleBtn)).isChecked());
        assertTrue(MainApplication.btAdapter != null);

        // Once a bonded device is added, a second start of the screen is expected to report on and
        // to have the metadata thread running.
        TestApp.bondedDevice("00:11:22:33:44:55", "Phone");
        BtConnectionActivity on = TestApp.startBluetoothScreen();
        assertEquals("Bluetooth is On", ((TextView) on.findViewById(R.id.btStatusTV)).getText());
        assertTrue(((CheckBox) on.findViewById(R.id.toggleBtn)).isChecked());
        assertTrue(MainApplication.metaDataServerThread.isAlive());
    }

    @Test
    public void refreshRestartsTheReceiver() {
        TestApp.bondedDevice("00:11:22:33:44:55", "Phone");
        BtConnectionActivity activity = TestApp.startBluetoothScreen();
        // Kept so the test can check by identity that Refresh replaces the thread rather than
        // keeping the old one.
        Thread before = MainApplication.metaDataServerThread;

        shadowOf(activity).clickMenuItem(R.id.action_refresh);

        assertEquals("Refresh done", ShadowToast.getTextOfLatestToast());
        assertTrue(MainApplication.metaDataServerThread != before);
        assertTrue(MainApplication.metaDataServerThread.isAlive());
    }

    @Test
    public void helpPagesThroughWithTheArrowsAndSkipCloses() {
        BtConnectionActivity activity = TestApp.startBluetoothScreen();
        shadowOf(activity).clickMenuItem(R.id.action_help);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), started.getComponent().getClassName());

        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, started).setup().get();
        ViewPager pager = (ViewPager) help.findViewById(R.id.viewPager);
        ImageView right = (ImageView) help.findViewById(R.id.imageView_right);

        // One tap moves the pager from page 0 to page 1, where the right arrow is expected to show
        // its disabled image; the left arrow then goes back to 0.
        right.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.drawable.arrow_right_disable, shadowOf(right.getDrawable()).getCreatedFromResId());
        help.findViewById(R.id.imageView_left).performClick();
        assertEquals(0, pager.getCurrentItem());

        help.findViewById(R.id.textView_skip).performClick();
        assertTrue(help.isFinishing());
    }
}
