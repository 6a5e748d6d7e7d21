/*
 * Covers the 影视 home page (FrgYKHome) inside MainTabAct, along with the recommendation list parser
 * it loads through. The setup helpers home, page, grid, findText, waitFor, keepPicks,
 * showSixthPick, holdTasks and releaseTasks, and the server field, come in through the static
 * import. The tests check the starts that taps cause, the date keys in shared preferences that
 * keep each home list for the day, the failure text shown when the server is down, and the parse
 * results ObjectList returns for good, malformed, empty and null input.
 */
package com.cylanor.vrvideo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.cylanor.android.file.util.ObjectList;
import com.cylanor.android.util.VideoListParcelable;
import com.cylanor.android.vrfragment.FrgVrHome;
import com.cylanor.android.vrfragment.FrgYKHome;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

import static com.cylanor.vrvideo.VrHomeJobTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class YKHomeJobTest extends TestSupport {

	@Test
	public void ykHomeOpensDetailsAndCategories() throws Exception {
		MainTabAct act = home(2, FrgYKHome.class, "动漫");
		View page = page(act, FrgYKHome.class);
		// Tapping the carousel at index 5 must open the detail screen for the pick it shows.
		assertEquals(YouKuVideoInfoActivity.class.getName(), tapCarousel(act, page, 5).getComponent().getClassName());
		assertGridsShowTheirLastRow(page);
		GridView gv = grid(page, "电影");
		assertEquals(6, gv.getCount());
		// The item at position 1 of the 电影 grid carries id m102. The detail screen built from the
		// resulting Intent shows that title.
		gv.performItemClick(gv.getChildAt(1), 1, 1);
		Intent in = shadowOf(act).getNextStartedActivity();
		assertEquals("m102", in.getStringExtra("id"));
		YouKuVideoInfoActivity info = Robolectric.buildActivity(YouKuVideoInfoActivity.class, in).setup().get();
		assertEquals("一路向南", ((TextView) info.findViewById(R.id.tv_title)).getText().toString());

		((View) findText(page, "电影").getParent()).performClick();
		in = shadowOf(act).getNextStartedActivity();
		assertEquals(CategroyActivity.class.getName(), in.getComponent().getClassName());
		assertEquals(0, in.getIntExtra("VIDEOTYPE", -1));
		assertEquals("电影", in.getStringExtra("CATEGROYNAME"));
		((View) findText(page, "动漫").getParent()).performClick();
		assertEquals(3, shadowOf(act).getNextStartedActivity().getIntExtra("VIDEOTYPE", -1));
	}

	@Test
	public void homesKeepTheirListForTheDayAndTellAFailure() throws Exception {
		final MainTabAct first = home(1, FrgVrHome.class, "美女");
		waitFor(() -> findText(page(first, FrgYKHome.class), "动漫") != null);
		SharedPreferences sp = App.getSharedPrefs(RuntimeEnvironment.getApplication());
		// tjykTime records the day this list was loaded, in yyyy-MM-dd form.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), sp.getString("tjykTime", null));
		// Moving the stored day into the past makes the next home load fetch again. With the
		// server stopped, that fetch fails.
		sp.edit().putString("tjykTime", "2000-01-01").commit();
		server.stop();
		MainTabAct act = home(1, FrgVrHome.class, "美女");
		waitFor(() -> findText(page(act, FrgYKHome.class), "加载失败，请重试") != null);
		// A failed load shows the retry message and no category rows.
		assertNull(findText(page(act, FrgYKHome.class), "动漫"));
	}

	/** A day's copy with six carousel picks shows the sixth page; one with a single pick shows it in its grid. */
	@Test
	public void ykHomeShowsSixCarouselPicksOrASinglePick() throws Exception {
		// The boolean selects the kept copy's shape. true keeps six carousel picks and false keeps
		// a single pick, which ends up as the 电视剧 grid's only item.
		JSONObject sixth = keepPicks("http://videolist.example/GetYKVideoList", "tjyk", "video_type", true);
		MainTabAct act = home(2, FrgYKHome.class, "动漫");
		showSixthPick(page(act, FrgYKHome.class), sixth, "name");
		keepPicks("http://videolist.example/GetYKVideoList", "tjyk", "video_type", false);
		act = home(2, FrgYKHome.class, "动漫");
		assertEquals(1, grid(page(act, FrgYKHome.class), "电视剧").getCount());
	}

	/** The app closed while its homes load: each load still keeps its list for the day, and nothing fails. */
	@Test
	public void homesClosedWhileLoadingKeepTheirListsForTheDay() throws Exception {
		// Background loads are held on the latch, so the activity is destroyed before any of them
		// finishes.
		CountDownLatch go = holdTasks();
		ActivityController<MainTabAct> c = Robolectric.buildActivity(MainTabAct.class).setup().visible();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		c.pause().stop().destroy();
		releaseTasks(go);
		SharedPreferences sp = App.getSharedPrefs(RuntimeEnvironment.getApplication());
		// All three homes' day keys must be stamped with today's date even though their screen was
		// gone when the loads ended.
		for (String k : new String[] { "utovrtjTime", "tjTime", "tjykTime" }) {
			assertEquals(k, new SimpleDateFormat("yyyy-MM-dd").format(new Date()), sp.getString(k, null));
		}
	}

	@Test
	public void ykPickListParses() {
		Bundle b = ObjectList.GetTJVideoList(ObjectList.GetTjVideoList("http://videolist.example/GetYKVideoList"));
		ArrayList<VideoListParcelable> l = b.getParcelableArrayList("videolist");
		assertEquals("1", b.getString("Result"));
		// The list has 27 entries, which is the sum of the five category groups in the stub
		// response.
		assertEquals(5 + 6 + 6 + 5 + 5, l.size());
		VideoListParcelable m = l.get(0);
		assertEquals(0, m.video_type);
		assertEquals("m101", m.id);
		assertEquals("山海之间", m.name);
		assertEquals("8.6", m.score);
		assertEquals("3520000", m.view_count);
		assertEquals("1", m.episode_count);
		assertEquals("http://img.example/yk/m101_p.jpg", m.poster);
		assertEquals(4, l.get(l.size() - 1).video_type);
		// Input that is valid JSON but lacks the expected fields gives 解析失败. An empty string gives
		// 转换失败, and a null response gives the connection failure message.
		assertEquals("解析失败", ObjectList.GetTJVideoList("({\"videos\":[{\"name\":\"x\"}]})").getString("Reason"));
		assertEquals("转换失败", ObjectList.GetTJVideoList("").getString("Reason"));
		assertEquals("连接失败，请检测网络连通性", ObjectList.GetTJVideoList(null).getString("Reason"));
	}
}
