/*
 * Builds a tabbed screen of VR category pages. When ISUTOVR is set it creates seven
 * FrgUtoVrVideoCategroy pages numbered 1 to 7; otherwise it creates four FrgVrVideoCategroy pages
 * for the VIDEOTYPE extra, numbered 1 to 4. The titles and pages go to MainTabAct.bindTabs.
 */
package com.cylanor.vrvideo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.cylanor.android.vrfragment.FrgUtoVrVideoCategroy;
import com.cylanor.android.vrfragment.FrgVrVideoCategroy;

public class VrCategroyActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_tabs_pager);
		// Defaults to 1, so when the extra is missing the tab index passed as type - 1 is 0.
		int type = getIntent().getIntExtra("VIDEOTYPE", 1);
		setTitle(getIntent().getStringExtra("CATEGROYNAME"));
		String[] titles;
		Fragment[] pages;
		if (getIntent().getBooleanExtra(VrPlayerActivity.ISUTOVR, false)) {
			titles = new String[] { "最新", "推荐", "极限", "美女", "VR", "旅游", "音乐" };
			pages = new Fragment[titles.length];
			for (int i = 0; i < titles.length; i++) {
				pages[i] = FrgUtoVrVideoCategroy.newInstance(i + 1);
			}
		} else {
			titles = new String[] { getString(R.string.frg_class_vrml),
					getString(R.string.frg_class_vrjx),
					getString(R.string.frg_class_vrkh),
					getString(R.string.frg_class_vrmv) };
			pages = new Fragment[titles.length];
			for (int i = 0; i < titles.length; i++) {
				pages[i] = FrgVrVideoCategroy.newInstance(type, i + 1);
			}
		}
		MainTabAct.bindTabs(this, titles, pages, type - 1);
	}
}
