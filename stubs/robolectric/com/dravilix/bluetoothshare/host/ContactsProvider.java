/*
 * Stand-in for the phone's contacts provider, used by tests only because Robolectric has no
 * contacts provider. It keeps raw contacts and their data rows (name, phones, emails, photo) in an
 * in-memory SQLite database and answers the ContactsContract URIs the app uses: the contact list,
 * one contact, a contact's photo, phones and emails by contact_id, the vCard by lookup key, and the
 * RawContacts and Data inserts of ContactHelper.addContact. Each raw contact is its own contact,
 * and its id is also its lookup key. Register it with
 * Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY).
 */
package com.dravilix.bluetoothshare.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ContactsProvider extends ContentProvider {

    private static final int CONTACTS = 1;
    private static final int CONTACT = 2;
    private static final int CONTACT_PHOTO = 3;
    private static final int PHONES = 4;
    private static final int EMAILS = 5;
    private static final int VCARD = 6;
    private static final int RAW_CONTACTS = 7;
    private static final int DATA = 8;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACT);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#/photo", CONTACT_PHOTO);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/as_vcard/*", VCARD);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/emails", EMAILS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
    }

    /**
     * The Contacts columns, one row per raw contact: the name is the display name (data1) of its
     * name row, or its given name (data2, what ContactHelper.addContact writes) when that is null,
     * has_phone_number counts its phone rows, and the thumbnail URI is its photo URI when it has a
     * photo row. The four ? are CONTACTS_ARGS.
     */
    private static final String CONTACTS_TABLE = "(SELECT _id, _id AS lookup,"
            + " (SELECT coalesce(data1, data2) FROM data WHERE raw_contact_id = r._id AND mimetype = ?) AS display_name,"
            + " (SELECT count(*) FROM data WHERE raw_contact_id = r._id AND mimetype = ?) AS has_phone_number,"
            + " (SELECT ? || raw_contact_id || '/photo' FROM data"
            + " WHERE raw_contact_id = r._id AND mimetype = ?) AS photo_thumb_uri"
            + " FROM raw_contacts r)";

    private static final String[] CONTACTS_ARGS = {StructuredName.CONTENT_ITEM_TYPE,
            Phone.CONTENT_ITEM_TYPE, Contacts.CONTENT_URI + "/", Photo.CONTENT_ITEM_TYPE};

    /** Data rows of one kind (the ? is its mimetype), with the contact_id that phones and emails carry. */
    private static final String KIND_TABLE =
            "(SELECT *, raw_contact_id AS contact_id FROM data WHERE mimetype = ?)";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // No file name: the database lives in memory for as long as this provider.
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " account_name, account_type)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " raw_contact_id INTEGER, mimetype, is_super_primary, data1, data2, data15)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String table;
        String[] tableArgs;
        switch (MATCHER.match(uri)) {
            case CONTACT:
                selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
                        new String[]{uri.getLastPathSegment()});
                // falls through: one contact is the list narrowed to its id
            case CONTACTS:
                table = CONTACTS_TABLE;
                tableArgs = CONTACTS_ARGS;
                break;
            case CONTACT_PHOTO:
                table = "(SELECT data15 FROM data WHERE mimetype = ? AND raw_contact_id = ?)";
                tableArgs = new String[]{Photo.CONTENT_ITEM_TYPE, uri.getPathSegments().get(1)};
                break;
            case PHONES:
                table = KIND_TABLE;
                tableArgs = new String[]{Phone.CONTENT_ITEM_TYPE};
                break;
            case EMAILS:
                table = KIND_TABLE;
                tableArgs = new String[]{Email.CONTENT_ITEM_TYPE};
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(table);
        // The table's parameters come first in the statement, before those of the selection.
        if (selectionArgs != null)
            tableArgs = DatabaseUtils.appendSelectionArgs(tableArgs, selectionArgs);
        return builder.query(db, projection, selection, tableArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table;
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS:
                table = "raw_contacts";
                break;
            case DATA:
                table = "data";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return ContentUris.withAppendedId(uri, db.insertOrThrow(table, null, values));
    }

    /**
     * Writes the vCard of the contact whose lookup key ends the URI to a file and opens it.
     */
    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) != VCARD)
            throw new FileNotFoundException("Unknown URI " + uri);
        StringBuilder vcard = new StringBuilder("BEGIN:VCARD\r\nVERSION:2.1\r\n");
        Cursor cursor = db.rawQuery("SELECT mimetype, data1, coalesce(data1, data2) FROM data WHERE raw_contact_id = ?",
                new String[]{uri.getLastPathSegment()});
        while (cursor.moveToNext()) {
            String mimetype = cursor.getString(0);
            if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype))
                vcard.append("N:;").append(cursor.getString(2)).append(";;;\r\nFN:")
                        .append(cursor.getString(2)).append("\r\n");
            else if (Phone.CONTENT_ITEM_TYPE.equals(mimetype))
                vcard.append("TEL:").append(cursor.getString(1)).append("\r\n");
            else if (Email.CONTENT_ITEM_TYPE.equals(mimetype))
                vcard.append("EMAIL:").append(cursor.getString(1)).append("\r\n");
        }
        cursor.close();
        vcard.append("END:VCARD\r\n");

        File file = new File(getContext().getCacheDir(), uri.getLastPathSegment() + ".vcf");
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(vcard.toString().getBytes());
            out.close();
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        return new AssetFileDescriptor(ParcelFileDescriptor.open(file,
                ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length());
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
