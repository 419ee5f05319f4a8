package com.renvefen.renvefen.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the list fragments. The first onCreateView runs initView (which calls setContentView),
 * setListener and processLogic in that order; later ones hand back the same view, so a page a
 * ViewPager drops and rebuilds keeps its list. onUserVisible runs whenever the fragment is
 * resumed while shown, or shown while resumed.
 */
public abstract class BaseFragment extends Fragment {
	protected String TAG = getClass().getSimpleName();
	// Own field: the support Fragment's mActivity is not visible here.
	protected Activity mActivity;
	private View mContentView;
	private ViewGroup mContainer;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mContentView == null) {
			mContainer = container;
			initView(savedInstanceState);
			setListener();
			processLogic(savedInstanceState);
		} else if (mContentView.getParent() != null) {
			((ViewGroup) mContentView.getParent()).removeView(mContentView);
		}
		return mContentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getUserVisibleHint()) {
			onUserVisible();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && isResumed()) {
			onUserVisible();
		}
	}

	protected void setContentView(int layoutResID) {
		mContentView = LayoutInflater.from(mActivity).inflate(layoutResID, mContainer, false);
	}

	@SuppressWarnings("unchecked")
	protected <VT extends View> VT getViewById(int id) {
		return (VT) mContentView.findViewById(id);
	}

	/** Inflates the layout with setContentView and finds the views. */
	protected abstract void initView(Bundle savedInstanceState);

	protected abstract void setListener();

	protected abstract void processLogic(Bundle savedInstanceState);

	protected abstract void onUserVisible();
}
