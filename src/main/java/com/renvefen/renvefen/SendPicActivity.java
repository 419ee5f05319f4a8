/*
 * Builds a topic from the text box, the media grid and the recipients, then either sends a
 * web-page share at once or writes the topic and its files to the local queue and starts the
 * upload service. The extras read in onCreate fix the target (quans, mobiles or a mailbox) and the
 * send type, and the send type decides whether a picker opens straight away. Where no target is
 * fixed, the range can be changed through FriendsVisibleChooseActivity. The grid adapter keeps
 * image paths with a parallel list of video paths, and the trash broadcast removes entries from
 * both. Once a topic is queued, mQueued blocks a second send and the screen closes after the
 * service is bound or the upload is deferred.
 */
package com.renvefen.renvefen;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renvefen.renvefen.activity.BaseActivity;
import com.renvefen.renvefen.activity.home.FriendsVisibleChooseActivity;
import com.renvefen.renvefen.adapter.SendPicImagesAdapter;
import com.renvefen.renvefen.daoimpl.IShareDaoImpl;
import com.renvefen.renvefen.event.OnUploadQueueNumsChanged;
import com.renvefen.renvefen.fragment.CommenTitleBarFragment;
import com.renvefen.renvefen.interfaces.IOperateCallBack;
import com.renvefen.renvefen.interfaces.TitleBarClickListener;
import com.renvefen.renvefen.ldb.LocalQuan;
import com.renvefen.renvefen.ldb.LocalUploadList;
import com.renvefen.renvefen.ldb.LocalWifiTopic;
import com.renvefen.renvefen.localservice.UploadToQiniuService;
import com.renvefen.renvefen.obj.KwwDialog;
import com.renvefen.renvefen.obj.UploadFileInfo;
import com.renvefen.renvefen.obj.contact.QuanInfo;
import com.renvefen.renvefen.topicuploadqueue.C;
import com.renvefen.renvefen.topicuploadqueue.WifiTopicInfo;
import com.renvefen.renvefen.util.AppFunc;
import com.renvefen.renvefen.util.Cache;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.CustomToast;
import com.renvefen.renvefen.util.KeyConstant;
import com.renvefen.renvefen.util.SharePreferenceUtils;
import com.renvefen.renvefen.util.Utility;
import com.renvefen.renvefen.widget.ActionSheetDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

/**
 * Composes a topic (text, photos, a video or a shared web page) and sends it. A topic with text and
 * media is written to the local wifitopic/uploadlist queue and handed to UploadToQiniuService, which
 * uploads the files and publishes it; a web page goes straight to topic/url_share.
 * Extras: quan_id, quan_name, isAll | is_all, flag (work|cnt), sendtype (photo_capture, photo_album,
 * video_album, text_content, webpage_share with title and url), title, to_type/to_data/to_displayname,
 * m/n (recipient ids or mobiles and their names).
 */
public class SendPicActivity extends BaseActivity implements TitleBarClickListener {

	/**
	 * Passed to the image viewer and checked in the trash receiver, so removals from previews
	 * opened by other screens are ignored.
	 */
	private static final String TRASH_TAG = "sendpicactivity";
	/**
	 * Limit on images plus videos in one topic. The add sheet refuses to open at this count, and
	 * the pickers receive it together with the current count as count_base.
	 */
	private static final int COUNT_MAX = 9;
	/**
	 * Request codes that onActivityResult and onRequestPermissionsResult use to tell results
	 * apart.
	 */
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_ALBUM = 2;
	private static final int REQUEST_VIDEO = 3;
	private static final int REQUEST_RANGE = 4;
	private static final int REQUEST_CAMERA_PERMISSION = 5;

	private EditText mEditText;
	private GridView mGridView;
	private SendPicImagesAdapter mImgAdapter;
	private TextView mRangeView;
	private RadioGroup mTypeGroup;

	private String mQuanIds;
	private String mQuanNames;
	private boolean mIsAll;
	private String mSendType;
	/**
	 * to_type and to_data address a mailbox message. When to_type is set, the topic type choice
	 * stays hidden.
	 */
	private String mToType;
	private String mToData;
	private String[] mMobiles;
	private String[] mNames;
	private String mTitleExtra;
	private String mWebUrl;
	private boolean mRangeSelectable;
	/**
	 * Path the camera was told to write to. It is kept in the saved state so the result can still
	 * find the photo if the screen is recreated while the camera is open.
	 */
	private String mCapturePath;
	/**
	 * Set once the topic row is written. After that the send button does nothing, so repeated taps
	 * cannot queue the topic twice.
	 */
	private boolean mQueued = false;

	private BroadcastReceiver br_viewimage_trash = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only items previewed from this screen are removed.
			Bundle bundle = intent.getExtras();
			if (TRASH_TAG.equals(bundle.getString("trash_tag"))) {
				// The index is the grid position the preview was opened with, and the preview
				// arrays were built in adapter order.
				mImgAdapter.removeItem(bundle.getInt("image_index"));
				mImgAdapter.notifyDataSetChanged();
			}
		}
	};

	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder hands over the service object itself, so its upload state can be read
			// directly.
			UploadToQiniuService uploadService = ((UploadToQiniuService.MyBinder) service).getService();
			// A running upload picks the new topic up after the current one.
			if (!uploadService.isUploading()) {
				uploadService.start();
			}
			// The connection is needed only for this check; the service keeps running after the
			// unbind.
			unbindService(this);
			finishQueued();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Runs if the service process dies. The topic is already in the local queue, so the
			// screen closes as on success.
			finishQueued();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_pic);
		// Extras must be read before the title and the views, which depend on mSendType, mIsAll,
		// mMobiles and the range.
		readExtras();
		initTitle();
		initView();
		IntentFilter filter = new IntentFilter("com.renvefen.renvefen.VIEWIMAGE_TRASHCLICK ");
		// Only broadcasts from holders of Constant.BROADCAST_PERMISSION reach the trash receiver,
		// which is unregistered in onDestroy.
		registerReceiver(br_viewimage_trash, filter, Constant.BROADCAST_PERMISSION, null);

		// A picker opens only on the first start, not when the screen is recreated; in that case
		// only the pending capture path is restored.
		if (savedInstanceState == null) {
			if ("photo_capture".equals(mSendType)) {
				takePhoto();
			} else if ("photo_album".equals(mSendType)) {
				pickPhotos();
			} else if ("video_album".equals(mSendType)) {
				pickVideo();
			}
		} else {
			mCapturePath = savedInstanceState.getString("capture_path");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("capture_path", mCapturePath);
	}

	private void readExtras() {
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			bundle = new Bundle();
		}
		mQuanIds = bundle.getString("quan_id", "");
		mQuanNames = bundle.getString("quan_name", "");
		// isAll takes precedence when both extras are present, and is_all is read only as its
		// default.
		mIsAll = bundle.getBoolean("isAll", bundle.getBoolean("is_all", false));
		// Without a sendtype the screen opens as a text post and no picker starts.
		mSendType = bundle.getString("sendtype", "text_content");
		mToType = bundle.getString("to_type", "");
		mToData = bundle.getString("to_data", "");
		mMobiles = bundle.getStringArray("m");
		mNames = bundle.getStringArray("n");
		// The page title for webpage_share, the screen title otherwise.
		mTitleExtra = bundle.getString("title", "");
		mWebUrl = bundle.getString("url", "");

		// Mailbox messages (yuanzxx, quanyxx) name their quan in to_data.
		if (!TextUtils.isEmpty(mToType) && TextUtils.isEmpty(mQuanIds)) {
			mQuanIds = mToData;
			mQuanNames = bundle.getString("to_displayname", "");
		}
		// A name that is still missing is looked up in the local quan table. If the quan is
		// unknown, the name stays empty.
		if (!TextUtils.isEmpty(mQuanIds) && TextUtils.isEmpty(mQuanNames)) {
			QuanInfo quan = new LocalQuan(this).getById(mQuanIds);
			if (quan != null) {
				mQuanNames = quan.getName();
			}
		}
		// A post without a fixed target goes to the quans chosen under "who can see it".
		mRangeSelectable = TextUtils.isEmpty(mQuanIds) && mMobiles == null;
		// Only in this case is the stored default range used, and it replaces any names read
		// above.
		if (mRangeSelectable) {
			mQuanIds = SharePreferenceUtils.getStringPref(this, KeyConstant.KWW_FRIEND_VISIBLE_DEF_ID_KEY, "");
			mQuanNames = SharePreferenceUtils.getStringPref(this, KeyConstant.KWW_FRIEND_VISIBLE_DEF_NAME_KEY, "");
		}
	}

	private void initTitle() {
		String title;
		// For a web share, title names the page, so the screen title comes from mIsAll just as for
		// a post without a title.
		if (!"webpage_share".equals(mSendType) && !TextUtils.isEmpty(mTitleExtra)) {
			title = mTitleExtra;
		} else {
			title = getString(mIsAll ? R.string.sendpic_title_all : R.string.sendpic_title);
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// The right button reads Send and reaches onrightbtnclick through setCallBack; the left
		// button reaches onLeftBtnClick.
		CommenTitleBarFragment titleBar = CommenTitleBarFragment.newInstance(title, getString(R.string.sendpic_send), -1);
		titleBar.setCallBack(this);
		transaction.replace(R.id.div_topbar, titleBar);
		transaction.commit();
	}

	private void initView() {
		mEditText = (EditText) findViewById(R.id.sendpic_text);
		mGridView = (GridView) findViewById(R.id.sendpic_grid);
		mRangeView = (TextView) findViewById(R.id.sendpic_range);
		mTypeGroup = (RadioGroup) findViewById(R.id.sendpic_types);

		// A web share shows the page title and address instead of the grid, so mImgAdapter stays
		// null in that case.
		if ("webpage_share".equals(mSendType)) {
			mGridView.setVisibility(View.GONE);
			findViewById(R.id.sendpic_web).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.sendpic_web_title)).setText(mTitleExtra);
			((TextView) findViewById(R.id.sendpic_web_url)).setText(mWebUrl);
		} else {
			mImgAdapter = new SendPicImagesAdapter(mGridView, this);
			// The "+" entry acts as the add button, and clicks recognise it by its value.
			mImgAdapter.addItem("+");
			mGridView.setAdapter(mImgAdapter);
			mGridView.setOnItemClickListener(mImageClickListener);
		}

		// Parents post plain topics; teachers and principals also send notices, courses, menus
		// and homework to their quans. Whole-quan and work messages start as notices.
		if (Cache.USERINFO.getRole() != 0 && mMobiles == null && TextUtils.isEmpty(mToType)) {
			mTypeGroup.setVisibility(View.VISIBLE);
			// Child 1 of the group is the notice type and child 0 the plain topic. getTopicType
			// sends the index of the checked child.
			boolean notice = mIsAll || "work".equals(getIntent().getStringExtra("flag"));
			mTypeGroup.check(mTypeGroup.getChildAt(notice ? 1 : 0).getId());
		}

		showRange();
		if (mRangeSelectable) {
			// Only a post without a fixed target lets the user choose its range.
			mRangeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivityForResult(new Intent(SendPicActivity.this, FriendsVisibleChooseActivity.class), REQUEST_RANGE);
				}
			});
		}
	}

	private void showRange() {
		String range;
		// Recipients given by mobile show the names from n when present, otherwise the numbers,
		// joined with commas.
		if (mMobiles != null) {
			range = mNames == null ? TextUtils.join(",", mMobiles) : TextUtils.join(",", mNames);
		} else if (TextUtils.isEmpty(mQuanIds)) {
			range = getString(R.string.sendpic_range_choose);
		} else if (mIsAll) {
			range = getString(R.string.sendpic_range_all, mQuanNames);
		} else {
			range = mQuanNames;
		}
		mRangeView.setText(getString(R.string.sendpic_range, range));
	}

	private AdapterView.OnItemClickListener mImageClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (mImgAdapter.getData().get(position).equals("+")) {
				showAddSheet();
				return;
			}
			// Preview with a trash button; the viewer broadcasts the removal back.
			int count = mImgAdapter.getImagesCount();
			String[] files = new String[count];
			String[] filesBig = new String[count];
			String[] filesIsVideo = new String[count];
			for (int i = 0; i < count; i++) {
				String video = mImgAdapter.getDataVideo().get(i);
				files[i] = mImgAdapter.getData().get(i);
				// The preview gets the image path for the small view and, for a video item, the
				// video path for the large view. filesIsVideo marks each item with "1" for a video
				// or "0" for a picture.
				filesBig[i] = TextUtils.isEmpty(video) ? files[i] : video;
				filesIsVideo[i] = TextUtils.isEmpty(video) ? "0" : "1";
			}
			AppFunc.showBigImage(mContext, position, files, filesBig, filesBig, filesIsVideo, null, true, TRASH_TAG, false, null, false, false);
		}
	};

	private void showAddSheet() {
		// With nine items already chosen, a toast shows and the sheet does not open.
		if (mImgAdapter.getImagesCount() >= COUNT_MAX) {
			CustomToast.showToast(mContext, getString(R.string.sendpic_max_media, COUNT_MAX), 1500);
			return;
		}
		ActionSheetDialog sheet = new ActionSheetDialog(this).builder().setCancelable(true).setCanceledOnTouchOutside(true)
				.addSheetItem(getString(R.string.sendpic_capture), ActionSheetDialog.SheetItemColor.Green, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						takePhoto();
					}
				})
				.addSheetItem(getString(R.string.sendpic_album), ActionSheetDialog.SheetItemColor.Green, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						pickPhotos();
					}
				});
		// Parents cannot send videos (see TopbarFragment).
		if (Cache.USERINFO.getRole() != 0) {
			sheet.addSheetItem(getString(R.string.sendpic_video), ActionSheetDialog.SheetItemColor.Green, new ActionSheetDialog.OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					pickVideo();
				}
			});
		}
		sheet.show();
	}

	private void takePhoto() {
		// From API 23 the camera permission is requested at run time, and a grant calls takePhoto
		// again from onRequestPermissionsResult.
		if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA_PERMISSION);
			return;
		}
		// The file name comes from the current time, so each shot gets a new file and earlier
		// captures in the grid are not overwritten.
		File photo = new File(Constant.getUserPhotoPath(mContext), "kww" + System.currentTimeMillis() + ".jpg");
		// The folder is created first so the camera has somewhere to write.
		photo.getParentFile().mkdirs();
		mCapturePath = photo.getAbsolutePath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_CAMERA_PERMISSION) {
			// An empty result array counts as a denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				takePhoto();
			} else {
				CustomToast.showToast(mContext, R.string.sendpic_no_camera, 1500);
			}
		}
	}

	private void pickPhotos() {
		Intent intent = new Intent(this, CustomGalleryActivity.class);
		intent.putExtra("bucket", "");
		// The picker receives the number already chosen and the limit.
		intent.putExtra("count_base", mImgAdapter.getImagesCount());
		intent.putExtra("count_max", COUNT_MAX);
		startActivityForResult(intent, REQUEST_ALBUM);
	}

	private void pickVideo() {
		Intent intent = new Intent(this, CustomVideosActivity.class);
		intent.putExtra("count_base", mImgAdapter.getImagesCount());
		intent.putExtra("count_max", COUNT_MAX);
		startActivityForResult(intent, REQUEST_VIDEO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the camera answers without data (it wrote to EXTRA_OUTPUT).
		if (resultCode != Activity.RESULT_OK || (data == null && requestCode != REQUEST_CAMERA)) {
			return;
		}
		switch (requestCode) {
		case REQUEST_CAMERA:
			// The file is checked because a camera can report RESULT_OK without having written it.
			if (mCapturePath != null && new File(mCapturePath).exists()) {
				mImgAdapter.addItem(mCapturePath);
			} else {
				CustomToast.showToast(mContext, R.string.sendpic_photo_failed, 1500);
			}
			break;
		case REQUEST_ALBUM:
		case REQUEST_VIDEO:
			// The pickers answer RESULT_OK with a null array when cancelled.
			String[] images = data.getStringArrayExtra("images_path");
			String[] videos = data.getStringArrayExtra("videos_path");
			if (images != null) {
				// Each image is added with the video at the same index, or with none when the
				// picker sent no video array.
				for (int i = 0; i < images.length; i++) {
					mImgAdapter.addItem(images[i], videos == null ? null : videos[i]);
				}
			}
			break;
		case REQUEST_RANGE:
			mQuanIds = data.getStringExtra(KeyConstant.KWW_FRIEND_VISIBLE_ID_KEY);
			mQuanNames = data.getStringExtra(KeyConstant.KWW_FRIEND_VISIBLE_NAME_KEY);
			showRange();
			break;
		}
		// The adapter is null for a web share, whose range result also passes through here.
		if (mImgAdapter != null) {
			mImgAdapter.notifyDataSetChanged();
		}
	}

	private int getTopicType() {
		// When the type choice is hidden (parents, fixed recipients, mailbox messages), type 0, a
		// plain topic, is sent.
		if (mTypeGroup.getVisibility() != View.VISIBLE) {
			return 0;
		}
		// The type is the position of the checked button in the group; for example, the second
		// button gives 1.
		return mTypeGroup.indexOfChild(findViewById(mTypeGroup.getCheckedRadioButtonId()));
	}

	@Override
	public void onLeftBtnClick() {
		finish();
	}

	@Override
	public void onrightbtnclick() {
		String text = mEditText.getText().toString().trim();
		if (mQueued) {
			return;
		}
		// A web share may have empty text, but every other topic needs text or at least one file.
		if ("webpage_share".equals(mSendType)) {
			shareWebPage(text);
		} else if (TextUtils.isEmpty(text) && mImgAdapter.getImagesCount() == 0) {
			CustomToast.showToast(mContext, R.string.sendpic_empty, 1500);
		} else {
			queueTopic(text);
		}
	}

	private void shareWebPage(String text) {
		// Sent directly to topic/url_share for the quans in mQuanIds, with the chosen topic type
		// and the typed text, without going through the upload queue.
		new IShareDaoImpl().shareUrl(this, mQuanIds, getTopicType(), text, "", mTitleExtra, mWebUrl, 3, "", "", "", null, new IOperateCallBack() {
			@Override
			public void onSucc(Object data) {
				CustomToast.showToast(mContext, R.string.sendpic_shared, 1500);
				finish();
			}

			@Override
			public void onFail(String reason) {
				// IShareDaoImpl has shown the reason; the page stays for another try.
			}

			@Override
			public void onError(String error) {
				// As onFail.
			}
		});
	}

	/**
	 * Writes the topic and one uploadlist row per file (status INQUEUE), tells the queue screens,
	 * then hands the queue to the upload service.
	 */
	private void queueTopic(String text) {
		int count = mImgAdapter.getImagesCount();
		ArrayList<String> media = new ArrayList<String>();
		// Each item contributes its video path when it has one, otherwise its image path. The
		// paths are comma-joined for setFiles, so a photo and a video give "a.jpg,b.mp4".
		for (int i = 0; i < count; i++) {
			String video = mImgAdapter.getDataVideo().get(i);
			media.add(TextUtils.isEmpty(video) ? mImgAdapter.getData().get(i) : video);
		}

		WifiTopicInfo topic = new WifiTopicInfo();
		// The creation time is stored as milliseconds in text form.
		topic.setCreateTime(String.valueOf(System.currentTimeMillis()));
		topic.setMessage(text);
		topic.setFiles(TextUtils.join(",", media));
		topic.setToAll(mIsAll ? 1 : 0);
		topic.setToQuanId(mQuanIds);
		topic.setTo_quanname(mQuanNames);
		topic.setToMobiles(mMobiles == null ? "" : TextUtils.join(",", mMobiles));
		topic.setToType(mToType);
		topic.setToData(mToData);
		topic.setTopicType(String.valueOf(getTopicType()));
		topic.setTopicAdrr("");
		topic.setServerId("");

		LocalWifiTopic localWifiTopic = new LocalWifiTopic(mContext);
		// add returns the new row id, or -1 on failure. On failure nothing is queued and mQueued
		// stays false, so Send can be tapped again.
		long topicId = localWifiTopic.add(topic);
		if (topicId == -1) {
			CustomToast.showToast(mContext, R.string.sendpic_save_failed, 1500);
			return;
		}
		// The row id links the file rows to the topic and travels in the broadcast.
		topic.set_Id(topicId);
		mQueued = true;

		ArrayList<UploadFileInfo> files = new ArrayList<UploadFileInfo>();
		for (int i = 0; i < count; i++) {
			UploadFileInfo file = new UploadFileInfo();
			file.setFile(mImgAdapter.getData().get(i));
			file.setFileVideo(mImgAdapter.getDataVideo().get(i));
			file.setTopicId(topicId);
			// Each file row keeps both the image path and the video path of its item.
			file.setStatus(C.FILESTATUS.INQUEUE);
			files.add(file);
		}
		new LocalUploadList(mContext).batchAdd(files);

		// Queue screens add the topic from this broadcast. The sticky event keeps the new queue
		// size available for subscribers that register later.
		Intent update = new Intent("com.renvefen.renvefen.WIFITOPIC_UPDATE");
		update.putExtra("action", "add");
		update.putExtra("topic", topic);
		sendBroadcast(update);
		EventBus.getDefault().postSticky(new OnUploadQueueNumsChanged(localWifiTopic.getCount(null)));

		// A text-only topic has no files and goes to the service whatever the network.
		startUpload(count > 0);
	}

	/**
	 * Files go up at once on Wi-Fi; on a mobile network the user is asked first (as in WiFiActivity2),
	 * and offline the topic waits in the queue.
	 */
	private void startUpload(boolean hasFiles) {
		if (!hasFiles || Utility.isNetWifi(mContext)) {
			bindUploadService();
		} else if (Utility.isNetworkAvaliable(mContext)) {
			// On a mobile network the user decides. Cancel leaves the topic queued and closes the
			// screen.
			KwwDialog.Alert2Button.newInstance(mContext, getString(R.string.fileupload_confirm_when_netmobile),
					getString(R.string.goahead), getString(R.string.cancel), 0, 0, new KwwDialog.Alert2Button.Callback() {
						@Override
						public void oncreate(KwwDialog.Alert2Button instance) {
						}

						@Override
						public void positive(KwwDialog.Alert2Button instance) {
							instance.dismiss();
							bindUploadService();
						}

						@Override
						public void negative(KwwDialog.Alert2Button instance) {
							instance.dismiss();
							finishQueued();
						}
					}).show();
		} else {
			// With no network the topic stays in the queue.
			finishQueued();
		}
	}

	private void bindUploadService() {
		Intent intent = new Intent(this, UploadToQiniuService.class);
		// Started as well as bound, so the upload goes on after this screen unbinds.
		startService(intent);
		// BIND_AUTO_CREATE creates the service if needed. onServiceConnected then starts the
		// upload if it is idle and closes the screen.
		bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	private void finishQueued() {
		// Guards against closing twice, because several callbacks end here.
		if (!isFinishing()) {
			CustomToast.showToast(mContext, R.string.sendpic_queued, 1500);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate.
		unregisterReceiver(br_viewimage_trash);
	}
}
