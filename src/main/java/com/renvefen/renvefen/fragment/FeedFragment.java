package com.renvefen.renvefen.fragment;

import android.os.Bundle;
import android.widget.ListView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.adapter.DynamicAdapter;
import com.renvefen.renvefen.engine.DataEngine;
import com.renvefen.renvefen.model.DynamicBean;
import com.renvefen.renvefen.util.CustomToast;
import com.renvefen.renvefen.util.NetWork;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Home page 0: the topic feed (新鲜事). Pull down fetches topics newer than the top one, scrolling
 * to the end fetches older ones. The first showing loads the newest page, and so does any later
 * showing while the list is still empty.
 */
public class FeedFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate {
	protected static final int PAGE_SIZE = 20;

	// KwwActivity reads it to update rows after a reply or a detail screen.
	public DynamicAdapter mAdapter;
	private BGARefreshLayout mRefreshLayout;

	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.feed_list_fragment);
		mRefreshLayout = getViewById(R.id.rl_listview_refresh);
		ListView dataLv = getViewById(R.id.listview);
		// "main": avatars open user pages, and replies are sent by KwwActivity.
		mAdapter = new DynamicAdapter(mActivity, new ArrayList<DynamicBean>(), false, "main");
		dataLv.setAdapter(mAdapter);
	}

	@Override
	protected void setListener() {
		mRefreshLayout.setDelegate(this);
	}

	@Override
	protected void processLogic(Bundle savedInstanceState) {
		mRefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(mActivity, true));
	}

	@Override
	protected void onUserVisible() {
		if (mAdapter.isEmpty()) {
			loadNewestData();
		}
	}

	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
		loadNewestData();
	}

	@Override
	public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
		if (mAdapter.isEmpty() || !NetWork.isNetworkConnected(mActivity)) {
			return false;
		}
		String oldestId = mAdapter.getItem(mAdapter.getCount() - 1).getTopic_id();
		loadMore(oldestId, new DataEngine.RefreshModelResponseHandler() {
			@Override
			public void onSuccess(List<DynamicBean> dynamicBeen) {
				mRefreshLayout.endLoadingMore();
				if (dynamicBeen.isEmpty()) {
					if (isAdded()) {
						CustomToast.showToast(mActivity, getString(R.string.msgbox_more_none), 2500);
					}
				} else {
					mAdapter.addMoreDatas(dynamicBeen);
				}
			}

			@Override
			public void onFailure() {
				mRefreshLayout.endLoadingMore();
			}
		});
		return true;
	}

	/** Puts topics newer than the top one on top; also called when an upload of this kind ends. */
	public void loadNewestData() {
		if (mAdapter == null) {
			// No view yet: its first showing loads the list.
			return;
		}
		if (!NetWork.isNetworkConnected(mActivity)) {
			mRefreshLayout.endRefreshing();
			return;
		}
		String newestId = mAdapter.isEmpty() ? "0" : mAdapter.getItem(0).getTopic_id();
		loadNew(newestId, new DataEngine.RefreshModelResponseHandler() {
			@Override
			public void onSuccess(List<DynamicBean> dynamicBeen) {
				mRefreshLayout.endRefreshing();
				mAdapter.addNewDatas(unseen(dynamicBeen));
			}

			@Override
			public void onFailure() {
				mRefreshLayout.endRefreshing();
			}
		});
	}

	/**
	 * Two asks for the newest can cross (a page that an upload's end shows asks once for being
	 * shown and once for the upload), so topics already listed are left out.
	 */
	private List<DynamicBean> unseen(List<DynamicBean> dynamicBeen) {
		Set<String> listed = new HashSet<String>();
		for (DynamicBean bean : mAdapter.getDatas()) {
			listed.add(bean.getTopic_id());
		}
		List<DynamicBean> unseen = new ArrayList<DynamicBean>();
		for (DynamicBean bean : dynamicBeen) {
			if (!listed.contains(bean.getTopic_id())) {
				unseen.add(bean);
			}
		}
		return unseen;
	}

	protected void loadNew(String newestId, DataEngine.RefreshModelResponseHandler handler) {
		DataEngine.loadNewDynamicData(mActivity, PAGE_SIZE, newestId, handler);
	}

	protected void loadMore(String oldestId, DataEngine.RefreshModelResponseHandler handler) {
		DataEngine.loadMoreDynamicData(mActivity, PAGE_SIZE, oldestId, handler);
	}
}
