/*
 * Calls the app's FileUtils and TransferUtils helpers directly from a started Bluetooth screen and
 * checks what they visibly do. The checks cover the save-name dialog's callbacks, the progress
 * notification's text and intent, and copying, reading and deleting a folder tree. Each test
 * creates the files or settings it needs, and tearDown clears the shared transfer state.
 */
package com.dravilix.bluetoothshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.dravilix.bluetoothshare.sharing.Constants;
import com.dravilix.bluetoothshare.utils.FileSaveDialogListener;
import com.dravilix.bluetoothshare.utils.FileUtils;
import com.dravilix.bluetoothshare.utils.TransferUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The helpers that the app offers to its screens work when called.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @After
    public void tearDown() {
        TestApp.stopTransfers();
    }

    @Test
    public void fileSaveDialogSavesDiscardsAndAsksForAName() {
        BtConnectionActivity activity = TestApp.startBluetoothScreen();
        // Records every callback in order, so a single string comparison checks both which
        // callback fired and its argument.
        final List<String> heard = new ArrayList<>();
        FileSaveDialogListener listener = new FileSaveDialogListener() {
            @Override
            public void onFileSave(String absoluteFilePath) {
                heard.add("save " + absoluteFilePath);
            }

            @Override
            public void onFileNameNotFound() {
                heard.add("no name");
            }
        };

        // One named save and one with an empty name; the empty name is expected to call
        // onFileNameNotFound instead of saving.
        for (String name : new String[]{"notes", ""}) {
            FileUtils.fileSaveDialog(activity, "/sdcard/Docs", ".txt", listener);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) dialog.findViewById(R.id.save_edittext)).setText(name);
            // TestApp.click idles the main looper, because the dialog posts its click handling
            // there.
            TestApp.click(dialog, AlertDialog.BUTTON_POSITIVE);
        }
        FileUtils.fileSaveDialog(activity, "/sdcard/Docs", ".txt", listener);
        // Per the expected string, the negative button reports onFileSave with an empty path,
        // which becomes the last entry.
        TestApp.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);

        // The saved path is the folder, a slash, the typed name and then the extension passed in:
        // /sdcard/Docs + /notes + .txt.
        assertEquals("[save /sdcard/Docs/notes.txt, no name, save ]", heard.toString());
    }

    @Test
    public void progressNotificationShowsThePercentageAndOpensTheSaveFolder() {
        BtConnectionActivity activity = TestApp.startBluetoothScreen();
        // The notification's intent carries SAVE_DIR as startDir, so it is set to a known value
        // first.
        Constants.SAVE_DIR = "/sdcard/BluetoothShare";
        TransferUtils.showNotification(activity, "song.mp3", 40);

        Notification notification = shadowOf((NotificationManager) activity
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(TransferUtils.NOTIF_ID);
        // The remote view is inflated with apply so the text can be read as the user sees it, with
        // the 40 passed in shown as 40%.
        assertEquals("Receiving file  40%", ((TextView) notification.contentView.apply(activity, null)
                .findViewById(R.id.txtView_filename)).getText().toString());
        assertEquals("/sdcard/BluetoothShare", shadowOf(notification.contentIntent).getSavedIntent()
                .getStringExtra("startDir"));
    }

    @Test
    public void folderIsCopiedReadAndRemoved() throws Exception {
        // The cache dir of a started screen gives a writable folder inside the test sandbox.
        File folder = new File(TestApp.startBluetoothScreen().getCacheDir(), "album");
        new File(folder, "inner").mkdirs();
        Files.write(new File(folder, "inner/a.txt").toPath(), "one\ntwo\n".getBytes());

        // The copy keeps the folder's own name as its top level, so the file ends up at
        // temp/album/inner/a.txt.
        File temp = FileUtils.makeTempDire(folder);
        File copy = new File(temp, "album/inner/a.txt");
        assertEquals("one\ntwo\n", FileUtils.readFromFile(copy.getPath()));
        // The base path and its separator are stripped from the file's path.
        assertEquals("inner/a.txt", FileUtils.getRelativePath(folder.getPath(), new File(folder, "inner/a.txt")));

        // removeDirectory is expected to return false for a plain file and true for a directory it
        // deleted with all its contents.
        assertFalse(FileUtils.removeDirectory(copy));
        assertTrue(FileUtils.removeDirectory(temp));
        assertFalse(temp.exists());
        // Reading a file that no longer exists is expected to give an empty string rather than
        // throw.
        assertEquals("", FileUtils.readFromFile(copy.getPath()));
    }
}
