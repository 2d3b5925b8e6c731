package com.dravilix.bluetoothshare.utils;

/**
 * Interface to get value of Filename from File save dialog
 */
public interface FileSaveDialogListener {

    /**
     * Triggers when a file save dialog button is clicked
     *
     * @param absoluteFilePath absolute path of the file to be saved
     */
    void onFileSave(String absoluteFilePath);

    /**
     * Triggers when the save button is clicked with empty text field
     */
    void onFileNameNotFound();


}
