package com.renvefen.renvefen.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.model.BannerBean;
import com.renvefen.renvefen.util.PicUtil;

/**
 * One page of the banner carousel: the banner's picture, filling the page. Taps are handled by
 * the carousel (IndexBannderFragment), which opens the banner's page.
 */
public class BannerFragment extends Fragment {
	private static final String ARG_PIC = "pic";

	public static BannerFragment newInstance(BannerBean bean) {
		BannerFragment fragment = new BannerFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PIC, bean.getPic());
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ImageView picView = new ImageView(getActivity());
		picView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		PicUtil.showPicture(picView, getArguments().getString(ARG_PIC), R.drawable.unload_photo);
		return picView;
	}
}
