/*
 * Builds the contacts list from one contacts query sorted by display name, keeping a ContactsData
 * per row in the same order as the shown names. A tap looks up that row's contact, reads its
 * details, and shows them in the contact dialog. The list and the adapter's names are filled once,
 * in drawChildLayout, before any tap can happen.
 */
package com.dravilix.bluetoothshare;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dravilix.bluetoothshare.bean.ContactsData;
import com.dravilix.bluetoothshare.utils.ContactHelper;
import com.dravilix.bluetoothshare.utils.DialogUtils;

import java.util.ArrayList;

/**
 * Contacts tab: lists the phone's contacts by name; a tap reads the contact's photo, phones and
 * emails and shows them in a dialog whose Send Contact sends it.
 */
public class ContactListScreen extends BaseActivity {

    private ListView mContactList;
    /**
     * Parallel to the adapter's names, so a list position is also an index here.
     */
    private ArrayList<ContactsData> mContacts = new ArrayList<ContactsData>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 114 is the contacts code, as in the share types of MainApplication.
        setTabSelected(114);
        drawChildLayout();
    }

    @Override
    public void drawChildLayout() {
        View view = inflateChildLayout(R.layout.contact_list_screen);
        mContactList = (ListView) view.findViewById(R.id.contact_list);
        getViewContainer().addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        ArrayList<String> names = new ArrayList<String>();
        Cursor cursor = getContentResolver().query(Contacts.CONTENT_URI,
                new String[]{Contacts._ID, Contacts.DISPLAY_NAME, Contacts.PHOTO_THUMBNAIL_URI,
                        Contacts.LOOKUP_KEY}, null, null, Contacts.DISPLAY_NAME + " ASC");
        // Cursor columns 0 to 3 follow the projection order: id, name, thumbnail URI, lookup key.
        while (cursor.moveToNext()) {
            // A contact without a photo has a null thumbnail, which is kept null instead of being
            // parsed.
            String photo = cursor.getString(2);
            ContactsData contact = new ContactsData(cursor.getString(1),
                    photo == null ? null : Uri.parse(photo));
            contact.setContactId(cursor.getInt(0));
            contact.setLookupKey(cursor.getString(3));
            mContacts.add(contact);
            names.add(contact.getContactName());
        }
        // Closed once every row has been copied, so nothing reads the cursor later.
        cursor.close();

        mContactList.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, names));
        mContactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only id, name, photo and lookup key were read for the list, so the full details
                // are fetched here for the tapped contact.
                ContactsData contact = ContactHelper.getContactDetails(ContactListScreen.this,
                        mContacts.get(position));
                DialogUtils.showContactDialog(ContactListScreen.this, contact, false);
            }
        });
    }
}
