package com.dravilix.bluetoothshare.bean;

import java.io.Serializable;

/**
 * One item as it travels over Bluetooth: a file's name and bytes, or a serialized contact.
 */
public class FileItem implements Serializable {
    private static final long serialVersionUID = 4127305928391744382L;

    private String fileName;
    private byte[] fileBytes;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public byte[] getFileBytes() {
        return fileBytes;
    }

    public void setFileBytes(byte[] fileBytes) {
        this.fileBytes = fileBytes;
    }
}
