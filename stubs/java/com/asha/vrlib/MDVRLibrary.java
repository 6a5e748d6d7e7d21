// Stand-in for com.asha.vrlib's MDVRLibrary (a 360-degree renderer): no rendering; it hands
// the surface of surface_view1 to the player, keeps the display and interactive modes and tracks
// the view direction from drags (touch mode) or the rotation sensor (motion mode).
package com.asha.vrlib;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public class MDVRLibrary {
	public static final int DISPLAY_MODE_NORMAL = 1;
	public static final int DISPLAY_MODE_GLASS = 2;
	public static final int INTERACTIVE_MODE_MOTION = 1;
	public static final int INTERACTIVE_MODE_TOUCH = 2;

	public interface IOnSurfaceReadyCallback {
		void onSurfaceReady(Surface surface);
	}

	private int mDisplayMode;
	private int mInteractiveMode;
	private final View mSecondView;
	private float mYaw;
	private float mPitch;
	private float mLastX;
	private float mLastY;
	private final SensorEventListener mSensorListener = new SensorEventListener() {
		private final float[] mMatrix = new float[9];
		private final float[] mAngles = new float[3];

		@Override
		public void onSensorChanged(SensorEvent event) {
			SensorManager.getRotationMatrixFromVector(mMatrix, event.values);
			SensorManager.getOrientation(mMatrix, mAngles);
			mYaw = (float) Math.toDegrees(mAngles[0]);
			mPitch = (float) Math.toDegrees(mAngles[1]);
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	private MDVRLibrary(Builder b, int surfaceId, int secondId) {
		mDisplayMode = b.mDisplayMode;
		mInteractiveMode = b.mInteractiveMode;
		mSecondView = b.mActivity.findViewById(secondId);
		showSecondView();
		final IOnSurfaceReadyCallback callback = b.mCallback;
		SurfaceHolder holder = ((SurfaceView) b.mActivity.findViewById(surfaceId)).getHolder();
		holder.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				callback.onSurfaceReady(holder.getSurface());
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
			}
		});
	}

	public static Builder with(Activity activity) {
		return new Builder(activity);
	}

	private void showSecondView() {
		mSecondView.setVisibility(mDisplayMode == DISPLAY_MODE_GLASS ? View.VISIBLE : View.GONE);
	}

	public int getDisplayMode() {
		return mDisplayMode;
	}

	public void switchDisplayMode(Activity activity) {
		mDisplayMode = mDisplayMode == DISPLAY_MODE_NORMAL ? DISPLAY_MODE_GLASS : DISPLAY_MODE_NORMAL;
		showSecondView();
	}

	public int getInteractiveMode() {
		return mInteractiveMode;
	}

	public void switchInteractiveMode(Activity activity) {
		onPause(activity);
		mInteractiveMode = mInteractiveMode == INTERACTIVE_MODE_MOTION ? INTERACTIVE_MODE_TOUCH
				: INTERACTIVE_MODE_MOTION;
		onResume(activity);
	}

	/** In touch mode a drag turns the view: 0.2 degree a pixel, the pitch kept within +-90. */
	public boolean handleTouchEvent(MotionEvent event) {
		if (mInteractiveMode != INTERACTIVE_MODE_TOUCH) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			mYaw = (mYaw - (event.getX() - mLastX) * 0.2f) % 360;
			mPitch = Math.max(-90, Math.min(90, mPitch + (event.getY() - mLastY) * 0.2f));
		}
		mLastX = event.getX();
		mLastY = event.getY();
		return true;
	}

	public void onResume(Context context) {
		if (mInteractiveMode == INTERACTIVE_MODE_MOTION) {
			SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
			Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
			if (sensor != null) {
				sm.registerListener(mSensorListener, sensor, SensorManager.SENSOR_DELAY_GAME);
			}
		}
	}

	public void onPause(Context context) {
		((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(mSensorListener);
	}

	public static class Builder {
		private final Activity mActivity;
		private int mDisplayMode = DISPLAY_MODE_NORMAL;
		private int mInteractiveMode = INTERACTIVE_MODE_MOTION;
		private IOnSurfaceReadyCallback mCallback;

		private Builder(Activity activity) {
			mActivity = activity;
		}

		public Builder displayMode(int mode) {
			mDisplayMode = mode;
			return this;
		}

		public Builder interactiveMode(int mode) {
			mInteractiveMode = mode;
			return this;
		}

		public Builder callback(IOnSurfaceReadyCallback callback) {
			mCallback = callback;
			return this;
		}

		public MDVRLibrary build(int surfaceId, int secondId) {
			return new MDVRLibrary(this, surfaceId, secondId);
		}
	}
}
