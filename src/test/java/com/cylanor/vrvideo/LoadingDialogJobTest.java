/*
 * Checks LoadingDialog in a Robolectric activity: a dismiss with no show before it, then a show
 * with a message, the turning image beside that message, and a dismiss that hides the dialog and
 * also stops the turning. The image is reached through the message's parent layout, so the test
 * relies on the image being that layout's first child.
 */
package com.cylanor.vrvideo;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cylanor.android.file.util.LoadingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoadingDialogJobTest {

	@Test
	public void showsATurningImageWithItsMessageAndDismisses() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		// A dismiss before any show (loading ended early) is harmless.
		new LoadingDialog(act, R.style.dw_dialog).dismiss();
		LoadingDialog d = new LoadingDialog(act, R.style.dw_dialog);
		d.show();
		// The message is set after show, so the text must still appear in a dialog that is already
		// on screen.
		d.setMessage("正在加载...", Color.WHITE);
		assertTrue(d.isShowing());
		View text = TestSupport.findText(d.getWindow().getDecorView(), "正在加载...");
		assertNotNull(text);
		assertTrue(text.isShown());
		ImageView image = (ImageView) ((LinearLayout) text.getParent()).getChildAt(0);
		assertEquals(R.drawable.ram_loading_fg, shadowOf(image.getDrawable()).getCreatedFromResId());
		Animation turn = image.getAnimation();
		assertTrue(turn instanceof RotateAnimation);
		assertEquals(Animation.INFINITE, turn.getRepeatCount());
		// A start time of zero or more means the rotation was started while the dialog shows.
		assertTrue(turn.getStartTime() >= 0);
		d.dismiss();
		assertFalse(d.isShowing());
		// Long.MIN_VALUE is the start time Animation.cancel leaves, so the dismiss stopped the
		// rotation and did not just hide it.
		assertEquals(Long.MIN_VALUE, turn.getStartTime());
	}
}
