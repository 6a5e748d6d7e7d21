package com.cylanor.android.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A ViewPager inside a vertically scrolling parent: the parent keeps off a gesture until it turns
 * out to be vertical.
 */
public class DecoratorViewPager extends ViewPager {
	private ViewGroup mNestedpParent;
	private float mDownX, mDownY;
	private boolean mSwiping;
	private int mTouchSlop;

	public DecoratorViewPager(Context context) {
		super(context);
	}

	public DecoratorViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNestedpParent(ViewGroup parent) {
		mNestedpParent = parent;
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mNestedpParent != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				mSwiping = false;
				mNestedpParent.requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = Math.abs(ev.getX() - mDownX), dy = Math.abs(ev.getY() - mDownY);
				if (dx > dy && dx > mTouchSlop) {
					mSwiping = true;
				} else if (dy > dx && !mSwiping) {
					mNestedpParent.requestDisallowInterceptTouchEvent(false);
				}
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
