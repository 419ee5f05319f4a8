/*
 * Shows the signed-in user's profile from the shared Cache.USERINFO record and lets the user
 * change the avatar, gender, region and role, while the name row opens a separate screen. Each
 * edit writes the new row label at once and sends the change through the user DAO. On success the
 * server's reply is stored in the cache. On failure a toast is shown and setViewData redraws every
 * row from the cache, which puts back the old label. Avatar changes run as a chain: the base class
 * returns a cropped bitmap, it is saved to a local file, an upload token is fetched, the file is
 * uploaded to Qiniu, and the returned URL is saved to the profile. The activity registers with
 * EventBus in onCreate and unregisters in onDestroy, so any OnUserInfoChangedEvent posted in that
 * time redraws the screen, including the one this class posts after an avatar change.
 */
package com.renvefen.renvefen.activity.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvefen.renvefen.BaseActivityHeadIcon;
import com.renvefen.renvefen.KwwApp;
import com.renvefen.renvefen.R;
import com.renvefen.renvefen.dao.IQiNiuDao;
import com.renvefen.renvefen.dao.IUserDao;
import com.renvefen.renvefen.daoimpl.IQiNiuDaoImpl;
import com.renvefen.renvefen.daoimpl.IUserDaoImpl;
import com.renvefen.renvefen.event.OnUserInfoChangedEvent;
import com.renvefen.renvefen.event.OnUserLogoutEvent;
import com.renvefen.renvefen.fragment.CommenTitleBarFragment;
import com.renvefen.renvefen.interfaces.IOperateCallBack;
import com.renvefen.renvefen.interfaces.TitleBarClickListener;
import com.renvefen.renvefen.util.Cache;
import com.renvefen.renvefen.util.CustomToast;
import com.renvefen.renvefen.util.HeadIcon;
import com.renvefen.renvefen.util.Utility;
import com.renvefen.renvefen.util.qiniu.QiniuUpload;
import com.renvefen.renvefen.widget.ActionSheetDialog;
import com.renvefen.renvefen.widget.ActionSheetDialog.OnSheetItemClickListener;
import com.renvefen.renvefen.widget.ActionSheetDialog.SheetItemColor;
import com.renvefen.renvefen.widget.CircleImageView;
import com.renvefen.renvefen.widget.CommenDialog;
import com.renvefen.renvefen.widget.LocationPickDialog;
import com.renvefen.renvefen.widget.SexPickDialog;
import com.squareup.picasso.Picasso;
import com.umeng.socialize.facebook.controller.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 用户信息
 */
public class UserInfoActivity extends BaseActivityHeadIcon implements View.OnClickListener, TitleBarClickListener {
	private static final int PHOTO_PICKED_WITH_DATA = 1; //从相册中选择
	private static final int CAMERA_WITH_DATA = 0; //从相机获取
	//修改的数据类型
	private String mGender;
	/**
	 * The last picked region is kept in fields so the success callback can write it back into the
	 * cache after setData has replaced the record.
	 */
	private String mProvince;
	private String mCity;
	private String mDistrict;
	/**
	 * Path of the locally saved cropped avatar. It is set by both crop callbacks before the upload
	 * starts.
	 */
	private String mHeadPath=null;
	private String mRole;
	private String mMobile = "";
    private String mPassword = "";
    private String mVerifyCode = "";
    private String mRecommendCode = "";

	LinearLayout linearLayout_head;//头像修改
	CircleImageView imageView_head;

	LinearLayout linearLayout_name;//名字
	TextView leftView_name;
	TextView rigthView_name;

	LinearLayout linearLayout_sex;//性别
	TextView leftView_sex;
	TextView rigthView_sex;

	LinearLayout linearLayout_phone;//手机
	TextView leftView_phone;
	TextView rigthView_phone;

	LinearLayout linearLayout_province;//地区
	TextView leftView_province;
	TextView rigthView_province;

	LinearLayout linearLayout_accountType;//身份
	TextView leftView_accountType;
	TextView rigthView_accountType;

	TextView leftView_head;
	TextView rigthView_head;
	private SexPickDialog sexPickDialog;
	private LocationPickDialog locationPickDialog;
    private CommenTitleBarFragment mTitleBar;
    /**
     * The uploaded avatar URL is kept in a field so the nested profile-update callback can load
     * the same URL into the view.
     */
    private String headImageUrl = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView looks up views, and initData must run after
		// initView because setViewData writes into those views.
		setContentView(R.layout.activity_user_info);
		// Registration makes onEvent receive OnUserInfoChangedEvent. It is paired with unregister
		// in onDestroy.
		EventBus.getDefault().register(this);
		initTitle();//初始化
		initView();//初始化
		initData();//初始化
		setListener();//设置监听
	}

	public void initTitle(){
        FragmentTransaction mFragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
        mTitleBar = CommenTitleBarFragment.newInstance("个人信息", null, -1);
        // setCallBack(this) routes the title bar's back button to onLeftBtnClick.
        mTitleBar.setCallBack(this);
        mFragmentTransaction.replace(R.id.div_topbar, mTitleBar);
		mFragmentTransaction.commit();
	}
	public void initView(){
		linearLayout_head   = (LinearLayout)findViewById(R.id.kww_head_layout);
		imageView_head = (CircleImageView)findViewById(R.id.icon);
		// Every row layout contains children with the same ids, name and value. Each lookup is
		// therefore scoped to its row's LinearLayout, because an activity-wide findViewById would
		// return the first match.
		leftView_head       = (TextView)linearLayout_head.findViewById(R.id.name);
		rigthView_head       = (TextView)linearLayout_head.findViewById(R.id.value);
		linearLayout_name    = (LinearLayout)findViewById(R.id.kww_name_layout);
		leftView_name       = (TextView)linearLayout_name.findViewById(R.id.name);
		rigthView_name      = (TextView)linearLayout_name.findViewById(R.id.value);
		linearLayout_sex    = (LinearLayout)findViewById(R.id.kww_sex_layout);
		leftView_sex       = (TextView)linearLayout_sex.findViewById(R.id.name);
		rigthView_sex      = (TextView)linearLayout_sex.findViewById(R.id.value);
		linearLayout_phone    = (LinearLayout)findViewById(R.id.kww_phone_layout);
		leftView_phone       = (TextView)linearLayout_phone.findViewById(R.id.name);
		rigthView_phone      = (TextView)linearLayout_phone.findViewById(R.id.value);
		// The cast requires the phone value's parent to be a LinearLayout. This row's value loses
		// its compound drawables below, so it gets a right margin of Utility.getPix(35) instead.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rigthView_phone.getLayoutParams();
		layoutParams.rightMargin = Utility.getPix(35);
		rigthView_phone.setLayoutParams(layoutParams);
		linearLayout_province = (LinearLayout)findViewById(R.id.kww_province_layout);
		leftView_province       = (TextView)linearLayout_province.findViewById(R.id.name);
		rigthView_province      = (TextView)linearLayout_province.findViewById(R.id.value);
		linearLayout_accountType = (LinearLayout)findViewById(R.id.kww_accountType_layout);
		leftView_accountType       = (TextView)linearLayout_accountType.findViewById(R.id.name);
		rigthView_accountType      = (TextView)linearLayout_accountType.findViewById(R.id.value);

		//设置头像静态信息
		setItemViewText(leftView_head, "头像");
		//设置名字静态信息
		setItemViewText(leftView_name, "名字");
		//设置性别静态信息
		setItemViewText(leftView_sex, "性别");
		//设置手机静态信息
		setItemViewText(leftView_phone, "手机号");
		//设置地址静态信息
		setItemViewText(leftView_province, "选择省/市/区");
		//设置身份静态信息
		setItemViewText(leftView_accountType, "身份");
		//去除文字上的图标
		setDrawable(rigthView_phone);
		// Of the value views, only the phone value is cleared. The others keep whatever drawables
		// the layout gives them.
		setDrawable(leftView_head);
		setDrawable(leftView_name);
		setDrawable(leftView_sex);
		setDrawable(leftView_phone);
		setDrawable(leftView_province);
		setDrawable(leftView_accountType);
	}
	public void setDrawable(TextView textView){
		textView.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
	}

	public void setListener(){
		// The phone row gets a listener, but onClick has no case for kww_phone_layout, so a tap
		// falls to default and nothing happens.
		linearLayout_head.setOnClickListener(this);
		linearLayout_name.setOnClickListener(this);
		linearLayout_phone.setOnClickListener(this);
		linearLayout_province.setOnClickListener(this);
		linearLayout_sex.setOnClickListener(this);
		linearLayout_accountType.setOnClickListener(this);
	}

	public void initData(){
		// Loading data is entirely setViewData, which reads only the in-memory Cache.USERINFO and
		// makes no request.
		setViewData();
	}
	/**
	 * 设置界面的数据
	 */
	public void setViewData(){
		// With no big icon URL, the layout's own (empty) image is put back, which also drops an
		// unsaved preview. The 70-size resize matches the size used in the upload callback.
		if(!TextUtils.isEmpty(Cache.USERINFO.getIconBig())){
			Picasso.with(KwwApp.getContext()).load(Cache.USERINFO.getIconBig()).resize(Utility.getPix(70), Utility.getPix(70)).placeholder(R.drawable.reg_avatar).error(R.drawable.reg_avatar).into(imageView_head);
		}else{
			imageView_head.setImageDrawable(null);
		}
		rigthView_name.setText(Cache.USERINFO.getName());
		String sex="";
		// A gender code of 1 shows 男. Any other value, 0 included, shows 女.
		if(Cache.USERINFO.getGender()==1){
			sex="男";
		}else{
			sex="女";
		}
		rigthView_sex.setText(sex);
		rigthView_phone.setText(Cache.USERINFO.getMobile());
		// The three region parts are joined with single spaces, matching the text the location
		// dialog writes in onLocationSet.
		rigthView_province.setText(Cache.USERINFO.getProvince()+" "+Cache.USERINFO.getCity()+" "+Cache.USERINFO.getDistrict());
		String mAccoutType="";
		// Role codes map to labels: 0 parents, 1 teacher, 2 yuanzhang, 4 yuaneducationOrGroup. Any
		// other code, such as 3, leaves the label empty. showAndSetRoleSelectDialog sends the same
		// codes.
		switch (Cache.USERINFO.getRole()) {
		case 0:
			mAccoutType=getString(R.string.parents);
			break;
		case 1:
			mAccoutType=getString(R.string.teacher);
			break;
		case 2:
			mAccoutType=getString(R.string.yuanzhang);
			break;
		case 4:
			mAccoutType=getString(R.string.yuaneducationOrGroup);
			break;
		default:
			break;
		}
		rigthView_accountType.setText(mAccoutType);
	}

	/**
	 * 设置item的静态数据
	 * @param textView 左侧的提示
	 * @param desc 内容
	 */
	public void setItemViewText(TextView textView,String desc){
		textView.setText(desc);
	}

	@Override
	public void onLeftBtnClick() {
		// The title bar's left button closes the screen. Nothing is pending, because every edit
		// has already been sent.
		finish();
	}

	@Override
	public void onrightbtnclick() {

	}

	/**
	 * 修改用户的角色
	 */
	public void modifyUserRole(final String role){
		// A confirmation is required because a successful role change posts a logout event.
		String prompt = "修改角色会自动退出，需您重新登录。";
		new CommenDialog(UserInfoActivity.this).builder()
		.setTitle("提示").setMessage(prompt)
		.setConfirmBtnText("修改").setCancelBtnText("放弃")
		.setCanceledOnTouchOutside(true).setCancelable(true)
		.setOnBtnClickListener(new CommenDialog.onBtnClick() {
			@Override
			public void submit(String content) {
			}
			@Override
			public void confirm() {//修改内容
				IUserDao iUserDao = new IUserDaoImpl();
				iUserDao.modifyRole(UserInfoActivity.this, role, new IOperateCallBack() {
					@Override
					public void onSucc(Object object) {
						try{
							// The role string comes from the sheet, for example "4", and parses to
							// 4 for the cache. A parse failure is only printed, so the toast and
							// logout event still follow.
							int roleCode = Integer.valueOf(role);
							Cache.USERINFO.setRole(roleCode);
						}catch (Exception e){
							e.printStackTrace();
						}
						CustomToast.showToast(UserInfoActivity.this, "修改成功", 1500);
						// On success the screen is not redrawn, since the sheet already wrote the
						// new role label.
						EventBus.getDefault().post(new OnUserLogoutEvent());
					}
					@Override
					public void onFail(String msg) {
						CustomToast.showToast(UserInfoActivity.this, "修改失败", 1500);
						// On a failed request the label is restored from the cache, which still
						// holds the old role.
						setViewData();
					}
					@Override
					public void onError(String msg) {
						CustomToast.showToast(UserInfoActivity.this, "修改失败", 1500);
						setViewData();
					}
				});
			}
			@Override
			public void cancel() {
				// Declining also restores the label, because the sheet item set the new role text
				// before this dialog opened.
				setViewData();
			}
		}).show();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.kww_head_layout:
			showPhotoFromDialog();
			break;
		case R.id.kww_name_layout:
			// The current label text is passed as the "userName" extra. The edited name is not
			// read back here, and the row changes only when setViewData next runs, for example on
			// an OnUserInfoChangedEvent.
			startActivity(new Intent(UserInfoActivity.this, UserNameModifyActivity.class)
					.putExtra("userName", rigthView_name.getText().toString()));
			break;
		case R.id.kww_sex_layout:
			showSexSetDialog();
			break;
		case R.id.kww_province_layout:
			showLocationSetDialog();
			break;
		case R.id.kww_accountType_layout:
			showAndSetRoleSelectDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * 设置地址
	 */
	private void showLocationSetDialog() {
		// The dialog is built once and then reused with the same listener. The isShowing check
		// keeps a second tap from showing it twice.
		if(locationPickDialog == null){
			locationPickDialog = new LocationPickDialog(UserInfoActivity.this, R.style.dialog_commen, new LocationPickDialog.onLocationSetListener() {
				@Override
				public void onLocationSet(String province,final String city, final String district) {
					mProvince = province;
					mCity = city;
					mDistrict = district;
					rigthView_province.setText(province+" "+city+" "+district);
					IUserDao iUserDao = new IUserDaoImpl();
					// Only the province, city and district slots are filled; null leaves the other
					// profile fields out of the request.
					iUserDao.modifyUserInfo(UserInfoActivity.this,null, null,null,mProvince,
							mCity,mDistrict,null,null,null,null,null,null,null, new IOperateCallBack() {
						@Override
						public void onSucc(Object object) {
							// setData replaces the cached record with the reply, and the picked
							// region is then written over it so the cache matches what the label
							// shows.
							Cache.USERINFO.setData((JSONObject)object);
							Cache.USERINFO.setProvince(mProvince);
							Cache.USERINFO.setCity(mCity);
							Cache.USERINFO.setDistrict(mDistrict);
						}
						@Override
						public void onFail(String msg) {
							CustomToast.showToast(UserInfoActivity.this, "修改失败", 1500);
							setViewData();
						}
						@Override
						public void onError(String msg) {
							CustomToast.showToast(UserInfoActivity.this, "修改失败", 1500);
							setViewData();
						}
					});
				}
			});
			locationPickDialog.show();
		}else if(!locationPickDialog.isShowing()){
			locationPickDialog.show();
		}
	}

	/**
	 * 设置性别选择窗口，选择后提交修改
	 */
	private void showSexSetDialog() {
		// The sex dialog uses the same lazy-build-and-reuse pattern as the location dialog.
		if(sexPickDialog==null){
			sexPickDialog = new SexPickDialog(UserInfoActivity.this, R.style.dialog_commen,new SexPickDialog.onSexSetListener() {
				@Override
				public void onSexSet(final String sex) {
					// The label text is shown at once, before the server answers. It is restored
					// from the cache if the call fails.
					if(sex.equals("男")){
						mGender="1";
					}else{
						mGender="0";
					}
					rigthView_sex.setText(sex);
					IUserDao iUserDao = new IUserDaoImpl();
					// Only the gender slot, the second argument after the context, carries a
					// value.
					iUserDao.modifyUserInfo(UserInfoActivity.this,null, mGender,null,null,
							null,null,null,null,null,null,null,null,null, new IOperateCallBack() {
						@Override
						public void onSucc(Object object) {
							// On success nothing is redrawn, because the label was set before the
							// call.
							Cache.USERINFO.setData((JSONObject)object);
						}
						@Override
						public void onFail(String msg) {
							CustomToast.showToast(UserInfoActivity.this, "修改失败", 1500);
							setViewData();
						}
						@Override
						public void onError(String msg) {
							CustomToast.showToast(UserInfoActivity.this, "修改失败", 1500);
							setViewData();
						}
					});
				}
			});
			sexPickDialog.show();
		}else if(!sexPickDialog.isShowing()){
			sexPickDialog.show();
		}
	}

	/**
	 * 上传头像，修改头像地址
	 */
	public void uploadHeadImage(File headFile){
		// The single file is wrapped in a list because the token request takes a list.
		ArrayList<File> fileList = new ArrayList<File>();
		fileList.add(headFile);
		getQiniuTokenAndUpload(fileList);
	}
	/**
	 * 获取上传七牛的token并上传文件
	 * @param fileList
	 */
    public void getQiniuTokenAndUpload(ArrayList<File> fileList){
        // An empty list does nothing. Only element 0 is uploaded even if the list holds more.
        if(fileList.size()!=0){
        	// Path, type "image" and an empty extra are passed as parallel one-element arrays,
        	// read at the same index 0.
        	final String[] filePaths = {fileList.get(0).getAbsolutePath()};
        	final String[] fileType = {"image"};
        	final String[] fileExtra={""};
            IQiNiuDao iQiNiuDao = new IQiNiuDaoImpl();
            iQiNiuDao.getQiNiuUploadToken(UserInfoActivity.this, fileList, new IOperateCallBack() {
                @Override
                public void onSucc(Object object) {
                    JSONObject object1 = null;
                    try {
                        object1 = (JSONObject) object;
                        // The token string is read from svbody.tokens. A missing key or a non-JSON
                        // response is caught and reported, and no upload happens.
                        String tokens = object1.getJSONObject("svbody").getString("tokens");
                        uploadToQiNiu(tokens, filePaths, fileType, fileExtra);
                    } catch (Exception e) {
                    	e.printStackTrace();
                    	CustomToast.showToast(UserInfoActivity.this, "上传失败", 1500);
                    	setViewData();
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
	 * 上传文件到七牛，成功后修改头像地址
	 * @param token 配置的token
	 * @param filePahts 文件路径
	 * @param fileType 文件类型
	 * @param fileExtra 文件附加信息
	 */
	public void uploadToQiNiu(String token,String[] filePahts,String[] fileType,String[] fileExtra){
		IQiNiuDao iQiNiuDao = new IQiNiuDaoImpl();
		iQiNiuDao.uploadToQiNiu(UserInfoActivity.this,token,filePahts,fileType,fileExtra, new IOperateCallBack() {
			@Override
			public void onSucc(Object object) {
				// The upload result holds one map per file. Entry 0 is the single avatar, and its
				// "fileurl" value is the address to store.
				QiniuUpload instance =(QiniuUpload) object;
				ArrayList<HashMap<String, Object>> dt = instance.getResultData();
				headImageUrl = dt.get(0).get("fileurl").toString();
				IUserDao iUserDao = new IUserDaoImpl();
				// Only the avatar slot, the eighth argument after the context, is filled with the
				// new URL.
				iUserDao.modifyUserInfo(UserInfoActivity.this, null, null, null, null, null, null, null, headImageUrl, null, null, null, null, null, new IOperateCallBack() {
					@Override
					public void onSucc(Object object) {
						// The view is loaded from the new URL at the same 70 size, then the cache
						// is replaced with the reply. The event is posted last so that listeners,
						// this screen's onEvent included, redraw from the updated record.
						KwwApp.getImageLoader().loadImage("headicon", headImageUrl, imageView_head, null, Utility.getPix(70), Utility.getPix(70));
						Cache.USERINFO.setData((JSONObject)object);
						EventBus.getDefault().post(new OnUserInfoChangedEvent());
					}
					@Override
					public void onFail(String msg) {
						CustomToast.showToast(UserInfoActivity.this, "上传失败", 1500);
						setViewData();
					}
					@Override
					public void onError(String msg) {
					}
				});
			}
			@Override
			public void onFail(String msg) {
				CustomToast.showToast(UserInfoActivity.this, "上传失败", 1500);
				setViewData();
			}
			@Override
			public void onError(String msg) {
				CustomToast.showToast(UserInfoActivity.this, "上传失败", 1500);
				setViewData();
			}
		});
	}
    /**
     * 弹出选项提示框，填充选项
     */
    private void showPhotoFromDialog() {
    	// Both items lead to the base class's crop flow. The bitmap comes back through
    	// onCropTakePhoto or onCropChoosePicture.
    	new ActionSheetDialog(this).builder().setCancelable(true)
    			.setCanceledOnTouchOutside(true)
    					.addSheetItem("拍照", SheetItemColor.Green,
    							new OnSheetItemClickListener() {
    						@Override
    						public void onClick(int which) {
    							getPicFromCapture();
    						}
    					}).addSheetItem("选择照片", SheetItemColor.Green,
    							new OnSheetItemClickListener() {
    						@Override
    						public void onClick(int which) {
    							getPicFromContent();
    						}
    					}).show();
    }

	/**
	 * 点击头像后的操作反馈，拍照、裁剪后的操作
	 */
	@SuppressLint("ShowToast")
	private void getPicFromCapture() {
		// Taking a photo needs mounted external storage. Without it only a toast is shown and no
		// crop flow starts.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			takePhotoAndCrop();
		}else{
			Toast.makeText(this, "没有sd卡", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected Bitmap onCropTakePhoto(int requestCode, int resultCode,Intent data) {
		// The base class produces the cropped bitmap. When it yields none, nothing is shown, saved
		// or uploaded, and the same return value is passed on.
		Bitmap bmp = super.onCropTakePhoto(requestCode, resultCode, data);
		if (bmp != null) {
			// The preview is set before the upload. If the upload fails, setViewData puts the
			// saved avatar back.
			imageView_head.setImageBitmap(bmp);
			// saveToLocalFile returns the path of the written file. The upload reads that path, so
			// the save must finish before uploadHeadImage.
			mHeadPath = new HeadIcon().saveToLocalFile(bmp, "head_jpg");
			File file = new File(mHeadPath);
			uploadHeadImage(file);
		}
		return bmp;
	}


	private void getPicFromContent() {
		// Choosing from the gallery is handled wholly by the base class, which returns its result
		// in onCropChoosePicture.
		choosePictureAndCrop();
	}

	@Override
	protected Bitmap onCropChoosePicture(int requestCode, int resultCode, Intent data) {
		Bitmap bmp = super.onCropChoosePicture(requestCode, resultCode, data);
		if (bmp != null) {
			// The gallery branch mirrors the camera branch: preview, save locally, then upload.
			imageView_head.setImageBitmap(bmp);
			mHeadPath = new HeadIcon().saveToLocalFile(bmp, "head_jpg");
			File file = new File(mHeadPath);
			uploadHeadImage(file);
		}
		return bmp;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 弹出身份选择框件，选择身份
	 */
	private void showAndSetRoleSelectDialog() {
		// The labels come from the same string resources setViewData uses, so a picked role reads
		// the same as the saved one.
		String textyuaneducationOrGroup = getResources().getString(R.string.yuaneducationOrGroup);
		String textyuanzhang = getResources().getString(R.string.yuanzhang);
		String textteacher = getResources().getString(R.string.teacher);
		String textparents = getResources().getString(R.string.parents);
		new ActionSheetDialog(this).builder().setCancelable(true)
				.setCanceledOnTouchOutside(true)
				.addSheetItem(textyuaneducationOrGroup, SheetItemColor.Green,
						new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						// Each item writes its label first and then asks for confirmation. Code 4
						// here matches the case 4 label in setViewData.
						mRole = "4";
						rigthView_accountType.setText(getString(R.string.yuaneducationOrGroup));
						modifyUserRole(mRole);
					}
				}).addSheetItem(textyuanzhang, SheetItemColor.Green,
						new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						rigthView_accountType.setText(getString(R.string.yuanzhang));
						mRole = "2";
						modifyUserRole(mRole);
					}
				}).addSheetItem(textteacher, SheetItemColor.Green,
						new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						mRole="1";
						rigthView_accountType.setText(getString(R.string.teacher));
						modifyUserRole(mRole);
					}
				}).addSheetItem(textparents, SheetItemColor.Green,
						new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						mRole="0";
						rigthView_accountType.setText(getString(R.string.parents));
						modifyUserRole(mRole);
					}
				}).show();
	}

	/**
	 * 检测注册
	 */
	public Boolean checkReg() {
		// Checks run in order and stop at the first failure, which shows one toast and returns
		// false. For example, a one-character name such as "张" fails the 2–20 length check before
		// the region is looked at.
		Boolean verify = true;
		String error_msg = "";
		if (TextUtils.isEmpty(rigthView_name.getText().toString())) {
			error_msg = getResources().getString(R.string.name_error);
			ToastUtil.showToast(UserInfoActivity.this, error_msg);
			verify = false;
		} else if (rigthView_name.getText().toString().length() < 2
				|| rigthView_name.getText().toString().length() > 20) {
			error_msg = "请输入姓名为2-20个字符";
			ToastUtil.showToast(UserInfoActivity.this, error_msg);
			verify = false;
		} else if (TextUtils.isEmpty(rigthView_province.getText().toString())) {
			error_msg = getResources().getString(R.string.province_error);
			ToastUtil.showToast(UserInfoActivity.this, error_msg);
			verify = false;
		} else if (TextUtils
				.isEmpty(rigthView_accountType.getText().toString())) {
			error_msg = getResources().getString(R.string.role_error);
			ToastUtil.showToast(UserInfoActivity.this, error_msg);
			verify = false;
		}
		return verify;
	}
	/**
	 * EventBus 2 under de.greenrobot.event finds this handler by its onEvent name and argument
	 * type. It redraws the whole screen from the cache.
	 */
	public void onEvent(OnUserInfoChangedEvent event){
		setViewData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering after super stops this finished activity from getting further events.
		EventBus.getDefault().unregister(this);
	}
}
