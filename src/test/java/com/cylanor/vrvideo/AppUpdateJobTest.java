/*
 * Robolectric tests of 检查更新 (the update check) against the stub server that TestSupport provides.
 * The helpers chain together: tab clicks a tab, checkNew clicks the check and waits for either a
 * dialog or a toast, and confirm presses OK and checks the DownloadService start for version
 * 1.0.1. The tests run a newer version through to an install Intent, reach the check from a second
 * screen, and show that the same or an older version only toasts. One test points the
 * cylanor.server property at its own HttpServer to hold a reply while the screen is destroyed,
 * then restores the property.
 */
package com.cylanor.vrvideo;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylanor.android.file.util.DownloadService;
import com.cylanor.android.util.CustomAlertDialog;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.cylanor.vrvideo.DownloadJobsTest.next;
import static com.cylanor.vrvideo.DownloadJobsTest.root;
import static com.cylanor.vrvideo.DownloadJobsTest.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateJobTest extends TestSupport {
	Application app = RuntimeEnvironment.getApplication();

	/**
	 * Clicks the child at that index inside R.id.app_tabs, then returns the same activity so the
	 * call can be chained.
	 */
	static Activity tab(Activity a, int index) {
		((LinearLayout) a.findViewById(R.id.app_tabs)).getChildAt(index).performClick();
		return a;
	}

	/** 检查更新 on the screen; the update dialog's text, or null when none shows. */
	static String checkNew(Activity a) throws Exception {
		// Both shadows are cleared first so that the wait below reacts only to this click, not to
		// a dialog or toast left by an earlier check.
		ShadowDialog.reset();
		ShadowToast.reset();
		a.findViewById(R.id.rl_checknew).performClick();
		until(() -> ShadowDialog.getLatestDialog() != null || ShadowToast.getLatestToast() != null);
		Dialog d = ShadowDialog.getLatestDialog();
		// Null when only a toast appeared; theSameOrAnOlderVersionIsTheNewest relies on this.
		return d == null ? null : ((TextView) d.findViewById(R.id.util_dialog_msg)).getText().toString();
	}

	/** Confirms the shown update dialog; the update service it started. */
	static Intent confirm() {
		CustomAlertDialog d = (CustomAlertDialog) ShadowDialog.getLatestDialog();
		d.findViewById(R.id.util_dialog_ok).performClick();
		assertFalse(d.isShowing());
		// getNextStartedService takes the Intent off the queue, so each confirm needs a fresh
		// start of the service.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DownloadService.class.getName(), i.getComponent().getClassName());
		assertEquals("http://updates.example/apk/vrvideo-1.0.1.apk", i.getStringExtra("downloadUrl"));
		assertEquals("1.0.1", i.getStringExtra("version"));
		return i;
	}

	@Test
	public void myCheckNewOffersTheNewerVersionAndInstallsItsApk() throws Exception {
		server.setVersion("1.0.1");
		Activity main = tab(Robolectric.buildActivity(MainTabAct.class).setup().visible().get(), 4);
		assertTrue(checkNew(main).startsWith("当前版本:1.0.0, 有新版本:1.0.1, 是否更新？"));
		// The service is built from the Intent that confirm returned and run once as startId 1;
		// its download must then open an installer.
		Robolectric.buildService(DownloadService.class, confirm()).create().startCommand(0, 1);
		until(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer points at the downloaded file, which holds all 8192 bytes the stub serves.
		assertEquals(8192, new File(install.getData().getPath()).length());
	}

	@Test
	public void moreCheckNewOffersTheNewerVersion() throws Exception {
		server.setVersion("1.0.1");
		Activity main = tab(Robolectric.buildActivity(MainTabAct.class).setup().visible().get(), 4);
		main.findViewById(R.id.rl_local).performClick();
		// next builds the activity that the click started; tab 3 on that screen holds its own
		// check.
		Activity local = tab(next(main, LocalFileAct.class), 3);
		assertTrue(checkNew(local).contains("有新版本:1.0.1"));
		confirm();
	}

	/** 更多's check reads a four-field vr.txt; leaving while a check waits for its answer crashes nothing. */
	@Test
	public void moreCheckNewTakesFourFieldsAndOutlivesItsScreen() throws Exception {
		Activity main = tab(Robolectric.buildActivity(MainTabAct.class).setup().visible().get(), 4);
		main.findViewById(R.id.rl_local).performClick();
		ActivityController<LocalFileAct> local = Robolectric.buildActivity(LocalFileAct.class,
				shadowOf(main).getNextStartedActivity()).setup().visible();
		tab(local.get(), 3);
		// One-element arrays let the handler lambda see latches that are swapped later. asked
		// opens when a request arrives, and gate holds the reply; gate starts at 0, so the first
		// check is answered at once.
		final CountDownLatch[] asked = { new CountDownLatch(1) }, gate = { new CountDownLatch(0) };
		HttpServer own = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		own.createContext("/", ex -> {
			byte[] b = "1.0.1\nhttp://updates.example/apk/vrvideo-1.0.1.apk\n修复\n1\n".getBytes("UTF-8");
			asked[0].countDown();
			try {
				gate[0].await();
			} catch (InterruptedException e) {
			}
			// Only a path ending in /vr/vr.txt gets 200; any other path gets 404 with the same
			// body.
			ex.sendResponseHeaders(ex.getRequestURI().getPath().endsWith("/vr/vr.txt") ? 200 : 404, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		own.start();
		// Port 0 asks the system for a free port; the property points the app's requests at this
		// server.
		System.setProperty("cylanor.server", "127.0.0.1:" + own.getAddress().getPort());
		try {
			ShadowDialog.reset();
			local.get().findViewById(R.id.rl_checknew).performClick();
			until(() -> ShadowDialog.getLatestDialog() instanceof CustomAlertDialog);
			assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.util_dialog_msg)).getText().toString()
					.startsWith("当前版本:1.0.0, 有新版本:1.0.1"));
			// Both workers from the first check must end first, so the later scan for
			// GetSoftVersion finds only the second check's thread.
			waitFor(() -> !MoreTabJobTest.alive("MoreFragment$GetSoftVersion") && !MoreTabJobTest.alive("MoreFragment$GetUpdateTxm"));

			asked[0] = new CountDownLatch(1);
			gate[0] = new CountDownLatch(1);
			local.get().findViewById(R.id.rl_checknew).performClick();
			// The second request has reached the handler and is blocked on gate, so its
			// GetSoftVersion thread is still alive.
			assertTrue(asked[0].await(10, TimeUnit.SECONDS));
			final Throwable[] crash = { null };
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t.getClass().getName().endsWith("MoreFragment$GetSoftVersion")) {
					// An exception in that thread is recorded here instead of being lost, so the
					// assertNull below can see it.
					t.setUncaughtExceptionHandler((th, e) -> crash[0] = e);
				}
			}
			// The screen is destroyed while the reply is held, then the reply is released, so the
			// thread resumes after its screen is gone.
			local.pause().stop().destroy();
			gate[0].countDown();
			waitFor(() -> !MoreTabJobTest.alive("MoreFragment$GetSoftVersion"));
			assertNull(crash[0]);
		} finally {
			// Counting down again releases the handler even when an assertion failed before the
			// release above.
			gate[0].countDown();
			own.stop(0);
			// Points the app back at the shared stub server for the tests that follow.
			System.setProperty("cylanor.server", "127.0.0.1:" + server.port());
		}
	}

	@Test
	public void theSameOrAnOlderVersionIsTheNewest() throws Exception {
		Activity main = tab(Robolectric.buildActivity(MainTabAct.class).setup().visible().get(), 4);
		// The dialog shows 1.0.0 as the installed version, so an equal and a lower version both
		// count as no update.
		for (String v : new String[] { "1.0.0", "0.9.9" }) {
			server.setVersion(v);
			assertNull(checkNew(main));
			assertEquals("您的版本已经是最新版本", ShadowToast.getTextOfLatestToast());
		}
	}
}
