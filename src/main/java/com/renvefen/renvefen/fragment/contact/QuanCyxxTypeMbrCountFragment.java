/*
 * Inflates a layout chosen by the caller and fills two counters from a JSON object of per-role
 * counts: tv_role_0 gets role_0, and tv_role_1 gets the sum of roles 1 to 4.
 */
package com.renvefen.renvefen.fragment.contact;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvefen.renvefen.R;

import org.json.JSONException;
import org.json.JSONObject;

public class QuanCyxxTypeMbrCountFragment extends Fragment implements
		View.OnClickListener {
	private View mView;
	private CallBack mCallBack = null;
	public static String PARAM_RES_LAYOUT = "res_layout";

	public QuanCyxxTypeMbrCountFragment() {
	}

	public interface CallBack {

	}

	public void setCallBack(CallBack callback) {
		mCallBack = callback;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Bundle args = getArguments();
		// Arguments must supply PARAM_RES_LAYOUT. A missing key gives 0, which inflate cannot
		// resolve as a layout.
		int res_layout = args.getInt(PARAM_RES_LAYOUT, 0);

		mView = inflater.inflate(res_layout, container, false);
		return mView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}

	/**
	 * Must be called after onCreateView, since it searches mView. Keys are read in order, so a
	 * missing key throws and leaves that count and all later ones at 0. Example: counts 2, 3, 0,
	 * 1, 2 show "2" and "6". Either TextView may be absent from the chosen layout.
	 */
	public void setData(JSONObject count_items) {
		int role_0=0;
		int role_1=0;
		int role_2=0;
		int role_3=0;
		int role_4=0;
		try {
			 role_0 = count_items.getInt("role_0");
			 role_1 = count_items.getInt("role_1");
			 role_2 = count_items.getInt("role_2");
			 role_3 = count_items.getInt("role_3");
			 role_4 = count_items.getInt("role_4");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//get view
		TextView tv = (TextView) mView.findViewById(R.id.tv_role_0);
		if(tv!=null){
			tv.setText("" + role_0);
		}
		TextView tv1 = (TextView) mView.findViewById(R.id.tv_role_1);
		if(tv1!=null){
			tv1.setText("" + (role_1+role_2+role_3+role_4));
		}

	}
}
