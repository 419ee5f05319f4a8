/*
 * A fragment that shows a circle's name and logo and keeps its copy of the circle current through
 * EventBus updates. Type 2 shows the circle's own name, and any other type shows its pname. It
 * subscribes to the default EventBus when its view is built and unsubscribes in onDestroy. A
 * handler reports a saved picture path or a creation failure as a toast, after closing the waiting
 * dialog opened by showWaiting.
 */
package com.renvefen.renvefen;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvefen.renvefen.event.QuanUpdateEvent;
import com.renvefen.renvefen.obj.KwwDialog;
import com.renvefen.renvefen.obj.contact.QuanInfo;
import com.renvefen.renvefen.util.CustomToast;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class QuanQRCodeFragment extends Fragment {
	private View mView;

	private TextView tv_quanname, tv_qrcode_value, tv_kwwquanid_value,
			tv_signature_value, tv_website, tv_kwwquanid, tv_signature;

	private ImageView iv_logo, iv_website_hongdian;
	private LinearLayout box_signature, box_kwwquanid, box_website, box_qrcode;

	private QuanInfo mQuanInfo = null;

	private String mPrivileges = "";

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			v.getId();
			// Any tap on the logo only shows a notice toast for 1 second.
			CustomToast
					.showToast(getActivity().getBaseContext(), "功能暂未上线，敬请期待...",
							1000);

		}
	};

	/**
	 * Must be given a "quaninfo" entry before onCreateView; without it the circle name is not
	 * shown.
	 */
	public void setData(HashMap<String, Object> hm) {
		// Without the key, mQuanInfo keeps its earlier value, which is null by default.
		if (hm.containsKey("quaninfo")) {
			mQuanInfo = (QuanInfo) hm.get("quaninfo");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.quan_qrcode_fragment, container,
				false);
		mView = view;

		tv_quanname = (TextView) view.findViewById(R.id.tv_quanname);
		if (mQuanInfo == null) {
			// Recreated from saved state without setData; leave the name empty.
		} else if(mQuanInfo.getTheType()==2){
			// Type 2 shows the circle's own name; the else branch below shows getPname() instead.
			tv_quanname.setText(mQuanInfo.getName());
		}else{
			tv_quanname.setText(mQuanInfo.getPname());
		}

		iv_logo = (ImageView) view.findViewById(R.id.iv_logo);

		iv_logo.setOnClickListener(listener);

		TextView tv_qrcodeprint_title = (TextView) view
				.findViewById(R.id.tv_qrcodeprint_title);
		// Fake bold makes the paint draw the title bold without a bold typeface.
		tv_qrcodeprint_title.getPaint().setFakeBoldText(true);

		// Paired with the unregister in onDestroy.
		EventBus.getDefault().register(this);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}


	private void showValue(QuanInfo quaninfo) {
		mQuanInfo = quaninfo;

	}

	public void onEventMainThread(QuanUpdateEvent event) {
		QuanInfo quaninfo = event.getQuanInfo();
		// 判断是圈子
		if (quaninfo.getId().equals(mQuanInfo.getId())) {

			mQuanInfo = quaninfo;
			// 成员退出，则后续不作处理
			if (event.getAction().equals("quan_member_quit")) {
				return;
			}

			showValue(quaninfo);
		}

	}

	private static final int m_code_quan_addmodify = 102;

	private Thread m_thread_saveqrcode;
	private Handler m_handler_save = new Handler() {
		public void handleMessage(Message msg) {

			// The message carries the bitmap in obj and the target path under "save_path"; a null
			// bitmap counts as failure.
			Bitmap bm = (Bitmap) msg.obj;
			String save_path = msg.getData().getString("save_path");
			// The waiting dialog closes before either toast appears.
			hideWaiting();

			if (bm != null) { // 保存成功
				// The save path fills the {position} placeholder of the resource string; this
				// success toast stays for 6 seconds.
				String message = getResources().getString(
						R.string.savepic_savedto)
						.replace("{position}", save_path);
				CustomToast.showToast(getActivity(), message,
						6000);
			} else {
				String message = getResources().getString(
						R.string.qrcode_create_failed);
				CustomToast.showToast(getActivity(), message,
						2000);
			}

		}
	};


	private KwwDialog.FragmentProgress mPg = null;

	public void showWaiting() {
		// The dialog is kept in mPg so that hideWaiting can dismiss it later.
		mPg = KwwDialog.FragmentProgress.newInstance(0,
				null, getActivity().getResources().getString(
						R.string.waiting), 100, false, null);
		mPg.show(getFragmentManager(), "progressdialog");
	}

	public void hideWaiting() {
		// Does nothing if showWaiting was never called.
		if (mPg != null)
			mPg.dismiss();
	}

}
