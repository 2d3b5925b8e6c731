/*
 * Reads contacts from the Android Contacts provider and writes them back into it. getVCF exports
 * one contact's vCard by its lookup key to a file at the root of external storage.
 * getContactDetails fills in a contact's photo and its phone and email maps, keyed by type
 * constant. addContact turns the same maps into one batch of inserts. PHONE_TYPES and EMAIL_TYPES
 * decide which map entries addContact writes and in what order.
 */
package com.dravilix.bluetoothshare.utils;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.widget.Toast;

import com.dravilix.bluetoothshare.bean.ContactsData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ContactHelper {

    /**
     * Phone types that addContact inserts, in this order; a number stored under any other type
     * stays in the contact's map but is never written.
     */
    public static int[] PHONE_TYPES = {Phone.TYPE_HOME, Phone.TYPE_MOBILE, Phone.TYPE_WORK, Phone.TYPE_FAX_WORK,
            Phone.TYPE_FAX_HOME, Phone.TYPE_OTHER};

    /**
     * Email types that addContact inserts, in this order; addresses under other types are skipped.
     */
    public static int[] EMAIL_TYPES = {Email.TYPE_HOME, Email.TYPE_MOBILE, Email.TYPE_WORK, Email.TYPE_OTHER};

    /**
     * Write the VCF of the given contact to external storage
     *
     * @param context Application context
     * @param contact details of contact
     */
    public static void getVCF(Context context, ContactsData contact) {
        // The file name is the contact name plus ".vcf", so exporting two contacts with the same
        // name writes the same file and the later one replaces the earlier.
        String vfile = contact.getContactName() + ".vcf";
        // The vCard URI is keyed by the contact's lookup key, not by its numeric id.
        Uri uri = Uri.withAppendedPath(Contacts.CONTENT_VCARD_URI, contact.getLookupKey());
        try {
            AssetFileDescriptor fd;
            fd = context.getContentResolver().openAssetFileDescriptor(uri, "r");
            FileInputStream fis = fd.createInputStream();
            // The buffer is sized from the descriptor's declared length and filled by a single
            // read.
            byte[] buf = new byte[(int) fd.getDeclaredLength()];
            fis.read(buf);
            fis.close();
            fd.close();
            // The bytes are decoded with the platform default charset and re-encoded with the same
            // charset when written.
            String VCard = new String(buf);
            String path = Environment.getExternalStorageDirectory().toString() + File.separator + vfile;
            FileOutputStream mFileOutputStream = new FileOutputStream(path);
            try {
                mFileOutputStream.write(VCard.getBytes());
            } finally {
                mFileOutputStream.close();
            }
        } catch (Exception e1) {
            // Any failure in lookup, reading or writing is only printed, and the method returns
            // normally, so the caller cannot tell whether the file was written.
            e1.printStackTrace();
        }
    }

    /**
     * Fill in photo, phones and emails of the given contact
     *
     * @param context  Application context
     * @param cContact contact whose id is looked up
     * @return the given contact with its details set
     */
    public static ContactsData getContactDetails(Context context, ContactsData cContact) {
        // This stays null if reading the photo throws, so the contact's image is then set to null.
        byte[] imagedata = null;
        try {
            imagedata = BytesUtil.readBytes(Contacts.openContactPhotoInputStream(context.getContentResolver(),
                    ContentUris.withAppendedId(Contacts.CONTENT_URI, cContact.getContactId())));

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        cContact.setImage(imagedata);

        // The contact row is queried by id only to read HAS_PHONE_NUMBER; if no row is found, no
        // phones or emails are added.
        Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, cContact.getContactId());
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

        if (cursor.moveToFirst()) {
            // The flag is read as a string and parsed, so "1" means the contact has at least one
            // number.
            boolean hasPhone = Integer.parseInt(cursor.getString(cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER))) > 0;
            if (hasPhone) {
                // Phone rows are selected by contact id, bound as a string argument.
                Cursor phoneCur = context.getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = ?",
                        new String[]{cContact.getContactId() + ""}, null);
                if (phoneCur.moveToFirst()) {
                    do {
                        String phone = phoneCur
                                .getString(phoneCur.getColumnIndex(Phone.NUMBER));
                        int type = phoneCur.getInt(phoneCur
                                .getColumnIndex(Phone.TYPE));
                        // Rows with no number or with type 0 are skipped. Because entries are
                        // keyed by type, a later row of the same type replaces an earlier one:
                        // with two mobile numbers, only the last one is kept.
                        if (phone != null && type != 0)
                            cContact.getPhones().put(type, phone);
                    } while (phoneCur.moveToNext());
                }
                phoneCur.close();
            }

            // Emails are queried whether or not the contact has a phone, but only when the contact
            // row exists.
            Cursor emailCur = context.getContentResolver().query(Email.CONTENT_URI, null, Email.CONTACT_ID + " = ?",
                    new String[]{cContact.getContactId() + ""}, null);
            if (emailCur.moveToFirst()) {
                do {
                    String email = emailCur.getString(emailCur
                            .getColumnIndex(Email.ADDRESS));
                    int emailType = emailCur.getInt(emailCur
                            .getColumnIndex(Email.TYPE));
                    if (email != null && emailType != 0)
                        cContact.getEmails().put(emailType, email);
                } while (emailCur.moveToNext());
            }
            emailCur.close();
        }
        cursor.close();

        // This is the same object that was passed in, changed in place.
        return cContact;
    }

    /**
     * add contact to contact list
     *
     * @param context Application context
     * @param cData   Contact data
     */
    public static void addContact(Context context, ContactsData cData) {
        ArrayList<ContentProviderOperation> operationList = new ArrayList<>();
        // The list is still empty here, so this is 0, the index of the raw contact insert. Every
        // data row refers back to it so that it attaches to the raw contact created in the same
        // batch, which is why that insert must stay first.
        int rawContactId = operationList.size();
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(RawContacts.CONTENT_URI);
        // Null account name and type create a raw contact with no account.
        builder.withValue(RawContacts.ACCOUNT_NAME, null);
        builder.withValue(RawContacts.ACCOUNT_TYPE, null);
        operationList.add(builder.build());

        builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
        builder.withValueBackReference(StructuredName.RAW_CONTACT_ID, rawContactId);
        builder.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        // The whole name is stored as the given name.
        builder.withValue(StructuredName.GIVEN_NAME, cData.getContactName());
        operationList.add(builder.build());
        if (cData.getPhones().size() > 0) {
            // The loop walks PHONE_TYPES rather than the map, so rows go in array order and types
            // missing from the array are dropped.
            for (int type : PHONE_TYPES) {
                String number = cData.getPhones().get(type);
                if (number != null) {
                    builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
                    builder.withValueBackReference(Phone.RAW_CONTACT_ID, rawContactId);
                    builder.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                    builder.withValue(Phone.TYPE, type);
                    builder.withValue(Phone.NUMBER, number);
                    operationList.add(builder.build());
                }
            }
        }

        if (cData.getEmails().size() > 0) {
            for (int type : EMAIL_TYPES) {
                String email = cData.getEmails().get(type);
                if (email != null) {
                    builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
                    builder.withValueBackReference(Phone.RAW_CONTACT_ID, rawContactId);
                    builder.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
                    builder.withValue(Email.TYPE, type);
                    // Email.DATA is the column that holds the address.
                    builder.withValue(Email.DATA, email);
                    operationList.add(builder.build());
                }
            }
        }

        // The photo row is marked super-primary, so it becomes the contact's default photo.
        if (cData.getImage() != null) {
            operationList.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Photo.RAW_CONTACT_ID,
                            rawContactId)
                    .withValue(ContactsContract.Data.IS_SUPER_PRIMARY, 1)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, cData.getImage())
                    .build());
        }
        try {
            ContentResolver resolver = context.getContentResolver();
            @SuppressWarnings("unused")
            ContentProviderResult[] results = resolver.applyBatch(ContactsContract.AUTHORITY, operationList);
            // Toasts need a thread with a Looper, so this method is called from the UI thread.
            Toast.makeText(context, "Contact saved successfully", Toast.LENGTH_SHORT).show();
        } catch (RemoteException | OperationApplicationException e) {
            // Only these two exceptions are caught; any other exception goes to the caller.
            Toast.makeText(context, "Contact could not be saved", Toast.LENGTH_SHORT).show();
        }
    }
}
