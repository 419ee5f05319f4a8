/*
 * Touch listener that pans and pinch-zooms an ImageView by editing its image matrix, and closes
 * the hosting activity on a quick tap. ACTION_DOWN snapshots the current matrix into savedMatrix
 * and enters DRAG, and a second finger switches to ZOOM. Each move rebuilds matrix from that
 * snapshot, and every event ends by applying matrix to the view. The context must be a
 * ViewImagesActivity, since a quick tap casts it to one.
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

public class ImageSwitchMoutableListener implements View.OnTouchListener {

	// These matrices will be used to move and zoom image
	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();
	Matrix originMatrix = new Matrix();
	public ImageView image;
	Context mContext;
	
	
	Timer timer;
	TimerTask task;
	long startTime;
	long endTime;	

	// We can be in one of these 3 states
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	int mode = NONE;

	// Remember some things for zooming
	PointF start = new PointF();
	PointF mid = new PointF();
	float oldDist = 1f;
	float scale;	
	
	
	/**
	 * The one-second timer started on ACTION_DOWN posts message 1 here, and the only reaction is
	 * to cancel that timer.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:  
				// 计时完毕后的相应操作
				timer.cancel();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	public ImageSwitchMoutableListener(ImageView image,Context context) {
		this.image = image;
		originMatrix = image.getImageMatrix();
		this.mContext = context;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		image.setScaleType(ImageView.ScaleType.MATRIX);
		ImageView view = (ImageView) v;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			timer = new Timer();
			if ( Constant.DEBUG_STATUS )
				Log.w("FLAG", "down~~~");
			task = new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			};
			timer.schedule(task, 1000);
			
			startTime = System.currentTimeMillis();
			
			
			// 拖动
			matrix.set(view.getImageMatrix());
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;

			break;
			
		case MotionEvent.ACTION_POINTER_DOWN:
			if ( Constant.DEBUG_STATUS )
				Log.w("FLAG", "pointer down~~~");
			timer.cancel();
			oldDist = spacing(event);
			// Fingers closer than 10 pixels stay in DRAG, which keeps a tiny oldDist from being
			// used as the zoom divisor.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			timer.cancel();
			task.cancel();
			if ( Constant.DEBUG_STATUS )
				Log.w("FLAG", "point up====" + scale + " mode: "+mode);
			// Ending a pinch that shrank the image restores the matrix from before the pinch.
			if ( mode == ZOOM && scale < 1 )
				matrix.set(savedMatrix);
			mode = NONE;		
			break;
		case MotionEvent.ACTION_MOVE:    
			timer.cancel();
			if ( Constant.DEBUG_STATUS )
				Log.w("FLAG", "move @@@@@");
			if (mode == DRAG) {
				// Rebuilding from savedMatrix each time applies the total offset since the press,
				// not a per-event step: pressing at (100,100) and moving to (130,90) shifts the
				// snapshot by (30,-10).
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY()
						- start.y);
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					// Scale is relative to the spacing when the second finger went down, clamped
					// to 0.5–2; for example, oldDist 200 and newDist 500 give 2.5, which is
					// clamped to 2.
					scale = newDist / oldDist;
					if ( Constant.DEBUG_STATUS )
						Log.i("test", "scale: "+scale);
					if ( scale < 0.5 ) scale = 0.5f;
					else if ( scale > 2 ) scale = 2f;
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if ( Constant.DEBUG_STATUS )
				Log.e("FLAG", "up====");
			timer.cancel();
			task.cancel();
			
			endTime = System.currentTimeMillis();
			// Any gesture lifted within 300 ms of the last ACTION_DOWN counts as a tap, even if it
			// moved, and finishes the activity.
			if ( endTime - startTime < 300 )
			{
				ViewImagesActivity _activity = (ViewImagesActivity)mContext;
				_activity.finish();
			}
			else if ( mode == ZOOM )
			{
				if ( scale < 1)
				{
					scale = 1F;
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			}

			mode = NONE;
			
			break;
		}
		view.setImageMatrix(matrix);
		return true; // indicate event was handled
	}

	/** Determine the space between the first two fingers */
	private float spacing(MotionEvent event) {
		// Uses pointers 0 and 1 only, so it must be called while two fingers are down; for
		// example, (0,0) and (30,40) give 50.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/** Calculate the mid point of the first two fingers */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

}
