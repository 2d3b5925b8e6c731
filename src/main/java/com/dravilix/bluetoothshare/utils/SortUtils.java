/*
 * Sorts app entries in place by their activity label, ignoring case.
 */
package com.dravilix.bluetoothshare.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.dravilix.bluetoothshare.bean.AppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SortUtils {

	static class LexicographicComparator implements Comparator<AppInfo> {
		private PackageManager pm;

		public LexicographicComparator(PackageManager pm) {
			this.pm = pm;
		}

		/**
		 * Labels are loaded again on every comparison, so "camera" sorts before "Clock".
		 */
		public int compare(AppInfo app1, AppInfo app2) {
			return app1.getResolveInfo().activityInfo.loadLabel(pm).toString().compareToIgnoreCase(app2.getResolveInfo().activityInfo.loadLabel(pm).toString());
		}

	}

	public static ArrayList<AppInfo> sortByName(ArrayList<AppInfo> appInfo, Context context) {

		// The list passed in is reordered itself, and the same list is returned.
		Collections.sort(appInfo, new LexicographicComparator(context.getPackageManager()));

		return appInfo;

	}

}
