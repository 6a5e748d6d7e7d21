/*
 * Shows a category screen whose five tiles each open a video list activity. Four tiles fill the
 * shared intent with a VIDEOTYPE number and a display name and launch CategroyActivity; the fifth
 * builds its own intent for VrCategroyActivity. The inflated view is kept across onCreateView
 * calls, and its fields are injected only once.
 */
package com.cylanor.android.vrfragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cylanor.vrvideo.CategroyActivity;
import com.cylanor.vrvideo.R;
import com.cylanor.vrvideo.VrCategroyActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 分类
 */
public class FrgCategroy extends Fragment implements View.OnClickListener {

	Context mContext;
	/**
	 * Reused for every click. putExtra with the same keys replaces the previous values, so no
	 * stale type carries over to a later tile.
	 */
	private Intent intent = new Intent();

	View mRootView;

	@ViewInject(R.id.ll_dm)
	private LinearLayout ll_dm;
	@ViewInject(R.id.ll_qj)
	private LinearLayout ll_qj;
	@ViewInject(R.id.ll_zy)
	private LinearLayout ll_zy;
	@ViewInject(R.id.ll_dy)
	private LinearLayout ll_dy;
	@ViewInject(R.id.ll_dsj)
	private LinearLayout ll_dsj;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.frg_class, null);
			ViewUtils.inject(this, mRootView);
		}

		intent.setClass(mContext, CategroyActivity.class);
		// The cached root view may still belong to the container of an earlier view creation.
		// Detaching it avoids the exception Android throws when a view that already has a parent
		// is added again.
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeView(mRootView);
		}

		return mRootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@OnClick({ R.id.ll_qj, R.id.ll_dm, R.id.ll_zy, R.id.ll_dsj, R.id.ll_dy })
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_dy:
			intent.putExtra("VIDEOTYPE", 0);
			intent.putExtra("CATEGROYNAME", getString(R.string.frg_class_dy));
			break;

		case R.id.ll_dsj:
			intent.putExtra("VIDEOTYPE", 1);
			intent.putExtra("CATEGROYNAME", getString(R.string.frg_class_dsj));
			break;
		case R.id.ll_zy:
			intent.putExtra("VIDEOTYPE", 2);
			intent.putExtra("CATEGROYNAME", getString(R.string.frg_class_zy));
			break;
		case R.id.ll_dm:
			intent.putExtra("VIDEOTYPE", 3);
			intent.putExtra("CATEGROYNAME", getString(R.string.frg_class_dm));
			break;
		// This tile uses a separate intent and returns early, so the shared CategroyActivity
		// intent is not also started.
		case R.id.ll_qj:
			Intent vrIntent = new Intent(getActivity(), VrCategroyActivity.class);
			vrIntent.putExtra("VIDEOTYPE", 1);
			vrIntent.putExtra("CATEGROYNAME",
					getString(R.string.frg_class_ml));
			startActivity(vrIntent);
			return ;
		default:
			break;
		}
		startActivity(intent);
	}

}
