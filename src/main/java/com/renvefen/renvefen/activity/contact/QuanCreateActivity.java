/*
 * Shows the form for creating a personal or a work circle and hands off to the success screen.
 * onCreate picks the form type from the intent extras and passes it, with the context, to
 * QuanCreateFragment through a HashMap. It also titles the bar with the matching entry of
 * cnt_create_quan_type. The title bar's create button and save() both delegate to the fragment's
 * save. When the fragment reports success through SavedCallBack, the new QuanInfo is parceled to
 * QuanCreateSuccessActivity and this activity finishes, so going back does not return to the
 * filled form.
 */
package com.renvefen.renvefen.activity.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.activity.BaseFragmentActivity;
import com.renvefen.renvefen.fragment.contact.QuanCreateFragment;
import com.renvefen.renvefen.fragment.contact.TitleBarFragmentBC;
import com.renvefen.renvefen.obj.contact.QuanInfo;

import java.util.HashMap;

/**
 * 创建圈子页面
 */
public class QuanCreateActivity extends BaseFragmentActivity  {

	// 参数 _type:0 - 个人，1 - 工作

	public static int BUNDLE_TYPE_QUAN_PERSONAL = 0, BUNDLE_TYPE_QUAN_WORK = 1;

	private Context mContext;
	private TitleBarFragmentBC mTitleBarFragment;
	private QuanCreateFragment mQuanCreateFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.normal2_activity);

		mContext = this;

		// "_type" is 0 (personal) or 1 (work); callers that pass "quantype" (1 class, 2 kindergarten)
		// open the work form. The value indexes cnt_create_quan_type below.
		int bundle_type = getIntent().getExtras().getInt("_type", getIntent().getExtras().getInt("quantype") > 0 ? 1 : 0);

		mBody = (FrameLayout) findViewById(R.id.body);
		HashMap<String, Object> hm = new HashMap<String, Object>();
		// The fragment gets its form type and context from these two keys.
		hm.put("_type", bundle_type);
		hm.put("context", mContext);
		
		// The title comes from the array entry at bundle_type, and the confirm button is labelled
		// with the create string.
		mTitleBarFragment = new TitleBarFragmentBC(getResources().getStringArray(R.array.cnt_create_quan_type)[bundle_type], getResources().getString(R.string.create), 0);
		mTitleBarFragment.setCallBack(new TitleBarFragmentBC.CallBack() {
			@Override
			public void onViewCreated(View v) {
			}

			@Override
			public void onCompleteClick(View v) {
				// Validation and saving happen in the fragment; a successful save comes back
				// through onSuccess below.
				mQuanCreateFragment.save();
			}

			@Override
			public void onBackCLick(View v) {				
				finish();
				overridePendingTransition(R.anim.left_in, R.anim.right_out);
			}
		});
		
		mQuanCreateFragment = new QuanCreateFragment();
		mQuanCreateFragment.setData(hm);
		mQuanCreateFragment.setSavedCallBack(new QuanCreateFragment.SavedCallBack() {
			@Override
			public void onSuccess(QuanInfo quaninfo) {
				Intent it = new Intent(QuanCreateActivity.this, QuanCreateSuccessActivity.class);
				// Passed as a parcel under quan_info, which the success screen reads back.
				it.putExtra("quan_info", quaninfo);
				startActivity(it);
				// Finishing after the launch takes the form out of the back stack.
				QuanCreateActivity.this.finish();
			}
		});

		FragmentManager fgmgr = getSupportFragmentManager();
		FragmentTransaction transaction = fgmgr.beginTransaction();
		transaction.add(R.id.div_topbar, mTitleBarFragment);
		transaction.add(mBody.getId(), mQuanCreateFragment);
		transaction.commit();
	}

	private Button btn_back;
	private Button btn_ok;
	private TextView tv_page_title;
	private FrameLayout mBody;// create容器

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				back();
				break;
			case R.id.btn_ok:
				save();
				break;
			}
		}
	};

	// back不带数据返回
	private void back() {
		finish();
	}

	@Override
	public void onBackPressed() {
		// The back key finishes with no result set and no animation override.
		back();
	}

	public void save() {
		mQuanCreateFragment.save();
	}
}
