/*
 * Pairs an sdcard path with a selection flag that starts false.
 */
package com.dravilix.bluetoothshare.bean;

public class GalleryBean {
	public String sdcardPath;
	public boolean isSelected;

	public GalleryBean() {
		isSelected = false;
	}
}
