package com.dravilix.bluetoothshare.utils;

/**
 * Class to set action for intent
 */
public class Action {

    /**
     * Action to pick single item
     */
    public static final String ACTION_PICK = "dexati.ACTION_PICK";

    /**
     * Action to pick multiple items
     */
    public static final String ACTION_MULTIPLE_PICK = "dexati.ACTION_MULTIPLE_PICK";
}
