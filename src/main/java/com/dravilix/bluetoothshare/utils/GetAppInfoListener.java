package com.dravilix.bluetoothshare.utils;

import com.dravilix.bluetoothshare.bean.AppInfo;

import java.util.List;

/**
 * Interface to provide list of application information to other classes.
 */
public interface GetAppInfoListener {

    /**
     * Triggers when finished getting the list of application information
     *
     * @param ctInfos list of application information
     */
    void onGetAppListener(List<AppInfo> ctInfos);
}
