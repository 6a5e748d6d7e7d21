/*
 * Tests the VR home tab (FrgVrHome) of MainTabAct and ObjectList's VR list calls, and holds static
 * helpers that UtoVrSelectJobTest reuses. The helpers find a fragment's page or a section grid by
 * its title, check that section grids lay out every item, tap the carousel page in view, store a
 * day's pick list in shared preferences, and hold or release the app's AsyncTasks. Pick lists come
 * in two forms, a bare JSON array or an object wrapped in parentheses with the array under videos,
 * and keepPicks handles both.
 */
package com.cylanor.vrvideo;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylanor.android.file.util.ObjectList;
import com.cylanor.android.util.VideoListParcelable;
import com.cylanor.android.vrfragment.FrgVrHome;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VrHomeJobTest extends TestSupport {

	/** The view of the activity's fragment of that class, or of the page shown when cls is null. */
	static View page(FragmentActivity a, Class<?> cls) {
		// With cls null, the first fragment whose user-visible hint is set counts as the page
		// shown; fragments with no view are skipped.
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (f != null && f.getView() != null && (cls == null ? f.getUserVisibleHint() : cls.isInstance(f))) {
				return f.getView();
			}
		}
		return null;
	}

	/** MainTabAct with the given tab tapped, once that tab's page shows the text. */
	static MainTabAct home(int tab, final Class<?> cls, final String text) throws Exception {
		final MainTabAct act = Robolectric.buildActivity(MainTabAct.class).setup().visible().get();
		((LinearLayout) act.findViewById(R.id.app_tabs)).getChildAt(tab).performClick();
		// Idling one simulated second lets delayed work from the tab switch run before the wait
		// for the text starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> findText(page(act, cls), text) != null);
		return act;
	}

	/** The grid under the section title of a home list. */
	static GridView grid(View page, String title) {
		// The title's TextView sits two levels under the row that also holds gv_center.
		return (GridView) ((ViewGroup) findText(page, title).getParent().getParent()).findViewById(R.id.gv_center);
	}

	/** Asserts that each section grid laid out under root lays out all its items, the last one whole above its bottom padding. */
	static void assertGridsShowTheirLastRow(View root) {
		// Only gv_center grids are checked, and the search does not go into them; the last child
		// must end at or above the height minus the bottom padding, so a 600 px grid with 10 px
		// padding needs its last bottom at 590 or less.
		if (root instanceof GridView && root.getId() == R.id.gv_center) {
			GridView gv = (GridView) root;
			View last = gv.getChildAt(gv.getChildCount() - 1);
			assertTrue(gv.getChildCount() + " of " + gv.getCount() + " items, " + gv.getHeight() + " px high",
					gv.getChildCount() == gv.getCount() && last.getBottom() + gv.getPaddingBottom() <= gv.getHeight());
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				assertGridsShowTheirLastRow(((ViewGroup) root).getChildAt(i));
			}
		}
	}

	/** Taps the carousel's page in view and returns the Intent started, named as the caption. */
	static Intent tapCarousel(FragmentActivity act, View page, int count) {
		ViewPager vp = (ViewPager) page.findViewById(R.id.vp);
		assertEquals(count, vp.getAdapter().getCount());
		for (int i = 0; i < vp.getChildCount(); i++) {
			// The page in view is the child whose left edge is the current item times the pager
			// width; item 2 in a 720 px pager starts at 1440.
			if (vp.getChildAt(i).getLeft() == vp.getCurrentItem() * vp.getWidth()) {
				vp.getChildAt(i).performClick();
			}
		}
		Intent in = shadowOf(act).getNextStartedActivity();
		String caption = ((TextView) page.findViewById(R.id.tv_title)).getText().toString();
		// Player intents carry the name under NAME and others under name, so whichever extra is
		// present is compared with the caption.
		assertEquals(caption, in.getStringExtra(in.hasExtra("NAME") ? "NAME" : "name"));
		return in;
	}

	/**
	 * Keeps the pick list at url as the day's copy a home reads (prefs prefix+"Time"/"JSON"), its sixth
	 * item (the first of type 1) put in the carousel, or left alone in the list; returns that item.
	 */
	static JSONObject keepPicks(String url, String prefix, String typeKey, boolean carousel) throws Exception {
		// A body starting with "(" is the wrapped form: the first and last characters are cut off
		// before parsing, and the array is read from videos.
		String body = ObjectList.GetTjVideoList(url);
		boolean wrapped = body.startsWith("(");
		JSONObject o = wrapped ? new JSONObject(body.substring(1, body.length() - 1)) : null;
		JSONArray a = wrapped ? o.getJSONArray("videos") : new JSONArray(body);
		// Index 5 must exist and have type 1; setting it to 0 adds it to the carousel for six
		// pages, while the other branch keeps only that item in the list.
		JSONObject sixth = a.getJSONObject(5);
		assertEquals(1, sixth.getInt(typeKey));
		if (carousel) {
			sixth.put(typeKey, 0);
		} else {
			a = new JSONArray().put(sixth);
			if (wrapped) {
				o.put("videos", a);
			}
		}
		// Today's date under the Time key makes the home treat the JSON copy as current; the
		// wrapped form is written back with its parentheses.
		App.getSharedPrefs(RuntimeEnvironment.getApplication()).edit().putString(prefix + "Time", new SimpleDateFormat("yyyy-MM-dd").format(new Date()))
				.putString(prefix + "JSON", wrapped ? "(" + o + ")" : a.toString()).commit();
		return sixth;
	}

	/** Shows the sixth carousel page and asserts its caption. */
	static void showSixthPick(View page, JSONObject sixth, String nameKey) throws Exception {
		ViewPager vp = (ViewPager) page.findViewById(R.id.vp);
		assertEquals(6, vp.getAdapter().getCount());
		// Moving to page 5 updates the caption, which must equal the item's value under nameKey.
		vp.setCurrentItem(5);
		assertEquals(sixth.getString(nameKey), ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
	}

	/** Holds the app's AsyncTasks (they run one at a time) until the latch returned is counted down. */
	static CountDownLatch holdTasks() {
		final CountDownLatch go = new CountDownLatch(1);
		// The task blocks in doInBackground until the latch opens, so tasks executed after it wait
		// behind it; an interrupt also ends the wait.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... v) {
				try {
					go.await();
				} catch (InterruptedException e) {
				}
				return null;
			}
		}.execute();
		return go;
	}

	/** Lets the held tasks run, and runs the main looper until each has handed it its result. */
	static void releaseTasks(CountDownLatch go) throws Exception {
		// Once the holding task ends, the empty task runs after every task queued before it, so
		// when its onPostExecute sets done on the main looper, the earlier results have been
		// handed over.
		go.countDown();
		final boolean[] done = { false };
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... v) {
				return null;
			}

			@Override
			protected void onPostExecute(Void v) {
				done[0] = true;
			}
		}.execute();
		waitFor(() -> done[0]);
	}

	@Test
	public void vrHomePlaysAnItemAndItsTypePages() throws Exception {
		// Tab 1 is the VR home; the wait ends once the 美女 section title shows.
		MainTabAct act = home(1, FrgVrHome.class, "美女");
		View page = page(act, FrgVrHome.class);
		// The carousel has five pages, and the tapped one's URL points to the VR video host.
		assertTrue(tapCarousel(act, page, 5).getStringExtra("URL").startsWith("http://video.example/vr/v"));
		assertGridsShowTheirLastRow(page);
		for (String t : new String[] { "极限", "科幻", "MV" }) {
			assertTrue(grid(page, t).getCount() > 0);
		}
		GridView gv = grid(page, "美女");
		// The first item of 美女 is v1001, named 泳池派对.
		gv.performItemClick(gv.getChildAt(0), 0, 0);
		Intent play = shadowOf(act).getNextStartedActivity();
		assertEquals("http://video.example/vr/v1001.mp4", play.getStringExtra("URL"));
		assertEquals("泳池派对", play.getStringExtra("NAME"));

		((View) findText(page, "MV").getParent()).performClick();
		// The MV title opens a category of video type 4.
		assertEquals(4, shadowOf(act).getNextStartedActivity().getIntExtra("VIDEOTYPE", 0));
		((View) findText(page, "美女").getParent()).performClick();
		Intent in = shadowOf(act).getNextStartedActivity();
		final VrCategroyActivity ca = Robolectric.buildActivity(VrCategroyActivity.class, in).setup().visible().get();
		assertEquals("VR美女", ca.getTitle());
		final GridView g = ((PullToRefreshGridView) page(ca, null).findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		// The 美女 category's first page holds ten items; item 1 is v1002, which is given media info
		// so the player can prepare and start.
		waitFor(() -> g.getCount() == 10);
		g.performItemClick(g.getChildAt(1), 1, 1);
		play = shadowOf(ca).getNextStartedActivity();
		String url = play.getStringExtra("URL");
		assertEquals("http://video.example/vr/v1002.mp4", url);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
		VrPlayerActivity vp = Robolectric.buildActivity(VrPlayerActivity.class, play).setup().get();
		assertEquals("海滩漫步", ((TextView) vp.findViewById(R.id.tv_name)).getText().toString());
		assertTrue(vp.getPlayer().isPlaying());
	}

	/** A day's copy with six carousel picks shows the sixth page; one with a single pick shows it in its grid. */
	@Test
	public void vrHomeShowsSixCarouselPicksOrASinglePick() throws Exception {
		// With six picks stored as today's copy, the carousel gets a sixth page; a copy with one
		// pick leaves a single item in the 美女 grid.
		JSONObject sixth = keepPicks("http://api.example/GetVRTjJson", "tj", "videotype", true);
		MainTabAct act = home(1, FrgVrHome.class, "美女");
		showSixthPick(page(act, FrgVrHome.class), sixth, "name");
		keepPicks("http://api.example/GetVRTjJson", "tj", "videotype", false);
		act = home(1, FrgVrHome.class, "美女");
		assertEquals(1, grid(page(act, FrgVrHome.class), "美女").getCount());
	}

	@Test
	public void vrListsPageParseAndRefuseABadToken() throws Exception {
		// Page 2 of type 1 holds only two items, with the fields parsed as below; type 2 has no
		// page 2, and a wrong token gives Result "0" with 连接失败.
		Bundle b = ObjectList.GetVrVideoList(2, 10, 1, App.getToken());
		ArrayList<VideoListParcelable> l = b.getParcelableArrayList("videolist");
		assertEquals("1", b.getString("Result"));
		assertEquals("2", b.getString("p"));
		assertEquals(2, l.size());
		assertEquals("v1011", l.get(0).id);
		assertEquals("夜色霓虹", l.get(0).name);
		assertEquals("http://video.example/vr/v1011.mp4", l.get(0).link);
		assertEquals("http://img.example/vr/v1011.jpg", l.get(0).poster);
		assertEquals(1, l.get(0).video_type);
		assertEquals("没有更多信息了", ObjectList.GetVrVideoList(2, 10, 2, App.getToken()).getString("Reason"));
		b = ObjectList.GetVrVideoList(1, 10, 1, "wrong");
		assertEquals("0", b.getString("Result"));
		assertEquals("连接失败", b.getString("Reason"));

		l = ObjectList.GetVRTJVideoList(ObjectList.GetTjVideoList("http://api.example/GetVRTjJson")).getParcelableArrayList("videolist");
		// The pick list parses into 23 items, the first of type 0 with an m3u8 play link and the
		// last of type 4.
		assertEquals(5 + 6 + 4 + 4 + 4, l.size());
		assertEquals("v1001", l.get(0).id);
		assertEquals(0, l.get(0).video_type);
		assertEquals("http://video.example/vr/v1001.m3u8", l.get(0).play_link);
		assertEquals(4, l.get(l.size() - 1).video_type);
		// A wrapped object whose videos is not an array gives 解析失败, and a null body gives the
		// network-failure Reason.
		assertEquals("解析失败", ObjectList.GetVRTJVideoList("({\"videos\":0})").getString("Reason"));
		assertEquals("连接失败，请检测网络连通性", ObjectList.GetVRTJVideoList(null).getString("Reason"));
	}
}
