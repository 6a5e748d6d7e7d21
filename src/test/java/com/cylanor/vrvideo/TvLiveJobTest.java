/*
 * Drives the live-TV tab of LocalFileAct under Robolectric: each channel-group button opens
 * TVlistActivity with that group's channels, a channel starts VideoViewDemo, another button opens
 * WebViewActivity with history buttons and a site menu, and a third opens MeShowActivity, whose
 * room grid either offers a download or opens the other app and posts a notification through
 * StartMeshowService. Robolectric records started activities instead of launching them, so each
 * step takes the next Intent from the previous activity's shadow and builds the next activity from
 * it. One test checks Util's parsing of the channel file on its own.
 */
package com.cylanor.vrvideo;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.VideoView;

import com.cylanor.android.file.util.Util;
import com.cylanor.android.radio.service.StartMeshowService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 电视直播, the third tab of LocalFileAct (我的 -> 本地视频). */
@RunWith(RobolectricTestRunner.class)
public class TvLiveJobTest extends TestSupport {

	/** MainTabAct -> 我的 -> 本地视频, then the given tab of LocalFileAct. */
	static LocalFileAct openLocal(int tab) {
		// Child 4 of app_tabs is the 我的 tab, which holds rl_local.
		MainTabAct main = Robolectric.buildActivity(MainTabAct.class).setup().get();
		((LinearLayout) main.findViewById(R.id.app_tabs)).getChildAt(4).performClick();
		// Idling lets the tab switch finish before rl_local is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.rl_local).performClick();
		// getNextStartedActivity removes the Intent from the shadow's queue, so each started
		// activity is taken exactly once.
		LocalFileAct act = Robolectric.buildActivity(LocalFileAct.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		((LinearLayout) act.findViewById(R.id.app_tabs)).getChildAt(tab).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return act;
	}

	/**
	 * Taps one group button on the live-TV page, builds the TVlistActivity it started and checks
	 * that the title is the group name.
	 */
	static TVlistActivity tvList(LocalFileAct act, int button, String title) {
		act.findViewById(button).performClick();
		TVlistActivity tv = Robolectric.buildActivity(TVlistActivity.class,
				shadowOf(act).getNextStartedActivity()).setup().get();
		assertEquals(title, tv.getTitle().toString());
		return tv;
	}

	@Test
	public void sevenGroupsListTheirChannelsAndAChannelPlays() {
		LocalFileAct act = openLocal(2);
		// The four arrays are parallel: index i holds a button, the title its list shows, its
		// first channel and its channel count; for example, index 3 is 地方频道, with 2 channels
		// starting at 北京新闻.
		int[] ids = { R.id.btn_tuijian, R.id.btn_yangshi, R.id.btn_weishi, R.id.btn_palce,
				R.id.btn_sport, R.id.btn_game, R.id.btn_gangao };
		String[] titles = { "推荐", "央视", "卫视", "地方频道", "体育频道", "游戏频道", "港澳台" };
		String[] firsts = { "CCTV-1 综合", "CCTV-1 综合", "湖南卫视", "北京新闻", "CCTV-5 体育", "游戏风云", "凤凰卫视中文台" };
		int[] counts = { 3, 3, 3, 2, 2, 2, 2 };
		TVlistActivity tv = null;
		ListView list = null;
		for (int i = 0; i < ids.length; i++) {
			tv = tvList(act, ids[i], titles[i]);
			list = (ListView) tv.findViewById(R.id.app_list_view);
			assertEquals(counts[i], list.getAdapter().getCount());
			assertEquals(firsts[i], list.getAdapter().getItem(0));
		}
		// After the loop, tv and list belong to the last group, 港澳台, so position 1 is that group's
		// second channel, which the player shows as TVB翡翠台.
		list.performItemClick(null, 1, 1);
		VideoViewDemo player = Robolectric.buildActivity(VideoViewDemo.class,
				shadowOf(tv).getNextStartedActivity()).setup().get();
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.app_video));
		assertEquals("TVB翡翠台", player.getTitle().toString());
		assertEquals("http://tv.example/live/tvb-jade.m3u8", video.getVideoURIString());
		// START means the VideoView was told to start playing that URI.
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}

	@Test
	public void tvSourceIsTheSavedFileElseTheAssetsDefault() {
		Context c = RuntimeEnvironment.getApplication();
		// With no file written yet, the version is "1", read from the default source.
		assertEquals("1", Util.getTxmVersion(c));
		Util.writeToSDcardFile("7\n\n[1]\n A台 , http://a/1.m3u8\nno comma line\nB台,http://b/2?x=1,2\n[10]\nC台,http://c/3\n", c);
		assertTrue(Util.isTxmFileExit(c));
		assertEquals("7", Util.getTxmVersion(c));
		List<String[]> one = Util.getTvList(c, 1);
		assertEquals(2, one.size());
		assertEquals("A台", one.get(0)[0]);
		assertEquals("http://a/1.m3u8", one.get(0)[1]);
		assertEquals("http://b/2?x=1,2", one.get(1)[1]);
		assertEquals("C台", Util.getTvList(c, 10).get(0)[0]);
		// Group 0 has no header in the file, so its list is empty.
		assertEquals(0, Util.getTvList(c, 0).size());
		// Once the file is deleted, the version and the lists come from the default again, where
		// group 1's second channel is CCTV-2 财经.
		Util.delteTxmFile(c);
		assertEquals("1", Util.getTxmVersion(c));
		assertEquals("CCTV-2 财经", Util.getTvList(c, 1).get(1)[0]);
	}

	@Test
	public void videoOnDemandGoesBackForwardToTheFirstPageReloadsAndSwitchesSite() {
		LocalFileAct act = openLocal(2);
		act.findViewById(R.id.btn_daohang).performClick();
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
				shadowOf(act).getNextStartedActivity()).setup().get();
		WebView view = (WebView) web.findViewById(R.id.webview);
		ShadowWebView sv = shadowOf(view);
		assertEquals("视频点播", web.getActionBar().getTitle().toString());
		assertEquals("http://m.v.qq.com/?bd_source_light=234487", sv.getLastLoadedUrl());
		sv.pushEntryToHistory("http://a/1");
		sv.pushEntryToHistory("http://a/2");
		sv.pushEntryToHistory("http://a/3");
		web.findViewById(R.id.btn_back).performClick();
		assertEquals("http://a/2", view.getUrl());
		assertTrue(web.findViewById(R.id.btn_foward).isEnabled());
		web.findViewById(R.id.btn_foward).performClick();
		assertEquals("http://a/3", view.getUrl());
		assertTrue(web.findViewById(R.id.btn_back).isEnabled());
		// btn_first jumps to the earliest history entry, a/1.
		web.findViewById(R.id.btn_first).performClick();
		assertEquals("http://a/1", view.getUrl());
		// btn_stop is expected to reload the page, counted once by the shadow.
		web.findViewById(R.id.btn_stop).performClick();
		assertEquals(1, sv.getReloadInvocations());
		// The options menu is built with the site items, and choosing R.id.youku loads that site's
		// mobile address.
		assertNotNull(shadowOf(web).getOptionsMenu().findItem(R.id.mangguo));
		shadowOf(web).clickMenuItem(R.id.youku);
		assertEquals("http://m.youku.com", sv.getLastLoadedUrl());
		// The home (up) item finishes the activity.
		shadowOf(web).clickMenuItem(android.R.id.home);
		assertTrue(web.isFinishing());
	}

	@Test
	public void meShowListsRoomsOffersTheAppThenOpensItWithANotification() throws Exception {
		LocalFileAct act = openLocal(2);
		act.findViewById(R.id.btn_meshow).performClick();
		ActivityController<MeShowActivity> ctl = Robolectric.buildActivity(MeShowActivity.class,
				shadowOf(act).getNextStartedActivity()).setup().visible();
		final MeShowActivity me = ctl.get();
		final GridView grid = (GridView) me.findViewById(R.id.gv_view);
		// Rooms load in the background, so the wait ends only when the grid holds 12 items and a
		// 游戏高手 label is present.
		waitFor(() -> grid.getCount() == 12 && findText(grid, "游戏高手") != null);
		grid.performItemClick(null, 0, 0);
		// With the other app not installed, the tap shows a dialog, and its positive button starts
		// a view of the download URL.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("您还没有安装美女直播软件，是否下载", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://apk.kktv8.com/share/download/kktv.apk",
				shadowOf(me).getNextStartedActivity().getData().toString());

		// Registering an activity with a MAIN/LAUNCHER filter in that package makes the package
		// manager report the app as present, so the same tap now starts its chat room with room id
		// 10007.
		ComponentName app = new ComponentName("com.melot.meshow", "com.melot.meshow.Launcher");
		shadowOf(me.getPackageManager()).addActivityIfNotPresent(app);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(me.getPackageManager()).addIntentFilterForActivity(app, launcher);
		grid.performItemClick(null, 0, 0);
		Intent room = shadowOf(me).getNextStartedActivity();
		assertEquals("com.melot.meshow.room.ChatRoom", room.getComponent().getClassName());
		assertEquals(10007, room.getIntExtra("roomId", 0));
		// The tap also asked for StartMeshowService; running that start command posts the
		// notification whose text is the room name.
		runService();
		NotificationManager nm = (NotificationManager) me.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("游戏高手", shadowOf(nm).getNotification(MeShowActivity.notifyid)
				.extras.getString("android.text"));
		// Destroying the activity asks for the service again, and this run removes the
		// notification.
		ctl.pause().stop().destroy();
		runService();
		assertNull(shadowOf(nm).getNotification(MeShowActivity.notifyid));
	}

	/**
	 * Robolectric only records startService calls, so this builds the service from the next
	 * recorded Intent and runs onCreate, then onStartCommand with start id 1.
	 */
	private static void runService() {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(StartMeshowService.class, i).create().startCommand(0, 1);
	}
}
