/*
 * Tests the 更多 tab of LocalFileAct: updating the TV source file from the test server, the version
 * rule that decides when a check replaces the saved source, and the clear-cache, rate, about and
 * VR-video rows. Work on background threads is awaited by scanning live threads by class name,
 * through two helpers that differ in what they count as still working, while waitFor from
 * TestSupport polls the given condition.
 */
package com.cylanor.vrvideo;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cylanor.android.file.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 更多, the fourth tab of LocalFileAct (我的 -> 本地视频). */
@RunWith(RobolectricTestRunner.class)
public class MoreTabJobTest extends TestSupport {

	/** True while a thread of that class is running (not parked in its looper). */
	private static boolean busy(String cls) {
		// A matching thread counts as busy only while RUNNABLE; a blocked or waiting one does not.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Matches "$" plus the name, so cls is the nested class name alone.
			if (t.getClass().getName().endsWith("$" + cls) && t.getState() == Thread.State.RUNNABLE) {
				return true;
			}
		}
		return false;
	}

	/** True while a thread of that class (e.g. "MoreFragment$GetUpdateTxm") has not ended. */
	static boolean alive(String cls) {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Matches "." plus the name, so cls must include the outer class, as in
			// MoreFragment$GetUpdateTxm.
			if (t.getClass().getName().endsWith("." + cls) && t.isAlive()) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void updateTvSourceSavesItAndTheTvListShowsTheNewChannels() throws Exception {
		final LocalFileAct act = TvLiveJobTest.openLocal(3);
		act.findViewById(R.id.rl_update).performClick();
		// The saved version turning "2" shows the new file was written; the thread's end is
		// awaited too, so nothing is still writing when the list is read.
		waitFor(() -> "2".equals(Util.getTxmVersion(act)));
		waitFor(() -> !alive("MoreFragment$GetUpdateTxm"));
		((LinearLayout) act.findViewById(R.id.app_tabs)).getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TVlistActivity tv = TvLiveJobTest.tvList(act, R.id.btn_weishi, "卫视");
		ListView list = (ListView) tv.findViewById(R.id.app_list_view);
		// The 卫视 group now has four entries, with 东方卫视 fourth.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("东方卫视", list.getAdapter().getItem(3));
	}

	@Test
	public void tvSourceIsReplacedOnlyByANewerVersionOrANonEmptyAnswer() throws Exception {
		final LocalFileAct act = TvLiveJobTest.openLocal(3);
		// The saved file starts with its version line; here "2" equals the version the server
		// offers.
		Util.writeToSDcardFile("2\n[2]\n旧台,http://old/1\n", act);
		act.findViewById(R.id.rl_checknew).performClick();
		// With equal versions nothing visible changes, so the wait is for both check threads to
		// leave RUNNABLE and the main looper to go idle.
		waitFor(() -> !busy("GetSoftVersion") && !busy("GetUpdateTxm") && shadowOf(Looper.getMainLooper()).isIdle());
		assertEquals("旧台", Util.getTvList(act, 2).get(0)[0]);
		// A lower saved version, 1, is replaced by the server's version 2 with its four 卫视
		// entries.
		Util.writeToSDcardFile("1\n[2]\n旧台,http://old/1\n", act);
		act.findViewById(R.id.rl_checknew).performClick();
		waitFor(() -> "2".equals(Util.getTxmVersion(act)));
		assertEquals(4, Util.getTvList(act, 2).size());
		// With the server stopped the update gets no answer, and the saved version and channels
		// are kept.
		server.stop();
		act.findViewById(R.id.rl_update).performClick();
		waitFor(() -> !busy("GetUpdateTxm"));
		assertEquals("2", Util.getTxmVersion(act));
		assertEquals(4, Util.getTvList(act, 2).size());
	}

	@Test
	public void clearCacheRateAboutAndVrVideoPlaysAPageVideo() throws Exception {
		LocalFileAct act = TvLiveJobTest.openLocal(3);
		File cached = new File(act.getCacheDir(), "poster.png");
		assertTrue(cached.createNewFile());
		act.findViewById(R.id.rl_qchc).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the clearing that the positive button started run to its end.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(cached.exists());
		assertEquals("缓存清理完成", ShadowToast.getTextOfLatestToast());

		act.findViewById(R.id.rl_pingjia).performClick();
		assertEquals("market://details?id=com.cylanor.vrvideo", shadowOf(act).getNextStartedActivity().getDataString());
		act.findViewById(R.id.rl_about).performClick();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
				shadowOf(act).getNextStartedActivity()).setup().get();
		assertNotNull(findText(about.getWindow().getDecorView(), "版本 1.0.0"));

		act.findViewById(R.id.ll_vrc).performClick();
		VrWebAvtivity web = Robolectric.buildActivity(VrWebAvtivity.class,
				shadowOf(act).getNextStartedActivity()).setup().get();
		// The page's JavaScript bridge is registered as myObj; playToVr is called by reflection
		// with an image address, a video address and a title.
		Object js = shadowOf((WebView) web.findViewById(R.id.webview)).getJavascriptInterface("myObj");
		String url = "http://video.example/vr/sea.mp4";
		js.getClass().getMethod("playToVr", String.class, String.class, String.class)
				.invoke(js, "http://img.example/sea.jpg", url, "深海");
		Intent play = shadowOf(web).getNextStartedActivity();
		// The shadow player must know the source before the player is built; 60000 ms is its
		// duration.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
		VrPlayerActivity vr = Robolectric.buildActivity(VrPlayerActivity.class, play).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(findText(vr.getWindow().getDecorView(), "深海"));
		// The player opened the address passed to playToVr and is playing it.
		assertEquals(DataSource.toDataSource(url), shadowOf(vr.getPlayer()).getDataSource());
		assertTrue(vr.getPlayer().isPlaying());
	}

}
