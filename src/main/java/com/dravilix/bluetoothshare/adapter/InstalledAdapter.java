/*
 * Lists installed apps from ResolveInfo entries. Each row shows the label and icon loaded through
 * the PackageManager, plus a checkbox that mirrors the AppInfo selected flag. Tapping the icon
 * toggles selection by showing or hiding the checkbox. Checking the box copies the app name and
 * icon bytes into the record through AppUtils. Callers read the shared list back through
 * getAppInfos.
 */
package com.dravilix.bluetoothshare.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravilix.bluetoothshare.R;
import com.dravilix.bluetoothshare.bean.AppInfo;
import com.dravilix.bluetoothshare.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class InstalledAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater layoutInflater;
	private ArrayList<AppInfo> appInfos;
	private PackageManager pm;

	public InstalledAdapter(Context c, List<AppInfo> appInfos, PackageManager pm) {
		this.mContext = c;
		layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Callers must pass an ArrayList; any other List type throws ClassCastException here.
		this.appInfos = (ArrayList<AppInfo>) appInfos;
		this.pm = pm;
	}

	public ArrayList<AppInfo> getAppInfos() {
		return this.appInfos;
	}

	public int getCount() {
		return appInfos.size();
	}

	public Object getItem(int position) {
		return appInfos.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup parent) {

		if (view == null) {
			view = layoutInflater.inflate(R.layout.adapter_layout, null);
		}

		TextView text = (TextView) view.findViewById(R.id.txtAppName);
		final CheckBox checkbox = (CheckBox) view
				.findViewById(R.id.checkBoxStatus);
		ImageView imageView = ((ImageView) view.findViewById(R.id.app_logo));
		// Checkbox visibility stands in for selection here: a tap on an invisible box selects it
		// and shows the box, and a tap on a visible box clears it and hides the box.
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppInfo appInfo = appInfos.get(position);
				if (checkbox.getVisibility() == View.INVISIBLE) {
					appInfo.setSelected(true);
					checkbox.setChecked(true);
					checkbox.setVisibility(View.VISIBLE);
				} else if (checkbox.getVisibility() == View.VISIBLE) {
					appInfo.setSelected(false);
					checkbox.setChecked(false);
					checkbox.setVisibility(View.INVISIBLE);
				}
			}
		});

		// This listener is attached before the setChecked calls below, so binding a recycled row
		// whose box state differs fires it and reruns the label and icon load for this position.
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked == true) {

					AppInfo appInfo = appInfos.get(position);
					appInfo.setSelected(true);
					// The label and icon bytes are copied into the record so a selected AppInfo
					// carries them without needing the PackageManager later.
					appInfo.setAppName(
							appInfo.getResolveInfo().activityInfo.loadLabel(
									pm).toString());

					appInfo.setIcons(AppUtils.getBitmapAsBytes(AppUtils
							.convertIconToBitmap(appInfo.getResolveInfo().activityInfo
									.loadIcon(pm))));

				} else {
					AppInfo appInfo = appInfos.get(position);
					appInfo.setSelected(false);
				}

			}
		});

		text.setText(appInfos.get(position).getResolveInfo().loadLabel(pm)
				.toString());
		// Rows are recycled, so both the checked state and the visibility are reset from the
		// record on every bind.
		if (appInfos.get(position).isSelected() == true) {
			checkbox.setChecked(true);
			checkbox.setVisibility(View.VISIBLE);
		} else {
			checkbox.setChecked(false);
			checkbox.setVisibility(View.INVISIBLE);
		}
		imageView
				.setImageDrawable(appInfos.get(position).getResolveInfo().loadIcon(pm));

		return view;
	}

	public void remove(AppInfo item) {
		appInfos.remove(item);
	}

	/**
	 * Replaces the element at index to instead of shifting the list, so to must already exist or
	 * set throws.
	 */
	public void insert(AppInfo item, int to) {
		appInfos.set(to, item);
		notifyDataSetChanged();
	}
}
