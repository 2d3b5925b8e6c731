package com.dravilix.bluetoothshare.utils;

import android.content.Context;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the storages the file picker starts from: the primary external storage and any removable
 * one.
 */
public class StorageUtils {

    /**
     * A storage root and whether it is removable.
     */
    public static class StorageInfo {
        public final String path;
        public final boolean removable;

        public StorageInfo(String path, boolean removable) {
            this.path = path;
            this.removable = removable;
        }

        public String getDisplayName() {
            return removable ? "SD Card" : "Internal Storage";
        }
    }

    /**
     * The primary external storage first, then each secondary storage, whose root is found above
     * the app's own files folder on it ("root/Android/data/package/files").
     */
    public static List<StorageInfo> getStorageList(Context context) {
        List<StorageInfo> storages = new ArrayList<StorageInfo>();
        storages.add(new StorageInfo(Environment.getExternalStorageDirectory().getAbsolutePath(), false));

        File[] appDirs = ContextCompat.getExternalFilesDirs(context, null);
        for (int i = 1; i < appDirs.length; i++) {
            // a storage that is not mounted gives null
            if (appDirs[i] != null) {
                String path = appDirs[i].getAbsolutePath();
                int index = path.indexOf("/Android/data/");
                if (index > 0) {
                    storages.add(new StorageInfo(path.substring(0, index), true));
                }
            }
        }
        return storages;
    }
}
