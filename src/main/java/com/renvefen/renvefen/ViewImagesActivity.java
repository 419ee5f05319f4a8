/*
 * Shows a swipeable pager of full-screen images and videos passed in through the launching
 * Intent's extras, with optional save, delete, favorite, publish and share actions for the current
 * page. onCreate reads the URL arrays and flags. processLayout builds one inflated page per entry
 * in mUrlBigs and a fresh PagerAdapter over them. switchTo and setView then fill the selected page
 * from the memory cache, a local file or the network, or wire up a KwwVideoView for a video entry.
 * The arrays mUrlBigs, mUrlSmalls, mUrlOris and mUrlIsVideos share indexes with mViews and
 * m_position, and video progress survives rotation through the retained non-configuration map.
 */
package com.renvefen.renvefen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.renvefen.renvefen.activity.player.PlayerActivity;
import com.renvefen.renvefen.activity.work.WorkActivity;
import com.renvefen.renvefen.adapter.DBAdatper;
import com.renvefen.renvefen.dao.ITopicDao;
import com.renvefen.renvefen.daoimpl.ITopicDaoImpl;
import com.renvefen.renvefen.event.LocalFavCountUpdateEvent;
import com.renvefen.renvefen.interfaces.IOperateCallBack;
import com.renvefen.renvefen.model.DynamicBean;
import com.renvefen.renvefen.model.KwwShareBean;
import com.renvefen.renvefen.obj.ImageSwitchMoutableListener;
import com.renvefen.renvefen.obj.KwwDialog;
import com.renvefen.renvefen.sharesdk.KwwShareSDK;
import com.renvefen.renvefen.util.AppFunc;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.CustomToast;
import com.renvefen.renvefen.util.ImageLoader;
import com.renvefen.renvefen.util.KwwLog;
import com.renvefen.renvefen.util.PicUtil;
import com.renvefen.renvefen.util.Request;
import com.renvefen.renvefen.util.Utility;
import com.renvefen.renvefen.widget.KwwVideoView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewImagesActivity extends Activity {

	private Context mContext;
	private ImageLoader mImgLoader;
	private Bundle mBundle;
	/**
	 * Index of the page now shown; it indexes mUrlBigs, the other URL arrays and mViews alike.
	 */
	private int m_position = 0;
	/**
	 * Set by switchTo before m_position changes, so switchTo can tell a real page change from a
	 * redraw of the same page.
	 */
	private int m_old_position = 0;
	/**
	 * Playback offset in milliseconds, from VideoView.getCurrentPosition; recorded in onStop,
	 * restored from retained data, and used as the start offset whenever a player is rebuilt.
	 */
	private int m_video_position = 0;
	private String m_topic_id = "";
	private String mSourceTopicId = "";
	private String m_topic_txt = "";
	/**
	 * Folder name passed to Constant.getKwwSubFolder; defaults to "topicimage_big" in
	 * processLayout, and saveImage looks for the downloaded big image there.
	 */
	private String mCacheFolder = "";
	/**
	 * Required array that sets the page count; mUrlSmalls, mUrlOris and mUrlIsVideos must follow
	 * the same order and may be null.
	 */
	private String[] mUrlBigs = null;
	private String[] mUrlSmalls = null;
	private String[] mUrlOris = null;
	/**
	 * A null array makes isVideo report false for every index.
	 */
	private String[] mUrlIsVideos = null;// 1|0
	/**
	 * One inflated page per URL, rebuilt by createViews; the pager adapter hands these Views back
	 * directly as its page keys.
	 */
	private ArrayList<View> mViews;
	private TextView saveText;
	private TextView shareBtn;
	private TextView mToMicWeb;
	private TextView favoriteBtn;
	/**
	 * The player currently bound to playback; set only in playVideoInVideoView and dropped by
	 * switchTo when the page changes.
	 */
	private KwwVideoView mVideoView;
	private FrameLayout mFrameLayout;
	private ViewPager viewpager;
	private TextView tvIndex;
	private ImageButton trashBtn;
	/**
	 * Copied from the "trash_tag" extra and sent back unchanged in each trash broadcast.
	 */
	private String mTrashTag;
	private LinearLayout boxIndex;
	private DynamicBean mInfo;
	/**
	 * Favorite count at launch; goBack compares it with mInfo's current count to decide whether to
	 * return the bean.
	 */
	private String mOriFavCount;
	/**
	 * True when the starting page is a video; onCreate uses it to start playback on a fresh launch
	 * only.
	 */
	private Boolean m_in_play = false;
	/**
	 * Whether the video was playing when last stopped or retained; setView restarts playback when
	 * this is true.
	 */
	private Boolean m_video_laststatu_isplaying = false;
	/**
	 * Remembers the "save" extra so setView can show the save button again after a video page has
	 * hidden it.
	 */
	private Boolean download_needshow = false;
	private Boolean mIsShowMicWeb = false;
	private boolean mIsShowShare = true;
	/**
	 * Display size from Utility.getDisplayFBL, used as decode bounds and passed with the same
	 * values when reading and evicting big images in the ImageLoader memory cache.
	 */
	private int mMaxW, mMaxH;
	/**
	 * Map with keys "position", "video_position" and "video_isplaying", filled by
	 * onRetainNonConfigurationInstance and read back in onCreate.
	 */
	private HashMap<String, Object> m_data;
	// 在onConfigurationChanged中，什么都不做的标志
	private Boolean m_configurationchanged_but_donothing = false;

	/**
	 * Reads extras in order: the DynamicBean "info" with its "pos" string, parsed as an int so a
	 * non-numeric value throws, then optional topic ids and flags, then the URL arrays when the
	 * "filePath" extra is absent or null. Retained rotation state overrides position and video
	 * progress before the layout is built.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewimages);
		mContext = this;
		mBundle = getIntent().getExtras();
		mInfo = (DynamicBean) mBundle.getSerializable("info");
		if (mInfo != null) {
			mOriFavCount = mInfo.getCount_o_favpics();
			// Without an "info" bean the "pos" extra is not read and the viewer opens at page 0.
			m_position = Integer.parseInt(mBundle.getString("pos"));
		}
		if (mBundle.containsKey("topic_id")) {
			m_topic_id = mBundle.getString("topic_id");
		}
		if (mBundle.containsKey("source_topic_id")) {
			mSourceTopicId = mBundle.getString("source_topic_id");
		}
		if (mBundle.containsKey("topicTxt")) {
			m_topic_txt = mBundle.getString("topicTxt");
		}
		if (mBundle.containsKey("showWeb")) {
			mIsShowMicWeb = mBundle.getBoolean("showWeb");
		}
		if (mBundle.containsKey("share")) {
			mIsShowShare = mBundle.getBoolean("share");
		}
		if (!mBundle.containsKey("filePath")
				|| (mBundle.containsKey("filePath") && mBundle
						.getString("filePath") == null)) {
			mUrlBigs = mBundle.getStringArray("images");
			if (mBundle.containsKey("smallimages")) {
				mUrlSmalls = mBundle.getStringArray("smallimages");
			}
			if (mBundle.containsKey("oriimages")) {
				mUrlOris = mBundle.getStringArray("oriimages");
			}
			if (mBundle.containsKey("isvideoimages")) {
				mUrlIsVideos = mBundle.getStringArray("isvideoimages");
			}
		}
		// Must follow the array reads, because isVideo consults mUrlIsVideos.
		m_in_play = isVideo(m_position);
		// Null on a fresh launch; after a rotation it is the map from the previous instance's
		// onRetainNonConfigurationInstance. Values go through String.valueOf because the map holds
		// boxed Integer and Boolean objects.
		m_data = (HashMap<String, Object>) getLastNonConfigurationInstance();
		if (m_data != null) {
			m_position = Integer.parseInt(String.valueOf(m_data
					.get("position")));
			m_video_position = Integer.parseInt(String.valueOf(m_data
					.get("video_position")));
			m_video_laststatu_isplaying = Boolean.parseBoolean(String
					.valueOf(m_data
							.get("video_isplaying")));
			KwwLog.i("viewimages_oritation", "restore last statu is playing:     "
							+ (m_video_laststatu_isplaying ? "true" : "false"));
		}
		// processLayout must run before switchTo, since switchTo needs mViews, tvIndex and
		// saveText to exist.
		processLayout(m_position);
		switchTo(m_position);

		KwwLog.i("viewimages_oritation", "m_in_play is    " + (m_in_play  ? "true" : "false"));
		// Only a fresh launch onto a video starts playback here, at offset 0; after a rotation
		// setView, reached through switchTo, has already restarted playback if it was playing.
		if (m_in_play && m_data == null) {
			m_in_play = false;
			playVideoInVideoView(m_position, mUrlBigs[m_position], 0);
		}
		// Shows the first-use hint until the user confirms it once.
		promptFirstIn();
		shareBtn = ((TextView) findViewById(R.id.share));
		if (mIsShowShare) {
			shareBtn.setVisibility(View.VISIBLE);
			shareBtn.setOnClickListener(listener);
		} else {
			shareBtn.setVisibility(View.GONE);
		}
		mToMicWeb = (TextView) findViewById(R.id.toMain);
		if (mIsShowMicWeb) {
			mToMicWeb.setVisibility(View.VISIBLE);
			mToMicWeb.setOnClickListener(listener);
		} else {
			mToMicWeb.setVisibility(View.GONE);
		}

	}

	/**
	 * Walks the existing pages, evicting cached big bitmaps for those still holding a live bitmap,
	 * then inflates one viewimages_item per entry in mUrlBigs. Each new page starts with its play
	 * button and video top bar hidden, and its ImageView tag holds the page index as a string.
	 */
	private void createViews() {
		if (mViews != null && mViews.size() > 0) {
			for (int i = 0; i < mViews.size(); i++) {
				ImageView imageView = ((ImageView) mViews.get(i).findViewById(
						R.id.ivImage));
				BitmapDrawable bd = (BitmapDrawable) imageView.getDrawable();
				if (bd != null) {
					Bitmap bitmap = bd.getBitmap();
					if (bitmap != null && !bitmap.isRecycled()) {
						recycleLuraCacheBitmap(i);
					}
				}
				imageView.setVisibility(View.INVISIBLE);
				mViews.remove(i);
			}
			mViews = null;
		}
		mViews = new ArrayList<View>();
		@SuppressWarnings("unused")
		RelativeLayout.LayoutParams relativelayoutparams = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT);
		// One params object shared by all pages; instantiateItem replaces it with WRAP_CONTENT
		// params before a page is attached.
		ViewPager.LayoutParams viewpagerlayoutparams = new ViewPager.LayoutParams();
		FrameLayout.LayoutParams framelayoutparams = new FrameLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT);
		for (int i = 0; i < mUrlBigs.length; i++) {
			View view = View.inflate(this, R.layout.viewimages_item, null);
			view.setLayoutParams(viewpagerlayoutparams);
			TextView tv = ((TextView) view.findViewById(R.id.tvid));
			tv.setText("page " + i);
			ImageView imageView = ((ImageView) view.findViewById(R.id.ivImage));
			imageView.setTag("" + i);
			VideoView view_tmp = ((VideoView) view.findViewById(R.id.vvVideo));
			imageView.setLayoutParams(framelayoutparams);
			ImageView ivPlay = ((ImageView) view.findViewById(R.id.ivPlay));
			ivPlay.setVisibility(View.GONE);
			view.findViewById(R.id.videoTbar).setVisibility(View.GONE);
			ImageSwitchMoutableListener mMoutableListener = new ImageSwitchMoutableListener(
					imageView, ViewImagesActivity.this);
			// Only image pages get the ImageSwitchMoutableListener touch handler; video pages get
			// none.
			if (!isVideo(i))
				imageView.setOnTouchListener(mMoutableListener);
			mViews.add(view);
		}
	}

	/**
	 * Stores the given picture as a favorite through ITopicDao. On success it raises mInfo's
	 * count_o_favpics by one, which makes goBack return the updated bean. Failure and error
	 * callbacks show nothing.
	 */
	public void collectTopic(String topicId, String topicTxt, String pic,
			String pic_big, String pic_ori, String isVideo) {

		ITopicDao iTopicDao = new ITopicDaoImpl();
		iTopicDao.collectTopic(this, topicId, topicTxt, pic, pic_big, pic_ori,
				isVideo, new IOperateCallBack() {

					@Override
					public void onSucc(Object object) {
						CustomToast.showToast(ViewImagesActivity.this, "收藏成功",
								3000);
						if (mInfo != null) {
							// Parsed with Integer.valueOf, so a non-numeric count throws; "5"
							// becomes "6", which then differs from mOriFavCount.
							mInfo.setCount_o_favpics(""
									+ (Integer.valueOf(mInfo.getCount_o_favpics()) + 1));
						}

					}

					@Override
					public void onFail(String msg) {
					}

					@Override
					public void onError(String msg) {
					}
				});
	}

	/**
	 * Publishes the given picture under the supplied quan_id through ITopicDao.toMainTopic; only
	 * success gives feedback, as a toast.
	 */
	public void toMainWebTopic(String topicId, String quan_id, String pic,
			String pic_big, String pic_ori, String isVideo) {

		ITopicDao iTopicDao = new ITopicDaoImpl();
		iTopicDao.toMainTopic(this, topicId, quan_id, pic, pic_big, pic_ori,
				isVideo, new IOperateCallBack() {

					@Override
					public void onSucc(Object object) {
						CustomToast.showToast(ViewImagesActivity.this, "发布成功",
								3000);
					}

					@Override
					public void onFail(String msg) {
					}

					@Override
					public void onError(String msg) {
					}
				});
	}

	/**
	 * Shared click handler for the download, toMain, favorite, trash, share and video_back
	 * buttons; every branch acts on the page at m_position.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.download: { // 保存图片
				saveImage(m_position);
				break;
			}
			case R.id.toMain: { // 发布到主页
				String pic = mUrlSmalls[m_position];
				String pic_big = mUrlBigs[m_position];
				// With no original URLs passed in, the big URL serves as the original, and a
				// missing video flag array counts as "0".
				String pic_ori = mUrlOris == null ? pic_big : mUrlOris[m_position];
				String isVideo = mUrlIsVideos == null ? "0" : mUrlIsVideos[m_position];
				toMainWebTopic(m_topic_id, WorkActivity.getCurrentQuanId(),
						pic, pic_big, pic_ori, isVideo);
				break;
			}
			case R.id.favorite: { // 收藏
				String pic = mUrlSmalls[m_position];
				String pic_big = mUrlBigs[m_position];
				String pic_ori = mUrlOris == null ? pic_big : mUrlOris[m_position];
				String isVideo = mUrlIsVideos == null ? "0" : mUrlIsVideos[m_position];
				collectTopic(m_topic_id, m_topic_txt, pic, pic_big, pic_ori,
						isVideo);
				break;
			}
			case R.id.trash: { // 刪除
				// With three pages, deleting index 2 (the last) moves to index 1, while deleting
				// index 0 stays at 0, which now shows the former page 1. When only one page is
				// left, nothing is removed and the activity exits through goBack.
				int ori_position = m_position;
				if (mViews.size() - 1 > 0) {
					if (((mViews.size() - 1)) == ori_position) {
						m_position = ori_position - 1;
					} else {
						m_position = ori_position;
					}
					// Arrays cannot shrink, so each one is copied into an ArrayList, loses the
					// same index and is turned back into an array, keeping all the parallel arrays
					// aligned.
					ArrayList<String> bigs = new ArrayList<String>(
							Arrays.asList(mUrlBigs));
					ArrayList<String> smalls = new ArrayList<String>(
							Arrays.asList(mUrlSmalls));
					bigs.remove(ori_position);
					smalls.remove(ori_position);
					mUrlBigs = bigs.toArray(new String[bigs.size()]);
					mUrlSmalls = smalls.toArray(new String[smalls
							.size()]);
					if (mUrlOris != null) {
						ArrayList<String> oris = new ArrayList<String>(Arrays.asList(mUrlOris));
						oris.remove(ori_position);
						mUrlOris = oris.toArray(new String[oris.size()]);
					}
					if (mUrlIsVideos != null) {
						ArrayList<String> videos = new ArrayList<String>(Arrays.asList(mUrlIsVideos));
						videos.remove(ori_position);
						mUrlIsVideos = videos.toArray(new String[videos.size()]);
					}
					// mUrlBigs is already shortened here, so deleting from three pages shows
					// "n/2".
					setCurrentDot(m_position);
					// The page View is dropped, then a new adapter is built over the shortened
					// list and switchTo reloads the page that now sits at m_position.
					mViews.remove(ori_position);
					createViewPager(m_position);
					switchTo(m_position);
				} else {
					goBack();
				}
				// Sent with the pre-deletion index, even when the last image was deleted and the
				// activity is finishing.
				broadCastTrashClick(ori_position);
				break;
			}
			case R.id.share: { // 分享
				// A video share sends the thumbnail and original URL, and targets the bean's
				// share_url or, without a bean, the original video URL. An image share targets the
				// big URL and attaches the small one as the picture. Both fall back to a fixed
				// default text when the topic text is empty.
				if (isVideo(m_position)) {

					KwwShareBean kwwShareBean = new KwwShareBean();
					kwwShareBean.setShareType(KwwShareBean.ShareType.Video);
					kwwShareBean.setThumbUrl(mUrlSmalls[m_position]);
					kwwShareBean.setOriginalUrl(mUrlOris[m_position]);
					kwwShareBean.setFromTopicId(mSourceTopicId);

					new KwwShareSDK(ViewImagesActivity.this).builder()
							.setShareContent(TextUtils.isEmpty(m_topic_txt) ? "看娃娃分享" : m_topic_txt)
							.setShareTargetUrl(mInfo == null ? mUrlOris[m_position] : mInfo.getShare_url())
							.setShareKwwBean(kwwShareBean)
							.setShareToQQ(true)
							.setShareToWX(true)
							.setShareToFriendCircle(true)
							.setShareToWeibo(true)
							.setShareToSMS(false)
							.setShareToKww(true)
							.gotoShare();
				} else {

					KwwShareBean kwwShareBean = new KwwShareBean();
					kwwShareBean.setShareType(KwwShareBean.ShareType.Image);
					kwwShareBean.setThumbUrl(mUrlSmalls[m_position]);
					kwwShareBean.setOriginalUrl(mUrlOris == null ? mUrlBigs[m_position] : mUrlOris[m_position]);
					kwwShareBean.setFromTopicId(mSourceTopicId);

					new KwwShareSDK(ViewImagesActivity.this).builder()
							.setShareContent(TextUtils.isEmpty(m_topic_txt) ? "看娃娃分享" : m_topic_txt)
							.setShareTargetUrl(mUrlBigs[m_position])
							.setShareKwwBean(kwwShareBean)
							.setSharePic(mUrlSmalls[m_position])
							.setShareToQQ(true)
							.setShareToWX(true)
							.setShareToFriendCircle(true)
							.setShareToWeibo(true)
							.setShareToSMS(false)
							.setShareToKww(true)
							.gotoShare();
				}

				break;
			}
			case R.id.video_back: {
				goBack();
				break;
			}
			}
		}
	};

	/**
	 * Goes through goBack so the result Intent is set before finishing.
	 */
	@Override
	public void onBackPressed() {
		goBack();
		return;
	}

	/**
	 * Without a DynamicBean it finishes with no result set. Otherwise it finishes with RESULT_OK
	 * and attaches the launch extras, updated with the new "info", only when the favorite count
	 * has changed since launch.
	 */
	private void goBack() {
		if (mInfo == null) {
			finish();
		} else {
			if (TextUtils.equals(mInfo.getCount_o_favpics(), mOriFavCount)) {
				setResult(RESULT_OK);
			} else {
				Intent it = new Intent();
				mBundle.putSerializable("info", mInfo);
				it.putExtras(mBundle);
				setResult(RESULT_OK, it);
			}
			finish();
		}
	}

	/**
	 * Rebinds the layout's ViewPager to a new adapter over mViews. destroyViewPager first removes
	 * all child views, so pages from the old adapter are not left attached. Because the adapter
	 * returns each page View as its own key, isViewFromObject compares by identity.
	 */
	private void createViewPager(int position) {
		destroyViewPager();
		FrameLayout.LayoutParams framelayoutparams = new FrameLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT);
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		viewpager.setLayoutParams(framelayoutparams);
		PagerAdapter mPagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return mViews.size();
			}

			@Override
			public void destroyItem(View container, int position,
					Object object) {
				// Guards against the pager naming a position past the current list length.
				if (position < mViews.size()) {
					ImageView imageView = ((ImageView) mViews.get(position)
							.findViewById(R.id.ivImage));
					BitmapDrawable bd = (BitmapDrawable) imageView
							.getDrawable();
					if (bd != null) {
						Bitmap bitmap = bd.getBitmap();
						if (bitmap != null && !bitmap.isRecycled()) {
							// Recycles the page's bitmap and evicts both its big entry and its 83
							// by 83 small entry, the same size setView looks thumbnails up with,
							// so later lookups in setView miss and load again.
							bitmap.recycle();
							recycleLuraCacheBitmap(position);
							if (mUrlSmalls != null && position < mUrlSmalls.length
									&& !TextUtils.isEmpty(mUrlSmalls[position])) {
								ImageLoader.removeBitmapFromMemCache(
										mUrlSmalls[position], 83, 83);
							}
						}
					}
					imageView.setVisibility(View.INVISIBLE);
					((ViewPager) container).removeView(mViews.get(position));
				}
			}

			@Override
			public Object instantiateItem(View container, int position) {
				// Each page is attached with WRAP_CONTENT params and its View is returned as the
				// key.
				mViews.get(position)
						.setLayoutParams(new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
				((ViewPager) container).addView(mViews.get(position));
				return mViews.get(position);
			}
		};
		viewpager.setAdapter(mPagerAdapter);
		viewpager.setOnPageChangeListener(new GuidePageChangeListener());
		// Runs after the adapter is set, so the pager opens at the requested page.
		viewpager.setCurrentItem(position);
	}

	/**
	 * Evicts the big image's cache entry for an image page inside the URL range. Video pages are
	 * skipped because setView never loads a video's big URL into the cache.
	 */
	private void recycleLuraCacheBitmap(int index) {
		if (!isVideo(index) && index >= 0 && index <= mUrlBigs.length - 1) {
			ImageLoader.removeBitmapFromMemCache(mUrlBigs[index], mMaxW, mMaxH);
		}
	}

	/**
	 * Clears the pager and drops the reference; createViewPager finds the same view again by id.
	 */
	private void destroyViewPager() {
		if (viewpager != null) {
			viewpager.removeAllViews();
			viewpager = null;
		}
	}

	/**
	 * Binds the toolbar buttons from the current content view, hidden by default and shown
	 * according to the "trash", "save" and "addfavorite" extras, then reads the display size and
	 * builds the pages and pager. It runs again after every setContentView, so it must find each
	 * view again; the ImageLoader is created only once and then kept.
	 */
	private void processLayout(int position) {
		if (mBundle.containsKey("cachefolder")) {
			mCacheFolder = mBundle.getString("cachefolder");
		}
		// A missing or empty "cachefolder" extra falls back to "topicimage_big".
		if (TextUtils.isEmpty(mCacheFolder)) {
			mCacheFolder = "topicimage_big";
		}
		if (mImgLoader == null) {
			mImgLoader = new ImageLoader(this,
					Constant.getKwwSubFolder(this, mCacheFolder));
		}
		saveText = ((TextView) findViewById(R.id.download));
		saveText.setOnClickListener(listener);
		saveText.setVisibility(View.GONE);

		trashBtn = ((ImageButton) findViewById(R.id.trash));
		trashBtn.setOnClickListener(listener);
		trashBtn.setVisibility(View.GONE);

		favoriteBtn = ((TextView) findViewById(R.id.favorite));
		favoriteBtn.setOnClickListener(listener);
		favoriteBtn.setVisibility(View.GONE);

		boxIndex = (LinearLayout) findViewById(R.id.box_index);
		tvIndex = (TextView) findViewById(R.id.tv_index);
		tvIndex.setText("");

		if (mBundle.containsKey("trash") && mBundle.getBoolean("trash")) {
			trashBtn.setVisibility(View.VISIBLE);
			if (mBundle.containsKey("trash_tag")) {
				mTrashTag = mBundle.getString("trash_tag");
			}
		}
		if (mBundle.containsKey("save") && mBundle.getBoolean("save")) {
			saveText.setVisibility(View.VISIBLE);
			download_needshow = true;
		}
		if (mBundle.containsKey("addfavorite")
				&& mBundle.getBoolean("addfavorite")) {
			favoriteBtn.setVisibility(View.VISIBLE);
		}
		int x[] = Utility.getDisplayFBL(this);
		mMaxW = x[0];
		mMaxH = x[1];
		// A single image needs no "n/total" counter.
		if (mUrlBigs.length == 1) {
			boxIndex.setVisibility(View.GONE);
		}
		createViews();
		createViewPager(position);
		FrameLayout.LayoutParams framelayoutparams = new FrameLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT);
		mFrameLayout = (FrameLayout) findViewById(R.id.boxlayout);
		mFrameLayout.setLayoutParams(framelayoutparams);
	}

	@Override
	protected void onResume() {
		super.onResume();
		KwwLog.i("viewimages_oritation", "onResume----->");
	}

	/**
	 * Clears both refresh flags held in Constant each time the viewer leaves the foreground.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		KwwLog.i("viewimages_oritation", "onPause----->");
		Constant.setNeedRefresh(false);
		Constant.willRefresh = false;
	}

	/**
	 * Pauses a playing video and records whether it was playing and its offset;
	 * onRetainNonConfigurationInstance and the next setView read these values.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		KwwLog.i("viewimages_oritation", "onStop----->");
		if (mVideoView != null) {
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
				m_video_laststatu_isplaying = true;
			} else {
				m_video_laststatu_isplaying = false;
			}
			m_video_position = mVideoView.getCurrentPosition();

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mVideoView != null) {
			mVideoView.destroyDrawingCache();
		}
		KwwLog.i("viewimages_oritation", "onDestroy----->");

	}

	/**
	 * On an image page it only forces portrait orientation and rebuilds nothing. On a video page
	 * with an active player it defers the rebuild by setting the flag that onPageSelected
	 * consumes. Only a video page without a player rebuilds at once, running setContentView,
	 * processLayout and switchTo at m_position.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		KwwLog.i("viewimages_oritation", "onConfigurationChanged----->");
		Boolean do_layout = true;
		if (isVideo(m_position)) {
			if (mVideoView != null) {
				do_layout = false;
				m_configurationchanged_but_donothing = true;
			}
		} else {
			do_layout = false;
			if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		if (do_layout) {
			setContentView(R.layout.viewimages);
			processLayout(m_position);
			switchTo(m_position);
		}
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		KwwLog.i("viewimages_oritation", "onSaveInstanceState----->");
	};

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		KwwLog.i("viewimages_oritation", "onRestoreInstanceState----->");
	};

	/**
	 * Saves the position and video state for the next instance. With no player it saves
	 * not-playing at offset 0; with a player the playing flag is the value onStop recorded, and
	 * the offset is read live, for example 12345 ms.
	 */
	public Object onRetainNonConfigurationInstance() {
		KwwLog.i("viewimages_oritation", "onRetainNonConfigurationInstance----->");
		m_data = new HashMap<String, Object>();
		m_data.put("position", m_position);
		if (mVideoView != null) {
			KwwLog.i("viewimages_oritation","save last statu is playing:   "
							+ (m_video_laststatu_isplaying ? "true" : "false"));
			m_data.put("video_isplaying",
					m_video_laststatu_isplaying);
			m_data.put("video_position",
					mVideoView.getCurrentPosition());
		} else {
			m_data.put("video_isplaying",
					(Boolean) false);
			m_data.put("video_position", 0);
		}
		return m_data;
	}

	/**
	 * Replaces mUrlBigs with the full path of each entry in the directory, in the order
	 * File.listFiles returns them. A null listing, for a path that is not a readable directory,
	 * leaves mUrlBigs unchanged.
	 */
	public void getFilesInDir(String dirpath) {
		try {
			File dirPath = new File(dirpath);
			File[] files = dirPath.listFiles();
			if (files != null) {
				int count = files.length;
				mUrlBigs = new String[count];
				for (int i = 0; i < count; i++) {
					File file = files[i];
					mUrlBigs[i] = dirpath + File.separator + file.getName();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * On a real page change it stops and drops the current player, so leaving a video ends its
	 * playback. onCreate calls this with an unchanged position, which keeps the player. A position
	 * outside mUrlBigs only shows an error toast.
	 */
	private void switchTo(int position) {
		m_old_position = m_position;
		m_position = position;
		isVideo(position);
		if (mVideoView != null) {
			if (position != m_old_position) {
				mVideoView.clearFocus();
				mVideoView.stopPlayback();
				mVideoView = null;
			}
		}
		if (position >= 0 && position <= mUrlBigs.length - 1) {
			setCurrentDot(position);
			setView(position);
		} else {
			CustomToast.showToast(mContext,
					R.string.error_index_outof_range, 1000);
		}
	}

	/**
	 * Only the exact string "1" counts as a video; a null or empty flag array means image.
	 */
	private Boolean isVideo(int position) {
		Boolean is_video = false;
		if (mUrlIsVideos != null && mUrlIsVideos.length > 0
				&& (mUrlIsVideos[position].equals("1"))) {
			is_video = true;
		}
		return is_video;
	}

	/**
	 * Shows the 1-based page number, so position 0 of 5 reads "1/5".
	 */
	private void setCurrentDot(int position) {
		tvIndex.setText(position + 1 + "/" + mUrlBigs.length);
		if (mUrlBigs.length == 1) {
			boxIndex.setVisibility(View.GONE);
		}

	}

	/**
	 * Copies the cached file, named by AppFunc.url2filename inside the cache folder, to the user
	 * photo folder as "kww" plus the current milliseconds plus ".jpg". It then adds the copy to
	 * the gallery and toasts the folder path. If the image has not finished downloading, it only
	 * asks the user to retry later.
	 */
	private void saveImage(int index) {
		String src = Constant.getKwwSubFolder(mContext, mCacheFolder)
				+ File.separator
				+ AppFunc.url2filename(mUrlBigs[index], "image");
		File file_src = new File(src);
		if (!file_src.exists()) {
			Toast.makeText(mContext, "图片正在下载，请稍候再试...", Toast.LENGTH_LONG)
					.show();
		} else {
			// 统一使用jpeg格式
			String ext_name = ".jpg";
			File file_dst = new File(Constant.getUserPhotoPath(mContext)
					+ File.separator
					+ "kww"
					+ String.valueOf(System.currentTimeMillis())
					+ ext_name);
			Utility.copyFile(file_src, file_dst);
			// 将图片加入到图库
			PicUtil.addImageToGallery(file_dst.getAbsolutePath(), mContext);
			String msg = getResources().getString(R.string.savepic_savedto)
					.replace("{position}",
							Constant.getUserPhotoPath(mContext));
			CustomToast.showToast(mContext, msg, 4000);
		}
	}

	/**
	 * On each page selection it hides the new page's progress bar and switches to that page. If a
	 * rotation rebuild was deferred, it first rebuilds the layout at the selected index.
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
			KwwLog.i("ViewImagesActivity", "onPageScrollStateChanged arg0: "
					+ String.valueOf(arg0));

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			KwwLog.i("ViewImagesActivity", "onPageScrolled arg0: "
					+ String.valueOf(arg0) + ", arg2: " + String.valueOf(arg2));

		}

		@Override
		public void onPageSelected(int arg0) {
			KwwLog.i("ViewImagesActivity", "onPageSelected arg0: "
					+ String.valueOf(arg0));
			((ProgressBar) mViews.get(arg0).findViewById(R.id.pbProgress))
					.setVisibility(View.GONE);
			if (m_configurationchanged_but_donothing) {
				m_configurationchanged_but_donothing = false;
				KwwLog.i("viewimages_oritation", "22222222222222222");
				setContentView(R.layout.viewimages);
				processLayout(arg0);
				switchTo(arg0);
			} else {
				KwwLog.i("viewimages_oritation", "111111111111111111111111");
				switchTo(arg0);
			}
		}

	}

	public static void cancelTask() {
	}

	/**
	 * Broadcasts the trash tag and the deleted image's index as it was before removal, once per
	 * trash click.
	 */
	private void broadCastTrashClick(int image_index) {
		Bundle bundle = new Bundle();
		bundle.putString("trash_tag", mTrashTag);
		bundle.putInt("image_index", image_index);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setAction("com.renvefen.renvefen.VIEWIMAGE_TRASHCLICK ");
		mContext.sendBroadcast(intent);
	}

	/**
	 * Turns the page at index into a player: it hides the image and play button, makes this
	 * KwwVideoView the current one, and attaches a MediaController whose show and hide also toggle
	 * the page's top bar. A negative start offset is clamped to 0. The seek to that offset happens
	 * in onPrepared, which then starts playback.
	 */
	private void playVideoInVideoView(int index, String video_url,
			int _start_position) {
		final int start_position = _start_position < 0 ? 0 : _start_position;
		View viewnow = mViews.get(index);
		final ImageView imageView = ((ImageView) viewnow
				.findViewById(R.id.ivImage));
		final ImageView ivPlay = ((ImageView) viewnow.findViewById(R.id.ivPlay));
		final KwwVideoView videoView = (KwwVideoView) viewnow.findViewById(R.id.vvVideo);
		final ProgressBar progressbar = (ProgressBar) viewnow
				.findViewById(R.id.pbProgress);
		final View videoTbar = viewnow
				.findViewById(R.id.videoTbar);
		final View btnBack = viewnow.findViewById(R.id.video_back);
		mVideoView = videoView;
		imageView.setVisibility(View.GONE);
		ivPlay.setVisibility(View.GONE);
		videoView.setVisibility(View.VISIBLE);
		videoTbar.setVisibility(View.GONE);
		btnBack.setOnClickListener(listener);
		MediaController mc = new MyMediaController(this) {
			@Override
			public void hide() {
				super.hide();
				videoTbar.setVisibility(View.GONE);
			}

			@Override
			public void show() {
				super.show();
				videoTbar.setVisibility(View.VISIBLE);
			}
		};
		mc.setAnchorView(videoView);
		mc.setMediaPlayer(videoView);
		Uri video_uri = Uri.parse(video_url);
		videoView.setMediaController(mc);
		videoView.setVideoURI(video_uri);
		videoView.setKeepScreenOn(true);
		videoView.setOnPlayPauseListener(new KwwVideoView.OnPlayPauseListener() {

			@Override
			public void onPlay() {
				ivPlay.setVisibility(View.GONE);
			}

			@Override
			public void onPause() {
				ivPlay.setVisibility(View.VISIBLE);
			}
		});
		videoView
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						ivPlay.setVisibility(View.VISIBLE);
					}
				});
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				progressbar.setVisibility(View.GONE);
				videoView.seekTo(start_position);
				videoView.start();
			}
		});
		// Unsupported or unknown errors hand the URL to the system player through Utility and
		// leave; the malformed, IO, timeout and progressive errors toast the numeric code; a dead
		// server toasts a string resource. Returning true marks the error as handled, so VideoView
		// shows no dialog of its own and does not call the completion listener.
		videoView
				.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					public boolean onError(MediaPlayer mp, int what, int extra) {
						progressbar.setVisibility(View.GONE);
						KwwLog.d("videoerror","code: " + what);
						switch (what) {
						case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
						case MediaPlayer.MEDIA_ERROR_UNKNOWN:
							Utility.systemPlayVideo(mContext, video_url);
							goBack();
							break;
						case MediaPlayer.MEDIA_ERROR_MALFORMED:
						case MediaPlayer.MEDIA_ERROR_IO:
						case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
						case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
							CustomToast.showToast(mContext,
									"" + what,
									2000);
							break;
						case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
							CustomToast.showToast(
									mContext,
									R.string.error_video_service_die,
									2000);
							break;
						}
						return true;
					}
				});
		videoView.requestFocus();
		progressbar.setVisibility(View.VISIBLE);
		imageView.setVisibility(View.GONE);
		videoView.start();
	}

	/**
	 * Sets the page's image, video, progress bar, play button and top bar to INVISIBLE, then fills
	 * the page. A video page only gets its play button wired, and playback restarts when the last
	 * recorded state was playing. An image page tries the cached big bitmap, then shows the cached
	 * small thumbnail as a placeholder, then decodes the local file, then downloads a remote URL.
	 */
	private void setView(int index) {
		final int _index = index;
		Boolean is_video = isVideo(index);
		final View viewnow = mViews.get(index);
		final ImageView imageView = ((ImageView) viewnow
				.findViewById(R.id.ivImage));
		imageView.setVisibility(View.INVISIBLE);
		VideoView videoView = (VideoView) viewnow.findViewById(R.id.vvVideo);
		videoView.setVisibility(View.INVISIBLE);
		final ProgressBar progressbar = (ProgressBar) viewnow
				.findViewById(R.id.pbProgress);
		progressbar.setVisibility(View.INVISIBLE);
		final ImageView ivPlay = ((ImageView) viewnow.findViewById(R.id.ivPlay));
		ivPlay.setVisibility(View.INVISIBLE);
		final View videoTbar = viewnow
				.findViewById(R.id.videoTbar);
		videoTbar.setVisibility(View.INVISIBLE);
		if (is_video) {
			String _video_url = "";
			if (is_video) {
				_video_url = mUrlBigs[index];
			}
			final String video_url = _video_url;
			saveText.setVisibility(View.GONE);
			ivPlay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					imageView.setVisibility(View.INVISIBLE);
					if (mVideoView != null) {
						if (mVideoView.isPlaying()) {
							mVideoView.pause();
						} else {
							int current_position = mVideoView.getCurrentPosition();
							int duration = mVideoView.getDuration();
							// VideoView reports -1 when it is not prepared, so a player is then
							// rebuilt at m_video_position. A finished video, whose position equals
							// its duration, seeks to 0 before starting again.
							if (duration > -1) {
								if (current_position == duration) {
									mVideoView.seekTo(0);
								}
								mVideoView.start();
							} else {
								playVideoInVideoView(_index, video_url,
										m_video_position);
							}
						}
					} else {
						playVideoInVideoView(_index, video_url,
								m_video_position);
					}
				}
			});
			if (m_video_laststatu_isplaying) {
				playVideoInVideoView(_index, video_url, m_video_position);
			}
		} else {
			if (download_needshow) {
				saveText.setVisibility(View.VISIBLE);
			}
			String _big_url = mUrlBigs[index];
			if (mUrlIsVideos != null && mUrlIsVideos.length > 0
					&& (mUrlIsVideos[index].equals("1"))) {
				// 视频使用缩略图
				_big_url = mUrlSmalls == null ? null : mUrlSmalls[index];
			}
			final String big_url = _big_url;
			final String small_url = mUrlSmalls == null ? null
					: mUrlSmalls[index];
			// A remote URL maps to its file name in the loader's net cache folder; a local URL is
			// already the file path.
			final Boolean isRemote = mImgLoader.isRemoteUri(big_url);
			final Bitmap bitmap = mImgLoader.getBitmapFromMemCache(big_url,
					mMaxW, mMaxH);
			if (bitmap != null) {
				KwwLog.i("viewimages", "get bitmap from MemCache");
				imageView.setImageBitmap(bitmap);
				progressbar.setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);
			} else {
				if (!TextUtils.isEmpty(small_url)) {
					Bitmap small_bmp = mImgLoader.getBitmapFromMemCache(
							small_url, 83, 83);
					if (small_bmp != null) {
						imageView.setImageBitmap(small_bmp);
					}
				}
				final String localuri = isRemote ? mImgLoader
						.getNetCacheFolder() + mImgLoader.url2filename(big_url)
						: big_url;
				// If decoding a downloaded file fails, the file is deleted and the image is
				// fetched again from the URL; a local-only URL that fails to decode stays on the
				// progress bar.
				if (mImgLoader.fileUtils.isFileExists(localuri)) {
					progressbar.setVisibility(View.VISIBLE);
					mImgLoader.loadImageFile(big_url, mMaxW, mMaxH,
							new ImageLoader.onImageLoaderListener() {
								@Override
								public void onImageLoader(Bitmap bitmap,
										String url) {
									ImageView iv = imageView;
									if (iv != null) {
										if (iv != null && bitmap != null) {
											KwwLog.i("viewimages",
													"get bitmap from local file");
											iv.setImageBitmap(bitmap);
											progressbar.setVisibility(View.GONE);
											imageView.setVisibility(View.VISIBLE);
										} else if (isRemote) {
											// 如果是从服务器下载，并且读取不成功时，删除本地文件
											mImgLoader.fileUtils
													.deleteFile(localuri);
											// 重新从url读取
											mImgLoader.loadImageUrl(big_url,
													mMaxW, mMaxH,
													new ImageLoader.onImageLoaderListener() {
														@Override
														public void onImageLoader(
																Bitmap bitmap,
																String url) {
															KwwLog.i(
																			"viewimages",
																			"get bitmap from remote server 2");
															ImageView iv2 = imageView;
															if (iv2 != null
																	&& bitmap != null) {
																iv2.setImageBitmap(bitmap);
																progressbar
																		.setVisibility(View.GONE);
																imageView.setVisibility(View.VISIBLE);
															}
														}
													});
										}
										return;
									}
								}
							});
				} else if (mImgLoader.isRemoteUri(big_url)) {
					progressbar.setVisibility(View.VISIBLE);
					mImgLoader.loadImageUrl(big_url, mMaxW, mMaxH,
							new ImageLoader.onImageLoaderListener() {
								@Override
								public void onImageLoader(Bitmap bitmap,
										String url) {
									KwwLog.i("viewimages",
											"get bitmap from remote server");
									ImageView iv3 = imageView;
									if (iv3 != null && bitmap != null) {
										iv3.setImageBitmap(bitmap);
										progressbar.setVisibility(View.GONE);
										imageView.setVisibility(View.VISIBLE);
									}
								}
							});
				}
			}
		}
	}

	/**
	 * A MediaController subclass with no added behavior; playVideoInVideoView extends it
	 * anonymously to hook show and hide.
	 */
	private class MyMediaController extends MediaController {
		public MyMediaController(Context context) {
			super(context);
		}
	}

	private void setImageView(int index) {
		isVideo(index);
	}

	private void setVideoPlay(int index, int start_position, Boolean autostart) {
	}

	/**
	 * Posts a "favorite_add" request whose body carries m_topic_id, the URL and url_type 2. The
	 * local DB update and the posted event use the topic_id argument instead. A count_added above
	 * zero adds that count to the topic's local favorite count, posts the server's new totals in a
	 * LocalFavCountUpdateEvent and sets TAG_FAV_UPDATED to "1". A zero count shows the
	 * already-favorited message.
	 */
	private void addFavorite(String topic_id, String url) {
		final String _topic_id = topic_id;
		int url_type;
		JSONObject svbody = new JSONObject();
		try {
			svbody.put("topic_id", m_topic_id);
			svbody.put("content_urls", url);
			url_type = 2;
			svbody.put("url_type", url_type);

		} catch (Exception e) {
			e.printStackTrace();
		}
		Request request = new Request(mContext) {
			public void onRequestSuccess(JSONObject resp) {
				JSONObject sb;
				try {
					sb = resp.getJSONObject("svbody");
					int count_added = sb.getInt("count_added");
					if (count_added > 0) {
						int newcount_o_favpics = sb.getInt("count_o_favpics");
						int newcount_o_favquanpics = sb
								.getInt("count_o_favquanpics");
						CustomToast.showToast(mContext,
								R.string.addtofavorite_success,
								2000);
						DBAdatper db = new DBAdatper(mContext);
						db.open();
						db.addTopicCountOfFavPic(_topic_id, count_added);
						db.close();
						EventBus.getDefault().post(
								new LocalFavCountUpdateEvent(_topic_id,
										newcount_o_favpics,
										newcount_o_favquanpics, 0));
						AppFunc.setSPFlag(Constant.TAG_FAV_UPDATED, "1");
					} else {
						CustomToast.showToast(mContext,
								R.string.addtofavorite_donesometimesago,
								2000);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// The waiting dialog is shown before the request is sent.
		request.showWaitingDialog(R.string.process_waiting, false);
		request.request("favorite_add", svbody);
	}

	/**
	 * Shows a one-button dialog with no title while the "prompt_first_viewimageactivity" flag is
	 * not "1". The flag is written only in the button's callback, so the hint keeps appearing
	 * until the user presses it.
	 */
	@SuppressLint("CommitPrefEdits")
	private void promptFirstIn() {
		String flag_first = AppFunc.getSPFlag(
				"prompt_first_viewimageactivity", "0");
		if (!flag_first.equals("1")) {
			String message = getResources().getString(
					R.string.viewimage_first_prompt);
			String positive_text = getResources().getString(
					R.string.dialog_nomore);
			// 沒有標題
			KwwDialog.Alert1Button dlg = KwwDialog.Alert1Button.newInstance(
					mContext, null, message, positive_text,
					new KwwDialog.Alert1Button.Callback() {

						@Override
						public void oncreate(KwwDialog.Alert1Button instance) {
						}

						@Override
						public void positive(KwwDialog.Alert1Button instance) {
							instance.dismiss();
							AppFunc.setSPFlag(
									"prompt_first_viewimageactivity",
									"1");
						}
					});
			dlg.show();
		}
	}

    /**
     * Starts PlayerActivity with the parsed URI as its data and a "content_type" extra of 3.
     */
    public static void playVideo(Activity context, String uri) {
		Intent mpdIntent = new Intent(context, PlayerActivity.class)
				.setData(Uri.parse(uri))
				.putExtra(
						"content_type",
						3);
		context.startActivity(mpdIntent);
    }
}
