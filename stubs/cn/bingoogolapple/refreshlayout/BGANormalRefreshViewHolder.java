// Replacement for bga-refreshlayout's BGANormalRefreshViewHolder: makes the spinners BGARefreshLayout shows while refreshing and loading more.
package cn.bingoogolapple.refreshlayout;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class BGANormalRefreshViewHolder {
	private final Context mContext;
	private final boolean mIsLoadingMoreEnabled;

	/**
	 * @param isLoadingMoreEnabled whether the layout offers load-more at the end of its list
	 */
	public BGANormalRefreshViewHolder(Context context, boolean isLoadingMoreEnabled) {
		mContext = context;
		mIsLoadingMoreEnabled = isLoadingMoreEnabled;
	}

	boolean isLoadingMoreEnabled() {
		return mIsLoadingMoreEnabled;
	}

	View getRefreshHeaderView() {
		return makeSpinnerView();
	}

	View getLoadMoreFooterView() {
		return mIsLoadingMoreEnabled ? makeSpinnerView() : null;
	}

	private View makeSpinnerView() {
		int padding = (int) (8 * mContext.getResources().getDisplayMetrics().density);
		FrameLayout box = new FrameLayout(mContext);
		box.setPadding(0, padding, 0, padding);
		ProgressBar spinner = new ProgressBar(mContext);
		spinner.setIndeterminate(true);
		box.addView(spinner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		return box;
	}
}
