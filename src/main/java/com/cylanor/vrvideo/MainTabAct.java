/*
 * Main screen with five fragment pages. It also holds bindTabs, which the other tab screens shown
 * here call too. bindTabs puts one equally weighted text tab per title in R.id.app_tabs, makes
 * each tab select its page in R.id.app_pager, and recolours the tabs as pages change. The content
 * view must already contain both ids when bindTabs is called.
 */
package com.cylanor.vrvideo;

import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylanor.android.vrfragment.FrgCategroy;
import com.cylanor.android.vrfragment.FrgMyMore;
import com.cylanor.android.vrfragment.FrgUtoVRSelect;
import com.cylanor.android.vrfragment.FrgVrHome;
import com.cylanor.android.vrfragment.FrgYKHome;

public class MainTabAct extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_main_tab);
		bindTabs(this, new String[] { "精选", "VR", "影视", "分类", "我的" },
				new Fragment[] { new FrgUtoVRSelect(), new FrgVrHome(),
						new FrgYKHome(), new FrgCategroy(), new FrgMyMore() }, 0);
	}

	/**
	 * Fills R.id.app_tabs with one tab per title and R.id.app_pager with the pages, all kept alive;
	 * a tab tap selects its page and the selected tab is highlighted.
	 */
	static void bindTabs(FragmentActivity act, String[] titles,
			final Fragment[] pages, int current) {
		final ViewPager pager = (ViewPager) act.findViewById(R.id.app_pager);
		final LinearLayout tabs = (LinearLayout) act.findViewById(R.id.app_tabs);
		Resources res = act.getResources();
		final int selected = res.getColor(R.color.app_tab_selected);
		final int normal = res.getColor(R.color.app_tab_normal);
		int pad = res.getDimensionPixelSize(R.dimen.app_tab_pad);
		// Tabs and pages are matched by index, so titles must not outnumber pages.
		for (int i = 0; i < titles.length; i++) {
			TextView tv = new TextView(act);
			tv.setText(titles[i]);
			tv.setTextSize(16);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(pad, pad, pad, pad);
			final int page = i;
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(page);
				}
			});
			// WRAP_CONTENT width with weight 1 shares the row's spare space equally among the
			// tabs.
			tabs.addView(tv, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		// Keeps every page alive: with 5 pages the limit is 4, so no fragment is destroyed while
		// paging. With a single page the limit becomes 0, which ViewPager raises to its minimum of
		// 1.
		pager.setOffscreenPageLimit(pages.length - 1);
		pager.setAdapter(new FragmentPagerAdapter(act.getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public Fragment getItem(int position) {
				// Returns the prebuilt fragments; FragmentPagerAdapter asks for a position only
				// when no fragment is attached for it yet.
				return pages[position];
			}
		});
		ViewPager.SimpleOnPageChangeListener listener = new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < tabs.getChildCount(); i++) {
					TextView tv = (TextView) tabs.getChildAt(i);
					tv.setTextColor(i == position ? selected : normal);
					if (i == position) {
						// Asks any scrolling ancestor to bring the selected tab fully into view.
						tv.requestRectangleOnScreen(new Rect(0, 0, tv.getWidth(), tv.getHeight()));
					}
				}
			}
		};
		pager.addOnPageChangeListener(listener);
		pager.setCurrentItem(current);
		// Called directly because setCurrentItem does not fire onPageSelected when the position is
		// already current, as with 0 on a new pager; this sets the starting tab colours.
		listener.onPageSelected(current);
	}
}
