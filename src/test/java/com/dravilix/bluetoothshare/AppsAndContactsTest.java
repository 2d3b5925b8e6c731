/*
 * Exercises the apps and contacts tabs of the gallery reached from the Bluetooth screen. Launcher
 * apps are added through the package manager shadow, and contacts are saved with ContactHelper
 * into ContactsProvider. The tests then read back list rows, dialog fields, toasts, a written
 * vCard file and the static fields MainApplication.fileList, shareType and contact. Each test
 * opens its tab through TestApp, so the path through the bonded device and the gallery runs every
 * time, and tearDown stops transfers afterwards.
 */
package com.dravilix.bluetoothshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravilix.bluetoothshare.bean.ContactsData;
import com.dravilix.bluetoothshare.host.ContactsProvider;
import com.dravilix.bluetoothshare.utils.AppUtils;
import com.dravilix.bluetoothshare.utils.ContactHelper;
import com.dravilix.bluetoothshare.utils.DialogUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppsAndContactsTest {

    /**
     * Runs before every test, so contact queries for ContactsContract.AUTHORITY reach
     * ContactsProvider.
     */
    @Before
    public void registerContacts() {
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    }

    @After
    public void tearDown() {
        TestApp.stopTransfers();
    }

    @Test
    public void appsTabListsAppsByLabelAndSendsTheSelectedApks() throws Exception {
        // Labels are added unsorted and in mixed case to test a case-blind sort. In plain String
        // order Alpha and Bluetooth Share would come before beta, but ignoring case the rows are
        // Alpha, beta, Bluetooth Share, zebra. The fourth entry is one this test does not install.
        for (String label : new String[]{"zebra", "Alpha", "beta"}) {
            install(label);
        }
        InstalledAppsScreen screen = openTab(R.id.button_apps, InstalledAppsScreen.class);
        ListView list = (ListView) screen.findViewById(R.id.apps_list);
        // The adapter is set only after the apps are loaded, so the test idles until it exists and
        // then expects the latest dialog to be closed.
        TestApp.idleUntil(() -> list.getAdapter() != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Lays out the rows as child views; without this getChildAt would find nothing to read.
        shadowOf(list).populateItems();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            labels.add(((TextView) list.getChildAt(i).findViewById(R.id.txtAppName)).getText().toString());
        }
        assertEquals(Arrays.asList("Alpha", "beta", "Bluetooth Share", "zebra"), labels);

        // Rows 0 and 3 are Alpha and zebra. Tapping their logos selects them, and Share is
        // expected to put their APK files, the publicSourceDir values set by install, into
        // fileList in list order.
        list.getChildAt(0).findViewById(R.id.app_logo).performClick();
        list.getChildAt(3).findViewById(R.id.app_logo).performClick();
        screen.findViewById(R.id.button_share).performClick();
        assertEquals(Arrays.asList(new File("/data/app/Alpha.apk"), new File("/data/app/zebra.apk")),
                MainApplication.fileList);
    }

    @Test
    public void contactsTabShowsATappedContactAndSendsIt() throws Exception {
        // Saved as Bob then Ann, yet Ann is expected first, so the list is ordered by name, not by
        // insertion.
        save(contact("Bob", "555-0102", "bob@example.com"));
        save(contact("Ann", "555-0101", "ann@example.com"));
        ContactListScreen screen = openTab(R.id.button_contacts, ContactListScreen.class);
        ListView list = (ListView) screen.findViewById(R.id.contact_list);
        assertEquals(2, list.getCount());
        assertEquals("Ann", list.getItemAtPosition(0));

        // Position 1 is Bob, whose number and email the dialog must show after their labels.
        list.performItemClick(null, 1, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Bob", text(dialog, R.id.textView_contact_name));
        assertEquals("Mobile : 555-0102", text(dialog, R.id.textView_contact_number));
        assertEquals("Email : bob@example.com", text(dialog, R.id.textView_contact_mail));

        // Confirming the dialog is expected to set shareType to 114 and to keep the chosen contact
        // in MainApplication.contact.
        TestApp.click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(114, MainApplication.shareType);
        assertEquals("Bob", MainApplication.contact.getContactName());

        // getVCF is expected to write Bob.vcf at the root of external storage. The assertion
        // message is the file's text, so a failure shows what was written.
        ContactHelper.getVCF(screen, MainApplication.contact);
        String vcard = new String(Files.readAllBytes(
                new File(Environment.getExternalStorageDirectory(), "Bob.vcf").toPath()));
        assertTrue(vcard, vcard.contains("FN:Bob") && vcard.contains("555-0102")
                && vcard.contains("bob@example.com"));
    }

    @Test
    public void sendContactWithBluetoothOffClosesTheScreen() {
        save(contact("Ann", "555-0101", "ann@example.com"));
        ContactListScreen screen = openTab(R.id.button_contacts, ContactListScreen.class);
        // Bluetooth is turned off only after the tab is open, so the send is refused at the
        // dialog: a toast appears, the screen finishes and no contact is kept.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);

        ((ListView) screen.findViewById(R.id.contact_list)).performItemClick(null, 0, 0);
        TestApp.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Please switch ON bluetooth", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertNull(MainApplication.contact);
    }

    @Test
    public void savedContactIsListedWithItsPhonesEmailsAndPhoto() {
        ContactsData received = contact("Cara", "555-0103", "cara@example.com");
        // A 4 by 4 bitmap compressed to PNG gives the photo bytes, which the saved contact's
        // dialog must show again as a drawable.
        received.setImage(AppUtils.getBitmapAsBytes(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        DialogUtils.showContactDialog(openTab(R.id.button_contacts, ContactListScreen.class), received, true);
        TestApp.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Contact saved successfully", ShadowToast.getTextOfLatestToast());

        // A newly built screen reads the list from the provider after the save, rather than
        // reusing the earlier screen.
        ContactListScreen screen = Robolectric.buildActivity(ContactListScreen.class).setup().get();
        ((ListView) screen.findViewById(R.id.contact_list)).performItemClick(null, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Cara", text(dialog, R.id.textView_contact_name));
        assertEquals("Mobile : 555-0103", text(dialog, R.id.textView_contact_number));
        assertEquals("Email : cara@example.com", text(dialog, R.id.textView_contact_mail));
        assertNotNull(((ImageView) dialog.findViewById(R.id.imageView_contact)).getDrawable());
    }

    /** Taps the bonded device on the Bluetooth screen, then a tab of the gallery it opens. */
    private static <T extends Activity> T openTab(int button, Class<T> screen) {
        return TestApp.openTab(TestApp.openGallery(), button, screen);
    }

    /** Installs an app with a launcher entry, its label and its APK path. */
    private static void install(String label) {
        // Fills in only what the lookup and list need: package and activity names, the label shown
        // in the row, and publicSourceDir, the path the apps test expects in fileList.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "org.example." + label.toLowerCase();
        app.activityInfo.name = app.activityInfo.packageName + ".Main";
        app.activityInfo.nonLocalizedLabel = label;
        app.activityInfo.applicationInfo = new ApplicationInfo();
        app.activityInfo.applicationInfo.publicSourceDir = "/data/app/" + label + ".apk";
        // Registered for the MAIN intent with the LAUNCHER category, the same query that
        // AppUtils.getApps makes.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), app);
    }

    private static ContactsData contact(String name, String mobile, String email) {
        ContactsData contact = new ContactsData(name, null);
        contact.getPhones().put(Phone.TYPE_MOBILE, mobile);
        contact.getEmails().put(Email.TYPE_HOME, email);
        return contact;
    }

    private static void save(ContactsData contact) {
        ContactHelper.addContact(RuntimeEnvironment.getApplication(), contact);
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
