package com.dravilix.bluetoothshare.bean;

import android.content.pm.ResolveInfo;

/**
 * One launchable app in the apps list: its ResolveInfo, whether the user selected it, and the
 * label and icon bytes the adapter caches when the app is checked.
 */
public class AppInfo {
	private ResolveInfo resolveInfo;
	private boolean selected;
	private String appName;
	private byte[] icons;

	public AppInfo(ResolveInfo resolveInfo) {
		this.resolveInfo = resolveInfo;
	}

	public ResolveInfo getResolveInfo() {
		return resolveInfo;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setIcons(byte[] icons) {
		this.icons = icons;
	}
}
