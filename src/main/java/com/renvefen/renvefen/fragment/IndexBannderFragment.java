/*
 * Shows banners in a pager that advances by itself, with a row of dots marking the current page.
 * Each banner is shown by one child fragment, in list order. A background thread posts the next
 * index to a Handler every five seconds, and the Handler moves the pager on its own thread.
 * Tapping a page opens a web view with that banner's URL. The thread is interrupted when the
 * banners are rebuilt and when the view is destroyed.
 */
package com.renvefen.renvefen.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.adapter.MyFragmentPagerAdapter;
import com.renvefen.renvefen.model.BannerBean;
import com.renvefen.renvefen.util.Utility;
import com.renvefen.renvefen.widget.ChildViewPager;
import com.renvefen.renvefen.widget.CommenWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class IndexBannderFragment extends Fragment implements
		ViewPager.OnPageChangeListener {

	ChildViewPager mPager;
	View mView;
	private LinearLayout mWhiteIndicator;
	private MyFragmentPagerAdapter bannerAdapter;
	private ArrayList<Fragment> bannerFragmentList;
	/**
	 * Milliseconds between automatic page changes.
	 */
	private static final long TIME_INTERVAL = 5000;
	private static final String ARG_BANNERS = "banners";
	/**
	 * Index of the next page the rotation shows; it is written by the background thread and stays
	 * within 0 to size-1 after each whatOption call.
	 */
	private AtomicInteger what = new AtomicInteger(0);
	List<BannerBean> bannerBeans;
	private Thread bannerThread;

	/**
	 * Handler() binds to the Looper of the thread that creates the fragment, so the index sent as
	 * msg.what is applied there.
	 */
	private Handler viewHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			mPager.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}
	};

	public  static    IndexBannderFragment newInstance(List<BannerBean> bannerBeans){
		IndexBannderFragment fragment = new IndexBannderFragment();
		// The field serves immediate use; the copy in the arguments is what survives when the
		// system recreates the fragment.
		fragment.bannerBeans = bannerBeans;
		// The arguments keep the banners when the system creates the fragment again.
		Bundle args = new Bundle();
		args.putSerializable(ARG_BANNERS, new ArrayList<BannerBean>(bannerBeans));
		fragment.setArguments(args);
		return  fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated view is cached and may still be attached to an earlier container, so it is
		// detached before it is returned.
		if (mView == null) {
			mView = inflater.inflate(R.layout.view_index_bannder, container,
					false);
		}

		ViewGroup parent = (ViewGroup) mView.getParent();
		if (parent != null) {
			parent.removeView(mView);
		}

		mPager = (ChildViewPager) mView.findViewById(R.id.pager_banner);
		mPager.setOnPageChangeListener(this);
		setListener();
		mWhiteIndicator = (LinearLayout) mView.findViewById(R.id.whiteIndicator);
		// After recreation the field is null, so the list comes from the arguments.
		if (bannerBeans == null) {
			bannerBeans = (List<BannerBean>) getArguments().getSerializable(ARG_BANNERS);
		}
		initBanner(bannerBeans);
		return mView;
	}

	public void setListener() {
		mPager.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {
			
			@Override
			public void onSingleTouch() {
				// Indexes bannerBeans by pager position, which relies on one fragment per banner
				// in the same order.
				startActivity(new Intent(getActivity(),CommenWebView.class)
				   .putExtra("url",  bannerBeans.get(mPager.getCurrentItem()).getUrl()));
				
			}
		});

	}
	
	public  void initBanner(List<BannerBean>  data){
		if(data != null && !data.isEmpty()){
			bannerFragmentList = new ArrayList<Fragment>();
			for(int i = 0;i< data.size();i++){
				bannerFragmentList.add(BannerFragment.newInstance(data.get(i)));
			}
			bannerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager(),bannerFragmentList);
			mPager.setAdapter(bannerAdapter);
			initIndicator(bannerBeans.size());
			// Interrupting the previous thread keeps one rotation loop per initBanner call.
			if (bannerThread != null) {
				bannerThread.interrupt();
			}
			bannerThread = new Thread(new Runnable(){
				@Override
				public void run() {
					// Posts the current index first, so page 0 is set at once, then advances and
					// sleeps; the loop ends once the thread is interrupted.
					while(!Thread.currentThread().isInterrupted()){
						viewHandler.sendEmptyMessage(what.get());
						whatOption();
					}
				}
			});
			bannerThread.start();
		}
		
	}
	
	public   void  initIndicator(int  count){
		mWhiteIndicator.removeAllViews();
		for(int  i = 0;i<count;i++){
			ImageView imageView = new ImageView(getActivity());
			// The first dot starts red to match page 0.
			if(i == 0){
				imageView.setBackgroundResource(R.drawable.red_circle_dot);
			}else{
				imageView.setBackgroundResource(R.drawable.white_circle_dot);
			}
			mWhiteIndicator.addView(imageView);
			LinearLayout.LayoutParams params =  (LinearLayout.LayoutParams) imageView.getLayoutParams();
			params.leftMargin = Utility.getPix(3);
			params.rightMargin = Utility.getPix(3);
			params.topMargin = Utility.getPix(3);
			params.bottomMargin = Utility.getPix(3);
			imageView.setLayoutParams(params);
		}
	}
	
	/**
	 * Wrap example with 3 banners: what goes from 2 to 3, 3 > 2, so subtracting 3 gives 0.
	 * Catching InterruptedException clears the interrupt flag, so it is set again for the loop
	 * check to see.
	 */
	private void whatOption() {
		what.incrementAndGet();
		if (what.get() > bannerBeans.size() - 1) {
			what.getAndAdd(-bannerBeans.size());
		}
		try {
			Thread.sleep(TIME_INTERVAL);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public void onDestroyView() {
		if (bannerThread != null) {
			bannerThread.interrupt();
			bannerThread = null;
		}
		// Dropping queued messages prevents setCurrentItem from running on a pager whose view is
		// gone.
		viewHandler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}


	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Recolours every dot so that only the selected page's dot is red.
		int count =  mWhiteIndicator.getChildCount();
		switchIndicator(count,position);
	}
	
	public  void  switchIndicator(int  count,int checkedIndex){
		for(int i = 0;i<count;i++){
			if(i == checkedIndex){
				mWhiteIndicator.getChildAt(i).setBackgroundResource(R.drawable.red_circle_dot);
			}else{
				mWhiteIndicator.getChildAt(i).setBackgroundResource(R.drawable.white_circle_dot);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

}
