/*
 * Second help page, built like the first. It inflates its layout, then waits for the WebView to be
 * measured. It then loads a small HTML page that shows a contact-sharing GIF from drawable
 * resources, scaled to the WebView's width as a percentage of the screen. The skip label finishes
 * the host activity. HelpActivity creates this fragment for pager position 1 through newInstance.
 */
package com.dravilix.bluetoothshare.helpscreen;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.TextView;

import com.dravilix.bluetoothshare.R;

public class SecondFragment extends Fragment implements View.OnClickListener {
	private WebView mGifViewPage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.second_frag, container, false);

		TextView mTextSkip = (TextView) v.findViewById(R.id.textView_skip);
		mGifViewPage = (WebView) v.findViewById(R.id.gifview);
		mGifViewPage.setBackgroundColor(Color.TRANSPARENT);

		// The WebView has no measured size until layout completes. The listener therefore runs
		// once, unregisters itself, and only then builds the HTML.
		mGifViewPage.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						mGifViewPage.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);

						float wbHeight, wbWidth;
						wbHeight = mGifViewPage.getMeasuredHeight();
						wbWidth = mGifViewPage.getMeasuredWidth();

						wbHeight = wbHeight
								/ getResources().getDisplayMetrics().heightPixels;
						// The width ratio times 100 becomes the img width percentage; for example,
						// 720 px on a 1080 px screen gives about 66.7.
						wbWidth = wbWidth
								/ getResources().getDisplayMetrics().widthPixels;

						wbHeight = wbHeight * 100;
						wbWidth = wbWidth * 100;

						final String mimeType = "text/html";
						final String encoding = "utf-8";
						String html = "<html> <body>"
								+ "<div style='text-align:center; vertical-align:middle; display: table-cell;'>"
								+ "<center>"
								+ "<img align='middle' src='help_sender_receiver_contact.gif' width='"
								+ wbWidth + "%' />" + "</center>"
								+ "</div>" + "</body></html>";
						// The relative GIF name in src is resolved against this drawable resource
						// location.
						final String baseUrl = "file:///android_res/drawable/";

						mGifViewPage.loadDataWithBaseURL(baseUrl, html,
								mimeType, encoding, null);

					}
				});

		mTextSkip.setOnClickListener(this);
		return v;
	}

	public static SecondFragment newInstance() {
		SecondFragment f = new SecondFragment();
		return f;
	}

	public SecondFragment() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Skipping from either help page ends the activity, so no later page is shown.
		case R.id.textView_skip: {
			getActivity().finish();
		}
			break;
		}
	}

}
