/*
 * Builds one page per entry of a title array chosen by the VIDEOTYPE extra: 1, 2 and 3 pick the
 * second, third and fourth arrays, and any other value picks DYTITLES_E. Each page gets the type
 * and its own index, and each array's empty first entry appears under a fixed label.
 */
package com.cylanor.vrvideo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.cylanor.android.vrfragment.FrgVideoCategroy;

public class CategroyActivity extends FragmentActivity {
	/**
	 * These arrays are public and mutable, and their indexes are sent to FrgVideoCategroy, so
	 * reordering them changes what each page receives.
	 */
	public static String[] DYTITLES_E = { "", "动作", "喜剧", "爱情", "科幻", "恐怖", "剧情", "战争" };
	public static String[] DSJTITLES_E = { "", "大陆", "香港", "台湾", "韩国", "美国" };
	public static String[] ZYTITLES_E = { "", "大陆", "香港", "台湾", "韩国", "美国" };
	public static String[] DMTITLES_E = { "", "大陆", "日本", "美国" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_tabs_pager);
		int type = getIntent().getIntExtra("VIDEOTYPE", 0);
		setTitle(getIntent().getStringExtra("CATEGROYNAME"));
		// Example: type 3 picks DMTITLES_E, which gives four tabs with pages indexed 0 to 3, the
		// first showing the fixed label.
		String[] values = type == 1 ? DSJTITLES_E : type == 2 ? ZYTITLES_E
				: type == 3 ? DMTITLES_E : DYTITLES_E;
		String[] titles = new String[values.length];
		Fragment[] pages = new Fragment[values.length];
		for (int i = 0; i < values.length; i++) {
			// An empty entry shows the fixed label instead of blank text; its index is still
			// passed to the page.
			titles[i] = values[i].length() == 0 ? "全部" : values[i];
			pages[i] = FrgVideoCategroy.newInstance(type, i);
		}
		MainTabAct.bindTabs(this, titles, pages, 0);
	}
}
