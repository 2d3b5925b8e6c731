/*
 * Full-screen help screen with a two-page ViewPager of FirstFragment and SecondFragment, a page
 * indicator, and left and right arrow images. totalpages sets the adapter's count and drives the
 * arrow states. On each page change the right arrow shows disabled on the last page and the left
 * arrow on the first. onLeftClick and onRightClick take a View and move the pager one step in each
 * direction.
 */
package com.dravilix.bluetoothshare.helpscreen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravilix.bluetoothshare.R;
import com.viewpagerindicator.PageIndicator;

public class HelpActivity extends ActionBarActivity {

	private LinearLayout mLayoutRoot;
	private ViewPager pager;
	private PageIndicator mIndicator;
	ImageView arrowleft, arrowright;
	/**
	 * Shared by MyPagerAdapter.getCount and the arrow checks; adding a page means raising this and
	 * adding a case in getItem.
	 */
	private int totalpages = 2;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Adding FLAG_FULLSCREEN and clearing FLAG_FORCE_NOT_FULLSCREEN hides the status bar for
		// this window.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	
		setContentView(R.layout.help_activity);

		mLayoutRoot = (LinearLayout) findViewById(R.id.layoutRoot);
		mLayoutRoot.setBackgroundResource(R.drawable.bg_startscreen);

		arrowleft = (ImageView) findViewById(R.id.imageView_left);
		arrowright = (ImageView) findViewById(R.id.imageView_right);

		pager = (ViewPager) findViewById(R.id.viewPager);
		pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		mIndicator = (PageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(pager);

		getSupportActionBar().hide();

		// Arrow images are updated here on every selected page, including swipes that bypass the
		// arrow handlers.
		mIndicator
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageSelected(int position) {

						// Both pages set the same background; a position outside these cases keeps
						// whatever was set last.
						switch (position) {
						case 0:
							mLayoutRoot
									.setBackgroundResource(R.drawable.bg_startscreen);
							break;

						case 1:
							mLayoutRoot
									.setBackgroundResource(R.drawable.bg_startscreen);
							break;

						}

						// With totalpages at 2, position 1 disables the right arrow and position 0
						// disables the left, so each page shows exactly one disabled arrow.
						if (position == totalpages - 1) {
							arrowright
									.setImageResource(R.drawable.arrow_right_disable);
						} else {
							arrowright
									.setImageResource(R.drawable.arrow_right);
						}
						if (position == 0) // first index
						{
							arrowleft.setImageResource(R.drawable.arrow_left_disable);
						} else {
							arrowleft.setImageResource(R.drawable.arrow_left);
						}
					}
				});

	}

	private class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int pos) {
			Fragment fragment;
			switch (pos) {
			case 0:
				fragment = FirstFragment.newInstance();
				break;

			case 1:
				fragment = SecondFragment.newInstance();
				break;

			// Any position beyond the known pages falls back to the first page.
			default:
				fragment = FirstFragment.newInstance();
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return totalpages;
		}

	}

	/**
	 * The arrow image is checked against the page before the move. ViewPager clamps
	 * setCurrentItem, so pressing left on page 0 stays there. Moving to a new page also triggers
	 * onPageSelected, which sets both arrows again.
	 */
	public void onLeftClick(View v) {
		arrowright.setImageResource(R.drawable.arrow_right);
		int c = pager.getCurrentItem();
		if (c == 0) {
			arrowleft.setImageResource(R.drawable.arrow_left_disable);
		}
		pager.setCurrentItem(c - 1);
	}

	/**
	 * On the last page the right arrow turns disabled and c + 1 is clamped by ViewPager. From page
	 * 0, moving to page 1 fires onPageSelected, which disables the right arrow.
	 */
	public void onRightClick(View v) {
		arrowleft.setImageResource(R.drawable.arrow_left);
		int c = pager.getCurrentItem();
		if (c == totalpages - 1) {
			arrowright.setImageResource(R.drawable.arrow_right_disable);
		}
		pager.setCurrentItem(c + 1);
	}
}
