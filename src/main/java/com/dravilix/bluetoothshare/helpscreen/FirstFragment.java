/*
 * First help page. It inflates a layout with a WebView and a skip label. After layout, it loads
 * HTML that shows a GIF from drawable resources, sized to the WebView's share of the screen width.
 * Skip finishes the host activity. HelpActivity's pager creates this fragment through newInstance.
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

public class FirstFragment extends Fragment implements View.OnClickListener {

	private WebView mGifViewPage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.first_frag, container, false);

		TextView mTextSkip = (TextView) v.findViewById(R.id.textView_skip);
		mGifViewPage = (WebView) v.findViewById(R.id.gifview);
		mGifViewPage.setBackgroundColor(Color.TRANSPARENT);

		// Measured sizes are zero before layout, so the page is built on the first global layout
		// pass. The listener removes itself first so later layouts do not reload the page.
		mGifViewPage.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						mGifViewPage.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);

						float wbHeight, wbWidth;
						wbHeight = mGifViewPage.getMeasuredHeight();
						wbWidth = mGifViewPage.getMeasuredWidth();

						// Measured size becomes a percentage of the display; for example, a 540 px
						// wide WebView on a 1080 px screen gives 50, which is used as the image
						// width.
						wbHeight = wbHeight
								/ getResources().getDisplayMetrics().heightPixels;
						wbWidth = wbWidth
								/ getResources().getDisplayMetrics().widthPixels;

						wbHeight = wbHeight * 100;
						wbWidth = wbWidth * 100;

						final String mimeType = "text/html";
						final String encoding = "utf-8";
						String html = "<html> <body>"
								+ "<div style='text-align:center; vertical-align:middle; display: table-cell;'>"
								+ "<center>"
								+ "<img align='middle' src='help_sender_receivr_apps.gif' width='"
								+ wbWidth + "%' />" + "</center>"
								+ "</div>" + "</body></html>";
						// This base URL lets the relative img src resolve to a file among the
						// app's drawable resources.
						final String baseUrl = "file:///android_res/drawable/";

						mGifViewPage.loadDataWithBaseURL(baseUrl, html,
								mimeType, encoding, null);

					}
				});

		mTextSkip.setOnClickListener(this);
		return v;
	}

	public static FirstFragment newInstance() {
		FirstFragment f = new FirstFragment();
		return f;
	}

	public FirstFragment() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Finishing the host activity closes the whole help screen, not just this page.
		case R.id.textView_skip: {
			getActivity().finish();
		}
			break;
		}

	}
}
