/*
 * Sets up four fragment pages under fixed tab titles through MainTabAct.bindTabs, opening on the
 * first; bindTabs keeps all four loaded.
 */
package com.cylanor.vrvideo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.cylanor.android.fragment.HistroryFileFragment;
import com.cylanor.android.fragment.MoreFragment;
import com.cylanor.android.fragment.TvFragment;
import com.cylanor.android.fragment.VideoFileFragment;

public class LocalFileAct extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_tabs_pager);
		setTitle("本地视频");
		// Titles and fragments pair by index, so both arrays must keep the same length and order.
		MainTabAct.bindTabs(this, new String[] { "本地视频", "播放记录", "电视直播", "更多" },
				new Fragment[] { new VideoFileFragment(), new HistroryFileFragment(),
						new TvFragment(), new MoreFragment() }, 0);
	}
}
