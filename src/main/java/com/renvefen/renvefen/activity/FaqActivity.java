package com.renvefen.renvefen.activity;

import android.os.Bundle;

import com.renvefen.renvefen.util.Cache;
import com.renvefen.renvefen.widget.CommenWebView;

/**
 * The help pages (AppFunc.showFAQ): the manual page the server names for the user
 * (manuals_url), shown in the app's web view.
 */
public class FaqActivity extends CommenWebView {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("url", Cache.USERINFO.getManuals_url());
		super.onCreate(savedInstanceState);
	}
}
