/*
 * Opens a server web portal page signed for the current user. Each entry point sends a
 * "webtoken_get" request, builds the portal URL from the returned token and a JSON payload with
 * genUrlParameters, and then starts NormalWebViewActivity, loads the URL into the given fragment,
 * or hands URL and token to a callback. All of this runs in the success callback, so results
 * arrive after the call has returned.
 */
package com.renvefen.renvefen.obj;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.renvefen.renvefen.NormalWebViewActivity;
import com.renvefen.renvefen.NormalWebviewFragment;
import com.renvefen.renvefen.R;
import com.renvefen.renvefen.util.Cache;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.CustomToast;
import com.renvefen.renvefen.util.DebugLog;
import com.renvefen.renvefen.util.KwwBase64;
import com.renvefen.renvefen.util.Request;
import com.renvefen.renvefen.util.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class WebPortal {
	private Context mContext;
	
	public WebPortal(Context context) {
		mContext = context;
	}
	
	/**
	 * refresh_visible is unboxed by putBoolean, so it must not be null. The intent carries
	 * page_title, url and refresh extras.
	 */
	public void openActivity(final JSONObject dat, final String page_title, final Boolean refresh_visible) {
		Request changePwdRequest = new Request(mContext){
			@Override
			public void onRequestSuccess(JSONObject response) {
				try {
					JSONObject svbody = response.getJSONObject("svbody");
					String token = svbody.getString("token");
					
					if (TextUtils.isEmpty(token)) throw new RuntimeException("token is empty");
					String url_params = genUrlParameters(dat, token);
					String url = Constant.URL_APPWEBPORTAL + "?" + url_params;
					
					DebugLog.d("webportal_url", url);
					
					Bundle bundle = new Bundle();
					bundle.putString("page_title", page_title);
					bundle.putString("url", url);
					bundle.putBoolean("refresh", refresh_visible);
					Intent intent = new Intent(mContext, NormalWebViewActivity.class);
					intent.putExtras(bundle);
					
					mContext.startActivity(intent);
					
				} catch (JSONException e) {
					e.printStackTrace();
		    		// A malformed response shows a toast made of the parse-error string followed
		    		// by this Request's toString.
		    		String errorStr = mContext.getResources().getString(R.string.exception_analyze)+this;
					CustomToast.showToast(mContext, errorStr, 2500);
				} catch (RuntimeException re) {
					CustomToast.showToast(mContext, re.getMessage(), 2500);
				}
			}
		};
		changePwdRequest.request("webtoken_get",null);
	}
	
	public void openInFragment(final JSONObject dat, final NormalWebviewFragment nwf) {
		Request changePwdRequest = new Request(mContext){
			@Override
			public void onRequestSuccess(JSONObject response) {
				try {
					JSONObject svbody = response.getJSONObject("svbody");
					String token = svbody.getString("token");
					
					if (TextUtils.isEmpty(token)) throw new RuntimeException("token is empty");
					String url_params = genUrlParameters(dat, token);
					String url = Constant.URL_APPWEBPORTAL + "?" + url_params;
					
					DebugLog.d("webportal_url", url);
					
					nwf.loadUrl(url);
					
				} catch (JSONException e) {
					e.printStackTrace();
		    		String errorStr = mContext.getResources().getString(R.string.exception_analyze)+this;
					CustomToast.showToast(mContext, errorStr, 2500);
				} catch (RuntimeException re) {
					CustomToast.showToast(mContext, re.getMessage(), 2500);
				}
			}
		};
		changePwdRequest.request("webtoken_get",null);
	}
	
	public void getUrl(final JSONObject dat, final OnUrlGet onurlget) {
		Request changePwdRequest = new Request(mContext){
			@Override
			public void onRequestSuccess(JSONObject response) {
				try {
					JSONObject svbody = response.getJSONObject("svbody");
					String token = svbody.getString("token");
					
					if (TextUtils.isEmpty(token)) throw new RuntimeException("token is empty");
					String url_params = genUrlParameters(dat, token);
					String url = Constant.URL_APPWEBPORTAL + "?" + url_params;
					
					// With a null callback the request still runs, but its result is discarded.
					if (onurlget != null) {
						onurlget.onUrlGet(url, token);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
		    		String errorStr = mContext.getResources().getString(R.string.exception_analyze)+this;
					CustomToast.showToast(mContext, errorStr, 2500);
				} catch (RuntimeException re) {
					CustomToast.showToast(mContext, re.getMessage(), 2500);
				}
			}
		};
		changePwdRequest.request("webtoken_get",null);
	}
	
	/**
	 * The URL carries the user's mobile number, the URL-safe Base64 of the payload, and an MD5
	 * signature over both joined with the token; the token itself is not in the URL. For u = m,
	 * token = t and d = x, it returns u=m&d=x&e=MD5("m+t+x"). dat must not be null.
	 */
	public String genUrlParameters(final JSONObject dat, final String token) {
		String u = Cache.USERINFO.getMobile();
		String d = KwwBase64.urlsafeEncode(dat.toString());
		String simple_e = u + "+" + token + "+" + d;
		String e = Utility.MD5(simple_e);
		
		return "u=" + u + "&d=" + d + "&e=" + e;
	}
	
	public interface OnUrlGet {
		public void onUrlGet(String url, String token);
	}
}
