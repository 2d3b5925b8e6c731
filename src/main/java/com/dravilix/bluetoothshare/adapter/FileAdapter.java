/*
 * Binds a list of FileInfo records to list rows that show the last path segment, an icon and a
 * checkbox image. getView reuses rows through a ViewHolder kept in the view tag. It hides the
 * checkbox for directories and flips the record's selection flag when the checkbox image is
 * tapped. The list is shared by reference, so callers read selections back through getFileList.
 * Rows that sit in the parent directory of a StorageUtils storage path show that storage's display
 * name, matched by position.
 */
package com.dravilix.bluetoothshare.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravilix.bluetoothshare.R;
import com.dravilix.bluetoothshare.bean.FileInfo;
import com.dravilix.bluetoothshare.utils.StorageUtils;

import java.io.File;
import java.util.List;

public class FileAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Held by reference and never copied, so selection toggles write into the caller's own
	 * FileInfo objects.
	 */
	private List<FileInfo> mListFileInfo;
	private Activity context;

	public FileAdapter(Activity context, List<FileInfo> listFile) {
		this.context = context;
		mListFileInfo = listFile;
	}

	@Override
	public int getCount() {
		return mListFileInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return mListFileInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		final ViewHolder holder;
		// A null convertView means there is no recycled row, so one is inflated and its children
		// are cached in a new holder; otherwise the holder saved in the tag is reused.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item, null);
			holder = new ViewHolder();
			holder.textviewFileName = (TextView) convertView
					.findViewById(R.id.textview_filename);
			holder.checkBoxSelectState = (ImageView) convertView
					.findViewById(R.id.imageview_fileselection);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.imageview_icon);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}

		// The last element of the split is the bare name; for example, "/sdcard/Music/a.mp3"
		// yields "a.mp3".
		String[] fileNames = mListFileInfo.get(position).getFileName()
				.split(File.separatorChar + "");
		holder.textviewFileName.setText(fileNames[fileNames.length - 1]);
		holder.icon.setImageResource(mListFileInfo.get(position).getIcon());

		File file = new File(mListFileInfo.get(position).getFileName());
		// INVISIBLE rather than GONE keeps the checkbox's space, so directory rows stay aligned
		// with file rows.
		if (file.isDirectory()) {
			holder.checkBoxSelectState.setVisibility(View.INVISIBLE);
		} else {
			holder.checkBoxSelectState.setVisibility(View.VISIBLE);
		}

		// Recycled rows still carry the previous item's image, so it is always reset from this
		// record's flag.
		if (mListFileInfo.get(position).isSelectionState()) {
			holder.checkBoxSelectState.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.ic_checkbox_check));
		} else {
			holder.checkBoxSelectState.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.ic_checkbox));
		}
		// The listener is replaced on every bind, so a recycled row toggles the record it now
		// shows. The flag flips first and the image follows it; an unselected record becomes
		// selected and shows the checked image.
		holder.checkBoxSelectState.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mListFileInfo.get(position).setSelectionState(
						!mListFileInfo.get(position).isSelectionState());
				if (mListFileInfo.get(position).isSelectionState()) {
					holder.checkBoxSelectState
							.setImageResource(R.drawable.ic_checkbox_check);
					mListFileInfo.get(position).setSelectionState(true);
				} else {
					holder.checkBoxSelectState
							.setImageResource(R.drawable.ic_checkbox);
					mListFileInfo.get(position).setSelectionState(false);
				}
			}
		});
		holder.checkBoxSelectState.setTag(position);

		File storageDirPath = null;
		List<StorageUtils.StorageInfo> storageInfos = StorageUtils
				.getStorageList(context);
		// When the loop ends this holds the parent of the last storage path, or null if the list
		// is empty.
		for (StorageUtils.StorageInfo storagePath : storageInfos) {
			storageDirPath = new File(storagePath.path).getParentFile();

		}

		// A file directly under that directory is treated as a storage entry. Position indexes
		// storageInfos, so rows past the storage count keep their file name.
		if (storageDirPath != null
				&& new File(mListFileInfo.get(position).getFileName())
						.getParentFile().equals(storageDirPath)) {
			// storages
			if (position < storageInfos.size()) {
				holder.textviewFileName.setText(storageInfos.get(position)
						.getDisplayName());
				holder.checkBoxSelectState.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	private class ViewHolder {

		ImageView icon;
		TextView textviewFileName;
		ImageView checkBoxSelectState;
	}

	@Override
	public void onClick(View view) {

		// Sets the checked image on the clicked view, which must be an ImageView or the cast
		// throws.
		ImageView imageView = (ImageView) view;
		imageView.setImageDrawable(context.getResources().getDrawable(
				R.drawable.ic_checkbox_check));

	}

	/**
	 * Only swaps the reference; callers must call notifyDataSetChanged to redraw.
	 */
	public void addall(List<FileInfo> fileInfoList) {

		mListFileInfo = fileInfoList;

	}

	public List<FileInfo> getFileList() {
		return mListFileInfo;
	}
}
