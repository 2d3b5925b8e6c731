package com.dravilix.bluetoothshare.bean;

import java.io.Serializable;

/**
 * What a sender asks the receiver to accept: the names and lengths of the items, the index of the
 * one about to be sent, the sender's name and the share type (111 files, 114 contacts).
 */
public class MetaDetaItem implements Serializable {
    private static final long serialVersionUID = -2290836406557327118L;

    private String[] fileNames;
    private long[] fileLengths;
    private int fileIndex;
    private String senderName;
    private int shareType;

    public String[] getFileNames() {
        return fileNames;
    }

    public void setFileNames(String[] fileNames) {
        this.fileNames = fileNames;
    }

    public void setFileLengths(long[] fileLengths) {
        this.fileLengths = fileLengths;
    }

    public int getFileIndex() {
        return fileIndex;
    }

    public void setFileIndex(int fileIndex) {
        this.fileIndex = fileIndex;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }
}
