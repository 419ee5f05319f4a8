/*
 * Handles QR scan results and app-link intents by turning a scanned string into a screen to open.
 * showScan starts the Scan activity for a result. schemeIntentAnalyse takes the URI of an
 * ACTION_VIEW intent, but only when an auth value exists, and passes it to handleResult.
 * handleResult sends the last path segment to IBarCodeDao, whose JSON reply picks one of four
 * result codes. distributeAction maps each code to an alert, a web view, a user page or a group
 * page, and can also be called directly with codes that a caller already holds.
 */
package com.renvefen.renvefen.util.sao1sao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.activity.Scan;
import com.renvefen.renvefen.activity.contact.QuanInfoActivity;
import com.renvefen.renvefen.activity.contact.UserInfoActivity;
import com.renvefen.renvefen.dao.IBarCodeDao;
import com.renvefen.renvefen.daoimpl.IBarCodeDaoImpl;
import com.renvefen.renvefen.interfaces.IOperateCallBack;
import com.renvefen.renvefen.obj.KwwDialog;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.CustomToast;
import com.renvefen.renvefen.util.ValidateUtil;
import com.renvefen.renvefen.widget.CommenWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装扫码
 *
 */
public class Sao1Sao {
	
	/**
	 * Request code used when starting Scan; it is public and not final, so any caller can reassign
	 * it.
	 */
	public static int SCAN_REQUESTCODE = 0x100; // 扫码的requestcode
	
	/**
	 * With a fragment, the result is delivered to that fragment's onActivityResult; without one,
	 * context must be an Activity or the cast throws ClassCastException.
	 */
	public static void showScan(Context context,Fragment fragment, int request_code) {
		if (fragment != null) {
			fragment.startActivityForResult(
					new Intent(context, Scan.class), request_code);
		} else {
			((Activity) (context)).startActivityForResult(new Intent(context,
					Scan.class), request_code);
		}
	}
	
	/**
	 * 解析scheme协议数据
	 * @param context
	 * @param intent
	 */
	public static void schemeIntentAnalyse(final Context context,Intent intent){
		// Scheme links are ignored entirely when the auth value is null or empty.
		if(TextUtils.isEmpty(Constant.getAuth())){
			return ;
		}
		final String action = intent.getAction();
		// Only ACTION_VIEW intents carry a link to handle; any other action is dropped silently.
		if (Intent.ACTION_VIEW.equals(action)) {
			final Uri uri = intent.getData();
			if (uri != null) {
				CustomToast.showToast(context, uri.toString(), 5000);
				handleResult(context, uri.toString());
			}
		}
	}
	
	private static void handleResult(final Context context,final String result) {
		String barCode = "";
		if (result.contains("/")) {
			barCode = result.substring(result.lastIndexOf("/") + 1,
					result.length());
		}
		IBarCodeDao iBarCodeDao = new IBarCodeDaoImpl();
		// The context is cast to Activity here, so schemeIntentAnalyse also requires an Activity.
		iBarCodeDao.handleResult((Activity) context, barCode, new IOperateCallBack() {

			@Override
			public void onSucc(Object object) {
				// -1 means no route was chosen, and nothing is dispatched.
				int result_code = -1;
				Intent intent = new Intent();
				JSONObject jsonObject = (JSONObject) object;
				// If "type" is missing, type stays -1, so the raw string is treated as a link or
				// as plain text; a missing "data.id" leaves id null.
				int type = -1;
				String id = null;
				try {
					type = jsonObject.getInt("type");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				try {
					id = jsonObject.getJSONObject("data").getString("id");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// Type -1 gives 0x102 for a website and 0x101 otherwise, type 0 gives 0x103
				// (user), and type 1 gives 0x104 (group); any other type leaves result_code at -1.
				switch (type) {
				case -1: {
					if(ValidateUtil.isWebsite(result)){
						intent.putExtra("result", result);
						result_code = 0x102;
					}else{
						intent.putExtra("result", result);
						result_code = 0x101;
					}
					break;
				}
				case 0: {
					intent.putExtra("id", id);
					result_code = 0x103;
					break;
				}
				case 1: {
					intent.putExtra("id", id);
					result_code = 0x104;
					break;
				}
				}
				if (result_code > -1) {
					distributeAction(context, null, result_code, intent);
				}
			}

			// Failures and errors do nothing, so only the earlier toast is shown.
			@Override
			public void onFail(String msg) {
			}

			@Override
			public void onError(String msg) {
			}
		});

	}
	
	/**
	 * 由startActivityForResult中的requestcode和resultcode判断
	 * 
	 * @param resultCode
	 * @param intent
	 */
	public static void distributeAction(Context context, Fragment fragment,
			int resultCode, Intent intent) {
		// Each code reads the extra that handleResult stored: "result" for 0x101 and 0x102, "id"
		// for 0x103 and 0x104; unknown codes are ignored.
		switch (resultCode) {
		case 0x101:
			final String result = intent.getStringExtra("result");
			KwwDialog.Alert1Button.newInstance(context, null,
					result,
					context.getResources().getString(R.string.ok), null).show();
			break;
		case 0x102: {
			final String url = intent.getStringExtra("result");
			context.startActivity(new Intent(context, CommenWebView.class)
					.putExtra("url", url));
			break;
		}
		case 0x103:
			String uid = intent.getStringExtra("id");
			@SuppressWarnings("rawtypes")
			Class className = UserInfoActivity.class;
			Intent intent_toFriend = new Intent(context, className);
			Bundle bundle = new Bundle();
			// The id is forwarded under "uid" here and under "quanId" for groups.
			bundle.putString("uid", uid);
			intent_toFriend.putExtras(bundle);
			context.startActivity(intent_toFriend);
			break;
		case 0x104:
			String quan_id = intent.getStringExtra("id");
			Intent intent_toQuan = new Intent(context, QuanInfoActivity.class)
					.putExtra("quanId", quan_id);
			context.startActivity(intent_toQuan);
			break;
		default:
			break;
		}
	}
	
}
