package com.renvefen.renvefen.fragment;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.activity.home.KwwActivity;
import com.renvefen.renvefen.interfaces.KwwPageViewChangedInterface;
import com.renvefen.renvefen.util.SystemUtils;

/**
 * Title bar of the home tab: a switch between the feed page and the notification page. Checking
 * one reports its page index to the callback; setCheckState follows the pager.
 */
public class KwwTitleBarFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {
	private KwwPageViewChangedInterface mCallBack;
	private RadioGroup mSwitchGroup;

	public void setCallBack(KwwPageViewChangedInterface callBack) {
		mCallBack = callBack;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (mCallBack == null && activity instanceof KwwPageViewChangedInterface) {
			mCallBack = (KwwPageViewChangedInterface) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.kww_titlebar_fragment, container, false);
		// The tab host's status bar is translucent, so the bar starts below it (as the other tabs do).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			view.setPadding(0, SystemUtils.getStatusHeight(getActivity()), 0, 0);
		}
		mSwitchGroup = (RadioGroup) view.findViewById(R.id.kww_titlebar_switch);
		if (mSwitchGroup.getCheckedRadioButtonId() == -1) {
			mSwitchGroup.check(R.id.main_tab_kww_feed_radio_btn);
		}
		mSwitchGroup.setOnCheckedChangeListener(this);
		// Reports the starting page once the host's pager has been laid out and holds its pages.
		view.post(new Runnable() {
			@Override
			public void run() {
				if (mCallBack != null && mSwitchGroup != null) {
					mCallBack.onChanged(indexOf(mSwitchGroup.getCheckedRadioButtonId()));
				}
			}
		});
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mSwitchGroup = null;
	}

	public void setCheckState(int index) {
		if (mSwitchGroup != null) {
			mSwitchGroup.check(index == KwwActivity.NOTIFICATION_INDEX
					? R.id.main_tab_kww_notification_radio_btn : R.id.main_tab_kww_feed_radio_btn);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// RadioGroup.check also reports the button it unchecks on the way; only the checked one counts.
		RadioButton checked = (RadioButton) group.findViewById(checkedId);
		if (mCallBack != null && checked != null && checked.isChecked()) {
			mCallBack.onChanged(indexOf(checkedId));
		}
	}

	private static int indexOf(int buttonId) {
		return buttonId == R.id.main_tab_kww_notification_radio_btn
				? KwwActivity.NOTIFICATION_INDEX : KwwActivity.FEED_INDEX;
	}
}
