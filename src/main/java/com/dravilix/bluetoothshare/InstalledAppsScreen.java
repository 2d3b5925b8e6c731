package com.dravilix.bluetoothshare;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dravilix.bluetoothshare.adapter.InstalledAdapter;
import com.dravilix.bluetoothshare.bean.AppInfo;
import com.dravilix.bluetoothshare.utils.FileUtils;
import com.dravilix.bluetoothshare.utils.GetAppInfoListener;
import com.dravilix.bluetoothshare.utils.GetAppInfos;
import com.dravilix.bluetoothshare.utils.TransferUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Apps tab: lists the launchable apps, a tap on a logo selects one, and Send sends the APK files
 * of the selected apps.
 */
public class InstalledAppsScreen extends BaseActivity implements GetAppInfoListener {

    private ListView mAppsList;
    private InstalledAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTabSelected(113);
        drawChildLayout();
        // Loads the apps on a worker thread behind a progress dialog; onGetAppListener gets them.
        new GetAppInfos(this, this, true).execute();
    }

    @Override
    public void drawChildLayout() {
        View view = inflateChildLayout(R.layout.apps_screen);
        mAppsList = (ListView) view.findViewById(R.id.apps_list);
        getViewContainer().addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onGetAppListener(List<AppInfo> appInfos) {
        mAdapter = new InstalledAdapter(this, appInfos, getPackageManager());
        mAppsList.setAdapter(mAdapter);
    }

    @Override
    public void onSendPressed(View v) {
        super.onSendPressed(v);
        ArrayList<File> files = new ArrayList<File>();
        // Nothing is listed until the apps are loaded, so nothing can be selected before.
        if (mAdapter != null) {
            for (AppInfo appInfo : mAdapter.getAppInfos()) {
                if (appInfo.isSelected())
                    files.add(FileUtils.getApkFile(appInfo));
            }
        }
        TransferUtils.sendFiles(this, files);
    }
}
