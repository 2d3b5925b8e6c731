package com.dravilix.bluetoothshare.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.dravilix.bluetoothshare.bean.AppInfo;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class AppUtils {

	/**
	 * Lists the apps that have a launcher entry, sorted by label ignoring case.
	 *
	 * @param context context whose PackageManager is asked
	 * @return one AppInfo per launchable activity
	 */
	public static ArrayList<AppInfo> getApps(Context context) {
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(mainIntent, 0);

		ArrayList<AppInfo> appInfos = new ArrayList<AppInfo>();
		for (ResolveInfo resolveInfo : resolveInfos) {
			appInfos.add(new AppInfo(resolveInfo));
		}
		return SortUtils.sortByName(appInfos, context);
	}

	/**
	 * Draws the icon into a bitmap of its intrinsic size, or returns its own bitmap when it has
	 * one.
	 */
	public static Bitmap convertIconToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Compresses the bitmap as PNG.
	 */
	public static byte[] getBitmapAsBytes(Bitmap bitmap) {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 0, outputStream);
		return outputStream.toByteArray();
	}
}
