package com.renvefen.renvefen.obj;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvefen.renvefen.R;

/**
 * A list with pull to refresh. Its first row is a header that is hidden until the list, scrolled
 * to the top, is pulled down; released far enough, it stays as a "refreshing" row, the refresh
 * listener runs, and onRefreshComplete hides it again. Without a listener the list does not pull.
 * Callers load more through footers of their own.
 */
public class RTPullListView extends ListView {

	// The header moves one pixel for every RATIO pixels the finger travels.
	private static final int RATIO = 3;
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private LinearLayout mHeader;
	private ProgressBar mProgress;
	private TextView mTip;
	private int mHeaderHeight;
	private int mState = DONE;
	// Where the pull started, or -1 when no pull is going on.
	private float mStartY = -1;
	private OnRefreshListener mRefreshListener;

	public RTPullListView(Context context) {
		super(context);
		init(context);
	}

	public RTPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RTPullListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				context.getResources().getDisplayMetrics());
		LinearLayout content = new LinearLayout(context);
		content.setGravity(Gravity.CENTER);
		content.setPadding(0, pad, 0, pad);
		mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		content.addView(mProgress);
		mTip = new TextView(context);
		mTip.setPadding(pad, 0, 0, 0);
		content.addView(mTip);

		mHeader = new LinearLayout(context);
		mHeader.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mHeader.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderHeight = mHeader.getMeasuredHeight();
		addHeaderView(mHeader, null, false);
		setState(DONE);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		mRefreshListener = refreshListener;
	}

	public void onRefreshComplete() {
		setState(DONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshListener == null || mState == REFRESHING) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// A pull may also begin once a scroll up has reached the top.
			if (mStartY < 0 && getFirstVisiblePosition() == 0) {
				mStartY = ev.getY();
			}
			if (mStartY >= 0) {
				int pull = (int) ((ev.getY() - mStartY) / RATIO);
				if (pull > 0) {
					setState(pull >= mHeaderHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
					mHeader.setPadding(0, pull - mHeaderHeight, 0, 0);
					setSelection(0);
					return true;
				}
				if (mState != DONE) {
					setState(DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mStartY = -1;
			if (mState != DONE) {
				if (mState == RELEASE_TO_REFRESH) {
					setState(REFRESHING);
					mRefreshListener.onRefresh();
				} else {
					setState(DONE);
				}
				// The list saw no move while the header was pulled: a plain up would read as a tap
				// on a row.
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void setState(int state) {
		mState = state;
		switch (state) {
		case DONE:
			mHeader.setPadding(0, -mHeaderHeight, 0, 0);
			mProgress.setVisibility(View.GONE);
			mTip.setText(R.string.rt_pull_list_pull);
			break;
		case PULL_TO_REFRESH:
			mTip.setText(R.string.rt_pull_list_pull);
			break;
		case RELEASE_TO_REFRESH:
			mTip.setText(R.string.rt_pull_list_release);
			break;
		case REFRESHING:
			mHeader.setPadding(0, 0, 0, 0);
			mProgress.setVisibility(View.VISIBLE);
			mTip.setText(R.string.rt_pull_list_refreshing);
			break;
		}
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}
}
