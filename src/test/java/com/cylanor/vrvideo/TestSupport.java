package com.cylanor.vrvideo;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylanor.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the job tests: the server stand-in runs for each test, and the main looper is run until a screen shows its result. */
public abstract class TestSupport {
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start();
	}

	/** Also quits the loopers the app's threads run forever (Looper.loop with no quit), so the test JVM can end. */
	@After
	public void stopServer() {
		server.stop();
		for (Looper l : ShadowLooper.getAllLoopers()) {
			if (l.getThread().getClass().getName().startsWith("com.cylanor.")) {
				l.quit();
			}
		}
	}

	/** Runs the main looper, letting background work go on, until the condition holds (10 s at most). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("condition not reached");
	}

	/** The first visible view under root whose text is the given text, or null. */
	public static TextView findText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				TextView found = findText(g.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
