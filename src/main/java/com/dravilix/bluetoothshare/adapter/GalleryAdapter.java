package com.dravilix.bluetoothshare.adapter;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dravilix.bluetoothshare.R;
import com.dravilix.bluetoothshare.bean.GalleryBean;

import java.util.List;

/**
 * Grid adapter for the gallery: each cell shows an image scaled down to about a third of the
 * screen width and its selection image; the selection flag is kept in the GalleryBean.
 */
public class GalleryAdapter extends BaseAdapter {

	/**
	 * The adapter the gallery created last, so TransferUtils can clear its selection after a send.
	 */
	private static GalleryAdapter instance;

	private Activity context;
	private List<GalleryBean> mGalleryBeans;
	private int mThumbSize;

	public GalleryAdapter(Activity context, List<GalleryBean> galleryBeans) {
		this.context = context;
		mGalleryBeans = galleryBeans;
		mThumbSize = context.getResources().getDisplayMetrics().widthPixels / 3;
		instance = this;
	}

	public static GalleryAdapter getInstance() {
		return instance;
	}

	@Override
	public int getCount() {
		return mGalleryBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return mGalleryBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = context.getLayoutInflater().inflate(R.layout.gallery_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.gallery_image);
			holder.selection = (ImageView) convertView.findViewById(R.id.gallery_selection);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		GalleryBean bean = mGalleryBeans.get(position);

		// Reads the size first so that a large photo is decoded scaled down, not whole.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(bean.sdcardPath, options);
		options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / mThumbSize);
		options.inJustDecodeBounds = false;
		holder.image.setImageBitmap(BitmapFactory.decodeFile(bean.sdcardPath, options));

		holder.selection.setImageResource(bean.isSelected ? R.drawable.ic_checkbox_check
				: R.drawable.ic_checkbox);
		return convertView;
	}

	/**
	 * Selects or unselects the image at this position and redraws.
	 */
	public void changeSelection(int position) {
		GalleryBean bean = mGalleryBeans.get(position);
		bean.isSelected = !bean.isSelected;
		notifyDataSetChanged();
	}

	/**
	 * Unselects every image and redraws; TransferUtils calls it after the last file is sent.
	 */
	public void changeSelectionAfterSend() {
		for (GalleryBean bean : mGalleryBeans) {
			bean.isSelected = false;
		}
		notifyDataSetChanged();
	}

	private class ViewHolder {
		ImageView image;
		ImageView selection;
	}
}
