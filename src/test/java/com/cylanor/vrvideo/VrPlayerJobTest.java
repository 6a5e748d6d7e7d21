/*
 * Drives the VR player screen end to end under Robolectric, using ShadowMediaPlayer media info in
 * place of real streams. Most tests go through the same path. open() or started() builds the
 * launch Intent through VrPlayerActivity.start, and play() registers the URL's duration before
 * building the activity, because the shadow needs that information before the activity sets the
 * data source. The tests share the controller, activity and player fields, and close() destroys
 * whichever controller is left after each test. They then check the history rows in the DBAdapter
 * tables, the saved quality setting, toasts and the view state the player leaves behind.
 */
package com.cylanor.vrvideo;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cylanor.ykvideo.database.DBAdapter;
import com.cylanor.ykvideo.database.HistoryFile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VrPlayerJobTest extends TestSupport {
	/**
	 * Every test plays this one address, so the media info registered for it in play() is what the
	 * player reads.
	 */
	static final String URL = "http://videoplayer.example/v/tour.mp4";
	final Application app = RuntimeEnvironment.getApplication();
	ActivityController<VrPlayerActivity> c;
	VrPlayerActivity a;
	MediaPlayer mp;

	/** Starts the player with the intent the app builds (a HistoryFile record as 全景历史 passes, or none). */
	void open(String name, HistoryFile data, int durationMs) {
		// A plain activity stands in for the caller, so the Intent that VrPlayerActivity.start
		// produces can be read back from its shadow.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		if (data == null) {
			VrPlayerActivity.start(from, URL, name);
		} else {
			VrPlayerActivity.start(from, URL, name, data);
		}
		// The Intent is taken as the app built it rather than assembled here, so the tests cover
		// the extras start() actually writes.
		play(shadowOf(from).getNextStartedActivity(), durationMs);
	}

	void play(Intent i, int durationMs) {
		// MediaInfo(durationMs, 0) gives the URL that duration and no preparation delay, so the
		// player is prepared once the looper idles in the same call.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
		c = Robolectric.buildActivity(VrPlayerActivity.class, i).setup();
		a = c.get();
		// getPlayer() exposes the activity's MediaPlayer, so later assertions can read its
		// position and its isPlaying state.
		mp = a.getPlayer();
		idle();
	}

	/** As on a device, a call the player's state does not allow puts it in error and reports (-38, 0) to onError. */
	static void deviceLike() {
		// Each MediaPlayer created after this call gets the EMULATE behaviour. A call the player's
		// state does not allow then goes to the error path instead of being accepted silently.
		ShadowMediaPlayer.setCreateListener((p, s) -> s.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
	}

	Intent started(String url, String name) {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		VrPlayerActivity.start(from, url, name);
		return shadowOf(from).getNextStartedActivity();
	}

	@After
	public void close() {
		// c is null when a test has already torn the screen down itself, as in
		// leavingDuringTheAddressLookupEndsIt, so there is nothing to destroy a second time.
		if (c != null) {
			c.destroy();
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	int seconds() {
		// Rounds the position in milliseconds to the nearest second. For example, 40000 ms gives
		// 40, and a position a few milliseconds past it still gives 40 after playback has ticked.
		return Math.round(mp.getCurrentPosition() / 1000f);
	}

	String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	void tap(int id) {
		a.findViewById(id).performClick();
		idle();
	}

	void touch(View v, float x, int action) {
		long t = SystemClock.uptimeMillis();
		// The event lands at horizontal position x, halfway down the view, with down time and
		// event time both set to now.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, v.getHeight() / 2, 0));
	}

	int icon(int id) {
		// Returns the resource id the ImageView's drawable was created from, so an icon is
		// compared by resource id and not by bitmap.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void resumesPlaysJumpsSeeksTogglesPanelsAndSavesItsPlaceOnStop() throws Exception {
		HistoryFile row = new HistoryFile();
		row.setName("tour");
		row.setUrl(URL);
		// A stored position of 40000 ms should make the player resume at 40 s, with the toast
		// about continuing from the last record.
		row.setCurrentSize("40000");
		App.getDataBase(app).saveOrUpdate(row);
		open("tour", row, 200000);
		assertEquals(40, seconds());
		assertEquals("继续上次播放记录", ShadowToast.getTextOfLatestToast());
		assertEquals("tour", text(R.id.tv_name));
		// 200000 ms is 200 s, which is 3 minutes and 20 seconds, so the total reads 03:20.
		assertEquals("03:20", text(R.id.tv_time_total));
		assertTrue(text(R.id.tv_time).matches("\\d\\d:\\d\\d"));
		// The renderer stand-in hands the host's surface (none under Robolectric) to the player.
		SurfaceView sv = (SurfaceView) a.findViewById(R.id.surface_view1);
		// Calls every registered surface callback by hand, because under Robolectric no real
		// surface is ever created to trigger them.
		for (SurfaceHolder.Callback cb : shadowOf(sv).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(sv.getHolder());
		}

		// The first tap pauses playback, which is already running after the resume, and the icon
		// switches to ic_play. The second tap plays again and shows ic_stop.
		tap(R.id.iv_play);
		assertFalse(mp.isPlaying());
		assertEquals(R.drawable.ic_play, icon(R.id.iv_play));
		tap(R.id.iv_play);
		assertTrue(mp.isPlaying());
		assertEquals(R.drawable.ic_stop, icon(R.id.iv_play));
		tap(R.id.iv_play_right);
		// The right jump adds 30 s, so 40 becomes 70 and the label reads 01:10. The left jump then
		// takes it back to 40.
		assertEquals(70, seconds());
		assertEquals("01:10", text(R.id.tv_time_current));
		tap(R.id.iv_play_left);
		assertEquals(40, seconds());

		SeekBar bar = (SeekBar) a.findViewById(R.id.mediacontroller_seekbar);
		// x is a quarter of the way across the track inside the padding. On a 200000 ms video that
		// maps to 50000 ms, which is the 50 s asserted below.
		float quarter = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 4f;
		touch(bar, quarter, MotionEvent.ACTION_DOWN);
		touch(bar, quarter, MotionEvent.ACTION_UP);
		idle();
		assertEquals(50, seconds());

		View top = a.findViewById(R.id.ll_top), bottom = a.findViewById(R.id.ll_bottom);
		assertTrue(top.isShown() && bottom.isShown());
		// With no touch for 4 seconds, both control panels are set to GONE.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(View.GONE, top.getVisibility());
		assertEquals(View.GONE, bottom.getVisibility());
		View screen = a.getWindow().getDecorView();
		// Each tap on the window toggles the panels. The first tap shows them and the second hides
		// them.
		touch(screen, 100, MotionEvent.ACTION_DOWN);
		touch(screen, 100, MotionEvent.ACTION_UP);
		assertTrue(top.isShown() && bottom.isShown());
		touch(screen, 100, MotionEvent.ACTION_DOWN);
		touch(screen, 100, MotionEvent.ACTION_UP);
		assertFalse(top.isShown() || bottom.isShown());

		c.pause();
		// The position is read after onPause and before onStop, which is where the history row
		// gets written, so the saved currentSize has to match it exactly.
		String at = String.valueOf(mp.getCurrentPosition());
		c.stop();
		List<HistoryFile> saved = DBAdapter.getHistoryFileDatas(app);
		// The row saved before open() is updated in place rather than duplicated, and it now
		// carries the duration as well.
		assertEquals(1, saved.size());
		assertEquals(at, saved.get(0).getCurrentSize());
		assertEquals("200000", saved.get(0).getDuration());
	}

	@Test
	public void aVideoOpenedFromAnotherAppPlaysUnderItsFileNameAndIsRemembered() {
		// Both a local file URI and an http URI of type video/mp4 must resolve to the player
		// through its manifest intent filter.
		for (String u : new String[] { "file:///sdcard/Movies/tour.mp4", URL }) {
			Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(u), "video/mp4");
			assertEquals(VrPlayerActivity.class.getName(),
					app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
		}
		play(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(URL), "video/mp4"), 90000);
		// The title comes from the last path segment of the URL with its extension dropped:
		// tour.mp4 becomes tour.
		assertEquals("tour", text(R.id.tv_name));
		assertEquals(DataSource.toDataSource(URL), shadowOf(mp).getDataSource());
		assertTrue(mp.isPlaying());
		c.pause().stop();
		// The history row is looked up by that derived name. isHasHistoryLocal returns the row, or
		// null when no row exists, as checked in a later test.
		HistoryFile saved = DBAdapter.isHasHistoryLocal(app, "tour");
		assertEquals(URL, saved.getUrl());
		assertEquals("90000", saved.getDuration());
	}

	@Test
	public void aPlaybackErrorLowers超清To高清AndClosesWithoutSavingHistory() {
		// Quality level 3 is 超清. After the error it should drop to 2, which is 高清, and the toast
		// reports that the phone cannot play high definition.
		App.setUtoVrQinXiDu(app, 3);
		open("tour", null, 200000);
		shadowOf(mp).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		assertEquals(2, App.getUtoVrQinXiDu(app));
		assertEquals("该手机无法支持高清播放", ShadowToast.getTextOfLatestToast());
		// The screen does not close at once. It finishes only after a further second of looper
		// time, so the toast stays visible.
		assertFalse(a.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(a.isFinishing());
		c.pause().stop();
		// A failed playback leaves no history row behind.
		assertTrue(DBAdapter.getHistoryFileDatas(app).isEmpty());
	}

	@Test
	public void jumpsStopAtTheStartAndTheEnd() {
		open("clip", null, 25000);
		tap(R.id.iv_play);
		// This 25 s clip starts at 0. A 30 s jump forward stops at the end, 25 s, and a 30 s jump
		// back from there stops at 0.
		tap(R.id.iv_play_right);
		assertEquals(25, seconds());
		assertEquals("00:25", text(R.id.tv_time_current));
		tap(R.id.iv_play_left);
		assertEquals(0, seconds());
		assertEquals("00:00", text(R.id.tv_time_current));
	}

	@Test
	public void modeLabelsFollowTheSwitchesAndTheModesAreRemembered() {
		open("tour", null, 200000);
		assertEquals("全屏", text(R.id.btn_display_mode_switcher));
		assertEquals("陀螺仪", text(R.id.btn_interactive_mode_switcher));
		// The second surface is shown only in split-screen display mode.
		assertEquals(View.GONE, a.findViewById(R.id.surface_view2).getVisibility());
		tap(R.id.btn_display_mode_switcher);
		tap(R.id.btn_interactive_mode_switcher);
		assertEquals("分屏", text(R.id.btn_display_mode_switcher));
		assertEquals("触摸", text(R.id.btn_interactive_mode_switcher));
		assertEquals(View.VISIBLE, a.findViewById(R.id.surface_view2).getVisibility());
		// Reopening after a full destroy shows both modes as they were left, so the choice is kept
		// outside the activity instance.
		c.pause().stop().destroy();

		open("tour", null, 200000);
		assertEquals("分屏", text(R.id.btn_display_mode_switcher));
		assertEquals("触摸", text(R.id.btn_interactive_mode_switcher));
		tap(R.id.btn_display_mode_switcher);
		tap(R.id.btn_interactive_mode_switcher);
		assertEquals("全屏", text(R.id.btn_display_mode_switcher));
		assertEquals("陀螺仪", text(R.id.btn_interactive_mode_switcher));
	}

	/**
	 * Sends a battery broadcast with the given status and scale, and adds the level extra only
	 * when level is not null, so the missing-level case can be tested. Returns the resource id of
	 * the icon that results.
	 */
	int battery(Integer level, int scale, int status) {
		Intent i = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("status", status).putExtra("scale", scale);
		if (level != null) {
			i.putExtra("level", level);
		}
		app.sendBroadcast(i);
		idle();
		return icon(R.id.power);
	}

	@Test
	public void batteryIconShowsTheLevelInTenths() {
		open("tour", null, 200000);
		// 37 out of 50 is 74 %, which is 7.4 tenths and shows battery_7, so the level is rounded
		// down. 9 out of 100 shows battery_0.
		assertEquals(R.drawable.battery_7, battery(37, 50, BatteryManager.BATTERY_STATUS_DISCHARGING));
		assertEquals(R.drawable.battery_0, battery(9, 100, BatteryManager.BATTERY_STATUS_NOT_CHARGING));
		assertEquals(R.drawable.battery_10, battery(100, 100, BatteryManager.BATTERY_STATUS_CHARGING));
		// With no level extra, the icon falls to battery_0 even while charging.
		assertEquals(R.drawable.battery_0, battery(null, 100, BatteryManager.BATTERY_STATUS_CHARGING));
		// A FULL status shows battery_10 whatever the level, and an UNKNOWN status shows battery_0
		// even at level 80.
		assertEquals(R.drawable.battery_10, battery(30, 100, BatteryManager.BATTERY_STATUS_FULL));
		assertEquals(R.drawable.battery_0, battery(80, 100, BatteryManager.BATTERY_STATUS_UNKNOWN));
	}

	@Test
	public void timesShowAsMinutesAndSecondsOrHours() {
		assertEquals("00:00", VrPlayerActivity.secToTime(0));
		// Negative input is shown as zero, and 3599999 ms keeps only whole seconds, giving 59:59.
		assertEquals("00:00", VrPlayerActivity.secToTime(-5000));
		assertEquals("01:15", VrPlayerActivity.secToTime(75000));
		assertEquals("59:59", VrPlayerActivity.secToTime(3599999));
		// From one hour up the format gains an hours field: 3725000 ms is 1 h 2 min 5 s. 360000000
		// ms is 100 hours, which is shown capped at 99:59:59.
		assertEquals("01:02:05", VrPlayerActivity.secToTime(3725000));
		assertEquals("99:59:59", VrPlayerActivity.secToTime(360000000));
		assertEquals("07", VrPlayerActivity.unitFormat(7));
		assertEquals("12", VrPlayerActivity.unitFormat(12));
	}

	@Test
	public void aSavedPlacePastTheEndIsIgnoredAndRecordsAreFoundByName() throws Exception {
		HistoryFile row = new HistoryFile();
		row.setName("far");
		// The stored position of 250000 ms lies past the 200000 ms duration used below, so the
		// player must ignore it.
		row.setCurrentSize("250000");
		App.getDataBase(app).saveOrUpdate(row);
		assertEquals(row.getId(), DBAdapter.isHasHistoryLocalData(app, "far"));
		// isHasHistoryLocalData returns the row id for a known name and -1 for an unknown one.
		assertEquals(-1, DBAdapter.isHasHistoryLocalData(app, "none"));
		assertNull(DBAdapter.isHasHistoryLocal(app, "none"));
		open("far", null, 200000);
		assertEquals(0, seconds());
		assertNull(ShadowToast.getTextOfLatestToast());
		c.pause().stop();
		List<HistoryFile> saved = DBAdapter.getHistoryFileDatas(app);
		assertEquals(1, saved.size());
		// Stopping updates the existing row, found by its name, rather than adding a second one.
		assertEquals(row.getId(), saved.get(0).getId());
		assertEquals(String.valueOf(mp.getCurrentPosition()), saved.get(0).getCurrentSize());
	}

	@Test
	public void aSlowSourceLoadsWithoutHoldingTheScreenAndOneThatFailsCloses() {
		deviceLike();
		// The second MediaInfo argument is a 5000 ms preparation delay, which keeps the source
		// loading for 5 s of looper time.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(200000, 5000));
		Intent i = started(URL, "tour");
		long t = SystemClock.uptimeMillis();
		c = Robolectric.buildActivity(VrPlayerActivity.class, i).setup();
		// The screen comes up without waiting the 5 s the source takes to prepare.
		assertTrue(SystemClock.uptimeMillis() - t < 5000);
		a = c.get();
		mp = a.getPlayer();
		View spinner = a.findViewById(R.id.progress), screen = a.getWindow().getDecorView();
		assertTrue(spinner.isShown());
		// Taps, a pause and a stop while it loads leave it alone; it starts when the screen is back.
		tap(R.id.iv_play);
		tap(R.id.iv_play_right);
		for (int n = 0; n < 2; n++) {
			touch(screen, 100, MotionEvent.ACTION_DOWN);
			touch(screen, 100, MotionEvent.ACTION_UP);
		}
		c.pause().stop();
		// Preparation completes while the activity is stopped. Playback must not start then, and
		// no history is written for a video that never played.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertFalse(mp.isPlaying());
		assertTrue(DBAdapter.getHistoryFileDatas(app).isEmpty());
		// Only bringing the screen back starts the prepared player and hides the spinner.
		c.restart().resume();
		assertTrue(mp.isPlaying());
		assertFalse(spinner.isShown());
		assertFalse(a.isFinishing());
		c.pause().stop().destroy();

		// A source that cannot be loaded takes the player's error path: a message, then the close.
		String bad = "http://videoplayer.example/v/gone.mp4";
		// Registering an IOException for the address makes setting that data source throw, which
		// sends the player down its error path.
		ShadowMediaPlayer.addException(DataSource.toDataSource(bad), new IOException("unreachable"));
		c = Robolectric.buildActivity(VrPlayerActivity.class, started(bad, "gone")).setup();
		assertEquals("该视频无法播放", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void aPauseHoldsWhileTheStreamBuffersAndAStallResumes() {
		open("tour", null, 200000);
		// A buffering report of 0 % pauses playback and shows the spinner. The later report of 30
		// % resumes it.
		a.onBufferingUpdate(mp, 0);
		idle();
		assertFalse(mp.isPlaying());
		assertTrue(a.findViewById(R.id.progress).isShown());
		a.onBufferingUpdate(mp, 30);
		idle();
		assertTrue(mp.isPlaying());
		tap(R.id.iv_play);
		// After the user has paused, a buffering report must not restart playback.
		a.onBufferingUpdate(mp, 40);
		assertFalse(mp.isPlaying());
		tap(R.id.iv_play);
		c.pause();
		// While the activity is paused, buffering reports leave the player stopped. Resuming the
		// activity starts it again.
		a.onBufferingUpdate(mp, 50);
		assertFalse(mp.isPlaying());
		c.resume();
		assertTrue(mp.isPlaying());
	}

	/** As on a device, a player given no source yet reports a duration of 0 (the shadow has none to read). */
	@Implements(MediaPlayer.class)
	public static class NoSourcePlayer extends ShadowMediaPlayer {
		@Implementation
		protected int getDuration() {
			// getMediaInfo() is null while no data source is set, and this override returns 0 in
			// that case instead of the shadow's default.
			return getMediaInfo() == null ? 0 : super.getDuration();
		}
	}

	@Test
	@Config(shadows = NoSourcePlayer.class)
	public void leavingDuringTheAddressLookupEndsIt() {
		deviceLike();
		PausedExecutorService lookup = new PausedExecutorService();
		// AsyncTasks go to this paused executor, so the address lookup stays queued until runAll()
		// is called.
		ShadowPausedAsyncTask.overrideExecutor(lookup);
		HistoryFile vr = new HistoryFile();
		vr.setVideoid("3001");
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// The call passes a HistoryFile with only a video id and a boolean flag, so the player has
		// to look up the address in the background before it can play.
		VrPlayerActivity.start(from, "城市夜景", vr, true);
		c = Robolectric.buildActivity(VrPlayerActivity.class, shadowOf(from).getNextStartedActivity()).setup();
		c.pause().stop().destroy();
		// Set to null so that close() does not destroy the activity a second time.
		c = null;
		// The address comes back after onDestroy released the player: it is not opened.
		assertEquals(1, lookup.runAll());
		idle();
	}
}
