/*
 * Robolectric tests of the app's two download paths. One is DownloadService with
 * DownloadManagerActivity, keeping segment rows in the FinalDb "coupon.db". The other is the Youku
 * DownloadManager, shown in YKDownManagerActivity's caching and cached tabs. Helpers find a view
 * by its text, climb to its row or AdapterView, and build the next activity from the Intent the
 * shadow recorded. until moves the main looper clock so that delayed posts run. Tests run started
 * services by hand with buildService and onStartCommand, and server.hold and release freeze
 * downloads part way.
 */
package com.cylanor.vrvideo;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.cylanor.android.ykplaer.FrgCached;
import com.cylanor.android.ykplaer.FrgCaching;
import com.cylanor.android.ykplaer.PlayerActivity;
import com.cylanor.android.ykplaer.YKDownManagerActivity;
import com.cylanor.download.DownloadManagerActivity;
import com.cylanor.download.DownloadMovieItem;
import com.cylanor.download.DownloadService;
import com.youku.service.download.DownloadInfo;
import com.youku.service.download.DownloadManager;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp", shadows = DownloadJobsTest.ParcelledStart.class)
public class DownloadJobsTest extends TestSupport {
	Application app = RuntimeEnvironment.getApplication();

	/** Android parcels the Intent at startService; Robolectric keeps the object, which the app reuses: keep a copy. */
	@Implements(className = "android.app.ContextImpl")
	public static class ParcelledStart extends ShadowContextImpl {
		@Implementation
		protected ComponentName startService(Intent service) {
			// The copy keeps its own extras, so later changes the app makes to its Intent object
			// do not reach the Intent Robolectric recorded.
			return super.startService(new Intent(service));
		}
	}

	static View root(Activity a) {
		// The decor view spans the whole window, so text searches also reach views outside the
		// content area.
		return a.getWindow().getDecorView();
	}

	/** As waitFor, with the clock moving on 100 ms a step (delayed posts run). */
	static void until(Callable<Boolean> c) throws Exception {
		// At most 100 rounds, each moving the clock 100 ms and sleeping 50 ms real time for worker
		// threads: up to 10 s of device time. The closing assertTrue fails the test if the
		// condition never held.
		for (int i = 0; i < 100 && !c.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		assertTrue(c.call());
	}

	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		// The started Intent is taken off the queue and must name cls, or the test fails.
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().visible().get();
	}

	/** Taps the list or grid item that shows the text. */
	static void tapItem(View root, String text) {
		View row = findText(root, text);
		// Climbs until the parent is an AdapterView, so row is the adapter's own child view; if
		// the text is not shown, findText's null makes this throw.
		while (!(row.getParent() instanceof AdapterView)) {
			row = (View) row.getParent();
		}
		AdapterView<?> list = (AdapterView<?>) row.getParent();
		// The adapter position, not the child index, so a scrolled list still clicks the right
		// item.
		int pos = list.getPositionForView(row);
		list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
	}

	/** The view of that id in the row that shows the text. */
	static <T extends View> T inRow(View root, String text, int id) {
		View v = findText(root, text);
		// The first ancestor that holds the id is taken as the row, which holds both the text and
		// the wanted view.
		while (v.findViewById(id) == null) {
			v = (View) v.getParent();
		}
		return (T) v.findViewById(id);
	}

	static String text(View root, String row, int id) {
		// Returns "" while the row is not shown, so until conditions can poll rows that have not
		// appeared yet without throwing.
		return findText(root, row) == null ? "" : ((TextView) inRow(root, row, id)).getText().toString();
	}

	/** YKDownManagerActivity's 已缓存 tab, once it shows the row, in edit mode. */
	static View editCached(String row) throws Exception {
		YKDownManagerActivity k = Robolectric.buildActivity(YKDownManagerActivity.class).setup().visible().get();
		((ViewPager) k.findViewById(R.id.dl_pager)).setCurrentItem(1);
		View cached = page(k, FrgCached.class);
		until(() -> findText(cached, row) != null);
		// Menu item 1 enters edit mode; idling lets the list redraw with its checkboxes.
		shadowOf(k).clickMenuItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		return cached;
	}

	static View page(YKDownManagerActivity k, Class<?> frg) {
		// Returns the view of the first fragment of that class, or null when the manager holds
		// none.
		for (Fragment f : k.getSupportFragmentManager().getFragments()) {
			if (frg.isInstance(f)) {
				return f.getView();
			}
		}
		return null;
	}

	/** 影视, a tap on the show, its details with the episodes loaded. */
	static YouKuVideoInfoActivity openDetails(String show) throws Exception {
		MainTabAct main = Robolectric.buildActivity(MainTabAct.class).setup().visible().get();
		((LinearLayout) main.findViewById(R.id.app_tabs)).getChildAt(2).performClick();
		until(() -> findText(root(main), show) != null);
		tapItem(root(main), show);
		YouKuVideoInfoActivity d = next(main, YouKuVideoInfoActivity.class);
		// Waits until the episode list is loaded, shown by the presence of 1集.
		until(() -> findText(root(d), "1集") != null);
		return d;
	}

	@Test
	public void episodeDownloadsEverySegmentAndTheManagerShowsIt() throws Exception {
		YouKuVideoInfoActivity d = openDetails("长安月");
		d.findViewById(R.id.tv_down).performClick();
		// Held before the episode tap, so the segment downloads stall and can be seen part way.
		server.hold();
		findText(root(d), "1集").performClick();
		until(() -> shadowOf(app).peekNextStartedService() != null);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("长安月-1集正在下载", shadowOf(shadowOf(nm).getNotification(YouKuVideoInfoActivity.ID)).getContentText());
		// The first service start runs as startId 1 and starts a second one for the next segment;
		// that second Intent goes to the same service as startId 2.
		DownloadService svc = Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
		Intent second = shadowOf(app).getNextStartedService();
		svc.onStartCommand(second, 0, 2);
		// Nothing else is queued, so this episode has exactly two segments.
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals("http://video.example/yk/t202v1_flv_2.mp4", ((DownloadMovieItem) second.getSerializableExtra("downloadurl")).getDownloadUrl());

		shadowOf(d).clickMenuItem(R.id.xzgl);
		DownloadManagerActivity m = next(d, DownloadManagerActivity.class);
		// While the server is held, segment 1 stops at 50% and segment 2 has not begun.
		until(() -> text(root(m), "长安月-1集_第1段", R.id.dl_percent).startsWith("50%"));
		assertTrue(text(root(m), "长安月-1集_第2段", R.id.dl_percent).startsWith("0%"));
		server.release();
		// After the release, the two finished segment rows merge into a single row named for the
		// episode.
		until(() -> findText(root(m), "长安月-1集") != null && findText(root(m), "长安月-1集_第1段") == null);
		m.findViewById(R.id.tv_downed).performClick();
		tapItem(root(m), "长安月-1集");
		Intent play = shadowOf(m).getNextStartedActivity();
		assertEquals(VrPlayerActivity.class.getName(), play.getComponent().getClassName());
		// URL joins the segment files with "&&&"; both files hold all 8192 bytes.
		String[] files = play.getStringExtra("URL").split("&&&");
		assertEquals(2, files.length);
		for (String f : files) {
			assertEquals(8192, new File(f).length());
		}
	}

	private DownloadMovieItem row(FinalDb db, String show, int seg, String percent) throws Exception {
		DownloadMovieItem d = new DownloadMovieItem();
		// nanoTime keeps uuids distinct within a test, and each uuid also names the segment's
		// empty cache file.
		d.setUuid(System.nanoTime());
		d.setYoukuid(show);
		d.setMyflag("" + seg);
		// Show "A" with segment 2 gives the name "A_第2段" and a URL ending in "A_2.mp4".
		d.setMovieName(show + "_第" + seg + "段");
		d.setPercentage(percent);
		d.setDownloadUrl("http://video.example/yk/" + show + "_" + seg + ".mp4");
		File f = new File(app.getCacheDir(), d.getUuid() + ".mp4");
		f.createNewFile();
		d.setFilePath(f.getPath());
		db.save(d);
		return d;
	}

	@Test
	public void finishedSegmentsMergeByShowAndEditDeletesAShow() throws Exception {
		// Rows written to coupon.db here are the ones DownloadManagerActivity lists.
		FinalDb db = FinalDb.create(app, "coupon.db");
		// Show A has three finished segments, B one and C two; the completed tab shows one row per
		// show.
		DownloadMovieItem a1 = row(db, "A", 1, "100%"), a2 = row(db, "A", 2, "100%"), a3 = row(db, "A", 3, "100%");
		row(db, "B", 1, "100%");
		DownloadMovieItem c1 = row(db, "C", 1, "100%"), c2 = row(db, "C", 2, "100%");
		DownloadManagerActivity m = Robolectric.buildActivity(DownloadManagerActivity.class).setup().visible().get();
		m.findViewById(R.id.tv_downed).performClick();
		until(() -> findText(root(m), "C") != null);
		assertNotNull(findText(root(m), "B"));
		tapItem(root(m), "A");
		Intent play = shadowOf(m).getNextStartedActivity();
		// The URL lists A's segment files in segment order.
		assertEquals(a1.getFilePath() + "&&&" + a2.getFilePath() + "&&&" + a3.getFilePath(), play.getStringExtra("URL"));
		DownloadMovieItem[] parts = { a1, a2, a3 };
		for (DownloadMovieItem p : parts) {
			// Every file is given a 60-second duration, so idling 60 s of clock completes it.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(p.getFilePath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
		}
		ActivityController<VrPlayerActivity> player = Robolectric.buildActivity(VrPlayerActivity.class, play).setup();
		MediaPlayer mp = player.get().getPlayer();
		// Each segment plays from its start, the next one opened when the one before completes.
		for (DownloadMovieItem p : parts) {
			assertEquals(DataSource.toDataSource(p.getFilePath()), shadowOf(mp).getDataSource());
			shadowOf(mp).invokePreparedListener();
			assertTrue(mp.isPlaying());
			assertFalse(player.get().isFinishing());
			// Sixty seconds of clock completes this segment; the player then opens the next one,
			// or after the third it toasts and finishes.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		}
		assertEquals("已播放完全部视频", ShadowToast.getTextOfLatestToast());
		assertTrue(player.get().isFinishing());
		player.pause().stop().destroy();
		tapItem(root(m), "C");
		assertEquals(c1.getFilePath() + "&&&" + c2.getFilePath(), shadowOf(m).getNextStartedActivity().getStringExtra("URL"));

		View delete = inRow(root(m), "A", R.id.dl_delete);
		// The delete button stays hidden until btn_edit turns on edit mode.
		assertEquals(View.GONE, delete.getVisibility());
		m.findViewById(R.id.btn_edit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		delete = inRow(root(m), "A", R.id.dl_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(findText(root(m), "A"));
		assertFalse(new File(a2.getFilePath()).exists());
		assertTrue(new File(c2.getFilePath()).exists());
		// Deleting A removes its three rows from six, leaving B's and C's three, and it deletes
		// only A's files.
		assertEquals(3, db.findAll(DownloadMovieItem.class).size());
		// Opened on the completed tab (flag 1), the manager lists the finished shows at once.
		Intent done = new Intent(app, DownloadManagerActivity.class).putExtra("flag", 1);
		DownloadManagerActivity m2 = Robolectric.buildActivity(DownloadManagerActivity.class, done).setup().visible().get();
		until(() -> findText(root(m2), "C") != null && findText(root(m2), "B") != null);
	}

	@Test
	public void emptyListReloadsUnfinishedItemsAndClearEmptiesThem() throws Exception {
		FinalDb db = FinalDb.create(app, "coupon.db");
		// One unfinished row at 40%, with no download running yet.
		DownloadMovieItem d = row(db, "t202v2_flv", 1, "40%");
		server.hold();
		DownloadManagerActivity m = Robolectric.buildActivity(DownloadManagerActivity.class).setup().visible().get();
		Intent reload = shadowOf(app).getNextStartedService();
		// Opening the manager starts the service with servicetype 10; running it resumes the row,
		// which the held server stops at 50%.
		assertEquals(10, reload.getIntExtra("servicetype", 0));
		DownloadService svc = Robolectric.buildService(DownloadService.class, reload).create().startCommand(0, 1).get();
		until(() -> text(root(m), "t202v2_flv_第1段", R.id.dl_percent).startsWith("50%"));

		m.findViewById(R.id.btn_edit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		m.findViewById(R.id.download_manager_clear).performClick();
		// The clear is confirmed through the dialog's negative button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent clear = shadowOf(app).getNextStartedService();
		// The clear request, servicetype 9, goes to the running service as startId 2 while the
		// download is still held.
		assertEquals(9, clear.getIntExtra("servicetype", 0));
		svc.onStartCommand(clear, 0, 2);
		server.release();
		until(() -> !findText(root(m), "t202v2_flv_第1段").isShown());
		assertTrue(App.getDownloadItems().isEmpty());
		assertTrue(db.findAll(DownloadMovieItem.class).isEmpty());
		// Clearing empties the in-memory items, the database rows and the segment file alike.
		assertFalse(new File(d.getFilePath()).exists());
	}

	@Test
	public void pickedEpisodesQueueWithYoukuAndAFinishedOnePlays() throws Exception {
		YouKuVideoInfoActivity d = openDetails("长安月");
		findText(root(d), "下载").performClick(); // the 下载 button (ToDown) comes before the 下载 tab
		YouKuDownActivity y = next(d, YouKuDownActivity.class);
		Button down = (Button) y.findViewById(R.id.btn_down);
		down.performClick();
		assertEquals("请选择要下载的视频", ShadowToast.getTextOfLatestToast());
		// Tapping 3集 twice unpicks it, so two picks remain and the button reads 立即下载(2).
		for (String e : new String[] { "1集", "2集", "3集", "3集" }) {
			findText(root(y), e).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("立即下载(2)", down.getText().toString());
		y.findViewById(R.id.btn_cancel).performClick();
		// Cancel drops every pick, and the count leaves the button text.
		assertEquals("立即下载", down.getText().toString());
		findText(root(y), "1集").performClick();
		findText(root(y), "2集").performClick();
		server.hold();
		down.performClick();
		// The download starts once t202v2 shows state 0 in the manager's downloading data.
		until(() -> DownloadManager.getInstance().getDownloadingData().get("t202v2").state == 0);

		shadowOf(y).clickMenuItem(R.id.xzgl);
		YKDownManagerActivity k = next(y, YKDownManagerActivity.class);
		View caching = page(k, FrgCaching.class);
		until(() -> text(caching, "长安月 2集", R.id.pause).equals("正在下载"));
		// While 2集 downloads, 1集 waits its turn.
		assertEquals("等待中", text(caching, "长安月 1集", R.id.pause));
		inRow(caching, "长安月 2集", R.id.pause).performClick();
		// The pause button cycles 正在下载, then 暂停中, then 等待中.
		until(() -> text(caching, "长安月 2集", R.id.pause).equals("暂停中"));
		inRow(caching, "长安月 2集", R.id.pause).performClick();
		until(() -> text(caching, "长安月 2集", R.id.pause).equals("等待中"));
		inRow(caching, "长安月 1集", R.id.cancel).performClick();
		// Cancel removes 1集 from the caching tab entirely.
		until(() -> findText(caching, "长安月 1集") == null);
		server.release();
		((ViewPager) k.findViewById(R.id.dl_pager)).setCurrentItem(1);
		View cached = page(k, FrgCached.class);
		// After the release, 2集 leaves the caching tab and appears in the cached tab.
		until(() -> findText(cached, "长安月 2集") != null && findText(caching, "长安月 2集") == null);
		tapItem(cached, "长安月 2集");
		PlayerActivity p = next(k, PlayerActivity.class);
		// The player's VideoView is the first child of the content view; its path must be the
		// savePath recorded for t202v2.
		String file = shadowOf((VideoView) ((ViewGroup) p.findViewById(android.R.id.content)).getChildAt(0)).getVideoPath();
		assertEquals(DownloadManager.getInstance().getDownloadedData().get("t202v2").savePath, file);
		assertEquals(8192, new File(file).length());
	}

	@Test
	public void cachedEditCountsThePicksAndDeletesThem() throws Exception {
		DownloadManager dm = DownloadManager.getInstance();
		dm.createDownloads(new String[] { "t201v1", "t201v2", "t201v3" }, new String[] { "春风 1集", "春风 2集", "春风 3集" }, null);
		// With the server not held, all three downloads finish without further steps.
		until(() -> dm.getDownloadedData().size() == 3);
		DownloadInfo first = dm.getDownloadedData().get("t201v1");
		View cached = editCached("春风 3集");
		Button delete = (Button) cached.findViewById(R.id.btn_delete);
		delete.performClick();
		// Delete with nothing picked only toasts; no file is removed.
		assertEquals("未选中任何视频文件", ShadowToast.getTextOfLatestToast());
		CheckBox two = inRow(cached, "春风 2集", R.id.cb_select);
		assertEquals(View.VISIBLE, two.getVisibility());
		((CheckBox) inRow(cached, "春风 1集", R.id.cb_select)).performClick();
		two.performClick();
		// The count in the button follows the picks: 2 with both checked, then 1 after unchecking
		// 2集.
		assertEquals("删除(2)", delete.getText().toString());
		two.performClick();
		assertEquals("删除(1)", delete.getText().toString());
		delete.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new File(first.savePath).exists());
		assertEquals(2, dm.getDownloadedData().size());
		// After the confirmed delete, the button text loses its count.
		assertEquals("删除", delete.getText().toString());

		cached.findViewById(R.id.btn_all).performClick();
		// btn_all picks both remaining downloads.
		until(() -> "删除(2)".equals(delete.getText().toString()));
		delete.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dm.getDownloadedData().isEmpty());
		until(() -> findText(cached, "春风 2集") == null);
	}

	@Test
	public void aPickStaysPickedWhenItsRowScrollsAway() throws Exception {
		DownloadManager dm = DownloadManager.getInstance();
		// Twenty downloads make the list longer than the screen.
		String[] ids = new String[20], titles = new String[20];
		for (int i = 0; i < 20; i++) {
			ids[i] = "t201v" + (i + 1);
			titles[i] = "春风 " + (i + 1) + "集";
		}
		dm.createDownloads(ids, titles, null);
		until(() -> dm.getDownloadedData().size() == 20);
		View cached = editCached("春风 1集");
		((CheckBox) inRow(cached, "春风 1集", R.id.cb_select)).performClick();
		ListView lv = (ListView) cached.findViewById(R.id.list);
		// Scrolling by one list height moves row 1 off screen, so its view can be recycled; the
		// pick must outlive that view.
		lv.scrollListBy(lv.getHeight());
		until(() -> findText(cached, "春风 1集") == null);
		Button delete = (Button) cached.findViewById(R.id.btn_delete);
		assertEquals("删除(1)", delete.getText().toString());
		delete.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly one download was deleted: 19 remain, and t201v1 is gone.
		assertEquals(19, dm.getDownloadedData().size());
		assertFalse(dm.getDownloadedData().containsKey("t201v1"));
	}
}
