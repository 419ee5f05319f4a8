// Replacement for bga-refreshlayout's BGARefreshLayout: wraps one content view; a pull down at its top refreshes, scrolling its list to the end loads more.
package cn.bingoogolapple.refreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

/**
 * A pull slides the content down by half the drag, up to the pull distance, while the header stays
 * hidden; the header shows as a spinner only once refreshing begins. The library's layout instead
 * reveals its header step by step as the user pulls.
 */
public class BGARefreshLayout extends LinearLayout {
	public interface BGARefreshLayoutDelegate {
		void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout);

		/**
		 * @return true while more is loading (until endLoadingMore), false when nothing is loading
		 */
		boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout);
	}

	private final int mTouchSlop;
	private final int mPullDistance;
	private BGARefreshLayoutDelegate mDelegate;
	private BGANormalRefreshViewHolder mViewHolder;
	private View mContentView;
	private AbsListView mListView;
	private View mHeaderView;
	private View mFooterView;
	private boolean mIsShowLoadingMoreView = true;
	private boolean mIsRefreshing;
	private boolean mIsLoadingMore;
	private boolean mIsPulling;
	private float mDownY;
	private int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

	public BGARefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPullDistance = (int) (60 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getChildCount() != 1) {
			throw new IllegalStateException("BGARefreshLayout must wrap exactly one content view");
		}
		mContentView = getChildAt(0);
		// The content takes the height left between the header and the footer.
		mContentView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		mListView = findListView(mContentView);
		if (mListView != null) {
			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					mScrollState = scrollState;
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// Only a scroll by the user (drag or fling) that reaches the last row loads more.
					if (mScrollState != SCROLL_STATE_IDLE && totalItemCount > 0
							&& firstVisibleItem + visibleItemCount >= totalItemCount) {
						beginLoadingMore();
					}
				}
			});
		}
	}

	/**
	 * Searches the content depth-first and returns only an AbsListView. With a RecyclerView as
	 * content this gives null, so the content can still be pulled to refresh but never loads more.
	 * The library's layout does load more from a RecyclerView.
	 */
	private static AbsListView findListView(View view) {
		if (view instanceof AbsListView) {
			return (AbsListView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				AbsListView found = findListView(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public void setDelegate(BGARefreshLayoutDelegate delegate) {
		mDelegate = delegate;
	}

	public void setRefreshViewHolder(BGANormalRefreshViewHolder viewHolder) {
		if (mHeaderView != null) {
			removeView(mHeaderView);
		}
		if (mFooterView != null) {
			removeView(mFooterView);
		}
		mViewHolder = viewHolder;
		mHeaderView = viewHolder.getRefreshHeaderView();
		mHeaderView.setVisibility(mIsRefreshing ? VISIBLE : GONE);
		addView(mHeaderView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mFooterView = viewHolder.getLoadMoreFooterView();
		if (mFooterView != null) {
			mFooterView.setVisibility(GONE);
			addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Whether the footer spinner shows while more is loading.
	 */
	public void setIsShowLoadingMoreView(boolean isShowLoadingMoreView) {
		mIsShowLoadingMoreView = isShowLoadingMoreView;
	}

	public void beginRefreshing() {
		if (mIsRefreshing || mIsLoadingMore || mDelegate == null) {
			return;
		}
		mIsRefreshing = true;
		if (mHeaderView != null) {
			mHeaderView.setVisibility(VISIBLE);
		}
		mDelegate.onBGARefreshLayoutBeginRefreshing(this);
	}

	public void endRefreshing() {
		mIsRefreshing = false;
		if (mHeaderView != null) {
			mHeaderView.setVisibility(GONE);
		}
	}

	public void beginLoadingMore() {
		if (mIsRefreshing || mIsLoadingMore || mDelegate == null || mViewHolder == null
				|| !mViewHolder.isLoadingMoreEnabled()) {
			return;
		}
		mIsLoadingMore = true;
		// The delegate may already end the loading inside the call; false ends it here.
		if (!mDelegate.onBGARefreshLayoutBeginLoadingMore(this)) {
			mIsLoadingMore = false;
		}
		if (mIsLoadingMore && mIsShowLoadingMoreView && mFooterView != null) {
			mFooterView.setVisibility(VISIBLE);
		}
	}

	public void endLoadingMore() {
		mIsLoadingMore = false;
		if (mFooterView != null) {
			mFooterView.setVisibility(GONE);
		}
	}

	private boolean canContentScrollUp() {
		return (mListView != null ? mListView : mContentView).canScrollVertically(-1);
	}

	private boolean startsPull(MotionEvent ev) {
		return !mIsRefreshing && mDelegate != null && ev.getY() - mDownY > mTouchSlop && !canContentScrollUp();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			mIsPulling = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mIsPulling) {
			mIsPulling = startsPull(ev);
		}
		return mIsPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float pulled = ev.getY() - mDownY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mIsPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mIsPulling) {
				mIsPulling = startsPull(ev);
			}
			if (mIsPulling) {
				mContentView.setTranslationY(Math.max(0f, Math.min(pulled, 2f * mPullDistance)) / 2f);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mContentView.setTranslationY(0f);
			if (mIsPulling && ev.getActionMasked() == MotionEvent.ACTION_UP && pulled >= mPullDistance) {
				beginRefreshing();
			}
			mIsPulling = false;
			break;
		}
		return true;
	}
}
