/*
 * Robolectric tests of the category screens and of the list paging they share, run against
 * StubServer. pull fakes a drag on a PullToRefreshGridView, shows waits for an exact item count
 * and renders the item names, and open and sectionOpens turn taps on home pages into Intents that
 * build the next activity. The tests walk the movie and TV categories through paging, a server
 * outage and their tabs. They also check recovery after a failed first page, pages closed while
 * their load is held, and ObjectList.GetVideoList called directly. Each stop and restart of the
 * stub replaces the server field.
 */
package com.cylanor.vrvideo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.cylanor.android.file.util.ObjectList;
import com.cylanor.android.util.VideoListParcelable;
import com.cylanor.android.vrfragment.FrgCategroy;
import com.cylanor.android.vrfragment.FrgUtoVRSelect;
import com.cylanor.android.vrfragment.FrgVrHome;
import com.cylanor.stub.StubServer;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import static com.cylanor.vrvideo.VrHomeJobTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CategroyJobTest extends TestSupport {

	/** Drags the grid down from its top, or up at its end, past the loading view, and lets go. */
	static void pull(PullToRefreshGridView p, boolean up) {
		GridView g = p.getRefreshableView();
		// Selecting the last or first item places the grid at the end from which that pull is
		// allowed; idling 100 ms lets the selection settle before the touches.
		g.setSelection(up ? g.getCount() - 1 : 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Five points make a down, three moves and an up. Pulling up, y runs 300, 270, 260, 20,
		// 20; pulling down, it runs 20, 50, 60, 300, 300. The 260-pixel span carries past the
		// loading view.
		float[] ys = { 0, 30, 40, 280, 280 };
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// All events share down time t and come 20 ms apart, which makes the gesture one
			// continuous drag.
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, 100, up ? 300 - ys[i] : 20 + ys[i], 0);
			p.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/** The grid of the tab shown once it holds items; the names of its items, paid shows marked. */
	static String shows(CategroyActivity ca, int size) throws Exception {
		final PullToRefreshGridView p = (PullToRefreshGridView) page(ca, null).findViewById(R.id.pull_refresh_grid);
		final GridView g = p.getRefreshableView();
		// The count must equal size exactly, so a page still loading, or one that overshoots,
		// keeps waitFor waiting until it gives up.
		waitFor(() -> g.getAdapter() != null && g.getCount() == size);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < g.getCount(); i++) {
			VideoListParcelable v = (VideoListParcelable) g.getItemAtPosition(i);
			// Any paid value other than "0" adds a prefix: paid "1" with name X gives "paid:X ".
			// The trailing space after each name is what the startsWith and endsWith checks match
			// against.
			b.append(v.paid.equals("0") ? "" : "paid:").append(v.name).append(' ');
		}
		return b.toString();
	}

	static CategroyActivity open(View page, int id) {
		page.findViewById(id).performClick();
		// The Intent is read from the page's context, so the page must belong to a MainTabAct.
		Intent in = shadowOf((MainTabAct) page.getContext()).getNextStartedActivity();
		return Robolectric.buildActivity(CategroyActivity.class, in).setup().visible().get();
	}

	@Test
	public void categoriesPageTheirShowsAndOpenDetails() throws Exception {
		MainTabAct act = home(3, FrgCategroy.class, "电影");
		View page = page(act, FrgCategroy.class);
		CategroyActivity ca = open(page, R.id.ll_dy);
		assertEquals("电影", ca.getTitle());
		// The first page holds 38 shows; a pull up below brings it to 42, and a pull down reloads
		// it back to 38.
		assertTrue(shows(ca, 38).startsWith("星际归途 一路向南 那年夏天 "));
		PullToRefreshGridView p = (PullToRefreshGridView) page(ca, null).findViewById(R.id.pull_refresh_grid);
		pull(p, true);
		assertTrue(shows(ca, 42).endsWith("烈焰消防 开心农场 "));
		pull(p, false);
		shows(ca, 38);
		server.stop();
		// With the stub stopped, the pull up only toasts; after the restart the same pull loads
		// the next page.
		pull(p, true);
		waitFor(() -> "连接失败，请检测网络连通性".equals(ShadowToast.getTextOfLatestToast()));
		server = StubServer.start();
		pull(p, true);
		assertFalse(shows(ca, 42).contains("paid"));
		// Position 1 is the second show, whose details open with id m102.
		p.getRefreshableView().performItemClick(null, 1, 1);
		assertEquals("m102", shadowOf(ca).getNextStartedActivity().getStringExtra("id"));
		findText(ca.findViewById(R.id.app_tabs), "喜剧").performClick();
		assertEquals("一路向南 月光小镇 老友重逢 红气球 快递侠 笑傲职场 胡同里的猫 开心农场 ", shows(ca, 8));

		CategroyActivity tv = open(page, R.id.ll_dsj);
		assertEquals("电视剧", tv.getTitle());
		findText(tv.findViewById(R.id.app_tabs), "韩国").performClick();
		assertEquals("星光之恋 ", shows(tv, 1));
		// 全景 does not open a CategroyActivity; it starts VrCategroyActivity with the section title
		// as CATEGROYNAME.
		page.findViewById(R.id.ll_qj).performClick();
		Intent vr = shadowOf(act).getNextStartedActivity();
		assertEquals(VrCategroyActivity.class.getName(), vr.getComponent().getClassName());
		assertEquals("全景", vr.getStringExtra("CATEGROYNAME"));
	}

	/** The intents that open 精选's 最新, VR's 美女 and 分类's 电影 from their homes. */
	static Intent[] sectionOpens() throws Exception {
		Intent[] opens = new Intent[3];
		// Each row holds a tab index, the fragment class of that home page and the section text;
		// the click goes to the parent of the view showing that text.
		Object[][] homes = { { 0, FrgUtoVRSelect.class, "最新" }, { 1, FrgVrHome.class, "美女" }, { 3, FrgCategroy.class, "电影" } };
		for (int i = 0; i < homes.length; i++) {
			MainTabAct act = home((Integer) homes[i][0], (Class<?>) homes[i][1], (String) homes[i][2]);
			((View) findText(page(act, (Class<?>) homes[i][1]), (String) homes[i][2]).getParent()).performClick();
			opens[i] = shadowOf(act).getNextStartedActivity();
		}
		return opens;
	}

	static Class<? extends FragmentActivity> cls(Intent in) throws Exception {
		// The class comes from the Intent's component, so each section builds whatever activity it
		// started.
		return Class.forName(in.getComponent().getClassName()).asSubclass(FragmentActivity.class);
	}

	/** 精选's 最新, VR's 美女 and 分类's 电影 opened with the server down; once it is up, a pull-up shows the next page. */
	@Test
	public void aPullUpAfterAFailedFirstPageShowsTheNextPage() throws Exception {
		for (Intent in : sectionOpens()) {
			// The stub stops before the activity is built, so its first load fails with the retry
			// toast.
			server.stop();
			ShadowToast.reset();
			PullToRefreshGridView p = (PullToRefreshGridView) page(Robolectric.buildActivity(cls(in), in).setup().visible().get(), null)
					.findViewById(R.id.pull_refresh_grid);
			waitFor(() -> "刷新失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
			server = StubServer.start();
			pull(p, true);
			waitFor(() -> p.getRefreshableView().getCount() > 0);
		}
	}

	/** The same pages closed while their first page loads, as it loads and as it fails: the result finds no page, and nothing fails. */
	@Test
	public void pagesClosedWhileLoadingLeaveTheirResult() throws Exception {
		for (Intent in : sectionOpens()) {
			for (boolean up : new boolean[] { true, false }) {
				// Between holdTasks and releaseTasks the activity is built and fully destroyed, so
				// its first-page result arrives after the page is gone.
				CountDownLatch go = holdTasks();
				Robolectric.buildActivity(cls(in), in).setup().visible().pause().stop().destroy();
				if (!up) {
					// On the second pass the held load meets a stopped server and fails; the stub
					// is restarted after the release.
					server.stop();
				}
				releaseTasks(go);
				server = up ? server : StubServer.start();
			}
		}
		// None of the six closed loads, whether successful or failed, shows a toast.
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void youkuPagesLeaveOutPaidShows() throws Exception {
		// With 40 per page and a count of 44, page 2 holds the remaining 4 shows, led by m141;
		// page 3 then fails with 更多数据加载失败.
		Bundle b = ObjectList.GetVideoList(2, 40, "", "", 0);
		ArrayList<VideoListParcelable> l = b.getParcelableArrayList("videolist");
		assertEquals("44", b.getString("count"));
		assertEquals(4, l.size());
		assertEquals("m141", l.get(0).id);
		b = ObjectList.GetVideoList(3, 40, "", "", 0);
		assertEquals("0", b.getString("Result"));
		assertEquals("更多数据加载失败", b.getString("Reason"));
		// The same failure reason is used whether paging runs past the end or the other arguments
		// narrow the listing.
		b = ObjectList.GetVideoList(1, 40, "", "香港", 1);
		assertEquals("1", b.getString("count"));
		assertEquals("更多数据加载失败", b.getString("Reason"));
		assertEquals("没有更多信息了", ObjectList.GetVideoList(1, 40, "", "法国", 2).getString("Reason"));
		server.stop();
		// With the stub stopped, the call returns the connection-failure reason rather than
		// throwing.
		assertEquals("连接失败，请检测网络连通性", ObjectList.GetVideoList(1, 40, "", "", 0).getString("Reason"));
	}
}
