/*
 * Hosts two fragment pages in a ViewPager, one FrgCaching and one FrgCached, titled from TITLES by
 * position. The action bar gets an up arrow that closes the screen and one menu item that toggles
 * delete mode on the FrgCached page; the toggle works only while that second page is showing.
 */
package com.cylanor.android.ykplaer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.cylanor.vrvideo.R;

public class YKDownManagerActivity extends FragmentActivity {
	private static final String[] TITLES = { "正在缓存", "已缓存" };
	private ViewPager mPager;
	/**
	 * Kept in its own field so the edit toggle can reach it; it is the same instance as the second
	 * slot of mFrgs.
	 */
	private FrgCached mCached = new FrgCached();
	/**
	 * Order must match TITLES, since both arrays are indexed by pager position.
	 */
	private Fragment[] mFrgs = { new FrgCaching(), mCached };
	private boolean mEditing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dl_ykdown_manager);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		mPager = (ViewPager) findViewById(R.id.dl_pager);
		mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return mFrgs[position];
			}

			@Override
			public int getCount() {
				return mFrgs.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return TITLES[position];
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, 1, Menu.NONE, "编辑").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else if (item.getItemId() == 1 && mPager.getCurrentItem() == 1) {
			mEditing = !mEditing;
			mCached.setControlDelete(mEditing);
			// The title swaps between two labels in step with mEditing, so it always reflects the
			// current mode.
			item.setTitle(mEditing ? "完成" : "编辑");
		}
		return super.onOptionsItemSelected(item);
	}
}
