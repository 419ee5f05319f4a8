package com.renvefen.renvefen.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.interfaces.TitleBarClickListener;

/**
 * Title bar of the pushed screens: back button on the left, title, and an optional right button
 * (text and/or background icon). Clicks go to the TitleBarClickListener, which is the host
 * activity unless setCallBack named another.
 */
public class CommenTitleBarFragment extends Fragment implements View.OnClickListener {
	private static final String ARG_TITLE = "title";
	private static final String ARG_RIGHT_TEXT = "right_text";
	private static final String ARG_RIGHT_ICON = "right_icon";

	private TitleBarClickListener mCallBack;
	private TextView mTitleTv;

	/**
	 * @param rightText      right button text, or null
	 * @param rightIconResId right button background, or -1; with neither the button is hidden
	 */
	public static CommenTitleBarFragment newInstance(String title, String rightText, int rightIconResId) {
		CommenTitleBarFragment fragment = new CommenTitleBarFragment();
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		args.putString(ARG_RIGHT_TEXT, rightText);
		args.putInt(ARG_RIGHT_ICON, rightIconResId);
		fragment.setArguments(args);
		return fragment;
	}

	public void setCallBack(TitleBarClickListener callBack) {
		mCallBack = callBack;
	}

	/** Works before and after the view exists; the title is kept in the arguments. */
	public void setTitle(String title) {
		getArguments().putString(ARG_TITLE, title);
		if (mTitleTv != null) {
			mTitleTv.setText(title);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// After a re-creation the callback set by the host is gone; the host is the listener.
		if (mCallBack == null && activity instanceof TitleBarClickListener) {
			mCallBack = (TitleBarClickListener) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.titlebar_fragment_bc, container, false);
		Bundle args = getArguments();

		mTitleTv = (TextView) view.findViewById(R.id.title);
		mTitleTv.setText(args.getString(ARG_TITLE));
		view.findViewById(R.id.btn_back).setOnClickListener(this);

		Button rightBtn = (Button) view.findViewById(R.id.btn_setting);
		String rightText = args.getString(ARG_RIGHT_TEXT);
		int rightIcon = args.getInt(ARG_RIGHT_ICON, -1);
		if (rightText == null && rightIcon == -1) {
			rightBtn.setVisibility(View.INVISIBLE);
		} else {
			rightBtn.setText(rightText);
			if (rightIcon != -1) {
				rightBtn.setBackgroundResource(rightIcon);
			}
			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mTitleTv = null;
	}

	@Override
	public void onClick(View v) {
		if (mCallBack == null) {
			return;
		}
		switch (v.getId()) {
			case R.id.btn_back:
				mCallBack.onLeftBtnClick();
				break;
			case R.id.btn_setting:
				mCallBack.onrightbtnclick();
				break;
			default:
				break;
		}
	}
}
