package com.renvefen.renvefen.sharesdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.dao.IShareDao;
import com.renvefen.renvefen.daoimpl.IShareDaoImpl;
import com.renvefen.renvefen.interfaces.IOperateCallBack;
import com.renvefen.renvefen.model.KwwShareBean;
import com.renvefen.renvefen.obj.contact.QuanInfo;
import com.renvefen.renvefen.util.AppFunc;
import com.renvefen.renvefen.widget.ActionSheetDialog;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * The share sheet the screens open. Set what to share and which targets to offer, then gotoShare
 * shows one row per target; directShare skips the sheet. WeChat, WeChat Moments, QQ and Weibo get
 * the title, text and link as one text through ShareSDK; SMS opens the messaging app with that
 * text; the in-app target posts the KwwShareBean to the current quan. Outcomes are shown as
 * toasts.
 */
public class KwwShareSDK {

	private static final int TO_WX = 0;
	private static final int TO_FRIEND_CIRCLE = 1;
	private static final int TO_QQ = 2;
	private static final int TO_WEIBO = 3;
	private static final int TO_SMS = 4;
	private static final int TO_KWW = 5;
	private static final int[] TARGET_LABELS = {R.string.kww_share_wx, R.string.kww_share_friend_circle,
			R.string.kww_share_qq, R.string.kww_share_weibo, R.string.kww_share_sms, R.string.kww_share_kww};

	private Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final boolean[] mTargets = new boolean[TARGET_LABELS.length];
	private String mTitle;
	private String mContent;
	private String mTargetUrl;
	private String mPic;
	private Bitmap mBitmap;
	private KwwShareBean mKwwBean;

	public KwwShareSDK(Context context) {
		mContext = context;
	}

	/**
	 * For callers that only know their context when they share: see showShare.
	 */
	public static KwwShareSDK getInstance() {
		return new KwwShareSDK(null);
	}

	public KwwShareSDK builder() {
		return this;
	}

	/**
	 * Opens the sheet for a text and a link, offering every target but the in-app one.
	 */
	public void showShare(Context context, String content, String url) {
		mContext = context;
		mContent = content;
		mTargetUrl = url;
		for (int i = 0; i < mTargets.length; i++) {
			mTargets[i] = i != TO_KWW;
		}
		gotoShare();
	}

	public KwwShareSDK setShareTitle(String title) {
		mTitle = title;
		return this;
	}

	public KwwShareSDK setShareContent(String content) {
		mContent = content;
		return this;
	}

	public KwwShareSDK setShareTargetUrl(String targetUrl) {
		mTargetUrl = targetUrl;
		return this;
	}

	/**
	 * The address of a picture; it stands in for the link when there is none.
	 */
	public KwwShareSDK setSharePic(String pic) {
		mPic = pic;
		return this;
	}

	public KwwShareSDK setShareBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		return this;
	}

	/**
	 * What the in-app target posts.
	 */
	public KwwShareSDK setShareKwwBean(KwwShareBean kwwBean) {
		mKwwBean = kwwBean;
		return this;
	}

	public KwwShareSDK setShareToWX(boolean on) {
		mTargets[TO_WX] = on;
		return this;
	}

	public KwwShareSDK setShareToFriendCircle(boolean on) {
		mTargets[TO_FRIEND_CIRCLE] = on;
		return this;
	}

	public KwwShareSDK setShareToQQ(boolean on) {
		mTargets[TO_QQ] = on;
		return this;
	}

	public KwwShareSDK setShareToWeibo(boolean on) {
		mTargets[TO_WEIBO] = on;
		return this;
	}

	public KwwShareSDK setShareToSMS(boolean on) {
		mTargets[TO_SMS] = on;
		return this;
	}

	public KwwShareSDK setShareToKww(boolean on) {
		mTargets[TO_KWW] = on;
		return this;
	}

	/**
	 * Shows the sheet. A share that is only a picture (no text, no link) goes straight to the
	 * system's share chooser instead, as the text targets cannot carry it.
	 */
	public void gotoShare() {
		if (TextUtils.isEmpty(shareText()) && mBitmap != null) {
			shareImage();
			return;
		}
		ActionSheetDialog sheet = new ActionSheetDialog(mContext).builder().setCancelable(true)
				.setCanceledOnTouchOutside(true);
		for (int i = 0; i < mTargets.length; i++) {
			if (!mTargets[i] || (i == TO_KWW && mKwwBean == null)) {
				continue;
			}
			final int target = i;
			sheet.addSheetItem(mContext.getString(TARGET_LABELS[i]), ActionSheetDialog.SheetItemColor.Green,
					new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							share(target);
						}
					});
		}
		sheet.show();
	}

	public void directShare(SHARE_MEDIA media) {
		switch (media) {
		case WEIXIN:
			share(TO_WX);
			break;
		case QQ:
			share(TO_QQ);
			break;
		case SMS:
			share(TO_SMS);
			break;
		}
	}

	private void share(int target) {
		switch (target) {
		case TO_WX:
			shareToPlatform(Wechat.NAME);
			break;
		case TO_FRIEND_CIRCLE:
			// ShareSDK's names of the WeChat Moments and Sina Weibo platforms.
			shareToPlatform("WechatMoments");
			break;
		case TO_QQ:
			shareToPlatform(QQ.NAME);
			break;
		case TO_WEIBO:
			shareToPlatform("SinaWeibo");
			break;
		case TO_SMS:
			Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			sms.putExtra("sms_body", shareText());
			startActivity(sms);
			break;
		case TO_KWW:
			shareToKww();
			break;
		}
	}

	private void shareToPlatform(String platformName) {
		ShareSDK.initSDK(mContext);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setShareType(Platform.SHARE_TEXT);
		sp.setText(shareText());
		Platform platform = ShareSDK.getPlatform(platformName);
		// ShareSDK has no platform of a name the app is not set up for.
		if (platform == null) {
			toast(R.string.kww_share_fail);
			return;
		}
		platform.setPlatformActionListener(new PlatformActionListener() {
			public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
				toast(R.string.kww_share_success);
			}

			public void onError(Platform plat, int action, Throwable t) {
				t.printStackTrace();
				toast(R.string.kww_share_fail);
			}

			public void onCancel(Platform plat, int action) {
				toast(R.string.kww_share_cancel);
			}
		});
		platform.share(sp);
	}

	/**
	 * Posts to the current quan: a link card for a Link bean, the pictures or video otherwise. The
	 * request shows its own waiting and failure dialogs.
	 */
	private void shareToKww() {
		QuanInfo quan = AppFunc.getCurrentQuan(mContext);
		IOperateCallBack callBack = new IOperateCallBack() {
			@Override
			public void onSucc(Object data) {
				toast(R.string.kww_share_success);
			}

			// On failure IShareDaoImpl has already shown the reason in a dialog.
			@Override
			public void onFail(String reason) {
			}

			@Override
			public void onError(String error) {
			}
		};
		IShareDao shareDao = new IShareDaoImpl();
		if (mKwwBean.getShareType() == KwwShareBean.ShareType.Link) {
			shareDao.shareUrl(mContext, quan.getId(), quan.getTheType(), mKwwBean.getSummary(),
					mKwwBean.getThumbUrl(), TextUtils.isEmpty(mTitle) ? mKwwBean.getSummary() : mTitle,
					mKwwBean.getUrl(), mKwwBean.getShareFrom(), "", "", "", mKwwBean.getFromTopicId(), callBack);
		} else {
			shareDao.shareResouces(mContext, quan.getId(), quan.getTheType(),
					mKwwBean.getShareType() == KwwShareBean.ShareType.Video ? 1 : 0, mContent,
					mKwwBean.getThumbUrl(), mKwwBean.getOriginalUrl(), "", "", "", mKwwBean.getFromTopicId(),
					callBack);
		}
	}

	/**
	 * The picture goes into the gallery, whose address the chosen app can read.
	 */
	private void shareImage() {
		String uri = MediaStore.Images.Media.insertImage(mContext.getContentResolver(), mBitmap, mTitle, null);
		if (uri == null) {
			toast(R.string.kww_share_fail);
			return;
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("image/*");
		send.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
		startActivity(Intent.createChooser(send, mContext.getString(R.string.kww_share_chooser)));
	}

	/**
	 * Title, text and link (or picture address), one to a line, leaving out what is not set.
	 */
	private String shareText() {
		StringBuilder sb = new StringBuilder();
		for (String part : new String[] {mTitle, mContent, TextUtils.isEmpty(mTargetUrl) ? mPic : mTargetUrl}) {
			if (!TextUtils.isEmpty(part)) {
				if (sb.length() > 0) {
					sb.append('\n');
				}
				sb.append(part);
			}
		}
		return sb.toString();
	}

	private void startActivity(Intent intent) {
		if (!(mContext instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			toast(R.string.kww_share_no_app);
		}
	}

	private void toast(final int resId) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
