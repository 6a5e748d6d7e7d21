/*
 * Drives the local-video and play-record tabs of LocalFileAct through real taps, backed by an
 * in-memory media store provider set up under the "media" authority before each test. Helpers add
 * a file with its store row, open the activity from the 我的 tab on a chosen tab index, and pick an
 * item in the latest dialog. Tests then check list text, started intents, toasts and what is left
 * on disk and in the store. The local field holds the controller that open sets, so choose and
 * rename need open to have run first.
 */
package com.cylanor.vrvideo;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.format.Formatter;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cylanor.android.file.util.MyUtil;
import com.cylanor.android.fragment.HistroryFileFragment;
import com.cylanor.android.fragment.VideoFileFragment;
import com.cylanor.ykvideo.database.DBAdapter;
import com.cylanor.ykvideo.database.HistoryFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.cylanor.vrvideo.MyMoreJobTest.confirm;
import static com.cylanor.vrvideo.MyMoreJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 本地视频 and 播放记录 tabs of LocalFileAct, opened from 我的. */
@RunWith(RobolectricTestRunner.class)
public class LocalFileJobTest extends TestSupport {

	/** The media store as the fragment reads it: video rows only (other tables hold none of them). */
	public static class Media extends ContentProvider {
		/**
		 * Each provider instance gets its own database with no file behind it, and
		 * setupContentProvider runs before every test.
		 */
		SQLiteDatabase db;
		/**
		 * The cursor most recently returned by query, kept so a test can check the fragment closed
		 * it.
		 */
		static Cursor last;

		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			// Column names follow the MediaStore video columns the fragment reads; only _id,
			// duration, _size and date_modified are given a type.
			db.execSQL("create table v(_id integer primary key, title, _data, duration int, _size int, date_modified int, _display_name)");
			return true;
		}

		boolean video(Uri u) {
			// Only paths under the external video table are served; any other URI gets a null
			// cursor or zero rows changed.
			return u.getPath().startsWith("/external/video/media");
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String order) {
			// Projection, selection and sort order pass straight to SQLite, so the fragment's own
			// query shapes the rows it gets.
			return last = video(u) ? db.query("v", p, s, a, null, null, order) : null;
		}

		public Uri insert(Uri u, ContentValues v) {
			// Inserts whatever the URI, and builds the returned URI from the new row id.
			return ContentUris.withAppendedId(u, db.insert("v", null, v));
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			// The row is chosen only by the id at the end of the URI; the selection and its
			// arguments are ignored.
			return video(u) ? db.update("v", v, "_id=" + ContentUris.parseId(u), null) : 0;
		}

		public int delete(Uri u, String s, String[] a) {
			// As with update, the id comes from the URI and the selection is ignored.
			return video(u) ? db.delete("v", "_id=" + ContentUris.parseId(u), null) : 0;
		}

		public String getType(Uri u) {
			return null;
		}
	}

	private Context app;
	private File dir;
	private ActivityController<LocalFileAct> local;

	@Before
	public void store() {
		app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(Media.class, "media");
		// The video files live under the app's files directory, so creating them needs no external
		// storage.
		dir = new File(app.getFilesDir(), "Movies");
		dir.mkdirs();
	}

	/** Adds a file and its media store row. */
	private File video(String name, int ms, int bytes) throws Exception {
		File f = new File(dir, name);
		f.createNewFile();
		ContentValues v = new ContentValues();
		// The title is the name without ".mp4", e.g. "a.mp4" gives "a", which the list shows as
		// the row title.
		v.put("title", name.replace(".mp4", ""));
		v.put("_data", f.getPath());
		v.put("duration", ms);
		v.put("_size", bytes);
		v.put("_display_name", name);
		app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
		return f;
	}

	/** Opens LocalFileAct from 我的, taps its tab and returns the list of that tab's fragment. */
	private ListView open(int index, Class<? extends Fragment> tab) {
		// The intent comes from tapping the local row of 我的, so the activity starts as the app
		// would start it.
		local = Robolectric.buildActivity(LocalFileAct.class,
				MyMoreJobTest.tap(MyMoreJobTest.mine(), R.id.rl_local)).setup().visible();
		((LinearLayout) local.get().findViewById(R.id.app_tabs)).getChildAt(index).performClick();
		// Idling the main looper lets the work of the tab click finish before the fragments are
		// searched.
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : local.get().getSupportFragmentManager().getFragments()) {
			if (tab.isInstance(f)) {
				return (ListView) f.getView().findViewById(R.id.lv_list);
			}
		}
		// Null when no fragment of that class is attached.
		return null;
	}

	private Intent choose(ListView lv, int row, int item) {
		// A row tap opens a dialog; item picks the entry in it, and the activity that entry starts
		// is returned, or null if none.
		lv.performItemClick(lv.getChildAt(row), row, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return shadowOf(local.get()).getNextStartedActivity();
	}

	private void rename(ListView lv, String name) {
		// A long click on the first row opens the row menu, whose first entry is rename.
		lv.getChildAt(0).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rename_edit)).setText(name);
		confirm();
	}

	@Test
	public void localVideosShowSizeLengthAndStoragePlayIn3dOr2dAndDelete() throws Exception {
		// Registers 1000 blocks in all, 400 free and 300 available for the data directory; with
		// 4096-byte blocks the label shows 300 × 4096 bytes available over 1000 × 4096 in total.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 300);
		File a = video("a.mp4", 125000, 5505024);
		File b = video("b.mp4", 3725000, 1048576);
		ListView lv = open(0, VideoFileFragment.class);
		TextView size = (TextView) ((View) lv.getParent().getParent()).findViewById(R.id.tv_size);
		assertEquals("   手机存储：可用" + Formatter.formatFileSize(app, 300 * 4096L) + "/"
				+ Formatter.formatFileSize(app, 1000 * 4096L), size.getText().toString());
		assertEquals("a", text(lv, 0, R.id.util_localvideo_title));
		// 5505024 bytes is 5.25 MiB, shown with one decimal as "5.2M".
		assertEquals("5.2M", text(lv, 0, R.id.util_localvideo_size));
		// 125000 ms is 125 s, that is 2 min 5 s; for 3725000 ms (3725 s) the minutes reach 62 and
		// are not folded into hours.
		assertEquals("时长:02:05", text(lv, 0, R.id.util_localvideo_time));
		assertEquals("时长:62:05", text(lv, 1, R.id.util_localvideo_time));
		// The provider kept the fragment's cursor, so this checks the fragment closed it after
		// reading.
		assertTrue(Media.last.isClosed());

		// Item 0 of the row dialog starts VrPlayerActivity with the path under "URL"; item 1
		// starts VideoViewDemo with "url" and the title under "filename".
		Intent vr = choose(lv, 0, 0);
		assertEquals(VrPlayerActivity.class.getName(), vr.getComponent().getClassName());
		assertEquals(a.getPath(), vr.getStringExtra("URL"));
		Intent flat = choose(lv, 1, 1);
		assertEquals(VideoViewDemo.class.getName(), flat.getComponent().getClassName());
		assertEquals(b.getPath(), flat.getStringExtra("url"));
		assertEquals("b", flat.getStringExtra("filename"));

		// To the background and back, then a delete.
		local.pause().stop().restart().resume();
		// After a pause, stop, restart and resume, item 1 of the long-click menu deletes; the
		// file, the list row and the store row all go.
		lv.getChildAt(0).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertFalse(a.exists());
		assertEquals(1, lv.getCount());
		assertEquals("b", text(lv, 0, R.id.util_localvideo_title));
		Cursor left = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		assertEquals(1, left.getCount());
	}

	@Test
	public void renameRefusesAClashAnUnchangedNameAndDoubleSlashesThenRenamesAndRowsStayTheirOwn() throws Exception {
		File a = video("a.mp4", 1000, 1024);
		File b = video("b.mp4", 1000, 1024);
		File d = video("d.mp4", 1000, 1024);
		ListView lv = open(0, VideoFileFragment.class);
		// A clash with another file, the unchanged name and a name holding "//" are each refused
		// with their own toast, and the file stays in place.
		rename(lv, "b.mp4");
		assertEquals("指定文件'b.mp4'与现有文件重名,请指定另一名称!", ShadowToast.getTextOfLatestToast());
		rename(lv, "a.mp4");
		assertEquals("名称未修改!", ShadowToast.getTextOfLatestToast());
		rename(lv, "x//c.mp4");
		confirm();
		assertEquals("请输入正确的格式(不包含//)!", ShadowToast.getTextOfLatestToast());
		assertTrue(a.exists());
		rename(lv, "c.mp4");
		confirm();
		assertEquals("已修改!", ShadowToast.getTextOfLatestToast());
		assertFalse(a.exists());
		// A delete after the rename, then a tap on each row left: each reaches the row shown.
		lv.getChildAt(1).performLongClick();
		// After the rename row 0 is c.mp4, so deleting row 1 removes b and leaves c then d; the
		// taps then check that each row still opens its own file.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(b.exists());
		assertEquals(2, lv.getCount());
		assertEquals(new File(dir, "c.mp4").getPath(), choose(lv, 0, 1).getStringExtra("url"));
		assertEquals(d.getPath(), choose(lv, 1, 1).getStringExtra("url"));
		// checkDirPath refuses a path with a double slash and accepts the same path with single
		// slashes.
		assertFalse(MyUtil.checkDirPath("/sdcard//Movies"));
		assertTrue(MyUtil.checkDirPath("/sdcard/Movies"));
	}

	@Test
	public void playRecordsAddAnAddressReplayARecordAndDeleteIt() throws Exception {
		ListView lv = open(1, HistroryFileFragment.class);
		// The add-address view is found beside the list, under the include id, and shows even with
		// no records.
		View add = ((View) lv.getParent()).findViewById(R.id.include);
		assertTrue(add.isShown());
		add.performClick();
		// Confirming an empty address is refused with a toast.
		confirm();
		assertEquals("播放视频不能为空！", ShadowToast.getTextOfLatestToast());
		add.performClick();
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("http://videos.example/vr/sea.mp4");
		confirm();
		Intent added = shadowOf(local.get()).getNextStartedActivity();
		assertEquals("http://videos.example/vr/sea.mp4", added.getStringExtra("URL"));
		// A typed address is played under the fixed name 添加视频.
		assertEquals("添加视频", added.getStringExtra("NAME"));

		Bitmap shot = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		// Robolectric hands back this bitmap for thumbnail requests, so the row's thumbnail can be
		// checked by identity.
		ShadowMediaStore.setStubBitmapForThumbnails(shot);
		HistoryFile rec = new HistoryFile();
		rec.setVideoid("7");
		rec.setName("sea");
		rec.setUrl("/sdcard/vr/sea.mp4");
		rec.setCurrentSize("30000");
		// The record is written straight to the database; the pause and resume make the tab read
		// it again.
		App.getDataBase(app).saveOrUpdate(rec);
		local.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("sea", text(lv, 0, R.id.tv_titile));
		// A local URL shows only its directory, e.g. /sdcard/vr/sea.mp4 gives /sdcard/vr.
		assertEquals("存储路径:/sdcard/vr", text(lv, 0, R.id.tv_path));
		// Polls rather than asserting at once, since the thumbnail may be set after the row is
		// drawn.
		waitFor(() -> MyMoreJobTest.thumb(lv, 0) == shot);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Intent replay = shadowOf(local.get()).getNextStartedActivity();
		assertEquals("sea", replay.getStringExtra("NAME"));
		// The replay intent carries the whole record under "DATA", so its saved position 30000
		// travels with it.
		assertEquals("30000", ((HistoryFile) replay.getSerializableExtra("DATA")).getCurrentSize());
		lv.getChildAt(0).performLongClick();
		// A long click then the positive button deletes the record from the database.
		confirm();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, DBAdapter.getHistoryFileDatas(app).size());
	}
}
