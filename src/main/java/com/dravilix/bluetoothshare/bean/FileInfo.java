/*
 * Mutable record for one file list entry: the path, an icon resource id, and a selection flag that
 * starts false.
 */
package com.dravilix.bluetoothshare.bean;

public class FileInfo {

	private String fileName;
	private boolean selectionState;
	private int icon;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public boolean isSelectionState() {
		return selectionState;
	}

	public void setSelectionState(boolean selectionState) {
		this.selectionState = selectionState;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

}
