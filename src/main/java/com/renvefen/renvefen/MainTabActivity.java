package com.renvefen.renvefen;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.TabHost;

import com.alibaba.fastjson.JSON;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.renvefen.renvefen.activity.contact.FriendsActivity;
import com.renvefen.renvefen.activity.home.KwwActivity;
import com.renvefen.renvefen.activity.home.MeActivity;
import com.renvefen.renvefen.activity.work.WorkActivity;
import com.renvefen.renvefen.daoimpl.IUserDaoImpl;
import com.renvefen.renvefen.event.OnChageStatusBarEvent;
import com.renvefen.renvefen.event.OnGetNewEvent;
import com.renvefen.renvefen.event.OnRefreshGetNewEvent;
import com.renvefen.renvefen.event.OnUserLogoutEvent;
import com.renvefen.renvefen.model.QuanNewInfoBean;
import com.renvefen.renvefen.obj.KwwUserInfo;
import com.renvefen.renvefen.util.AppFunc;
import com.renvefen.renvefen.util.AssistApplication;
import com.renvefen.renvefen.util.Cache;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.KeyConstant;
import com.renvefen.renvefen.util.Request;
import com.renvefen.renvefen.util.sao1sao.Sao1Sao;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * The launcher: four tabs, 0 home (KwwActivity), 1 contacts (FriendsActivity), 2 work
 * (WorkActivity) and 3 me (MeActivity). With no session (empty token) it closes at once. It owns
 * the status bar, which the tabs tint through OnChageStatusBarEvent, fetches the "new" counters
 * when it resumes, when its tab changes and when asked (OnRefreshGetNewEvent), ends the session
 * on OnUserLogoutEvent, and opens the links (ACTION_VIEW) it is started with.
 */
public class MainTabActivity extends TabActivity {
	private static final String TAB_WORK_KEY = "kww_tab_work_key";
	private static final String TAB_ME_KEY = "kww_tab_me_key";

	private SystemBarTintManager mTintManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (TextUtils.isEmpty(Constant.getAuth())) {
			finish();
			return;
		}
		setContentView(R.layout.activity_main_tab);

		// The tabs draw under a translucent status bar (Work, Contacts and Me pad themselves for it)
		// and this window paints it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		mTintManager = new SystemBarTintManager(this);
		mTintManager.setStatusBarTintEnabled(true);
		mTintManager.setStatusBarTintColor(getResources().getColor(R.color.base_bg_color_blue_light));

		// Before the tabs, whose activities post to it as they start.
		EventBus.getDefault().register(this);

		TabHost tabHost = getTabHost();
		AssistApplication.onlyTabHost = tabHost;
		addTab(tabHost, KeyConstant.KWW_TAB_HOME_KEY, R.string.main_tab_home, KwwActivity.class);
		addTab(tabHost, KeyConstant.KWW_TAB_FRIEND_KEY, R.string.main_tab_contacts, FriendsActivity.class);
		addTab(tabHost, TAB_WORK_KEY, R.string.main_tab_work, WorkActivity.class);
		addTab(tabHost, TAB_ME_KEY, R.string.main_tab_me, MeActivity.class);
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Work and Me tint the bar themselves each time they show; the others use the app colour.
				if (!TAB_WORK_KEY.equals(tabId) && !TAB_ME_KEY.equals(tabId)) {
					mTintManager.setStatusBarTintColor(getResources().getColor(R.color.base_bg_color_blue_light));
				}
				EventBus.getDefault().post(new OnRefreshGetNewEvent());
			}
		});

		// The quan types this user may create (contacts menu, create form), once per session.
		new KwwUserInfo(this, null).startTypeByUser();
		Sao1Sao.schemeIntentAnalyse(this, getIntent());
	}

	private void addTab(TabHost tabHost, String tag, int labelResId, Class<?> activityClass) {
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(getString(labelResId))
				.setContent(new Intent(this, activityClass)));
	}

	@Override
	protected void onResume() {
		super.onResume();
		EventBus.getDefault().post(new OnRefreshGetNewEvent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (TextUtils.isEmpty(Constant.getAuth())) {
			finish();
			return;
		}
		setIntent(intent);
		Sao1Sao.schemeIntentAnalyse(this, intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		if (AssistApplication.onlyTabHost == getTabHost()) {
			AssistApplication.onlyTabHost = null;
		}
	}

	public void onEventMainThread(OnChageStatusBarEvent event) {
		if (event.getDrawableId() != -1) {
			mTintManager.setStatusBarTintResource(event.getDrawableId());
		} else if (event.getColorId() != -1) {
			mTintManager.setStatusBarTintColor(getResources().getColor(event.getColorId()));
		}
	}

	/** Fetches the counters (getnew/index) and hands them to the subscribers and receivers. */
	public void onEventMainThread(OnRefreshGetNewEvent event) {
		Request request = new Request(this) {
			@Override
			public void onRequestSuccess(JSONObject resp) {
				String svbody = resp.optString("svbody");
				if (!TextUtils.isEmpty(svbody)) {
					EventBus.getDefault().post(new OnGetNewEvent(JSON.parseObject(svbody, QuanNewInfoBean.class)));
				}
				AppFunc.broadcastAfterGetNew(MainTabActivity.this, resp);
			}
		};
		request.setWaitingShow(false);
		request.getNew();
	}

	public void onEventMainThread(OnUserLogoutEvent event) {
		// The logout call reads the token now, before it is cleared.
		new IUserDaoImpl().userExit(this, null);
		Cache.USERINFO.clear();
		AppFunc.clearSharedPreferences();
		// Back to this screen, which closes the ones above it (settings posts this event); with no
		// token left it then closes too.
		startActivity(new Intent(this, MainTabActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
		finish();
	}
}
