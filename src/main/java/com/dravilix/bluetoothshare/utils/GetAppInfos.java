/*
 * Loads the installed-app list from AppUtils.getApps on a background thread, optionally behind a
 * spinner dialog that cannot be cancelled, then passes the result to the listener on the UI
 * thread.
 */
package com.dravilix.bluetoothshare.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.dravilix.bluetoothshare.bean.AppInfo;

import java.util.ArrayList;

public class GetAppInfos extends AsyncTask<String, Void, String> {
	private Context mContext;
	private GetAppInfoListener getAppInfoListener;
	private ArrayList<AppInfo> appInfos;
	private boolean isProgressReq = false;
	private ProgressDialog pd;

	public GetAppInfos(Activity mActivity, GetAppInfoListener listener, boolean isProgress) {
		mContext = mActivity;
		getAppInfoListener = listener;
		isProgressReq = isProgress;
	}

	@Override
	protected void onPreExecute() {
		if (isProgressReq) {
			pd = new ProgressDialog(mContext);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage("Loading...");
			pd.setCancelable(false);
			pd.show();
		}

	}

	@Override
	protected String doInBackground(String... arg0) {
		// The list is kept in a field because AsyncTask runs onPostExecute only after this
		// returns.
		appInfos = AppUtils.getApps(mContext);
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		// A null or empty list produces no callback at all.
		if (appInfos != null && appInfos.size() > 0)
			getAppInfoListener.onGetAppListener(appInfos);
		// The dialog exists only when progress was requested, so the dismiss uses the same flag.
		if (isProgressReq)
			pd.dismiss();
	}
}
