/*
 * Shows one baby's profile, passed in the "baby" intent extra, as rows of a label and a value, and
 * lets the user edit or delete it. onCreate registers with the EventBus, then builds the title
 * bar, binds each row's two TextViews, attaches click handlers and fills the values, in that
 * order, because setListener and setViewData use the views bound by initView. Sex, birthday,
 * zodiac, constellation and location are edited in place through pick dialogs. Each dialog updates
 * the row, sends one editBaby request and puts the earlier text back on fail or error. Name,
 * hobbies, allergic and relation open BabyInfoModifyActivity and come back through onEvent. Every
 * request sent from here posts OnBabyInfoChanged when it succeeds.
 */
package com.renvefen.renvefen.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.activity.BaseActivity;
import com.renvefen.renvefen.dao.IBabyDao;
import com.renvefen.renvefen.daoimpl.IBabyDaoImpl;
import com.renvefen.renvefen.event.OnBabyInfoChanged;
import com.renvefen.renvefen.event.OnChangeBabyInfoEvent;
import com.renvefen.renvefen.fragment.CommenTitleBarFragment;
import com.renvefen.renvefen.interfaces.IOperateCallBack;
import com.renvefen.renvefen.interfaces.TitleBarClickListener;
import com.renvefen.renvefen.obj.BabyInfo;
import com.renvefen.renvefen.widget.ConstellationPickDialog;
import com.renvefen.renvefen.widget.DatePickDialog;
import com.renvefen.renvefen.widget.LocationPickDialog;
import com.renvefen.renvefen.widget.SexPickDialog;
import com.renvefen.renvefen.widget.ZodiacPickDialog;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Acts as the title bar's callback and as the click listener for every row and the delete button,
 * so onLeftBtnClick and onClick both route here.
 */
public class BabyInfoActivity extends BaseActivity implements
		TitleBarClickListener, OnClickListener {

	/**
	 * Kept after initTitle so the fragment placed in the top bar stays reachable.
	 */
	private CommenTitleBarFragment mTitleBar;

	Button button_delete;

	LinearLayout linearLayout_name;
	LinearLayout linearLayout_sex;
	LinearLayout linearLayout_birthday;
	LinearLayout linearLayout_zodiac;
	LinearLayout linearLayout_constellation;
	LinearLayout linearLayout_address;
	LinearLayout linearLayout_hobbies;
	LinearLayout linearLayout_allergic;
	LinearLayout linearLayout_relation;

	TextView leftView_name;
	TextView rigthView_name;

	TextView leftView_sex;
	TextView rigthView_sex;

	TextView leftView_birthday;
	TextView rigthView_birthday;

	TextView leftView_zodiac;
	TextView rigthView_zodiac;

	TextView leftView_constellation;
	TextView rigthView_constellation;

	TextView leftView_address;
	TextView rigthView_address;

	TextView leftView_hobbies;
	TextView rigthView_hobbies;

	TextView leftView_allergic;
	TextView rigthView_allergic;

	TextView leftView_relation;
	TextView rigthView_relation;

	private SexPickDialog sexPickDialog;
	private DatePickDialog datePickDialog;
	private ZodiacPickDialog zodiacPickDialog;
	private ConstellationPickDialog constellationPickDialog;
	private LocationPickDialog locationPickDialog;

	/**
	 * Filled once in setViewData from the intent. Its id is the key for every edit and delete
	 * request sent from this screen.
	 */
	BabyInfo baby = null;
	/**
	 * Holds "1" or "0" once the sex dialog sets it. It stays null until then, and modify reads it
	 * as it stands.
	 */
	private String mGender;
	/**
	 * Province, city and district are written by the location dialog and also read by modify. They
	 * stay null until a location is picked.
	 */
	private String mProvince;
	private String mCity;
	private String mDistrict;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_info);
		// Registration lets onEvent receive row updates from the screen started in onClick. It
		// stays active until onDestroy unregisters.
		EventBus.getDefault().register(this);
		initTitle();
		initView();
		setListener();
		setViewData();
	}

	@Override
	protected void onDestroy() {
		// Unregistering before the activity is torn down stops events from reaching views that are
		// being destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	public void initTitle() {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		// The title bar is given this activity as its callback, so its left button reaches
		// onLeftBtnClick and closes the screen.
		mTitleBar = CommenTitleBarFragment.newInstance("娃娃的资料", null, -1);
		mTitleBar.setCallBack(BabyInfoActivity.this);
		transaction.replace(R.id.div_topbar, mTitleBar);
		transaction.commit();
	}

	public void initView() {
		button_delete = (Button) findViewById(R.id.button_delete);
		linearLayout_name = (LinearLayout) findViewById(R.id.baby_name_layout);
		// Every row layout holds a child with id name, used as the left label, and one with id
		// value, used as the right text. They are looked up inside each row because the same ids
		// repeat across rows.
		leftView_name = (TextView) linearLayout_name.findViewById(R.id.name);
		rigthView_name = (TextView) linearLayout_name.findViewById(R.id.value);

		linearLayout_sex = (LinearLayout) findViewById(R.id.baby_sex_layout);
		leftView_sex = (TextView) linearLayout_sex.findViewById(R.id.name);
		rigthView_sex = (TextView) linearLayout_sex.findViewById(R.id.value);

		linearLayout_birthday = (LinearLayout) findViewById(R.id.baby_birthday_layout);
		leftView_birthday = (TextView) linearLayout_birthday
				.findViewById(R.id.name);
		rigthView_birthday = (TextView) linearLayout_birthday
				.findViewById(R.id.value);

		linearLayout_zodiac = (LinearLayout) findViewById(R.id.baby_zodiac_layout);
		leftView_zodiac = (TextView) linearLayout_zodiac.findViewById(R.id.name);
		rigthView_zodiac = (TextView) linearLayout_zodiac.findViewById(R.id.value);

		linearLayout_constellation = (LinearLayout) findViewById(R.id.baby_constellation_layout);
		leftView_constellation = (TextView) linearLayout_constellation
				.findViewById(R.id.name);
		rigthView_constellation = (TextView) linearLayout_constellation
				.findViewById(R.id.value);

		linearLayout_address = (LinearLayout) findViewById(R.id.baby_address_layout);
		leftView_address = (TextView) linearLayout_address
				.findViewById(R.id.name);
		rigthView_address = (TextView) linearLayout_address
				.findViewById(R.id.value);

		linearLayout_hobbies = (LinearLayout) findViewById(R.id.baby_hobies_layout);
		leftView_hobbies = (TextView) linearLayout_hobbies
				.findViewById(R.id.name);
		rigthView_hobbies = (TextView) linearLayout_hobbies
				.findViewById(R.id.value);

		linearLayout_allergic = (LinearLayout) findViewById(R.id.baby_allergic_layout);
		leftView_allergic = (TextView) linearLayout_allergic
				.findViewById(R.id.name);
		rigthView_allergic = (TextView) linearLayout_allergic
				.findViewById(R.id.value);

		linearLayout_relation = (LinearLayout) findViewById(R.id.baby_relation_layout);
		leftView_relation = (TextView) linearLayout_relation
				.findViewById(R.id.name);
		rigthView_relation = (TextView) linearLayout_relation
				.findViewById(R.id.value);

		setItemViewText(leftView_name, "名字");
		setItemViewText(leftView_sex, "性别");
		setItemViewText(leftView_birthday, "出生年月");
		setItemViewText(leftView_zodiac, "属相");
		setItemViewText(leftView_constellation, "星座");
		setItemViewText(leftView_address, "所在地");
		setItemViewText(leftView_hobbies, "爱好");
		setItemViewText(leftView_allergic, "过敏史");
		setItemViewText(leftView_relation, "我是");

		// Clears any compound drawables the row layout puts on the label, so only the text is
		// shown.
		setDrawable(leftView_name);
		setDrawable(leftView_sex);
		setDrawable(leftView_birthday);
		setDrawable(leftView_zodiac);
		setDrawable(leftView_constellation);
		setDrawable(leftView_address);
		setDrawable(leftView_hobbies);
		setDrawable(leftView_allergic);
		setDrawable(leftView_relation);

	}

	public void setListener() {
		linearLayout_name.setOnClickListener(this);
		linearLayout_birthday.setOnClickListener(this);
		linearLayout_zodiac.setOnClickListener(this);
		linearLayout_constellation.setOnClickListener(this);
		linearLayout_address.setOnClickListener(this);
		linearLayout_sex.setOnClickListener(this);
		linearLayout_hobbies.setOnClickListener(this);
		linearLayout_allergic.setOnClickListener(this);
		linearLayout_relation.setOnClickListener(this);
		button_delete.setOnClickListener(this);
	}

	public void setViewData() {
		// The starter must put a BabyInfo under "baby". If it is absent, baby is null and the next
		// line throws.
		baby = (BabyInfo) getIntent().getParcelableExtra("baby");
		rigthView_name.setText(baby.getName());
		String sex;
		// Gender 0 shows the first string, and any other value shows the second. The sex dialog
		// maps that second string back to "1".
		if (baby.getGender() == 0) {
			sex = "女";
		} else {
			sex = "男";
		}
		rigthView_sex.setText(sex);

        // The birthday is a string of seconds. If it is null the row keeps its layout text; empty
        // or "null" gives an empty string.
        if (baby.getBirthday() != null) {
            rigthView_birthday.setText(timeStamp2Date(baby.getBirthday(), null));
        }
		rigthView_zodiac.setText(baby.getZodiac());
		rigthView_constellation.setText(baby.getConstellation());
		// The three parts are joined with no separator. The location dialog writes the row in the
		// same form.
		rigthView_address.setText(baby.getProvince() + baby.getCity()
				+ baby.getDistrict());
		rigthView_hobbies.setText(baby.getHobbies());
		rigthView_allergic.setText(baby.getAllergic());
		rigthView_relation.setText(baby.getRelation());
	}

	public void setDrawable(TextView textView) {
		// Passing null for all four sides removes the left, top, right and bottom drawables.
		textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
	}

	public void setItemViewText(TextView textView, String text) {
		textView.setText(text);
	}

	@Override
	public void onLeftBtnClick() {
		finish();
	}

	@Override
	public void onrightbtnclick() {

	}

	/**
	 * Sends gender, birthday, zodiac, constellation and location in one request, taken from the
	 * fields and rows. On success it posts OnBabyInfoChanged and closes the screen; on fail or
	 * error nothing changes.
	 */
	public void modify() {
		IBabyDao iBabyDao = new IBabyDaoImpl();

		String timeStemp = null;
		// An empty birthday row leaves the timestamp null. Otherwise the text is parsed in the
		// default format that timeStamp2Date uses to fill this row.
		if (!TextUtils.isEmpty(rigthView_birthday.getText().toString())) {
			timeStemp = "" + date2TimeStamp(rigthView_birthday.getText().toString(),
					null);

		}
		iBabyDao.editBaby(this, baby.getId(), null, mGender, timeStemp,
				rigthView_zodiac.getText().toString(), rigthView_constellation
						.getText().toString(), mProvince, mCity, mDistrict,
				null, null, null, null, new IOperateCallBack() {
					@Override
					public void onSucc(Object object) {
						EventBus.getDefault().post(new OnBabyInfoChanged());
						finish();
					}

					@Override
					public void onFail(String error_msg) {
					}

					@Override
					public void onError(String error_msg) {
					}
				});
	}

	/**
	 * Turns seconds since the epoch into text in the default time zone. Null, empty or "null"
	 * input gives "", and a null or empty format falls back to the default pattern.
	 */
	public static String timeStamp2Date(String seconds, String format) {
		if (seconds == null || seconds.isEmpty() || seconds.equals("null")) {
			return "";
		}

		if (format == null || format.isEmpty()) {
			format = "yyyy年MM月dd日";
		}
		SimpleDateFormat sdf = new SimpleDateFormat(format);

		// Appending "000" turns seconds into milliseconds as a string. For example, "1425254400"
		// becomes "1425254400000" before Long.valueOf. Input that is not numeric makes
		// Long.valueOf throw.
		return sdf.format(new Date(Long.valueOf(seconds + "000")));
	}

	/*
	 * 按给定格式（默认yyyy年MM月dd日）把日期字符串转换为秒级时间戳，如果报错返回空字符串
	 */
	public static String date2TimeStamp(String date_str, String format) {
		if (format == null || format.isEmpty()) {
			format = "yyyy年MM月dd日";
		}
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			// Integer division drops the milliseconds. A date with no time part parses as local
			// midnight, so the result depends on the default time zone.
			return String.valueOf(sdf.parse(date_str).getTime() / 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	@Override
	public void onClick(View v) {
		// The name, hobbies, allergic and relation rows start BabyInfoModifyActivity with a
		// "title" key, the baby id and the row's current text as "original". The other rows open a
		// pick dialog, and the delete button sends the delete request.
		switch (v.getId()) {

		
		case R.id.baby_name_layout:
			// The "title" value here is the same key that onEvent matches to choose which row to
			// update.
			startActivity(new Intent(this, BabyInfoModifyActivity.class)
					.putExtra("title", "name").putExtra("babyId", baby.getId())
					.putExtra("original", rigthView_name.getText().toString()));
			break;
		case R.id.baby_sex_layout:
			showSexSetDialog();
			break;
		case R.id.baby_birthday_layout:
			showDateSetDialog();
			break;
		case R.id.baby_zodiac_layout:
			showZodiacSetDialog();
			break;
		case R.id.baby_constellation_layout:
			showConstellationSetDialog();
			break;
		case R.id.baby_address_layout:
			showLocationSetDialog();
			break;
		case R.id.baby_hobies_layout:
			startActivity(new Intent(this, BabyInfoModifyActivity.class)
					.putExtra("title", "hobbies")
					.putExtra("babyId", baby.getId())
					.putExtra("original",
							rigthView_hobbies.getText().toString()));
			break;
		case R.id.baby_allergic_layout:
			startActivity(new Intent(this, BabyInfoModifyActivity.class)
					.putExtra("title", "allergic")
					.putExtra("babyId", baby.getId())
					.putExtra("original",
							rigthView_allergic.getText().toString()));
			break;
		case R.id.baby_relation_layout:
			startActivity(new Intent(this, BabyInfoModifyActivity.class)
					.putExtra("title", "relation")
					.putExtra("babyId", baby.getId())
					.putExtra("original",
							rigthView_relation.getText().toString()));
			break;
		case R.id.button_delete:
			deleteBaby(baby.getId());
			break;

		}
	}

	private void showDateSetDialog() {
		// The dialog is built on the first tap and kept, with its listener bound once. Later taps
		// only show it again when it is not already showing, so it never opens twice.
		if (datePickDialog == null) {
			datePickDialog = new DatePickDialog(this, R.style.dialog_commen,
					new DatePickDialog.onDataSetListener() {

						@Override
						public void onDateSet(String date, String constellation,
								String zodiac) {
							// The old texts are captured as finals so the callbacks below can
							// restore them after the request returns.
							final String oldDate = rigthView_birthday.getText().toString();
							final String oldConstellation = rigthView_constellation.getText().toString();
							final String oldZodiac = rigthView_zodiac.getText().toString();
							rigthView_birthday.setText(date);
							rigthView_constellation.setText(constellation);
							rigthView_zodiac.setText(zodiac);
							IBabyDao iBabyDao = new IBabyDaoImpl();
							String timeStemp = null;
							// This checks the new date just set on the row. An empty date leaves
							// the timestamp null.
							if (!TextUtils.isEmpty(rigthView_birthday.getText().toString())) {
								timeStemp = "" + date2TimeStamp(rigthView_birthday.getText().toString(),
										null);
							}
							// One request carries the birthday, zodiac and constellation together,
							// so the three rows succeed or roll back as a group. All other slots
							// are null.
							iBabyDao.editBaby(BabyInfoActivity.this, baby.getId(), null, null, timeStemp,
									rigthView_zodiac.getText().toString(),
									rigthView_constellation.getText().toString(), null,
									null, null,
									null, null, null, null, new IOperateCallBack() {
										@Override
										public void onSucc(Object object) {
											// The rows were updated before the request. They go
											// back to the earlier values when the edit fails or
											// errors.
											EventBus.getDefault().post(
													new OnBabyInfoChanged());
										}

										@Override
										public void onFail(String error_msg) {
											rigthView_birthday.setText(oldDate);
											rigthView_constellation.setText(oldConstellation);
											rigthView_zodiac.setText(oldZodiac);
										}

										@Override
										public void onError(String error_msg) {
											rigthView_birthday.setText(oldDate);
											rigthView_constellation.setText(oldConstellation);
											rigthView_zodiac.setText(oldZodiac);
										}
									});

						}

					});

			datePickDialog.show();
		} else if (!datePickDialog.isShowing()) {
			datePickDialog.show();
		}
	}

	private void showLocationSetDialog() {
		if (locationPickDialog == null) {
			locationPickDialog = new LocationPickDialog(this,
					R.style.dialog_commen,
					new LocationPickDialog.onLocationSetListener() {
						@Override
						public void onLocationSet(String province,
								String city, String district) {
							// Stored in fields as well as sent, so a later modify call uses the
							// same values.
							mProvince = province;
							mCity = city;
							mDistrict = district;
							final String oldAddress = rigthView_address.getText().toString();
							// Joined with no separator to match how setViewData fills this row.
							rigthView_address.setText(province + city
									+ district);
							IBabyDao iBabyDao = new IBabyDaoImpl();
							// Only the province, city and district slots carry values in this
							// request.
							iBabyDao.editBaby(BabyInfoActivity.this,baby.getId(),null, null, null, null, null, mProvince,mCity, mDistrict, null, null, null, null, new IOperateCallBack(){

								@Override
								public void onSucc(Object object) {
									EventBus.getDefault().post(
											new OnBabyInfoChanged());
								}

								@Override
								public void onFail(String error_msg) { rigthView_address.setText(oldAddress); }

								@Override
								public void onError(String error_msg) { rigthView_address.setText(oldAddress); }
							
							});
						}
					});

			locationPickDialog.show();
		} else if (!locationPickDialog.isShowing()) {
			locationPickDialog.show();
		}
	}

	private void showSexSetDialog() {
		if (sexPickDialog == null) {
			sexPickDialog = new SexPickDialog(this, R.style.dialog_commen,
					new SexPickDialog.onSexSetListener() {
						@Override
						public void onSexSet(String sex) {
							// Only that exact string maps to "1"; any other choice maps to "0",
							// matching how setViewData shows gender.
							if (sex.equals("男")) {
								mGender = "1";
							} else {
								mGender = "0";
							}
							final String oldSex = rigthView_sex.getText().toString();
							rigthView_sex.setText(sex);
							IBabyDao iBabyDao = new IBabyDaoImpl();
							// Only the gender slot carries a value in this request; every other
							// field is passed as null.
							iBabyDao.editBaby(BabyInfoActivity.this, baby.getId(), null, mGender, null, null, null, null, null, null, null, null, null, null,new IOperateCallBack(){

								@Override
								public void onSucc(Object object) {
									EventBus.getDefault().post(
											new OnBabyInfoChanged());
								}

								@Override
								public void onFail(String error_msg) { rigthView_sex.setText(oldSex); }

								@Override
								public void onError(String error_msg) { rigthView_sex.setText(oldSex); }
							
							});
						}
					});
			sexPickDialog.show();
		} else if (!sexPickDialog.isShowing()) {
			sexPickDialog.show();
		}
	}

	private void showZodiacSetDialog() {
		if (zodiacPickDialog == null) {
			zodiacPickDialog = new ZodiacPickDialog(this, R.style.dialog_commen,
					new ZodiacPickDialog.onZodiacSetListener() {
						@Override
						public void onZodiacSet(String zodiac) {
							final String oldZodiac = rigthView_zodiac.getText().toString();
							rigthView_zodiac.setText(zodiac);
							IBabyDao iBabyDao = new IBabyDaoImpl();
							// Only the zodiac slot is filled. The constellation row is left as it
							// is, unlike the birthday dialog.
							iBabyDao.editBaby(BabyInfoActivity.this,baby.getId(),null, null, null, zodiac, null, null, null, null, null, null, null, null, new IOperateCallBack(){

								@Override
								public void onSucc(Object object) {
									EventBus.getDefault().post(
											new OnBabyInfoChanged());
								}

								@Override
								public void onFail(String error_msg) { rigthView_zodiac.setText(oldZodiac); }

								@Override
								public void onError(String error_msg) { rigthView_zodiac.setText(oldZodiac); }
							});
						}
					});
			zodiacPickDialog.show();
		} else if (!zodiacPickDialog.isShowing()) {
			zodiacPickDialog.show();
		}
	}

	private void showConstellationSetDialog() {
		if (constellationPickDialog == null) {
			constellationPickDialog = new ConstellationPickDialog(this,
					R.style.dialog_commen,
					new ConstellationPickDialog.onConstellationSetListener() {
						@Override
						public void onConstellationSet(String constellation) {
							final String oldConstellation = rigthView_constellation.getText().toString();
							rigthView_constellation.setText(constellation);
							IBabyDao iBabyDao = new IBabyDaoImpl();
							// Only the constellation slot is filled in this request, and the
							// zodiac row is left unchanged.
							iBabyDao.editBaby(BabyInfoActivity.this,baby.getId(),null, null, null, null, constellation, null, null, null, null, null, null, null, new IOperateCallBack(){

								@Override
								public void onSucc(Object object) {
									EventBus.getDefault().post(
											new OnBabyInfoChanged());
								}

								@Override
								public void onFail(String error_msg) { rigthView_constellation.setText(oldConstellation); }

								@Override
								public void onError(String error_msg) { rigthView_constellation.setText(oldConstellation); }
							
							});
						}
					});

			constellationPickDialog.show();
		} else if (!constellationPickDialog.isShowing()) {
			constellationPickDialog.show();
		}
	}

	/**
	 * Closes the screen and refreshes the baby list only after the delete succeeds. On failure or
	 * error it stays open and shows nothing.
	 */
	public void deleteBaby(String id) {
		IBabyDao iBabyDao = new IBabyDaoImpl();
		// The id comes from the baby loaded in setViewData.
		iBabyDao.deleteBaby(this, id, new IOperateCallBack() {

			@Override
			public void onSucc(Object object) {
				EventBus.getDefault().post(new OnBabyInfoChanged());
				finish();
			}

			@Override
			public void onFail(String error_msg) {
			}

			@Override
			public void onError(String error_msg) {
			}
		});
	}
	/**
	 * Called by EventBus, which delivers to methods named onEvent with a matching parameter type,
	 * while the activity is registered. Only the shown text changes here; no request is sent.
	 */
	public void onEvent(OnChangeBabyInfoEvent onChangeBabyInfoEvent) {
		String key = onChangeBabyInfoEvent.getType();
		String value = onChangeBabyInfoEvent.getValue();
		// The type must be non-null. A key other than the four handled here is ignored, and no row
		// changes.
		if(key.equals("name")){
			rigthView_name.setText(value);
		}else if(key.equals("hobbies")){
			rigthView_hobbies.setText(value);
		}else if(key.equals("allergic")){
			rigthView_allergic.setText(value);
		}else if(key.equals("relation")){
			rigthView_relation.setText(value);
		}
	}
}
