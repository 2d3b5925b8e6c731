/*
 * Builds the two modal dialogs of the sharing flow. showFileRequestDialog lists the incoming file
 * names. On accept it writes the share type, file count and accepted flag into MainApplication's
 * static fields, posts message 86 to MainApplication.metadataServerHandler and sets
 * DataTransferThread.fileName; on reject it posts 87 and clears that name. showContactDialog
 * previews a contact and, depending on isReceiver, saves it with ContactHelper.addContact or sends
 * it with TransferUtils.sendContacts. Neither dialog can be dismissed except by its buttons.
 */
package com.dravilix.bluetoothshare.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravilix.bluetoothshare.DirectoryChooserDialog;
import com.dravilix.bluetoothshare.MainApplication;
import com.dravilix.bluetoothshare.R;
import com.dravilix.bluetoothshare.bean.ContactsData;
import com.dravilix.bluetoothshare.bean.MetaDetaItem;
import com.dravilix.bluetoothshare.sharing.Constants;
import com.dravilix.bluetoothshare.sharing.DataTransferThread;

/**
 * Utility class to display various dialog to user
 */
public class DialogUtils {

    /**
     * Show file receive request with file information dialog to user
     *
     * @param context application context
     * @param mDetaItem meta data item has file information
     */
    public static void showFileRequestDialog(final Context context, final MetaDetaItem mDetaItem) {

        // show a dialog alert user about the received file
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("File Receive Request");

        // The message is the sender line followed by one line per file, so "a.txt" and "b.jpg"
        // give two lines under the header.
        String msgString = "Bluetooth device " + mDetaItem.getSenderName() + " wants to send \n";
        for (String name : mDetaItem.getFileNames()) {
            msgString = msgString + name + "\n";
        }


        builder.setMessage(msgString);

        // Both labels stay null for any share type other than 111 and 114.
        String okBtnStr = null;
        String cancelBtnStr = null;

        // set text for the dialog buttons (111: file sharing, 114: contact sharing)
        switch (mDetaItem.getShareType()) {
            case 111:
                okBtnStr = "Receive File";
                cancelBtnStr = "Reject File";
                break;
            case 114:
                okBtnStr = "Receive Contact";
                cancelBtnStr = "Reject Contact";
                break;
        }

        builder.setPositiveButton(okBtnStr, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                MainApplication.shareType = mDetaItem.getShareType();
                // The count is the number of offered names, so three files give 3.
                MainApplication.receiveCount = mDetaItem.getFileNames().length;
                MainApplication.isAccepted = true;

                switch (mDetaItem.getShareType()) {
                    case 111:
                        // open a custom file chooser dialog and put files to be received
                        DirectoryChooserDialog chooserDialog = new DirectoryChooserDialog(context,
                                new DirectoryChooserDialog.ChosenDirectoryListener() {
                                    @Override
                                    public void onChosenDir(String chosenDir) {
                                        // A null directory falls back to the save_dir folder under
                                        // external storage.
                                        if (chosenDir != null) {
                                            Constants.SAVE_DIR = chosenDir;
                                        } else {
                                            Constants.SAVE_DIR = Environment.getExternalStorageDirectory() + "/"
                                                    + context.getString(R.string.save_dir);
                                        }

                                        // send the acceptance to the sender.
                                        MainApplication.metadataServerHandler.sendEmptyMessage(86);

                                        // set required information to receive the file.
                                        DataTransferThread.fileName = mDetaItem.getFileNames()[MainApplication.receiveIndex];
                                    }
                                });
                        // For files, the acceptance is sent only after a directory is picked, in
                        // the callback above. The dialog itself is cancelled right after this
                        // call, before the choice is made.
                        chooserDialog.chooseDirectory();
                        break;
                    case 114:
                        // send the acceptance to the sender
                        MainApplication.metadataServerHandler.sendEmptyMessage(86);
                        // set required information to receive the contact
                        DataTransferThread.fileName = mDetaItem.getFileNames()[MainApplication.receiveIndex];
                        break;
                }


                dialog.cancel();
            }
        });
        builder.setNegativeButton(cancelBtnStr, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // send the rejection to the sender
                MainApplication.metadataServerHandler.sendEmptyMessage(87);
                DataTransferThread.fileName = null;
                dialog.cancel();
            }
        });

        // Back presses and outside touches are ignored, so the user must choose a button.
        builder.setCancelable(false);

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Show contact as dialog to user
     *
     * @param context application context
     * @param contact contact data to be displayed
     */
    public static void showContactDialog(final Context context, final ContactsData contact, boolean isReceiver) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        final View dialogView = inflater.inflate(R.layout.contact_dialog_layout, null);

        ImageView contactImageView = (ImageView) dialogView.findViewById(R.id.imageView_contact);
        TextView nameTextView = (TextView) dialogView.findViewById(R.id.textView_contact_name);
        TextView numberTextView = (TextView) dialogView.findViewById(R.id.textView_contact_number);
        TextView mailTextView = (TextView) dialogView.findViewById(R.id.textView_contact_mail);

        builder.setView(dialogView);

        // The photo is decoded only when bytes are present; otherwise the layout's own image
        // stays.
        if (contact.getImage() != null) {
            contactImageView.setImageBitmap(BitmapFactory.decodeByteArray(contact.getImage(), 0,
                    contact.getImage().length));
        }

        nameTextView.setText(contact.getContactName());

        // Only the mobile number and the home email are shown; other types are kept in the maps
        // but not displayed, and an absent value leaves its text view as in the layout.
        String number = contact.getPhones().get(Phone.TYPE_MOBILE);
        String email = contact.getEmails().get(Email.TYPE_HOME);

        if (number != null)
            numberTextView.setText("Mobile : " + number);

        if (email != null)
            mailTextView.setText("Email : " + email);

        String ok = null;

        // isReceiver picks both the button label and what the button does.
        if (isReceiver)
            ok = "Save Contact";
        else
            ok = "Send Contact";

        builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // A receiver saves the contact. A sender needs Bluetooth enabled; if it is off, a
                // toast is shown and the hosting activity is finished when the context is an
                // Activity.
                if (isReceiver)
                    ContactHelper.addContact(context, contact);
                else if (MainApplication.btAdapter.isEnabled()) {
                    TransferUtils.sendContacts(context, contact);
                } else {
                    Toast.makeText(context, "Please switch ON bluetooth",
                            Toast.LENGTH_SHORT).show();
                    dialog.cancel();
                    if (context instanceof Activity) {
                        Activity activity = (Activity) context;
                        activity.finish();
                    }
                }
                dialog.cancel();
            }
        });
        // Cancel only closes the dialog, without saving or sending.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        builder.setCancelable(false);

        AlertDialog alert = builder.create();
        alert.show();
    }
}
