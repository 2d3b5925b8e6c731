/*
 * Walks folders below the external storage in one modal dialog. mDir holds the folder shown, and
 * mSubDirs backs the list adapter. showDir refreshes both, along with the path text, on every
 * move. The listener gets the final folder path on OK, or null on Cancel.
 */
package com.dravilix.bluetoothshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Dialog to choose a folder under the external storage: it lists the folders of the folder shown,
 * a tap enters one, the entry ".." goes up, OK gives the folder shown and Cancel gives null.
 */
public class DirectoryChooserDialog {

    public interface ChosenDirectoryListener {
        void onChosenDir(String chosenDir);
    }

    /**
     * List entry that moves up one folder; it is never shown at the root.
     */
    private static final String UP = "..";

    private Context mContext;
    private ChosenDirectoryListener mListener;
    /**
     * Upper bound of browsing; ".." is left out here.
     */
    private File mRoot;
    /**
     * Folder shown, set by showDir and read by OK and by taps.
     */
    private File mDir;
    /**
     * The very list the adapter shows, so showDir changes it in place and then notifies.
     */
    private List<String> mSubDirs = new ArrayList<String>();
    private ArrayAdapter<String> mListAdapter;
    private TextView mPathView;

    public DirectoryChooserDialog(Context context, ChosenDirectoryListener listener) {
        mContext = context;
        mListener = listener;
        mRoot = Environment.getExternalStorageDirectory();
    }

    /**
     * Shows the dialog at the external storage; the listener hears the answer once.
     */
    public void chooseDirectory() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.directory_chooser_layout, null);
        mPathView = (TextView) view.findViewById(R.id.directory_chooser_path);
        ListView listView = (ListView) view.findViewById(R.id.directory_chooser_list);
        // Built before the first showDir, which needs this adapter and the path view to exist.
        mListAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1,
                mSubDirs);
        listView.setAdapter(mListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = mSubDirs.get(position);
                // ".." moves to the parent of the shown folder, and any other name goes into that
                // subfolder.
                showDir(name.equals(UP) ? mDir.getParentFile() : new File(mDir, name));
            }
        });
        showDir(mRoot);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Choose a folder");
        builder.setView(view);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Returns the folder shown at the moment of OK, including the root if the user
                // never moved.
                mListener.onChosenDir(mDir.getAbsolutePath());
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                mListener.onChosenDir(null);
            }
        });
        // The sender waits for an answer, so only OK or Cancel closes the dialog.
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Replaces the list with ".." (except at the root) followed by the sorted subfolder names of
     * dir; files are skipped.
     */
    private void showDir(File dir) {
        mDir = dir;
        mPathView.setText(dir.getAbsolutePath());
        mSubDirs.clear();
        if (!dir.equals(mRoot))
            mSubDirs.add(UP);
        // A folder that cannot be read gives null and is shown with no subfolders.
        File[] files = dir.listFiles();
        List<String> names = new ArrayList<String>();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory())
                    names.add(file.getName());
            }
        }
        // Sorting only the names keeps ".." first, above them.
        Collections.sort(names);
        mSubDirs.addAll(names);
        mListAdapter.notifyDataSetChanged();
    }
}
