package com.dravilix.bluetoothshare.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

public class Utils {


	@SuppressLint("NewApi")
	public static int getDeviceWidth(Context context) {
		int width = 0;
		Point pointsize = new Point();
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// Display.getSize exists only from API level 13; older devices fall back to the
			// deprecated getWidth.
			if (android.os.Build.VERSION.SDK_INT >= 13) {
				display.getSize(pointsize);
				width = pointsize.x;
			} else {
				width = display.getWidth(); // deprecated
			}
		return width;
	}

	@SuppressLint("NewApi")
	public static int getDeviceHeight(Context context) {
		int height = 0;
		Point pointsize = new Point();
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// Same API level 13 split as for width, reading the y size of the default display
			// instead.
			if (android.os.Build.VERSION.SDK_INT >= 13) {
				display.getSize(pointsize);
				height = pointsize.y;
			} else {
				height = display.getHeight(); // deprecated
			}

		return height;
	}
}
