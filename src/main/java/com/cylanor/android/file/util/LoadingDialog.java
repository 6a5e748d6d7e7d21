/*
 * Shows a centred dialog with a spinning image and a white text label, with the screen behind it
 * barely dimmed. onCreate builds the layout in code, show() starts a freshly loaded rotate
 * animation on the image, and dismiss() cancels it. The label exists only once onCreate has run,
 * which Dialog.show() triggers on the first show, so setMessage must come after that.
 */
package com.cylanor.android.file.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.vov.vitamio.R;

/**
 * 正在加载dialog
 */
public class LoadingDialog extends Dialog {

	
	private Context mContext;
	private LinearLayout view;
	private ImageView mImageView;
	private TextView tv_text;
	
	private Animation mAnimation;
	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
	}
	String message;
	/**
	 * tv_text is assigned in onCreate, so calling this before the dialog's first show() would
	 * reach a null field.
	 */
	public void setMessage(String message,int color){
		this.tv_text.setText(message);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();  
		// A dim amount of 0.01 keeps FLAG_DIM_BEHIND active but leaves the content behind almost
		// fully visible.
		lp.dimAmount=0.01f;  
		lp.gravity = Gravity.CENTER;  
		// FLAG_NOT_TOUCH_MODAL lets touches outside the dialog's bounds go to the windows behind
		// it.
		lp.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL; 
		lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;  
		dialogWindow.setAttributes(lp);  
		view = new LinearLayout(mContext);
		view.setBackgroundResource(R.drawable.play_hd_bg);
		view.setOrientation(LinearLayout.HORIZONTAL);  
		view.setGravity(Gravity.CENTER);  
		view.setPadding(20, 10, 20, 10);
		
		mImageView = new ImageView(mContext);
		tv_text=new TextView(mContext);
		tv_text.setPadding(5, 5,5,5);
		tv_text.setTextColor(Color.parseColor("#ffffff"));
		view.addView(mImageView);
		view.addView(tv_text);
		mImageView.setImageResource(com.cylanor.vrvideo.R.drawable.ram_loading_fg);
		
		setContentView(view);
		setCanceledOnTouchOutside(false);

	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		if (mAnimation != null) {
			mAnimation.cancel();
		}
	}
	@Override
	public void show() {
		super.show();
		
		// super.show() runs first so that onCreate has already created mImageView, and the
		// animation is kept in mAnimation so that dismiss() can cancel this one.
		mAnimation = AnimationUtils.loadAnimation(mContext, com.cylanor.vrvideo.R.anim.rotate);
		mImageView.setAnimation(mAnimation);
		mAnimation.startNow();
	}
	
}
