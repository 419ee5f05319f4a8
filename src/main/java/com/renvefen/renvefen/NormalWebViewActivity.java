/*
 * Hosts a web view fragment in the body frame, with a title, an editable URL field and back,
 * reload and open-in-browser buttons. onCreate reuses a fragment already in that container or adds
 * a new one, and gives it a context map and a callback. The starting intent's URL is loaded by the
 * callback once the fragment's view exists, and later intents load directly through onNewIntent.
 * m_url_pre keeps the last URL loaded by these two paths, so a repeated intent for the same URL
 * does not reload the page.
 */
package com.renvefen.renvefen;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renvefen.renvefen.activity.BaseFragmentActivity;

import java.util.HashMap;

public class NormalWebViewActivity extends BaseFragmentActivity {
	/**
	 * URL from the latest intent, stored even before the fragment can load it.
	 */
	private String m_url = null;
	/**
	 * Last URL loaded through the intent or view-created paths; typing a URL and pressing GO does
	 * not update it.
	 */
	private String m_url_pre = null;
	private FrameLayout mBody;
	private EditText et_url;
	private Button btn_openinsysbrowser;
	private ImageButton btn_ok;
	private Context mContext;
	private TextView tv_page_title;
	private NormalWebviewFragment mNwvFragment;
	/**
	 * Becomes true in onViewCreated; until then onNewIntent only records the URL.
	 */
	private Boolean m_webviewfragment_created = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.normalwebview_activity);
		mContext = this;
		tv_page_title = (TextView) findViewById(R.id.page_title);
		et_url = (EditText) findViewById(R.id.et_url);
		et_url.setOnEditorActionListener(onEditorAction);
		btn_openinsysbrowser = (Button) findViewById(R.id.btn_openinsysbrowser);
		btn_openinsysbrowser.setOnClickListener(listener);
		((Button) findViewById(R.id.btn_back)).setOnClickListener(listener);
		btn_ok = (ImageButton) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(listener);
		// The reload button starts hidden, and each new intent hides it again.
		btn_ok.setVisibility(View.INVISIBLE);

		mBody = (FrameLayout) findViewById(R.id.body);

		HashMap<String, Object> hm = new HashMap<String, Object>();
		hm.put("context", mContext);
		FragmentManager fgmgr = getSupportFragmentManager();
		// A fragment that already sits in the body container, for example after recreation, is
		// found by container id and is not added a second time.
		mNwvFragment = (NormalWebviewFragment) fgmgr.findFragmentById(mBody.getId());
		boolean isNewFragment = mNwvFragment == null;
		if (isNewFragment) {
			mNwvFragment = new NormalWebviewFragment();
		}
		mNwvFragment.setData(hm);
		NormalWebviewFragment.CallBack nwvcallback = new NormalWebviewFragment.CallBack() {
			@Override
			public void onViewCreated(View container) {
				// The view is created after the transaction commits, so openUrlOnActiviteOpen at
				// the end of onCreate has already set m_url when this load runs.
				if (!TextUtils.isEmpty(m_url)) {
					mNwvFragment.loadUrl(m_url);
					m_url_pre = m_url;
				}
				m_webviewfragment_created = true;
			}

			@Override
			public void onPageLoadSucc(String title) {
			}
		};

		mNwvFragment.setCallBack(nwvcallback);
		if (isNewFragment) {
			FragmentTransaction transaction = fgmgr.beginTransaction();
			transaction.add(mBody.getId(), mNwvFragment);
			transaction.commit();
		}
		// 打开url
		openUrlOnActiviteOpen(getIntent(), false);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		openUrlOnActiviteOpen(intent, true);
	}

	/**
	 * The intent must carry extras with a "url" string. The loadurl flag is false at startup and
	 * true for later intents.
	 */
	private void openUrlOnActiviteOpen(Intent intent, Boolean loadurl) {
		Bundle bundle = intent.getExtras();
		m_url = bundle.getString("url");
		String page_title = bundle.getString("page_title");
		bundle.getBoolean("refresh");
		btn_ok.setVisibility(View.INVISIBLE);
		tv_page_title.setText(page_title);
		et_url.setText(m_url);
		// 如果url和上一个url相同，则不重新加载
		if (loadurl && !m_url.equals(m_url_pre) && !TextUtils.isEmpty(m_url) && m_webviewfragment_created) {
			mNwvFragment.loadUrl(m_url);
			m_url_pre = m_url;
		}
	}

	protected void back() {
		finish();
		// Plays a left-in, right-out slide after finishing.
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				back();
				break;
			case R.id.btn_ok:
				mNwvFragment.getWebView().reload();
				break;
			case R.id.btn_openinsysbrowser:
				// Opens what the field currently holds, including any user edits, rather than
				// m_url.
				String url = et_url.getText().toString().trim();
				openUrlInSysBrowser(url);
				break;
			}
		}
	};

	private TextView.OnEditorActionListener onEditorAction = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			switch (actionId) {
			// GO loads the typed URL, and returning false leaves any further handling of the
			// action to the system.
			case EditorInfo.IME_ACTION_GO:
				String url = et_url.getText().toString().trim();
				mNwvFragment.loadUrl(url);
				break;
			}
			return false;
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the web view history first, and leaves the screen only when there is
		// nothing to go back to.
		if (keyCode == KeyEvent.KEYCODE_BACK && mNwvFragment.getWebView().canGoBack()) {
			mNwvFragment.getWebView().goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 在android系统浏览器中打开
	 */
	private void openUrlInSysBrowser(String url) {
		// Empty text is ignored; any other text is handed to the system as a view intent without
		// further checks.
		if (!TextUtils.isEmpty(url)) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
		}
	}
}
