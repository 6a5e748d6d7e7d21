/*
 * Tests the 精选 page (FrgUtoVRSelect) of MainTabAct: the carousel and seven section grids,
 * pull-down reload, the day-keyed copy of picks in shared preferences, the failure text with
 * retry, playing a pick in VrPlayerActivity with a quality choice, and a section's paged
 * VrCategroyActivity. Loss of the server is produced by stopping the StubServer from TestSupport
 * mid-test; a fresh one is then stored back in the server field so the @After method stops it.
 * DevicePlayer replaces Robolectric's MediaPlayer shadow for every test in the class, and the last
 * test calls the ObjectList parsers directly.
 */
package com.cylanor.vrvideo;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cylanor.android.vrfragment.FrgUtoVRSelect;
import com.cylanor.android.vrfragment.FrgUtoVrVideoCategroy;
import com.cylanor.android.file.util.ObjectList;
import com.cylanor.android.util.Network;
import com.cylanor.android.util.UtoVrVideoListPl;
import com.cylanor.stub.StubServer;
import com.cylanor.ykvideo.database.HistoryFile;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 精选 (FrgUtoVRSelect), a pick played in VR mode, and a section's pages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UtoVrSelectJobTest.DevicePlayer.class)
public class UtoVrSelectJobTest extends TestSupport {
	/** As on a device, start() on a player not yet given a source changes nothing (VrPlayerActivity.onResume runs before the lookup). */
	@Implements(MediaPlayer.class)
	public static class DevicePlayer extends ShadowMediaPlayer {
		/**
		 * An IDLE player has no data source yet, so start does nothing; every other state goes
		 * through the normal shadow start.
		 */
		@Implementation
		protected void start() {
			if (getState() != State.IDLE) {
				super.start();
			}
		}
	}

	/**
	 * Section titles in list order; the category screen is expected to have one tab for each
	 * entry.
	 */
	private static final String[] SECTIONS = { "最新", "推荐", "极限", "美女", "VR", "旅游", "音乐" };

	/**
	 * Returns null when no FrgUtoVRSelect is attached.
	 */
	private View select(MainTabAct act) {
		for (Fragment f : act.getSupportFragmentManager().getFragments()) {
			if (f instanceof FrgUtoVRSelect) {
				return f.getView();
			}
		}
		return null;
	}

	/**
	 * Each call builds a new MainTabAct and waits until the list replaces the loading or failure
	 * state, so several calls in one test get separate activities that share the same preferences.
	 */
	private View loadedSelect() throws Exception {
		MainTabAct act = Robolectric.buildActivity(MainTabAct.class).setup().visible().get();
		final View root = select(act);
		waitFor(() -> root.findViewById(R.id.pullToRefresh).isShown());
		return root;
	}

	/** A finger drawn down (or up) along the middle of the view. */
	private static void pull(View v, float from, float to) {
		// Sixteen moves 20 ms apart, then an up at 400 ms; from 10 to 600, each move goes 36.875
		// px further down. When from is larger than to, the gesture pulls up, which the paged grid
		// uses to ask for the next page.
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int i = 1; i <= 16; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 16, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, to, 0));
	}

	@Test
	public void selectShowsCarouselAndSevenSectionsAndPullDownReloads() throws Exception {
		View root = loadedSelect();
		ListView lv = (ListView) root.findViewById(R.id.pullToRefresh);
		ViewPager vp = (ViewPager) root.findViewById(R.id.vp);
		assertEquals(5, vp.getAdapter().getCount());
		assertEquals("城市夜景", ((TextView) root.findViewById(R.id.tv_title)).getText().toString());
		ListAdapter a = lv.getAdapter();
		// The adapter counts header views too, so they are subtracted to leave the seven section
		// rows.
		assertEquals(7, a.getCount() - lv.getHeaderViewsCount());
		for (int i = 0; i < 7; i++) {
			View row = a.getView(i + lv.getHeaderViewsCount(), null, lv);
			assertEquals(SECTIONS[i], ((TextView) row.findViewById(R.id.tv_titile)).getText().toString());
			// 最新 holds six items and every other section holds three.
			assertEquals(i == 0 ? 6 : 3, ((GridView) row.findViewById(R.id.gv_center)).getAdapter().getCount());
		}
		// The section grid sits in a list row: it takes the height of all its rows, so 最新 lays out its six.
		assertEquals(6, VrHomeJobTest.grid(root, "最新").getChildCount());
		VrHomeJobTest.assertGridsShowTheirLastRow(root);
		// Backdating the stored day makes the pull-down fetch again, and the wait ends when the
		// reload stores today's date in the same yyyy-MM-dd form.
		App.getSharedPrefs(lv.getContext()).edit().putString("utovrtjTime", "2000-01-01").commit();
		pull(lv, 10, 600);
		final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		waitFor(() -> today.equals(App.getSharedPrefs(lv.getContext()).getString("utovrtjTime", null)));
	}

	/** A day's copy with six carousel picks shows the sixth page; one with a single pick shows it under 最新. */
	@Test
	public void selectShowsSixCarouselPicksOrASinglePick() throws Exception {
		// The day's copy is written before the activity is built, so the page reads it instead of
		// asking the server.
		JSONObject sixth = VrHomeJobTest.keepPicks("http://backend.example/UVRGetVRTjJson", "utovrtj", "type", true);
		VrHomeJobTest.showSixthPick(loadedSelect(), sixth, "title");
		VrHomeJobTest.keepPicks("http://backend.example/UVRGetVRTjJson", "utovrtj", "type", false);
		// A copy that holds only the sixth pick leaves it as the single item of 最新.
		assertEquals(1, VrHomeJobTest.grid(loadedSelect(), "最新").getCount());
	}

	/** The intent a tap on the first carousel picture (i < 0) or on item i of the 最新 section starts. */
	private Intent tapPick(int i) throws Exception {
		View root = loadedSelect();
		// A negative i taps the first carousel child; otherwise item i of the 最新 grid is tapped,
		// found two parents up from its title.
		if (i < 0) {
			((ViewPager) root.findViewById(R.id.vp)).getChildAt(0).performClick();
		} else {
			GridView gv = (GridView) ((View) findText(root, "最新").getParent().getParent()).findViewById(R.id.gv_center);
			gv.performItemClick(gv.getChildAt(i), i, i);
		}
		// The fragment's context is the MainTabAct, whose shadow recorded the start.
		return shadowOf((Activity) root.getContext()).getNextStartedActivity();
	}

	/**
	 * Registers 60 s of media info for the file URL so the shadow player can prepare it; the id
	 * suffix follows the quality, so saved quality 3 plays 3001_3.
	 */
	private static String video(String id) {
		String url = "http://video.example/utovr/" + id + ".mp4";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
		return url;
	}

	@Test
	public void pickPlaysSavedQualityAndDialogSavesNewChoice() throws Exception {
		// Quality 3 is saved before the tap, so the player should load 3001_3 and label it 超清.
		App.setUtoVrQinXiDu(RuntimeEnvironment.getApplication(), 3);
		Intent intent = tapPick(-1);
		String url = video("3001_3");
		final VrPlayerActivity act = Robolectric.buildActivity(VrPlayerActivity.class, intent).setup().get();
		// The player exists only after the address lookup, so the wait checks for null before
		// asking the shadow whether it is prepared.
		waitFor(() -> act.getPlayer() != null && shadowOf(act.getPlayer()).isPrepared());
		assertEquals(DataSource.toDataSource(url), shadowOf(act.getPlayer()).getDataSource());
		TextView q = (TextView) act.findViewById(R.id.tv_qinxidu);
		assertEquals("超清", q.getText().toString());
		assertEquals("城市夜景", ((TextView) act.findViewById(R.id.tv_name)).getText().toString());
		q.performClick();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		for (String tag : new String[] { "标清", "高清", "超清" }) {
			assertTrue(findText(dialog, tag).isShown());
		}
		// Choosing 标清 saves quality 1 and relabels the button.
		findText(dialog, "标清").performClick();
		assertEquals(1, App.getUtoVrQinXiDu(act));
		assertEquals("标清", q.getText().toString());
	}

	@Test
	public void sectionTitleOpensPagesOfTwentyThatPullUpAndDownAndPlay() throws Exception {
		View root = loadedSelect();
		((View) findText(root, "最新").getParent()).performClick();
		Intent intent = shadowOf((Activity) root.getContext()).getNextStartedActivity();
		VrCategroyActivity act = Robolectric.buildActivity(VrCategroyActivity.class, intent).setup().visible().get();
		assertEquals("最新", act.getTitle().toString());
		assertEquals(SECTIONS.length, ((ViewGroup) act.findViewById(R.id.app_tabs)).getChildCount());
		View page = null;
		for (Fragment f : act.getSupportFragmentManager().getFragments()) {
			if (f instanceof FrgUtoVrVideoCategroy && f.getUserVisibleHint()) {
				page = f.getView();
			}
		}
		final PullToRefreshGridView ptr = (PullToRefreshGridView) page.findViewById(R.id.pull_refresh_grid);
		final GridView gv = ptr.getRefreshableView();
		// The first page holds 20 items.
		waitFor(() -> gv.getAdapter() != null && gv.getAdapter().getCount() == 20);
		// From here the server is down, so the next-page request fails.
		server.stop();
		gv.setSelection(19);
		waitFor(() -> gv.getLastVisiblePosition() == 19);
		// Pulling up from 80% of the height to near the top, with item 19 in view, asks for page
		// 2; the failure shows the toast 解析失败 and keeps the 20 items.
		pull(ptr, ptr.getHeight() * 0.8f, 10);
		waitFor(() -> "解析失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(20, gv.getAdapter().getCount());
		// The new server is stored in the field so TestSupport stops it after the test.
		server = StubServer.start();
		pull(ptr, ptr.getHeight() * 0.8f, 10);
		// With the server back, page 2 appends two items, for 22.
		waitFor(() -> gv.getAdapter().getCount() == 22);
		gv.setSelection(0);
		waitFor(() -> gv.getFirstVisiblePosition() == 0);
		// Pulling down from the top reloads page 1 alone, back to 20.
		pull(ptr, 10, ptr.getHeight() * 0.8f);
		waitFor(() -> gv.getAdapter().getCount() == 20);
		// Item 1 of the reloaded page is video 3002, which opens VrPlayerActivity in UTOVR mode
		// with a HistoryFile under DATA.
		gv.performItemClick(gv.getChildAt(1), 1, 1);
		Intent play = shadowOf(act).getNextStartedActivity();
		assertEquals(VrPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertTrue(play.getBooleanExtra(VrPlayerActivity.ISUTOVR, false));
		assertEquals("3002", ((HistoryFile) play.getSerializableExtra("DATA")).getVideoid());
	}

	@Test
	public void picksAreKeptForTheDayAndAskedAgainOnAnotherDay() throws Exception {
		// With the server down, the page first shows the failure text; a tap on it asks again, and
		// success stores today's date.
		server.stop();
		final View root = select(Robolectric.buildActivity(MainTabAct.class).setup().visible().get());
		final TextView fail = (TextView) root.findViewById(R.id.tv_nodata);
		waitFor(() -> fail.isShown());
		assertEquals("加载失败，点击请重试", fail.getText().toString());
		server = StubServer.start();
		fail.performClick();
		waitFor(() -> root.findViewById(R.id.pullToRefresh).isShown());
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals(today, App.getSharedPrefs(root.getContext()).getString("utovrtjTime", null));
		// With today's date stored, a new MainTabAct shows the picks even though the server is
		// stopped, so they come from the stored copy; after backdating the date, the next one asks
		// again and fails.
		server.stop();
		assertNotNull(findText(loadedSelect(), "最新"));
		App.getSharedPrefs(root.getContext()).edit().putString("utovrtjTime", "2000-01-01").commit();
		final View other = select(Robolectric.buildActivity(MainTabAct.class).setup().visible().get());
		waitFor(() -> other.findViewById(R.id.tv_nodata).isShown());
	}

	@Test
	public void lookupFailureShowsErrorPanelWhoseRetryAsksAgainAndCancelCloses() throws Exception {
		// Item 4 of 最新 maps to file 3005_1; the server is stopped before the player is built, so
		// its address lookup fails.
		Intent intent = tapPick(4);
		String url = video("3005_1");
		server.stop();
		final VrPlayerActivity act = Robolectric.buildActivity(VrPlayerActivity.class, intent).setup().get();
		final View error = act.findViewById(R.id.ll_error);
		waitFor(() -> error.isShown());
		assertFalse(act.findViewById(R.id.rl_play).isShown());
		server = StubServer.start();
		// Retry after restarting the server hides the panel and plays the 标清 file.
		findText(error, "重试").performClick();
		waitFor(() -> act.getPlayer() != null && shadowOf(act.getPlayer()).isPrepared());
		assertFalse(error.isShown());
		assertEquals(DataSource.toDataSource(url), shadowOf(act.getPlayer()).getDataSource());
		assertEquals("标清", ((TextView) act.findViewById(R.id.tv_qinxidu)).getText().toString());
		server.stop();
		// The same intent again with the server down; 取消 on the panel finishes the activity.
		final VrPlayerActivity other = Robolectric.buildActivity(VrPlayerActivity.class, intent).setup().get();
		waitFor(() -> other.findViewById(R.id.ll_error).isShown());
		findText(other.findViewById(R.id.ll_error), "取消").performClick();
		assertTrue(other.isFinishing());
	}

	@Test
	public void utoVrCallsPageParseAndReportFailures() {
		// With a count of 22 and pages of 20, page 1 holds 20, page 2 holds the rest with 3022
		// second, and page 3 reports 没有更多信息了.
		Bundle b = ObjectList.GetUtoVrVideoList(1, 20, 1);
		ArrayList<UtoVrVideoListPl> l = b.getParcelableArrayList("videolist");
		assertEquals("22", b.getString("count"));
		assertEquals(20, l.size());
		assertEquals(1, l.get(19).type);
		b = ObjectList.GetUtoVrVideoList(2, 20, 1);
		assertEquals("2", b.getString("p"));
		assertEquals("3022", ((UtoVrVideoListPl) b.getParcelableArrayList("videolist").get(1)).vid);
		assertEquals("没有更多信息了", ObjectList.GetUtoVrVideoList(3, 20, 1).getString("Reason"));
		// The body of this post is passed to the address parser, which finds no address and
		// reports 解析失败.
		String none = Network.RequestPost("http://www.utovr.com/Ajax/GetVideoPageInfo", "param={\"id\":1}");
		assertEquals("解析失败", ObjectList.GetUtoVRVidAdress(none).getString("Reason"));
		// An object where an array is expected gives 解析失败; an array whose type is the non-number
		// "x" gives 转换失败.
		assertEquals("解析失败", ObjectList.GetUtoVRTJVList("{}").getString("Reason"));
		assertEquals("转换失败", ObjectList.GetUtoVRTJVList("[{\"id\":1,\"vid\":1,\"title\":\"t\",\"sectitle\":\"s\",\"img\":\"i\",\"type\":\"x\",\"remark\":\"r\"}]").getString("Reason"));
		// With the server stopped, a list request gives 解析失败, a null body gives Result "0", and a
		// failed pick download gives the network-failure Reason.
		server.stop();
		assertEquals("解析失败", ObjectList.GetUtoVrVideoList(1, 20, 1).getString("Reason"));
		assertEquals("0", ObjectList.GetUtoVRVidAdress(null).getString("Result"));
		assertEquals("连接失败，请检测网络连通性", ObjectList.GetUtoVRTJVList(ObjectList.GetTjVideoList("http://backend.example/UVRGetVRTjJson")).getString("Reason"));
	}
}
