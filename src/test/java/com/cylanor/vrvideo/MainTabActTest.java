/*
 * Starts MainTabAct and taps each of its five tabs, checking the tab label, the pager page and the
 * fragment class shown for that page. A page counts as shown when its fragment has a view and the
 * user-visible hint, which the pager's adapter sets on its current page.
 */
package com.cylanor.vrvideo;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylanor.android.vrfragment.FrgCategroy;
import com.cylanor.android.vrfragment.FrgMyMore;
import com.cylanor.android.vrfragment.FrgUtoVRSelect;
import com.cylanor.android.vrfragment.FrgVrHome;
import com.cylanor.android.vrfragment.FrgYKHome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTabActTest extends TestSupport {

	@Test
	public void showsFiveTabsAndEachTapShowsItsFragment() {
		MainTabAct act = Robolectric.buildActivity(MainTabAct.class).setup().visible().get();
		LinearLayout tabs = (LinearLayout) act.findViewById(R.id.app_tabs);
		ViewPager pager = (ViewPager) act.findViewById(R.id.app_pager);
		String[] names = { "精选", "VR", "影视", "分类", "我的" };
		Class<?>[] pages = { FrgUtoVRSelect.class, FrgVrHome.class, FrgYKHome.class,
				FrgCategroy.class, FrgMyMore.class };
		assertEquals(5, tabs.getChildCount());
		// Walking from the last tab down means each tap after the first moves the pager away from
		// the page the previous tap chose.
		for (int i = names.length - 1; i >= 0; i--) {
			TextView tab = (TextView) tabs.getChildAt(i);
			assertEquals(names[i], tab.getText().toString());
			tab.performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(i, pager.getCurrentItem());
			Fragment shown = null;
			for (Fragment f : act.getSupportFragmentManager().getFragments()) {
				// getFragments may hold null entries, hence the check; if more than one fragment
				// qualified, the last one found would win.
				if (f != null && f.getView() != null && f.getUserVisibleHint()) {
					shown = f;
				}
			}
			// Tab index i must map to page i and to the fragment class at the same index in pages.
			assertEquals(pages[i], shown.getClass());
			assertTrue(shown.getView().isShown());
		}
	}
}
