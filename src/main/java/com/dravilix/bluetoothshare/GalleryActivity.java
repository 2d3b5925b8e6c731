/*
 * Fills the images grid with the file paths of every image row from the external media store. The
 * grid's adapter shares mGalleryBeans, so its selection flags are the ones onSendPressed reads.
 * Send turns the selected paths into files and hands them to TransferUtils.sendFiles, which gets
 * an empty list when nothing is selected.
 */
package com.dravilix.bluetoothshare;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dravilix.bluetoothshare.adapter.GalleryAdapter;
import com.dravilix.bluetoothshare.bean.GalleryBean;
import com.dravilix.bluetoothshare.utils.TransferUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Images tab: a grid of the images the media store knows on the external storage; a tap selects or
 * unselects one, and Send sends the files of the selected images.
 */
public class GalleryActivity extends BaseActivity {

    /**
     * Shared with the adapter; changeSelection flips isSelected on these same beans.
     */
    private ArrayList<GalleryBean> mGalleryBeans = new ArrayList<GalleryBean>();
    private GalleryAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 112 is the images code, as in MainApplication's share types.
        setTabSelected(112);
        drawChildLayout();
    }

    @Override
    public void drawChildLayout() {
        View view = inflateChildLayout(R.layout.gallery_layout);
        GridView grid = (GridView) view.findViewById(R.id.gallery_grid);
        getViewContainer().addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // Only the file path column is read, since a bean needs nothing else.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        // The query gives null when no media provider answers.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                GalleryBean bean = new GalleryBean();
                bean.sdcardPath = cursor.getString(0);
                mGalleryBeans.add(bean);
            }
            cursor.close();
        }

        mAdapter = new GalleryAdapter(this, mGalleryBeans);
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles and redraws; a second tap on the same cell unselects it.
                mAdapter.changeSelection(position);
            }
        });
    }

    @Override
    public void onSendPressed(View v) {
        super.onSendPressed(v);
        ArrayList<File> files = new ArrayList<File>();
        // Keeps grid order, so files go in the order the media store returned them.
        for (GalleryBean bean : mGalleryBeans) {
            if (bean.isSelected)
                files.add(new File(bean.sdcardPath));
        }
        TransferUtils.sendFiles(this, files);
    }
}
