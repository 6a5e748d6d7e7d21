/*
 * A vertical LinearLayout that stacks an inflated header, starting at zero height, above a content
 * view made by the subclass. The header grows as the user drags down while the content reports
 * that it is at its top. Touches go first through onInterceptTouchEvent, which takes over the
 * gesture once handleMove sees a downward drag beyond the touch slop, and then through
 * onTouchEvent; both share mStartY, mPulling and mStatus. Releasing with the header at or past
 * mRefreshHeight calls startRefreshing, which holds the header open and tells the listener, and
 * onPullDownRefreshComplete collapses it again.
 */
package com.cylanor.android.widgt.pullrefresh;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylanor.vrvideo.R;

/**
 * A header above the refreshable view; pulling down while the view is at its top and releasing
 * past the header height refreshes.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	/**
	 * Header states: setStatus picks the label from them, and handleMove does not begin a new pull
	 * while the state is REFRESHING.
	 */
	private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;
	private T mRefreshableView;
	private View mHeader;
	private TextView mStateText, mTimeText;
	private int mRefreshHeight, mTouchSlop, mStatus;
	private float mStartY;
	private boolean mPulling;
	private OnRefreshListener<T> mListener;

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Threshold in pixels for 60 dp, e.g. 180 px at density 3; the header must reach this
		// height for a release to refresh.
		mRefreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
		mHeader = LayoutInflater.from(context).inflate(R.layout.util_refresh_header, this, false);
		mStateText = (TextView) mHeader.findViewById(R.id.util_refresh_state);
		mTimeText = (TextView) mHeader.findViewById(R.id.util_refresh_time);
		// Height 0 keeps the header hidden until setStatus gives it a height.
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// This subclass hook runs inside the superclass constructor, so fields the subclass
		// declares are not yet initialised when it is called.
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullDown();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mListener = listener;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mTimeText.setText(label);
		// TextUtils.isEmpty is true for null as well as "", so either one hides the time line
		// instead of leaving a blank row.
		mTimeText.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
	}

	public void doPullRefreshing(boolean smoothScroll, long delayMillis) {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				startRefreshing();
			}
		}, delayMillis);
	}

	public void onPullDownRefreshComplete() {
		setStatus(DONE, 0);
	}

	private void startRefreshing() {
		setStatus(REFRESHING, mRefreshHeight);
		if (mListener != null) {
			mListener.onPullDownToRefresh(this);
		}
	}

	/**
	 * Label and header height change together; requestLayout is needed because changing the
	 * LayoutParams height alone does not remeasure the header.
	 */
	private void setStatus(int status, int height) {
		mStatus = status;
		mStateText.setText(status == RELEASE ? "松开刷新" : status == REFRESHING ? "正在刷新" : "下拉刷新");
		mHeader.getLayoutParams().height = height;
		mHeader.requestLayout();
	}

	/**
	 * Until a pull begins, mStartY follows the finger while the content cannot pull down, so drag
	 * distance counts only from the point where the content reached its top; a pull begins once
	 * the finger is more than the touch slop below mStartY.
	 */
	private boolean handleMove(float y) {
		if (!mPulling && mStatus != REFRESHING) {
			if (!isReadyForPullDown()) {
				mStartY = y;
			} else if (y - mStartY > mTouchSlop) {
				mPulling = true;
			}
		}
		if (mPulling) {
			// The header grows at half the finger distance: a 400 px drag gives a 200 px header,
			// which is RELEASE when mRefreshHeight is 180; an upward drag clamps to 0.
			int d = (int) Math.max(0, y - mStartY) / 2;
			setStatus(d >= mRefreshHeight ? RELEASE : PULL, d);
		}
		return mPulling;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A down is never intercepted, so the content still gets taps and scrolls; only a move
		// that handleMove turns into a pull takes the gesture away from it.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mStartY = ev.getY();
			mPulling = false;
			return false;
		}
		return ev.getAction() == MotionEvent.ACTION_MOVE && handleMove(ev.getY());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = ev.getY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			handleMove(ev.getY());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPulling) {
				mPulling = false;
				// Only an UP in RELEASE refreshes; a CANCEL, or an UP short of the threshold,
				// collapses the header.
				if (mStatus == RELEASE && ev.getAction() == MotionEvent.ACTION_UP) {
					startRefreshing();
				} else {
					setStatus(DONE, 0);
				}
			}
			break;
		}
		// Returning true for every event keeps later moves and the final up arriving here.
		return true;
	}
}
