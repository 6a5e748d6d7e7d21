/*
 * Builds the launcher activity MainTabAct under Robolectric with native graphics against a running
 * StubServer, draws its window into target/start.png and prints every visible non-empty text in
 * view-tree order. main runs this class through JUnitCore and turns the result into the process
 * exit code, so it can be started as a plain Java program. Unlike the job tests, it does not
 * extend TestSupport and starts and stops the server itself.
 */
package com.cylanor.vrvideo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylanor.stub.StubServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/** The host's part: starts the server stand-in and the launcher under Robolectric, writes a PNG of its screen, prints its texts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	/**
	 * The exit code is 0 only when the start test passes, 1 otherwise.
	 */
	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		// Native graphics are set up on this thread before the app's threads decode images.
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		StubServer server = StubServer.start();
		MainTabAct act = Robolectric.buildActivity(MainTabAct.class).setup().visible().get();
		// Twenty rounds of idling the main looper and sleeping 100 ms give background loads about
		// two seconds to post their results before the screen is drawn.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		View root = act.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, which is nonzero only because the
		// activity was made visible above; Bitmap.createBitmap throws on a zero width or height.
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		// The target directory must already exist, or FileOutputStream throws.
		FileOutputStream out = new FileOutputStream("target/start.png");
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		printTexts(root);
		System.out.println("screenshot: target/start.png");
		server.stop();
	}

	private static void printTexts(View v) {
		// getGlobalVisibleRect returns false for a view that is hidden or clipped out, so that
		// view and its whole subtree are skipped.
		if (!v.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				printTexts(g.getChildAt(i));
			}
		}
	}
}
