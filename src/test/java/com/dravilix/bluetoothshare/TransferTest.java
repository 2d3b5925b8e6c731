/*
 * Runs real sends and receives through the app's own threads. Loopback shadows act as the
 * Bluetooth adapter, device and sockets, so what the sender writes is read by the receiver in the
 * same process. Before each test the media provider is set up, two images are written to external
 * storage, and the paired device's gallery is opened through TestApp. Transfers run on background
 * threads that post to the main looper, so tests wait with TestApp.idleUntil for a dialog, a toast
 * or a dialog closing. They then check the saved files, notifications and dialog contents, and
 * tearDown stops the threads.
 */
package com.dravilix.bluetoothshare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dravilix.bluetoothshare.bean.ContactsData;
import com.dravilix.bluetoothshare.bean.FileItem;
import com.dravilix.bluetoothshare.bean.GalleryBean;
import com.dravilix.bluetoothshare.host.LoopbackAdapter;
import com.dravilix.bluetoothshare.host.LoopbackDevice;
import com.dravilix.bluetoothshare.host.LoopbackServerSocket;
import com.dravilix.bluetoothshare.host.LoopbackSocket;
import com.dravilix.bluetoothshare.host.MediaStoreProvider;
import com.dravilix.bluetoothshare.sharing.Constants;
import com.dravilix.bluetoothshare.sharing.DataTransferThread;
import com.dravilix.bluetoothshare.utils.BytesUtil;
import com.dravilix.bluetoothshare.utils.DialogUtils;
import com.dravilix.bluetoothshare.utils.TransferUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The app sends to itself over the loopback radio, from the gallery opened by
 * tapping the paired device, and receives what it sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LoopbackAdapter.class, LoopbackDevice.class, LoopbackSocket.class,
        LoopbackServerSocket.class})
public class TransferTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private GalleryActivity gallery;
    private File first;
    private File second;

    @Before
    public void openThePairedDeviceInTheGallery() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // The two files have different contents, so a swapped or truncated copy fails the byte
        // comparison.
        first = file("first.jpg", "first image");
        second = file("second.png", "the second image");
        gallery = TestApp.openGallery();
    }

    @After
    public void tearDown() {
        TestApp.stopTransfers();
    }

    @Test
    public void twoImagesSentFromTheGalleryAreSavedInTheChosenFolder() throws Exception {
        GridView grid = (GridView) gallery.findViewById(R.id.gallery_grid);
        // Both images are selected, and share then starts sending to the paired device.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 0);
        gallery.findViewById(R.id.button_share).performClick();

        AlertDialog request = request();
        // The receiving side's request lists the file names one per line.
        assertTrue(shadowOf(request).getMessage().toString().contains("first.jpg\nsecond.png\n"));
        // Accepts the request, then accepts the folder chooser that follows with its default
        // folder.
        TestApp.click(request, AlertDialog.BUTTON_POSITIVE);
        TestApp.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        // Read after the chooser has closed, because accepting the chooser sets the folder.
        String folder = Constants.SAVE_DIR;
        // The wait ends only after two success toasts, one for each file.
        TestApp.idleUntil(() -> toasts("file was sent successfully") == 2);

        assertArrayEquals(Files.readAllBytes(first.toPath()),
                Files.readAllBytes(new File(folder, "first.jpg").toPath()));
        assertArrayEquals(Files.readAllBytes(second.toPath()),
                Files.readAllBytes(new File(folder, "second.png").toPath()));
        // The first notification is expected to name second.png, the last file sent.
        Notification saved = shadowOf((NotificationManager) app
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Received and saved second.png at ", text(saved.contentView.apply(app, null)
                .findViewById(R.id.notif_title)));
        // After the send, the gallery clears both selections.
        assertFalse(((GalleryBean) grid.getItemAtPosition(0)).isSelected);
        assertFalse(((GalleryBean) grid.getItemAtPosition(1)).isSelected);
    }

    @Test
    public void rejectingClosesTheSendersWaitDialogAndSavesNothing() throws Exception {
        // Sends one file straight through TransferUtils; the sender shows a wait dialog until the
        // receiver answers.
        TransferUtils.sendFiles(gallery, new ArrayList<>(Arrays.asList(first)));
        AlertDialog request = request();
        // The wait dialog is looked up among all shown dialogs, because the request dialog is now
        // the latest.
        ProgressDialog waiting = (ProgressDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof ProgressDialog).findFirst().get();
        assertEquals("waiting for user to accept", shadowOf(waiting).getMessage());

        // The sender closes its wait dialog after the rejection reaches it, so the test waits for
        // that before checking.
        TestApp.click(request, AlertDialog.BUTTON_NEGATIVE);
        TestApp.idleUntil(() -> !waiting.isShowing());
        // No data server is left running, and no notification was posted.
        assertEquals(null, MainApplication.serverThread);
        assertEquals(0, shadowOf((NotificationManager) app
                .getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void contactSentArrivesInTheReceiversContactDialog() throws Exception {
        // A contact with one mobile number and one home email.
        ContactsData contact = new ContactsData("Ada Lovelace", null);
        contact.getPhones().put(Phone.TYPE_MOBILE, "555 0100");
        contact.getEmails().put(Email.TYPE_HOME, "ada@example.com");
        // The contact dialog's positive button starts the send.
        DialogUtils.showContactDialog(gallery, contact, false);
        TestApp.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);

        AlertDialog request = request();
        // A contact request uses a different positive label from a file request.
        assertEquals("Receive Contact", request.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        TestApp.click(request, AlertDialog.BUTTON_POSITIVE);
        TestApp.idleUntil(() -> ShadowToast.showedToast("Contact was sent successfully"));

        Dialog received = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ada Lovelace", text(received.findViewById(R.id.textView_contact_name)));
        // The received dialog prefixes each entry with its type.
        assertEquals("Mobile : 555 0100", text(received.findViewById(R.id.textView_contact_number)));
        assertEquals("Email : ada@example.com", text(received.findViewById(R.id.textView_contact_mail)));
    }

    @Test
    public void senderGetsAToastWhenThePairedDeviceDoesNotAnswer() throws Exception {
        // Stopping the receiver's metadata thread and joining it leaves nothing to answer, so the
        // next send cannot connect.
        Thread receiver = MainApplication.metaDataServerThread;
        TestApp.stopTransfers();
        receiver.join();

        TransferUtils.sendFiles(gallery, new ArrayList<>(Arrays.asList(first)));
        TestApp.idleUntil(() -> ShadowToast.showedToast("Could not connect to the paired device,"
                + " try to press Refresh on Receiving device"));
    }

    @Test
    public void receiverAnswersAMalformedHeaderAndABrokenItem() throws Exception {
        // A length of -1 is expected to be rejected as a malformed header.
        assertEquals(DataTransferThread.HEADER_MALFORMED, receive(-1, new byte[16], new byte[0]));
        assertTrue(ShadowToast.showedToast("data was sent, but the header was formatted incorrectly"));

        // A 16-byte digest, the length of an MD5 digest, keeps the header well formed, and the
        // item is expected to be reported broken.
        assertEquals(DataTransferThread.ITEM_BROKEN, receive(4, new byte[16], "item".getBytes()));
        assertTrue(ShadowToast.showedToast("Photo was received, but didn't come through correctly"));
    }

    @Test
    public void aFileNamedWithItsFolderIsSavedInTheSaveFolder() throws Exception {
        // Saves into a folder in the cache dir; the same path goes into both the local variable
        // and the static field.
        String folder = Constants.SAVE_DIR = new File(app.getCacheDir(), "received").getPath();
        // No request dialog comes before this receive, so the share type is set directly.
        MainApplication.shareType = 111;
        FileItem item = new FileItem();
        item.setFileName("album/first.jpg");
        item.setFileBytes("first image".getBytes());
        // The header's digest is the MD5 of these exact serialized bytes.
        byte[] bytes = BytesUtil.toByteArray(item);

        assertEquals(DataTransferThread.ITEM_RECEIVED,
                receive(bytes.length, MessageDigest.getInstance("MD5").digest(bytes), bytes));
        // Only the last path part is kept, so album/first.jpg is saved as first.jpg directly in
        // the save folder.
        assertEquals("first image", new String(Files.readAllBytes(new File(folder, "first.jpg").toPath())));
    }

    /**
     * Sends a header with the given length and digest, then the bytes, to a ServerThread that the
     * app starts, as a sender would; returns the receiver's answer.
     */
    private int receive(int length, byte[] digest, byte[] bytes) throws Exception {
        // Starts the app's data server, then connects to it through the selected device, as a
        // sender would.
        TransferUtils.startServer();
        BluetoothSocket peer = MainApplication.selectedDevice
                .createRfcommSocketToServiceRecord(Constants.DATA_SERVICE_UUID);
        peer.connect();
        DataOutputStream out = new DataOutputStream(peer.getOutputStream());
        // The header is an int length followed by the digest, and the item bytes come after it.
        out.writeInt(length);
        out.write(digest);
        out.write(bytes);
        out.flush();
        // The receiver answers with a single byte, which the tests compare with
        // DataTransferThread's constants.
        int answer = peer.getInputStream().read();
        peer.close();
        // Joining the server thread makes sure its toast has been posted; idling the main looper
        // then shows it.
        MainApplication.serverThread.join();
        shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }

    /** Waits for the receiver's "File Receive Request" dialog. */
    private static AlertDialog request() throws Exception {
        // Waits until the latest dialog has the request's title, because other dialogs may have
        // been shown before it.
        TestApp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "File Receive Request"
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** An image file in external storage, where the media provider finds it. */
    private static File file(String name, String content) {
        // Written at the storage root with no subfolder.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try {
            Files.write(file.toPath(), content.getBytes());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** How many toasts showed the text. */
    private static long toasts(String text) {
        // Reads each toast's text field from its shadow by reflection, so repeated toasts are
        // counted rather than only detected.
        return shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream()
                .filter(t -> text.equals(ReflectionHelpers.getField(shadowOf(t), "text"))).count();
    }
}
