package com.dravilix.bluetoothshare;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravilix.bluetoothshare.adapter.FileAdapter;
import com.dravilix.bluetoothshare.bean.FileInfo;
import com.dravilix.bluetoothshare.utils.FileUtils;
import com.dravilix.bluetoothshare.utils.StorageUtils;
import com.dravilix.bluetoothshare.utils.TransferUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Files tab: first the storages, then the folders and files of the folder opened; a tap on a folder
 * opens it, a tap on a file selects or unselects it, Back goes up until the storages, and Send
 * sends the selected files. Started from a "received" notification with the extras "startDir" and
 * "send_state" false, it opens that folder without Send or tabs, and a tapped file opens in a
 * viewer.
 */
public class FilePickerActivity extends BaseActivity {

    private ListView mFileList;
    private FileAdapter mAdapter;
    private boolean mSendState;

    /**
     * The folder shown, or null while the storages are shown.
     */
    private File mCurrentDir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTabSelected(111);
        drawChildLayout();

        mSendState = getIntent().getBooleanExtra("send_state", true);
        if (!mSendState) {
            setSend(false);
            hideTabs();
        }

        String startDir = getIntent().getStringExtra("startDir");
        if (startDir != null)
            showDirectory(new File(startDir));
        else
            showStorages();
    }

    @Override
    public void drawChildLayout() {
        View view = inflateChildLayout(R.layout.file_picker_layout);
        mFileList = (ListView) view.findViewById(R.id.file_picker_list);
        getViewContainer().addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        mAdapter = new FileAdapter(this, new ArrayList<FileInfo>());
        mFileList.setAdapter(mAdapter);
        mFileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FileInfo fileInfo = mAdapter.getFileList().get(position);
                File file = new File(fileInfo.getFileName());
                if (file.isDirectory()) {
                    showDirectory(file);
                } else if (!mSendState) {
                    FileUtils.startAppForFile(FilePickerActivity.this, file);
                } else {
                    fileInfo.setSelectionState(!fileInfo.isSelectionState());
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void showStorages() {
        mCurrentDir = null;
        List<File> roots = new ArrayList<File>();
        for (StorageUtils.StorageInfo storage : StorageUtils.getStorageList(this)) {
            roots.add(new File(storage.path));
        }
        showFiles(roots);
    }

    private void showDirectory(File dir) {
        mCurrentDir = dir;
        File[] files = dir.listFiles();
        // listFiles gives null for a folder that cannot be read.
        if (files == null)
            files = new File[0];
        Arrays.sort(files);
        showFiles(Arrays.asList(files));
    }

    private void showFiles(List<File> files) {
        List<FileInfo> fileInfos = new ArrayList<FileInfo>();
        for (File file : files) {
            FileInfo fileInfo = new FileInfo();
            fileInfo.setFileName(file.getAbsolutePath());
            fileInfo.setIcon(FileUtils.getFileIcon(file));
            fileInfos.add(fileInfo);
        }
        mAdapter.addall(fileInfos);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Goes up one folder; from a storage root back to the storages, and from the storages out.
     */
    @Override
    public void onBackPressed() {
        if (mCurrentDir == null) {
            super.onBackPressed();
            return;
        }
        File parent = mCurrentDir.getParentFile();
        for (StorageUtils.StorageInfo storage : StorageUtils.getStorageList(this)) {
            if (new File(storage.path).equals(mCurrentDir))
                parent = null;
        }
        if (parent == null)
            showStorages();
        else
            showDirectory(parent);
    }

    @Override
    public void onSendPressed(View v) {
        super.onSendPressed(v);
        ArrayList<File> files = new ArrayList<File>();
        for (FileInfo fileInfo : mAdapter.getFileList()) {
            if (fileInfo.isSelectionState())
                files.add(new File(fileInfo.getFileName()));
        }
        TransferUtils.sendFiles(this, files);
    }
}
