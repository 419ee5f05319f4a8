package com.renvefen.renvefen.fragment;

import com.renvefen.renvefen.engine.DataEngine;

/**
 * Home page 1: the notifications (消息). Same list and paging as the feed, from the notice list.
 */
public class NotificationFragment extends FeedFragment {

	@Override
	protected void loadNew(String newestId, DataEngine.RefreshModelResponseHandler handler) {
		DataEngine.loadNewNotificationData(mActivity, PAGE_SIZE, newestId, handler);
	}

	@Override
	protected void loadMore(String oldestId, DataEngine.RefreshModelResponseHandler handler) {
		DataEngine.loadMoreNotificationData(mActivity, PAGE_SIZE, oldestId, handler);
	}
}
