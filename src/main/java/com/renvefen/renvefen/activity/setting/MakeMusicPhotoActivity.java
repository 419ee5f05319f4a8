/*
 * Collects a title, a content text and up to nine photos, then uploads the photos and posts them
 * as a story. Photos enter the grid adapter through onActivityResult, from either the camera or
 * CustomGalleryActivity. A "+" entry in the adapter opens the source chooser. A broadcast from the
 * big-image viewer removes entries. The right title-bar button checks the two texts, then chains
 * three asynchronous calls: fetch upload tokens, upload the files, create the story. On success it
 * posts OnMusicPhotoChangedEvent and finishes, and the grid height is recomputed after every
 * change to the adapter's list.
 */
package com.renvefen.renvefen.activity.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.Toast;

import com.renvefen.renvefen.CustomGalleryActivity;
import com.renvefen.renvefen.R;
import com.renvefen.renvefen.activity.BaseActivity;
import com.renvefen.renvefen.adapter.SendPicImagesAdapter;
import com.renvefen.renvefen.dao.IMusicDao;
import com.renvefen.renvefen.dao.IQiNiuDao;
import com.renvefen.renvefen.daoimpl.IMusicDaoImpl;
import com.renvefen.renvefen.daoimpl.IQiNiuDaoImpl;
import com.renvefen.renvefen.event.OnMusicPhotoChangedEvent;
import com.renvefen.renvefen.fragment.CommenTitleBarFragment;
import com.renvefen.renvefen.interfaces.IOperateCallBack;
import com.renvefen.renvefen.interfaces.TitleBarClickListener;
import com.renvefen.renvefen.util.AppFunc;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.CustomToast;
import com.renvefen.renvefen.util.KwwLog;
import com.renvefen.renvefen.util.PicUtil;
import com.renvefen.renvefen.util.Utility;
import com.renvefen.renvefen.util.qiniu.QiniuUpload;
import com.renvefen.renvefen.widget.ActionSheetDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class MakeMusicPhotoActivity extends BaseActivity implements
		TitleBarClickListener {
	private GridView gridview;
	
	public static final int SELECT_GOAL_CODE = 1 << 8 | 0x23;
	public static final int COUNT_MAX = 9;
	private SendPicImagesAdapter mImgAdapter;
	private long cacheImageName = 0;
	private final int CAMERA_WITH_DATA = 0;
	/**
	 * Request code of the camera intent started in getPicFromCapture, and the case
	 * onActivityResult uses to rebuild the captured file path.
	 */
	private final int PHOTO_PICKED_WITH_DATA = 1;
	private final int PHOTO_G_DATA = 3;
	private final int PHOTO_CHOOSE = 11;
	private final int VIDEO_CHOOSE = 21;
	private Dialog capture_type_dialog;
	/**
	 * Millisecond timestamp that names the camera output file. It is saved in onSaveInstanceState
	 * so the result handler can rebuild the path if the activity is recreated while the camera app
	 * is in front.
	 */
	private long curImageName = 0;
	private String mImgCacheFolder = "";
	private String mImgCacheFolderBig = "";

	/**
	 * onActivityResult rebuilds this same directory path as a string, so the two must change
	 * together.
	 */
	private final File PHOTO_DIR = new File(Environment
			.getExternalStorageDirectory()
			+ "/renvefen/image");

	private CommenTitleBarFragment mTitleBar;
	private EditText editText_title;
	private EditText editText_content;
	private String quanId;
	private boolean isQuan = false;
	/**
	 * Limits are in calculateLength units, where ASCII characters weigh half. The title therefore
	 * takes 20 non-ASCII characters or up to 40 ASCII ones.
	 */
	private static final int TITLE_MAX_COUNT = 20;
	private static final int CONTENT_MAX_COUNT = 200;

	/**
	 * Width of one square grid cell, set in initData and used as the row height in
	 * reLayoutGridView.
	 */
	private int mItemHeight;
	private String[] mOriFilesPath;

	/**
	 * Registered with a permission in initData and unregistered in onDestroy.
	 */
	private BroadcastReceiver br_viewimage_click = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			viewimageTrashClick(intent);
		}

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_make);
		
		// initData needs the grid from initView, and setListener needs the edit texts, so this
		// order must hold.
		initTitle();
		initView();
		setListener();
		initData();
		// Restored after initData, so a photo taken before recreation is still found under its
		// timestamp name.
		if (savedInstanceState != null) {
			curImageName = savedInstanceState.getLong("cur_image_name");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("cur_image_name", curImageName);
	}

	public void initTitle() {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		// Right-button clicks arrive in onrightbtnclick and left-button clicks in onLeftBtnClick
		// through setCallBack.
		mTitleBar = CommenTitleBarFragment.newInstance("新建", "开始制作", -1);
		mTitleBar.setCallBack(this);
		transaction.replace(R.id.div_topbar, mTitleBar);
		transaction.commit();
	}
	
	public void initView(){
		gridview = (GridView) findViewById(R.id.grid);
		editText_title = (EditText) findViewById(R.id.edittext_title);
		editText_content = (EditText) findViewById(R.id.edittext_content);
		
	}
	
	public void setListener(){
		editText_title.addTextChangedListener(mTitleTextWatcher);
		editText_title.setSelection(editText_title.length());
		editText_content.addTextChangedListener(mContentTextWatcher);
		editText_content.setSelection(editText_content.length());
	}

	public void initData(){
		// Without the isQuan extra, quanId stays null and makeMusicPhoto takes the user-story
		// branch.
		isQuan = getIntent().getBooleanExtra("isQuan", false);
		if (isQuan) {
			quanId = getIntent().getStringExtra("quanId");
		}
		
		mImgCacheFolder = Constant.getKwwSubFolder(mContext, "topicimage");
		mImgCacheFolderBig = Constant
				.getKwwSubFolder(mContext, "topicimage_big");

		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);

		int pading = Utility.getPix(40);
		int totalPading = Utility.getPix(10);
		int widthPixels = dm.widthPixels;
		// Screen width minus horizontal padding, split over four columns. For example, 1080 px
		// with 120 px of padding gives (1080 - 120) / 4 = 240 px per cell.
		int contentW = widthPixels - pading - totalPading;
		contentW = contentW / 4;
		gridview.setNumColumns(4);
		gridview.setVerticalSpacing(Utility.getPix(4));
		gridview.setHorizontalSpacing(Utility.getPix(4));
		mItemHeight = contentW;
		// The same value is passed for width and height, so cells are square.
		mImgAdapter = new SendPicImagesAdapter(gridview, mContext, contentW, contentW);
		gridview.setAdapter(mImgAdapter);
		gridview.setOnItemClickListener(imageItemClickListener);
		initImageViews();
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		
		// Delivery needs the sender's action string to match exactly, trailing space included.
		IntentFilter intentFilter1 = new IntentFilter(
				"com.renvefen.renvefen.VIEWIMAGE_TRASHCLICK ");
		// Only broadcasters holding Constant.BROADCAST_PERMISSION reach br_viewimage_click.
		registerReceiver(br_viewimage_click, intentFilter1, Constant.BROADCAST_PERMISSION, null);
	}
	
	private AdapterView.OnItemClickListener imageItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			ArrayList<String> _files = mImgAdapter.getData();
			// Tapping a photo opens the viewer, and tapping the "+" entry opens the chooser.
			if (!_files.get(position).equals("+")) {
				int file_count = mImgAdapter.getImagesCount();
				String[] files = new String[file_count];
				String[] files_big = new String[file_count];
				String[] files_isvideo = new String[file_count];
				int i = 0;
				// Builds arrays of getImagesCount length. An entry with a video path in
				// getDataVideo uses that path as its big file and is flagged "1"; other entries
				// use their own path and are flagged "0".
				for (String file : _files) {
					if (i == file_count)
						break;
					
					files[i] = file;
					if (TextUtils.isEmpty(mImgAdapter.getDataVideo().get(i))) {
						files_big[i] = file;
						files_isvideo[i] = "0";
					} else {
						files_big[i] = mImgAdapter.getDataVideo().get(i);
						files_isvideo[i] = "1";
					}
					i++;
				}
				// The tag "makemusicphotoactivity" is what viewimageTrashClick checks, so
				// deletions made in the viewer come back to this screen.
				AppFunc.showBigImage(mContext, position, files, files_big,
						files_big, files_isvideo, null, true,
						"makemusicphotoactivity", false, null, false);
			} else {
				// More than nine adapter entries blocks the chooser with a toast.
				if(mImgAdapter.getCount()>9){
					CustomToast.showToast(MakeMusicPhotoActivity.this, "最多选择9张", Toast.LENGTH_SHORT);
				}else {
					showCaptureTypeDialog();
				}
			}
		}
	};

	private TextWatcher mTitleTextWatcher = new TextWatcher() {

		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			// Characters just before the cursor are removed one at a time until the weighted
			// length fits. For example, a 21st Chinese character typed at the end makes the length
			// 21, so it is deleted and the cursor steps back by one. The watcher is detached so
			// its own deletions don't re-enter it.
			editStart = editText_title.getSelectionStart();
			editEnd = editText_title.getSelectionEnd();
			editText_title.removeTextChangedListener(mTitleTextWatcher);
			while (calculateLength(s.toString()) > TITLE_MAX_COUNT) {
				s.delete(editStart - 1, editEnd);
				CustomToast.showToast(MakeMusicPhotoActivity.this, "标题不能超过20字",
						1500);
				editStart--;
				editEnd--;
			}
			editText_title.setSelection(editStart);
			editText_title.addTextChangedListener(mTitleTextWatcher);
		}
	};

	private TextWatcher mContentTextWatcher = new TextWatcher() {

		private int editStart;
		private int editEnd;

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void afterTextChanged(Editable s) {

			// Same trimming as the title watcher, against the 200-unit content limit.
			editStart = editText_content.getSelectionStart();
			editEnd = editText_content.getSelectionEnd();
			editText_content.removeTextChangedListener(mContentTextWatcher);
			while (calculateLength(s.toString()) > CONTENT_MAX_COUNT) {
				s.delete(editStart - 1, editEnd);
				CustomToast.showToast(MakeMusicPhotoActivity.this, "内容不能超过200字",
						1500);
				editStart--;
				editEnd--;
			}
			editText_content.setSelection(editStart);
			editText_content.addTextChangedListener(mContentTextWatcher);
		}
	};

	private void viewimageTrashClick(Intent intent) {
		Bundle bundle = intent.getExtras();
		
		// Broadcasts carrying any other tag are ignored. The image_index extra is used directly as
		// the adapter position.
		if (bundle.getString("trash_tag").equals("makemusicphotoactivity")) {
			int image_index = bundle.getInt("image_index");
			mImgAdapter.removeItem(image_index);
			mImgAdapter.notifyDataSetChanged();
			reLayoutGridView();

		}
	}

	/**
	 * Empties both the path list and the parallel video list, then leaves the "+" entry as the
	 * only item.
	 */
	private void initImageViews() {
		mImgAdapter.getData().clear();
		mImgAdapter.getDataVideo().clear();
		mImgAdapter.addItem("+");
		mImgAdapter.notifyDataSetChanged();
		reLayoutGridView();
	}

	/**
	 * With four columns, 1–4 entries fit one row and 5–8 fit two. Nine or more get 2.5 row
	 * heights: with 240 px cells that is 600 px, and the remaining rows are reached by scrolling
	 * the grid.
	 */
	private void reLayoutGridView() {
		int counts = mImgAdapter.getCount();
		FrameLayout.LayoutParams layoutparams;
		if (counts <= 4) {
			layoutparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					mItemHeight);
		} else if (counts <= 8) {
			layoutparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					mItemHeight * 2);
		} else {
			layoutparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					(int) (mItemHeight * 2.5));
			gridview.setLayoutParams(layoutparams);
		}
		gridview.setLayoutParams(layoutparams);
	}
	
	@Override
	public void onLeftBtnClick() {
		finish();
	}

	@Override
	public void onrightbtnclick() {
		// Only the two texts are required here; getQiniuTokenAndUpload decides what happens with
		// the images.
		if (TextUtils.isEmpty(editText_title.getText().toString())
				|| TextUtils.isEmpty(editText_content.getText().toString())) {
			CustomToast.showToast(MakeMusicPhotoActivity.this, "上传信息不完整", Toast.LENGTH_SHORT);
		}else {
			// 获取七牛token，并上传图片
			getQiniuTokenAndUpload();	
		}
	}

	private void showCaptureTypeDialog() {
		new ActionSheetDialog(MakeMusicPhotoActivity.this).builder()
				.setCancelable(true).setCanceledOnTouchOutside(true)
				.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Green
						, new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								getPicFromCapture();
							}
						}).addSheetItem("选择照片", ActionSheetDialog.SheetItemColor.Green,
						 new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								pickFromPhotoAlbum();
							}
						})
				.show();
	}

	@SuppressLint("ShowToast")
	private void getPicFromCapture() {
		// Needs mounted external storage, because the camera writes straight to PHOTO_DIR.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			if (!PHOTO_DIR.exists()) {
				PHOTO_DIR.mkdirs();
			}

			Constant.setNeedShowChoose(false);
			// 指定开启系统相机的Action
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// A fresh timestamp for each capture keeps earlier photos from being overwritten.
			curImageName = System.currentTimeMillis();
			intent.putExtra(
					MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(PHOTO_DIR, curImageName + ".jpg")));
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} else {
			Toast.makeText(this, "没有sd卡", Toast.LENGTH_LONG).show();
		}
	}

	private void pickFromPhotoAlbum() {
		Bundle bd = new Bundle();
		// The gallery receives the current image count and COUNT_MAX, and returns its picks under
		// PHOTO_CHOOSE.
		bd.putInt("count_base", mImgAdapter.getImagesCount());
		bd.putInt("count_max", COUNT_MAX);

		Intent custom_intent = new Intent();
		custom_intent.putExtra("bucket", "");
		custom_intent.putExtras(bd);
		custom_intent.setClass(this, CustomGalleryActivity.class);
		startActivityForResult(custom_intent, PHOTO_CHOOSE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK results add images; other result codes change nothing here.
		if (resultCode == 20) {
			data.getExtras().getString("className");

		} else if (resultCode == Activity.RESULT_OK) {

			switch (requestCode) {
			case PHOTO_PICKED_WITH_DATA:
				String name = Environment.getExternalStorageDirectory()
						+ "/renvefen/image/" + curImageName + ".jpg";

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 2;

				// If the file is not at the expected location, the path falls back to
				// PicUtil.getJustPhotoPath. These checks only choose the path and log which source
				// it came from; the result is added either way.
				if (!new File(name).exists()) {
					KwwLog.i("photodebug",
							"Can't find the file specified: "
									+ name);

					name = PicUtil.getJustPhotoPath(mContext);
					if (!new File(name).exists()) {
						KwwLog.i("photodebug",
								"Can't find the file you captured just now");
					} else {
						KwwLog.i("photodebug",
								"get photo file from system album: "
										+ name);
					}
				} else {
					KwwLog.i("photodebug",
							"get photo file from specified location");
				}
				mImgAdapter.addItem(name);
				mImgAdapter.notifyDataSetChanged();
				reLayoutGridView();
				break;
			case PHOTO_G_DATA:
				// Resolves the returned content URI to a file path through the MediaStore DATA
				// column, reading the first row.
				getContentResolver();
				// 照片的原始资源地址
				Uri originalUri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = managedQuery(originalUri, proj, null, null, null);
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				// 将光标移至开头
				cursor.moveToFirst();
				// 根据索引值获取图片路径
				String path = cursor.getString(column_index);
				mImgAdapter.addItem(path);
				mImgAdapter.notifyDataSetChanged();
				reLayoutGridView();
				break;
			case PHOTO_CHOOSE:

				Bundle bundle = data.getExtras();
				if (bundle.containsKey("images_path")) {

					mOriFilesPath = bundle.getStringArray("images_path");
					// A null array is treated as empty, so nothing is added and the grid is still
					// relaid out.
					if (mOriFilesPath == null)
						mOriFilesPath = new String[0];

					KwwLog.i("photodebug",
							"count of pics selected is: "
									+ Integer.toString(mOriFilesPath.length));

					for (int i = 0; i < mOriFilesPath.length; i++) {
						mImgAdapter.addItem(mOriFilesPath[i]);
					}
					mImgAdapter.notifyDataSetChanged();
					reLayoutGridView();

				}

				break;

			default:
				break;
			}

		}
	}

	/**
	 * Does nothing when getImagesCount is zero, so no story is created without images. Otherwise
	 * it fills three parallel arrays over the first image_count adapter entries, skipping "+",
	 * with every type "image" and every extra empty. It sends the File list to fetch tokens, then
	 * passes svbody.tokens from the JSON reply to uploadToQiNiu.
	 */
	public void getQiniuTokenAndUpload() {
		final int image_count = mImgAdapter.getImagesCount();

		if (image_count != 0) {
			// 上传图片列表
			ArrayList<File> files = new ArrayList<File>();

			final String[] filePaths = new String[image_count];
			final String[] fileType = new String[image_count];
			final String[] fileExtra = new String[image_count];

			for (int i = 0; i < image_count; i++) {
				String filepath = mImgAdapter.getData().get(i);
				if (!filepath.equals("+")) {
					File file = new File(filepath);
					files.add(file);
					filePaths[i] = filepath;
					fileType[i] = "image";
					fileExtra[i] = "";
				}
			}

			IQiNiuDao iQiNiuDao = new IQiNiuDaoImpl();

			iQiNiuDao.getQiNiuUploadToken(MakeMusicPhotoActivity.this,
					files, new IOperateCallBack() {
						@Override
						public void onSucc(Object object) {
							try {
								String tokens = ((JSONObject) object)
										.getJSONObject("svbody")
										.getString("tokens");
								uploadToQiNiu(tokens, filePaths, fileType,
										fileExtra);
							} catch (Exception e) {
								e.printStackTrace();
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

	}

	/**
	 * On success it reads the texts again and stops if either is empty. It then joins each
	 * result's fileurl with a comma after every entry; for example, two uploads give "u1,u2,".
	 * That string goes to makeMusicPhoto.
	 */
	public void uploadToQiNiu(String tokens, String[] filePahts,
							  String[] fileType, String[] fileExtra) {
		IQiNiuDao iQiNiuDao = new IQiNiuDaoImpl();
		iQiNiuDao.uploadToQiNiu(MakeMusicPhotoActivity.this, tokens,
				filePahts, fileType, fileExtra, new IOperateCallBack() {
					@Override
					public void onSucc(Object object) {
						String title = editText_title.getText().toString();
						String content = editText_content.getText().toString();
						
						if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)||mImgAdapter.getCount()==0) {
							return;
						}
						QiniuUpload instance=(QiniuUpload)object;
						ArrayList<HashMap<String,Object>> dt = instance.getResultData();
						StringBuffer sb = new StringBuffer();
						for (int i=0;i<dt.size();i++){
							sb.append(dt.get(i).get("fileurl")).append(",");
						}
						makeMusicPhoto(title, content,sb.toString());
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
	 * isQuan picks addQuanStory with quanId, or else addUserStory. Both success paths show a
	 * toast, post OnMusicPhotoChangedEvent so listeners can refresh, and finish the screen.
	 */
	public void makeMusicPhoto(String title, String content,String images) {
		if (!isQuan) {
			IMusicDao iMusicDao = new IMusicDaoImpl();
			iMusicDao.addUserStory(MakeMusicPhotoActivity.this, title, content,images,
					new IOperateCallBack() {
						@Override
						public void onSucc(Object object) {
							CustomToast.showToast(MakeMusicPhotoActivity.this,
									"制作成功", 1500);
							// 通知个人主页列表数据源改变
							EventBus.getDefault().post(
									new OnMusicPhotoChangedEvent());
							finish();
						}

						@Override
						public void onFail(String msg) {

						}

						@Override
						public void onError(String msg) {

						}
					});
		} else {
			IMusicDao iMusicDao = new IMusicDaoImpl();
			iMusicDao.addQuanStory(MakeMusicPhotoActivity.this, quanId, title, content,images,
					new IOperateCallBack() {
						@Override
						public void onSucc(Object object) {
							CustomToast.showToast(MakeMusicPhotoActivity.this,
									"制作成功", 1500);
							// 通知个人主页列表数据源改变
							EventBus.getDefault().post(
									new OnMusicPhotoChangedEvent());
							finish();
						}

						@Override
						public void onFail(String msg) {

						}

						@Override
						public void onError(String msg) {

						}
					});
		}

	}
	
	/**
     * 获取字符长度，ASCII字符计半个，其他字符计一个，结果四舍五入
     * 
     * @param str
     * @return
     */
    private long calculateLength(final CharSequence str){
        double valueLength = 0;
        for (int i = 0; i < str.length(); i++) {
            final int temp = str.charAt(i);
            // Characters from 1 to 126 add 0.5, and all others, 0 and 127 included, add 1. For
            // example, "abc中" gives 0.5 × 3 + 1 = 2.5, which Math.round turns into 3.
            if (temp > 0 && temp < 127) {
                valueLength += 0.5;
            } else {
                valueLength++;
            }
        }

        return Math.round(valueLength);
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in initData; each registration needs exactly one
		// unregister.
		unregisterReceiver(br_viewimage_click);
	}
}
