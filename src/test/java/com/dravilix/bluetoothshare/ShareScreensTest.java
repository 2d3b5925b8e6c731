/*
 * Tests the gallery grid, the Files tab, the incoming-request dialog with its folder chooser, and
 * the saved-file notification, all against real files written under Robolectric's external
 * storage. setUp registers MediaStoreProvider under the MediaStore authority so the gallery's
 * queries find those files. Screens are reached as a user reaches them, through
 * TestApp.openGallery and the tab buttons. Rows are found by their visible labels through labels()
 * and tap(), so a missing label fails with the list's contents. tearDown resets the shared static
 * transfer state.
 */
package com.dravilix.bluetoothshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravilix.bluetoothshare.bean.MetaDetaItem;
import com.dravilix.bluetoothshare.host.MediaStoreProvider;
import com.dravilix.bluetoothshare.sharing.Constants;
import com.dravilix.bluetoothshare.utils.TransferUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The gallery and the Files tab send what is selected, the receiver's
 * folder chooser sets where files are saved, and the "saved" notification opens that folder.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareScreensTest {

    /**
     * Files are written under this folder so that both the media provider and the file picker see
     * them.
     */
    private final File storage = Environment.getExternalStorageDirectory();

    @Before
    public void setUp() {
        // Must run before any screen queries MediaStore, which is why it runs in setUp and not
        // inside the tests.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    @After
    public void tearDown() {
        TestApp.stopTransfers();
    }

    @Test
    public void galleryShowsTheStoredImagesAndATapSelectsOrUnselects() {
        // Two images in a subfolder and one at the root; the grid is expected to list all three.
        file("DCIM/a.jpg");
        file("DCIM/b.png");
        file("c.jpg");
        GalleryActivity gallery = TestApp.openGallery();
        GridView grid = (GridView) gallery.findViewById(R.id.gallery_grid);
        assertEquals(3, grid.getCount());

        // Sharing with nothing selected only shows a toast.
        gallery.findViewById(R.id.button_share).performClick();
        assertEquals("Select atleast one item", ShadowToast.getTextOfLatestToast());

        // Taps toggle the selection: positions 0 and 2 are tapped once and position 1 twice, so
        // only position 1 ends unselected.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 2, 0);
        grid.performItemClick(null, 1, 0);
        grid.performItemClick(null, 1, 0);
        assertEquals(Arrays.asList(true, false, true), ticks(grid));
    }

    @Test
    public void filesTabOpensAFolderAndSendsTheSelectedFiles() {
        File notes = file("Docs/notes.txt");
        File report = file("Docs/report.pdf");
        // The picker is built from the intent that the gallery's Files tab button started.
        FilePickerActivity picker = TestApp.openTab(TestApp.openGallery(), R.id.button_files,
                FilePickerActivity.class);
        ListView list = (ListView) picker.findViewById(R.id.file_picker_list);
        // The picker opens on a root list whose one entry is the storage.
        assertEquals(Arrays.asList("Internal Storage"), labels(list));

        tap(list, "Internal Storage");
        tap(list, "Docs");
        assertEquals(Arrays.asList("notes.txt", "report.pdf"), labels(list));
        tap(list, "notes.txt");
        tap(list, "report.pdf");
        picker.findViewById(R.id.button_share).performClick();
        // Sharing puts the selected files into the static MainApplication.fileList in the order
        // they were tapped.
        assertEquals(Arrays.asList(notes, report), MainApplication.fileList);

        // Back goes up one level at a time: from Docs to storage, then to the root list, and a
        // third Back finishes the screen.
        picker.onBackPressed();
        picker.onBackPressed();
        assertEquals(Arrays.asList("Internal Storage"), labels(list));
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
    }

    @Test
    public void requestShowsOnTheScreenInFrontAndTheChooserSetsTheSaveFolder() {
        // A nested folder for the chooser to walk into.
        new File(storage, "Music/Received").mkdirs();
        GalleryActivity gallery = TestApp.openGallery();

        // The request is shown on the screen in front, here the gallery.
        AlertDialog request = request();
        // the dialog wraps the screen it shows on in its theme
        assertSame(gallery, ((ContextWrapper) request.getContext()).getBaseContext());
        AlertDialog chooser = receiveFile(request);
        ListView folders = (ListView) chooser.findViewById(R.id.directory_chooser_list);
        // Going into Music and back out through .. checks that the parent entry returns to storage
        // before Music/Received is chosen.
        tap(folders, "Music");
        tap(folders, "..");
        tap(folders, "Music");
        tap(folders, "Received");
        // The positive button sets SAVE_DIR to the folder the chooser was browsed to.
        TestApp.click(chooser, DialogInterface.BUTTON_POSITIVE);
        assertEquals(new File(storage, "Music/Received").getPath(), Constants.SAVE_DIR);

        MainApplication.isAccepted = false; // as the end of that transfer does
        // Cancelling the chooser on a second request sets SAVE_DIR back to the BluetoothShare
        // folder under storage.
        TestApp.click(receiveFile(request()), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(storage + "/BluetoothShare", Constants.SAVE_DIR);
    }

    @Test
    public void savedNotificationOpensTheFolderWithoutSendAndATapOpensTheFile() {
        File photo = file("BluetoothShare/photo.jpg");
        // SAVE_DIR is set to the photo's folder, so the notification opens where the photo is.
        Constants.SAVE_DIR = photo.getParent();
        Application app = RuntimeEnvironment.getApplication();
        TransferUtils.notifySaved(app, "photo.jpg");
        NotificationManager notifications =
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's pending intent is unwrapped to its saved intent, which is then used
        // to start the picker directly.
        Intent intent = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent)
                .getSavedIntent();

        FilePickerActivity picker =
                Robolectric.buildActivity(FilePickerActivity.class, intent).setup().get();
        // Opened from the notification, the picker hides both the share button and the tabs.
        assertEquals(View.GONE, picker.findViewById(R.id.button_share).getVisibility());
        assertEquals(View.GONE, picker.findViewById(R.id.tab_layout).getVisibility());
        ListView list = (ListView) picker.findViewById(R.id.file_picker_list);
        tap(list, "photo.jpg");
        // Tapping a file asks the system to view it by its file Uri.
        Intent viewer = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(Uri.fromFile(photo), viewer.getData());

        // From here Robolectric resolves started intents, and no app handles the view intent, so
        // the second tap ends with a toast instead.
        shadowOf(app).checkActivities(true);
        tap(list, "photo.jpg");
        assertEquals(app.getString(R.string.no_matching_apps_found),
                ShadowToast.getTextOfLatestToast());
    }

    /**
     * Writes the relative path itself as the file's content, creating parent folders first; an IO
     * failure fails the test.
     */
    private File file(String path) {
        File file = new File(storage, path);
        file.getParentFile().mkdirs();
        try {
            Files.write(file.toPath(), path.getBytes());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }

    /** A sender asks to send a file, as the receiving thread passes it on; gives the request. */
    private static AlertDialog request() {
        MetaDetaItem item = new MetaDetaItem();
        item.setFileNames(new String[]{"song.mp3"});
        item.setShareType(111);
        // Posted as message 0 to the static handler the receiving thread passes requests to;
        // idling the main looper lets the handler show its dialog.
        MainApplication.metadataServerHandler.obtainMessage(0, item).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Receive File opens the folder chooser, which is returned. */
    private static AlertDialog receiveFile(AlertDialog request) {
        // The chooser becomes the latest dialog, so it is read right after the click.
        TestApp.click(request, DialogInterface.BUTTON_POSITIVE);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Whether each image of the grid shows the ticked selection image. */
    private static List<Boolean> ticks(GridView grid) {
        List<Boolean> ticks = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            ImageView tick = (ImageView) grid.getAdapter().getView(i, null, grid)
                    .findViewById(R.id.gallery_selection);
            // A row counts as ticked when its selection image was created from the checked
            // drawable.
            ticks.add(shadowOf(tick.getDrawable()).getCreatedFromResId() == R.drawable.ic_checkbox_check);
        }
        return ticks;
    }

    /** The rows as the user reads them. */
    private static List<String> labels(ListView list) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Some rows are bare TextViews and others hold the name in textview_filename; both
            // read the same way here.
            TextView text = (TextView) (row instanceof TextView ? row : row.findViewById(R.id.textview_filename));
            labels.add(text.getText().toString());
        }
        return labels;
    }

    private static void tap(ListView list, String label) {
        // Taps the first row with this label; the assertion message lists every row when the label
        // is missing.
        int position = labels(list).indexOf(label);
        assertTrue(label + " is not listed in " + labels(list), position >= 0);
        list.performItemClick(null, position, 0);
    }
}
