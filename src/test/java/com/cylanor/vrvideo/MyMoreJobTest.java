/*
 * Covers the 我的 tab and the screens its rows open: share, rate, clear cache, about, local videos,
 * watch history, favourites and VR play history, along with DBAdapter's delete and clear rules.
 * Static helpers open the tab, tap a row and return the intent it started, press a dialog's
 * positive button, and read row text and thumbnails; LocalFileJobTest reuses them. Records are
 * written straight through App.getDataBase before the screen that lists them is built.
 */
package com.cylanor.vrvideo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cylanor.ykvideo.database.DBAdapter;
import com.cylanor.ykvideo.database.HistoryFile;
import com.cylanor.ykvideo.database.VideoCListBean;
import com.cylanor.ykvideo.database.VideoHListBean;
import com.lidroid.xutils.DbUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** 我的 (FrgMyMore) and the screens its rows open. */
@RunWith(RobolectricTestRunner.class)
public class MyMoreJobTest extends TestSupport {

	/** MainTabAct showing its 我的 tab. */
	static MainTabAct mine() {
		// Tab index 4 is 我的; the looper is idled so its fragment is in place before rows are
		// tapped.
		MainTabAct main = Robolectric.buildActivity(MainTabAct.class).setup().visible().get();
		((LinearLayout) main.findViewById(R.id.app_tabs)).getChildAt(4).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	static Intent tap(MainTabAct main, int row) {
		main.findViewById(row).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Null when the tap started no activity, as with a row that opens a dialog.
		return shadowOf(main).getNextStartedActivity();
	}

	static void confirm() {
		// Clicks the positive button of the newest alert dialog, then idles the looper so the work
		// it posts finishes.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(ListView lv, int row, int id) {
		return ((TextView) lv.getChildAt(row).findViewById(id)).getText().toString();
	}

	/** The bitmap a history row shows as its thumbnail, or null. */
	static Bitmap thumb(ListView lv, int row) {
		// The thumbnail is read from the image view's background; a background that is not a
		// BitmapDrawable, or none, gives null.
		Drawable d = lv.getChildAt(row).findViewById(R.id.iv_video).getBackground();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	/**
	 * A watch-history bean with only id, name and creation time set.
	 */
	static VideoHListBean watched(String id, String name, String time) {
		VideoHListBean b = new VideoHListBean();
		b.setVideoid(id);
		b.setName(name);
		b.setCreatTime(time);
		return b;
	}

	@Test
	public void rowsShareRateClearTheCacheShowAboutAndOpenLocalVideos() throws Exception {
		MainTabAct main = mine();
		assertEquals(LocalFileAct.class.getName(), tap(main, R.id.rl_local).getComponent().getClassName());
		Intent share = tap(main, R.id.rl_share);
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(main.getString(R.string.share_txt), send.getStringExtra(Intent.EXTRA_TEXT));
		Intent rate = tap(main, R.id.rl_pingjia);
		assertEquals("market://details?id=com.cylanor.vrvideo", rate.getDataString());

		File cached = new File(main.getCacheDir(), "poster.png");
		cached.createNewFile();
		// Clear cache opens a dialog, not an activity, so tap returns null and confirm accepts it.
		assertNull(tap(main, R.id.rl_qchc));
		confirm();
		assertFalse(cached.exists());
		assertEquals("缓存清理完成", ShadowToast.getTextOfLatestToast());

		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, tap(main, R.id.rl_about)).setup().get();
		assertEquals("VR视频", ((TextView) about.findViewById(R.id.app_about_name)).getText().toString());
		assertEquals("版本 1.0.0", ((TextView) about.findViewById(R.id.app_about_version)).getText().toString());
	}

	@Test
	public void watchHistoryAndFavouritesListOpenDeleteAndClear() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		App.getDataBase(app).saveOrUpdate(watched("v1", "剧一", "2024-01-01 10:00"));
		App.getDataBase(app).saveOrUpdate(watched("v2", "剧二", "2024-01-02 10:00"));
		VideoCListBean fav = new VideoCListBean();
		fav.setVideoid("v3");
		fav.setName("藏一");
		App.getDataBase(app).saveOrUpdate(fav);

		MainTabAct main = mine();
		HAndCVideoAct hist = Robolectric.buildActivity(HAndCVideoAct.class, tap(main, R.id.rl_gkls)).setup().visible().get();
		ListView lv = (ListView) hist.findViewById(R.id.app_list_view);
		shadowOf(Looper.getMainLooper()).idle();
		// Rows are listed with the later creation time first, so 剧二 comes before 剧一.
		assertEquals("剧二", text(lv, 0, R.id.app_hc_name));
		assertEquals("剧一", text(lv, 1, R.id.app_hc_name));
		// Tapping a row opens the video info screen with its id and name.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Intent info = shadowOf(hist).getNextStartedActivity();
		assertEquals(YouKuVideoInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals("v2", info.getStringExtra("id"));
		assertEquals("剧二", info.getStringExtra("name"));
		// A long click plus confirm deletes that row from both the list and the database, leaving
		// only v2.
		lv.getChildAt(1).performLongClick();
		confirm();
		assertEquals(1, lv.getCount());
		List<VideoHListBean> left = DBAdapter.getVideoHListDatas(app);
		assertEquals("v2", left.get(0).getVideoid());
		assertEquals(1, left.size());

		HAndCVideoAct favs = Robolectric.buildActivity(HAndCVideoAct.class, tap(main, R.id.rl_mdsc)).setup().visible().get();
		lv = (ListView) favs.findViewById(R.id.app_list_view);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, lv.getCount());
		assertEquals("藏一", text(lv, 0, R.id.app_hc_name));
		// Menu item 1 clears the favourites; the history row stays in the database.
		shadowOf(favs).clickMenuItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, lv.getCount());
		assertEquals(0, DBAdapter.getVideoCListDatas(app).size());
		assertEquals(1, DBAdapter.getVideoHListDatas(app).size());
	}

	@Test
	public void vrHistoryReplaysFromTheSavedPositionAddsAnAddressAndDeletes() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String url = "http://videos.example/vr/tour.mp4";
		HistoryFile rec = new HistoryFile();
		rec.setVideoid("0");
		rec.setName("tour");
		rec.setUrl(url);
		rec.setCurrentSize("30000");
		App.getDataBase(app).saveOrUpdate(rec);

		MainTabAct main = mine();
		HistroryVRFileActivity vr = Robolectric.buildActivity(HistroryVRFileActivity.class, tap(main, R.id.rl_utovrgkls)).setup().visible().get();
		ListView lv = (ListView) vr.findViewById(R.id.lv_list);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("tour", text(lv, 0, R.id.tv_titile));
		// An http address shows 互联网 as its path instead of a directory.
		assertEquals("存储路径:互联网", text(lv, 0, R.id.tv_path));

		lv.performItemClick(lv.getChildAt(0), 0, 0);
		// The media info is registered before the player is built so the shadow player accepts the
		// address.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
		VrPlayerActivity player = Robolectric.buildActivity(VrPlayerActivity.class, shadowOf(vr).getNextStartedActivity()).setup().get();
		MediaPlayer mp = player.getPlayer();
		// Firing the prepared listener makes the player move to the saved position, 30000 ms.
		shadowOf(mp).invokePreparedListener();
		assertEquals(30000, mp.getCurrentPosition());

		// Row 1 is the add-address row after the only record; an empty address is refused and
		// starts nothing.
		lv.performItemClick(lv.getChildAt(1), 1, 0);
		confirm();
		assertEquals("播放视频不能为空！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(vr).getNextStartedActivity());
		lv.performItemClick(lv.getChildAt(1), 1, 0);
		EditText address = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		address.setText("http://videos.example/vr/sea.mp4");
		confirm();
		Intent added = shadowOf(vr).getNextStartedActivity();
		assertEquals("http://videos.example/vr/sea.mp4", added.getStringExtra("URL"));
		assertEquals("添加视频", added.getStringExtra("NAME"));

		lv.getChildAt(0).performLongClick();
		confirm();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, DBAdapter.getHistoryFileDatas(app).size());
		// After the delete the list still holds the add-address row.
		assertEquals(1, lv.getCount());
	}

	@Test
	public void vrHistoryShowsALocalVideosThumbnailAndAddressesWithoutASlashOrNone() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		final Bitmap shot = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		ShadowMediaStore.setStubBitmapForThumbnails(shot);
		// Creation times 3, 2, 1 keep the rows in this order; they cover a local path with an id,
		// an address with no slash, and no address at all.
		String[][] recs = { { "7", "a", "/sdcard/vr/a.mp4", "3" }, { null, "typed", "sea", "2" }, { null, "bare", null, "1" } };
		for (String[] r : recs) {
			HistoryFile h = new HistoryFile();
			h.setVideoid(r[0]);
			h.setName(r[1]);
			h.setUrl(r[2]);
			h.setCreatTime(r[3]);
			App.getDataBase(app).saveOrUpdate(h);
		}
		HistroryVRFileActivity vr = Robolectric.buildActivity(HistroryVRFileActivity.class, tap(mine(), R.id.rl_utovrgkls)).setup().visible().get();
		final ListView lv = (ListView) vr.findViewById(R.id.lv_list);
		// The local row's thumbnail may arrive after the list is drawn, so the test polls for it.
		waitFor(() -> thumb(lv, 0) == shot);
		assertEquals("a", text(lv, 0, R.id.tv_titile));
		// An address with no slash is shown whole, and a null address shows as "null".
		assertEquals("存储路径:sea", text(lv, 1, R.id.tv_path));
		assertEquals("存储路径:null", text(lv, 2, R.id.tv_path));
	}

	@Test
	public void deleteAndClearRulesOfHistoryFavouritesAndPlayRecords() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		DbUtils db = App.getDataBase(app);
		db.saveOrUpdate(watched("v1", "a", "1"));
		db.saveOrUpdate(watched("v1", "a", "2"));
		db.saveOrUpdate(watched("v2", "b", "3"));
		// A bean with only videoid v1 set is enough to delete; afterwards only v2 remains, so no
		// row of v1 is left.
		DBAdapter.delVideoHListBean(app, watched("v1", null, null));
		assertEquals("v2", DBAdapter.getVideoHListDatas(app).get(0).getVideoid());
		assertEquals(1, DBAdapter.getVideoHListDatas(app).size());
		// delAllHistory empties the history, and a later save is listed again.
		DBAdapter.delAllHistory(app);
		assertEquals(0, DBAdapter.getVideoHListDatas(app).size());
		db.saveOrUpdate(watched("v3", "c", "4"));
		assertEquals(1, DBAdapter.getVideoHListDatas(app).size());

		VideoCListBean c = new VideoCListBean();
		c.setVideoid("c1");
		db.saveOrUpdate(c);
		// isHasCData gives 1 while the favourite id is stored and 0 once it is deleted.
		assertEquals(1, DBAdapter.isHasCData(app, "c1"));
		DBAdapter.delVideoCListBean(app, c);
		assertEquals(0, DBAdapter.isHasCData(app, "c1"));
		db.saveOrUpdate(c);
		// Clearing favourites leaves the history row saved above.
		DBAdapter.delAllCollect(app);
		assertEquals(0, DBAdapter.getVideoCListDatas(app).size());
		assertEquals(1, DBAdapter.getVideoHListDatas(app).size());

		HistoryFile x = new HistoryFile(), y = new HistoryFile();
		x.setName("x");
		y.setName("y");
		db.saveOrUpdate(x);
		db.saveOrUpdate(y);
		// isHasHistoryLocalData finds a play record by name and returns its id, or -1 when none
		// matches; deleting x by id leaves y.
		assertEquals(x.getId(), DBAdapter.isHasHistoryLocalData(app, "x"));
		DBAdapter.delHistoryLocalBean(app, x.getId());
		assertEquals(-1, DBAdapter.isHasHistoryLocalData(app, "x"));
		assertEquals(y.getId(), DBAdapter.isHasHistoryLocalData(app, "y"));
	}
}
