/*
 * Lets the user drag and pinch-zoom an ImageView by editing a Matrix, and closes the hosting
 * ViewImagesActivity on a quick tap. onTouch switches the image to matrix scaling, then moves
 * through NONE, DRAG and ZOOM as pointers go down, move and lift; each move rebuilds matrix from
 * savedMatrix, the snapshot taken when the drag or pinch began, so offsets do not pile up. A
 * one-second Timer started on each first touch posts message 1 to handler, which cancels that
 * timer, and later events of the gesture cancel it too.
 */
package com.renvefen.renvefen.obj;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.renvefen.renvefen.ViewImagesActivity;
import com.renvefen.renvefen.util.Constant;

import java.util.Timer;
import java.util.TimerTask;

public class MoutableListener implements View.OnTouchListener {
	public ImageView image;

	public MoutableListener(ImageView image, Context context) {
		this.image = image;
		originMatrix = image.getImageMatrix();
		mContext = context;
	}

	/**
	 * matrix is applied to the view after every event; savedMatrix holds its value at the start of
	 * the current drag or pinch.
	 */
	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();
	Matrix originMatrix = new Matrix();

	/** 不同状态的表示 */
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;

	int mode = NONE;

	/** 第一个按下的手指的点 */
	PointF start = new PointF();
	/** 两个按下的手指的触摸点的中点 */
	PointF mid = new PointF();
	/** 初始的两个手指按下的触摸点的距离 */
	float oldDist = 1f;

	/**
	 * Last pinch ratio, kept between 0.5 and 2 during moves and read again when fingers lift.
	 */
	float scale;
	Timer timer;
	TimerTask task;
	Context mContext;

	/**
	 * Bound to the thread that creates the listener, so the timer task, which runs on the Timer's
	 * own thread, reaches it through sendMessage.
	 */
	final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				timer.cancel();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		ViewImagesActivity mViewImageActivity;
		image.setScaleType(ImageView.ScaleType.MATRIX);

		ImageView view = (ImageView) v;

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// 主点按下
		case MotionEvent.ACTION_DOWN:

			timer = new Timer();
			if (Constant.DEBUG_STATUS) {
				Log.w("FLAG", "down~~~");
			}

			task = new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			};

			timer.schedule(task, 1000);
			// Compared with endTime on ACTION_UP to detect a tap.
			startTime = System.currentTimeMillis();
			// Starting from the view's current matrix lets a new drag continue from where the last
			// gesture left the image.
			matrix.set(view.getImageMatrix());
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());

			mode = DRAG;
			break;
		// 副点按下
		case MotionEvent.ACTION_POINTER_DOWN:

			if (Constant.DEBUG_STATUS) {
				Log.w("FLAG", "pointer down~~~");
			}

			timer.cancel();

			// A spacing of 10 px or less leaves mode as DRAG, which also keeps newDist / oldDist
			// from dividing by a near-zero distance.
			oldDist = spacing(event);

			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
			}

			break;
		// 主点抬起
		case MotionEvent.ACTION_UP:
			if (Constant.DEBUG_STATUS) {
				Log.e("FLAG", "up====");
			}

			timer.cancel();
			task.cancel();

			endTime = System.currentTimeMillis();
			// A press released within 300 ms counts as a tap, e.g. down at 1000 ms and up at 1250
			// ms finishes the activity; the cast throws unless mContext is a ViewImagesActivity.
			if ((endTime - startTime) < 300) {
				mViewImageActivity = (ViewImagesActivity) mContext;
				mViewImageActivity.finish();
			} else {

				if (mode == ZOOM && scale < 1) {
					scale = 1;
					matrix.postScale(scale, scale, mid.x, mid.y);
				}

			}
			mode = NONE;

			break;
		// 副点抬起
		case MotionEvent.ACTION_POINTER_UP:

			timer.cancel();
			task.cancel();
			if (Constant.DEBUG_STATUS) {
				Log.w("FLAG", "point up====" + scale + " mode: " + mode);
			}

			// After a pinch that shrank the image, the matrix returns to its state at the start of
			// that pinch.
			if (mode == ZOOM && scale < 1) {
				scale = 1;
				matrix.set(savedMatrix);
			}
			mode = NONE;
			break;

		// 主点移动
		case MotionEvent.ACTION_MOVE:

			timer.cancel();
			if (Constant.DEBUG_STATUS) {
				Log.w("FLAG", "move @@@@@");
			}

			if (mode == DRAG) {
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					// The ratio is taken against the spacing at pinch start, e.g. 100 px growing
					// to 150 px gives 1.5, and 100 px growing to 300 px gives 3, clamped to 2.
					scale = newDist / oldDist;
					if (Constant.DEBUG_STATUS) Log.i("test", "scale: " + scale);
					if (scale < 0.5) {
						scale = (float) 0.5;
					} else if (scale > 2) {
						scale = (float) 2;
					}
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			}
			break;
		}
		view.setImageMatrix(matrix);
		// Returning true consumes every event, so the view keeps receiving the moves and lifts of
		// the gesture.
		return true;
	}

	long startTime;
	long endTime;

	/**
	 * 两点的距离
	 */
	private float spacing(MotionEvent event) {
		// Reads pointer indexes 0 and 1, so it is only meaningful while two pointers are down.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * 两点的中点
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

}
