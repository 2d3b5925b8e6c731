/*
 * Stand-in for the Android media provider (MediaStore.Images), used by tests only because
 * Robolectric has no media provider. Register it with
 * Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY).
 */
package com.dravilix.bluetoothshare.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Answers image queries with the image files found under the external storage, as the media
 * scanner would have indexed them: one row per file, in path order, with the columns _id and
 * _data.
 */
public class MediaStoreProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Unlike the real media provider, this stub ignores the URI, selection, selection arguments
     * and sort order, and a null projection fails here instead of giving all columns.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        List<File> images = new ArrayList<File>();
        findImages(Environment.getExternalStorageDirectory(), images);

        MatrixCursor cursor = new MatrixCursor(projection);
        for (int i = 0; i < images.size(); i++) {
            Object[] row = new Object[projection.length];
            for (int column = 0; column < projection.length; column++) {
                // _id is the file's place in path order plus one, not a stored id, so ids shift
                // when image files are added or removed.
                if (projection[column].equals(MediaStore.Images.Media._ID))
                    row[column] = i + 1;
                else if (projection[column].equals(MediaStore.Images.Media.DATA))
                    row[column] = images.get(i).getAbsolutePath();
                else
                    throw new IllegalArgumentException("no column " + projection[column]);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private static void findImages(File dir, List<File> images) {
        File[] files = dir.listFiles();
        if (files == null)
            return;
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory())
                findImages(file, images);
            else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))
                images.add(file);
        }
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException("not used by the app");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("not used by the app");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("not used by the app");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("not used by the app");
    }
}
