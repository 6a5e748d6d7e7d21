/*
 * Checks the show detail screen (YouKuVideoInfoActivity) and the episode player it starts
 * (VideoViewDemo), working against the stub server. Shows are reached either by tapping the 影视
 * home grid through tapShow or by building the detail Intent directly with details(). The tests
 * then check how the counts, score and episode texts are formatted, how the episode list is paged
 * by hundreds, and the favourites and play-history tables in DBAdapter. They also check the
 * quality setting that picks the address variant, and how the player steps from one episode to the
 * next as each one ends.
 */
package com.cylanor.vrvideo;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.cylanor.android.util.VideoAdressListParcelable;
import com.cylanor.android.vrfragment.FrgYKHome;
import com.cylanor.stub.StubServer;
import com.cylanor.ykvideo.database.DBAdapter;
import com.cylanor.ykvideo.database.VideoHListBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class YouKuVideoInfoJobTest extends TestSupport {

	/** Starts MainTabAct, opens 影视 and taps an item of the grid titled row; returns the Intent the app started. */
	private static Intent tapShow(String row, int item) throws Exception {
		// Calls visible() so the tab bar and the grids are laid out and their children exist to be
		// clicked.
		ActivityController<MainTabAct> c = Robolectric.buildActivity(MainTabAct.class).setup().visible();
		try {
			((LinearLayout) c.get().findViewById(R.id.app_tabs)).getChildAt(2).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			View home = null;
			for (Fragment f : c.get().getSupportFragmentManager().getFragments()) {
				// Keeps the view of the last FrgYKHome among the attached fragments. It stays null
				// if there is none.
				home = f instanceof FrgYKHome ? f.getView() : home;
			}
			final View root = home;
			waitFor(() -> findText(root, row) != null);
			// The title's grandparent is the row container, and the row's episode grid has the id
			// gv_center.
			GridView grid = (GridView) ((View) findText(root, row).getParent().getParent()).findViewById(R.id.gv_center);
			grid.performItemClick(grid.getChildAt(item), item, item);
			return shadowOf(c.get()).getNextStartedActivity();
		} finally {
			// Tearing the home down in finally stops its carousel timer even when a lookup fails,
			// so later tests do not inherit a running timer.
			c.pause().stop().destroy(); // FrgYKHome's carousel timer stops with it
		}
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showPlaysAnEpisodeSavesHistoryCollectsOnceAndShares() throws Exception {
		final YouKuVideoInfoActivity act = Robolectric.buildActivity(YouKuVideoInfoActivity.class, tapShow("电视剧", 1))
				.setup().visible().get();
		final GridView eps = (GridView) act.findViewById(R.id.gridview);
		final ImageView poster = (ImageView) act.findViewById(R.id.iv_video);
		// The screen fills in asynchronously. The wait lasts until the episode grid, the
		// description block and the poster bitmap have all arrived.
		waitFor(() -> eps.getChildCount() > 0 && text(act, R.id.tv_yiyuan).length() > 0
				&& poster.getDrawable() instanceof BitmapDrawable);
		assertEquals("长安月", text(act, R.id.tv_title));
		assertEquals("8分", text(act, R.id.tv_scroe));
		assertEquals("已更新12集/共46集", text(act, R.id.tv_episode));
		assertEquals("播放:2300万次", text(act, R.id.tv_view_count));
		assertEquals("古装,剧情\r\n李婉,陈默,马骏...\r\n每周一至周三更新", text(act, R.id.tv_yiyuan));
		assertEquals(12, eps.getCount());
		// Episodes are listed newest first, so the first cell is episode 12.
		assertEquals("12集", ((TextView) eps.getChildAt(0).findViewById(R.id.tv_juji)).getText().toString());
		// With only 12 episodes there is no further page, so the "more" button stays hidden.
		assertEquals(View.GONE, act.findViewById(R.id.btn_more).getVisibility());

		act.findViewById(R.id.tv_jianjie).performClick();
		assertTrue(act.findViewById(R.id.tv_description).isShown());
		assertEquals("   盛世长安，一位女官的沉浮。", text(act, R.id.tv_description));
		act.findViewById(R.id.tv_juji).performClick();
		// Choosing 高清 selects the _high variant of the address. The third cell, at index 2, is
		// episode 10 in this newest-first list.
		act.findViewById(R.id.rb_play_gq).performClick();
		eps.getChildAt(2).findViewById(R.id.tv_juji).performClick();
		waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
		Intent play = shadowOf(act).getNextStartedActivity();
		assertEquals("http://video.example/yk/t202v10_high.flv", play.getStringExtra("url"));
		VideoViewDemo player = Robolectric.buildActivity(VideoViewDemo.class, play).setup().get();
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.app_video));
		assertEquals("http://video.example/yk/t202v10_high.flv", video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		// The player's title joins the show name and the episode number with an underscore.
		assertEquals("长安月_10", player.getTitle().toString());
		List<VideoHListBean> history = DBAdapter.getVideoHListDatas(RuntimeEnvironment.getApplication());
		assertEquals(1, history.size());
		assertEquals("t202", history.get(0).getVideoid());
		// The history row stores the tapped position, 2, as playFlag rather than the episode
		// number.
		assertEquals(2, history.get(0).playFlag);

		View collect = (View) act.findViewById(R.id.iv_collect).getParent();
		collect.performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		collect.performClick();
		// A second collect finds the existing favourite, so the table keeps a single row carrying
		// the same playFlag.
		assertEquals("该节目已经收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(1, DBAdapter.getVideoCListDatas(act).size());
		assertEquals(2, DBAdapter.getVideoCListDatas(act).get(0).playFlag);

		findText(act.getWindow().getDecorView(), "分享").performClick();
		Intent chooser = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(act.getString(R.string.share_txt), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	private static YouKuVideoInfoActivity details(String id, String views, String score, String count, String updated) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), YouKuVideoInfoActivity.class).putExtra("id", id)
				.putExtra("name", id).putExtra("view_count", views).putExtra("score", score)
				.putExtra("episode_count", count).putExtra("episode_updated", updated);
		return Robolectric.buildActivity(YouKuVideoInfoActivity.class, i).setup().visible().get();
	}

	@Test
	public void playsScoreAndEpisodeTextsAreFormatted() {
		// Columns: views, score, episode count, episodes updated, then the expected views, score
		// and episode texts. Counts above 10000 are scaled: 250000000 gives 2.5亿 and 123456 gives
		// 12.3万. Exactly 10000 is not scaled and reads 10000.0.
		String[][] cases = { { "250000000", "abc", "46", "0", "播放:2.5亿次", "0分", "未上映/共46集" },
				{ "123456", "7.5", "0", "0", "播放:12.3万次", "7.5分", "" },
				{ "10000", "9.0", "20", "20", "播放:10000.0次", "9分", "已更新20集/共20集" },
				{ "abc", null, null, null, "播放:0.0次", "0分", "" } };
		for (String[] c : cases) {
			YouKuVideoInfoActivity act = details("x", c[0], c[1], c[2], c[3]);
			assertEquals(c[4], text(act, R.id.tv_view_count));
			assertEquals(c[5], text(act, R.id.tv_scroe));
			assertEquals(c[6], text(act, R.id.tv_episode));
		}
	}

	private static String order(GridView eps, int i) {
		// Reads an episode's order field straight from the adapter, so entries outside the visible
		// cells can be checked as well.
		return ((VideoAdressListParcelable) eps.getAdapter().getItem(i)).order;
	}

	@Test
	public void moreLoadsTheNextHundredAndAFailedPageIsAskedAgain() throws Exception {
		final YouKuVideoInfoActivity act = details("d401", "1", "1", "120", "120");
		final GridView eps = (GridView) act.findViewById(R.id.gridview);
		final View more = act.findViewById(R.id.btn_more), error = act.findViewById(R.id.tv_error);
		// The first page holds 100 of the 120 episodes, newest first, from order 120 down to 21.
		waitFor(() -> eps.getCount() == 100);
		assertEquals("120", order(eps, 0));
		assertEquals("21", order(eps, 99));
		assertTrue(more.isShown());
		server.stop();
		// A failed page hides the grid and shows the error view. Tapping that view asks for the
		// same page again instead of skipping it.
		more.performClick();
		waitFor(() -> error.isShown());
		assertEquals("连接失败，请检测网络连通性", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, eps.getVisibility());
		server = StubServer.start();
		error.performClick();
		waitFor(() -> eps.getCount() == 120);
		// The second page appends orders 20 down to 1 after the first. With all 120 loaded, "more"
		// is hidden.
		assertEquals("20", order(eps, 100));
		assertEquals("1", order(eps, 119));
		assertTrue(eps.isShown());
		assertEquals(View.GONE, more.getVisibility());
	}

	private static int collected(YouKuVideoInfoActivity act) {
		return shadowOf(((ImageView) act.findViewById(R.id.iv_collect)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void aReopenedShowKnowsItsFavouriteAndPlaysOnFromTheHistory() throws Exception {
		YouKuVideoInfoActivity first = details("t202", "1", "1", "46", "12");
		// Collect is called directly with a null View, which stores the favourite without any tap.
		first.Collect(null);
		VideoHListBean watched = new VideoHListBean();
		watched.setVideoid("t202");
		watched.playFlag = 2;
		App.getDataBase(first).saveOrUpdate(watched);
		// Quality 3 makes play pick the _super address.
		App.setUtoVrQinXiDu(first, 3);
		final YouKuVideoInfoActivity again = details("t202", "1", "1", "46", "12");
		assertEquals(R.drawable.collected_pressed, collected(again));
		again.Collect(null);
		assertEquals("该节目已经收藏", ShadowToast.getTextOfLatestToast());
		waitFor(() -> ((GridView) again.findViewById(R.id.gridview)).getCount() == 12);
		// 播放 resumes from the history row. playFlag 2 is the third entry of the newest-first list,
		// episode 10, and it is passed on as currentflag.
		findText(again.getWindow().getDecorView(), "播放").performClick();
		waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
		Intent play = shadowOf(again).getNextStartedActivity();
		assertEquals("http://video.example/yk/t202v10_super.flv", play.getStringExtra("url"));
		assertEquals(2, play.getIntExtra("currentflag", -1));

		YouKuVideoInfoActivity other = details("t201", "1", "1", "40", "40");
		// Favourites are matched by show id, so a different show starts out uncollected.
		// Collecting it adds a second row.
		assertEquals(R.drawable.collected_normal, collected(other));
		other.Collect(null);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(2, DBAdapter.getVideoCListDatas(other).size());
	}

	private static VideoAdressListParcelable episode(String id, String order) {
		VideoAdressListParcelable e = new VideoAdressListParcelable();
		e.id = id;
		e.order = order;
		return e;
	}

	@Test
	public void theEndOfAnEpisodePlaysTheNextOneUntilTheNewest() throws Exception {
		ArrayList<VideoAdressListParcelable> list = new ArrayList<VideoAdressListParcelable>(Arrays.asList(
				episode("t202v99", "13"), episode("t202v12", "12"), episode("t202v11", "11")));
		VideoHListBean record = new VideoHListBean();
		record.setVideoid("t202");
		record.setName("长安月");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), VideoViewDemo.class).putExtra("url", "http://v/11")
				.putExtra(YouKuVideoInfoActivity.MY_VIDEO_LIST, list).putExtra(YouKuVideoInfoActivity.MY_YOUKU, true)
				.putExtra(YouKuVideoInfoActivity.MY_HVIDEOBEAN, record).putExtra("vedioType", "super");
		final VideoViewDemo player = Robolectric.buildActivity(VideoViewDemo.class, i.putExtra("currentflag", 2)).setup().get();
		final ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.app_video));
		// When an episode ends, the player moves to the previous index, which is the next newer
		// episode, fetches its address for the chosen quality and updates the history row to that
		// index.
		video.getOnCompletionListener().onCompletion(null);
		waitFor(() -> video.getVideoURIString().equals("http://video.example/yk/t202v12_super.flv"));
		assertEquals("长安月_12", player.getTitle().toString());
		List<VideoHListBean> history = DBAdapter.getVideoHListDatas(player);
		assertEquals(1, history.size());
		assertEquals(1, history.get(0).playFlag);
		// Completion at index 1 moves on to t202v99. Its address lookup fails, so the player shows
		// 地址解析失败 and closes.
		video.getOnCompletionListener().onCompletion(null);
		waitFor(() -> player.isFinishing());
		assertEquals("地址解析失败", ShadowToast.getTextOfLatestToast());

		VideoViewDemo newest = Robolectric.buildActivity(VideoViewDemo.class, i.putExtra("currentflag", 0)).setup().get();
		// At index 0 there is no newer episode, so completion closes the player straight away.
		shadowOf((VideoView) newest.findViewById(R.id.app_video)).getOnCompletionListener().onCompletion(null);
		assertTrue(newest.isFinishing());
	}
}
