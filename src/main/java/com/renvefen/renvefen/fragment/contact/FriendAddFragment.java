/*
 * Friend-adding screen: a search field filters a child MobileContactListFragment, and when the
 * filter leaves no contacts the typed text is offered as a server lookup by mobile number. A found
 * user opens their profile; a 404 offers to send a request to that number through add, which
 * otherwise sends to the checked contacts when given null. The scan box starts Scan for a result,
 * and onActivityResult routes the returned text, link, user id or quan id. The list's scroll and
 * data callbacks drive the visibility of the search, scan and server-lookup boxes, so those views
 * and mListFrag are shared state set up in onCreateView.
 */
package com.renvefen.renvefen.fragment.contact;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.activity.Scan;
import com.renvefen.renvefen.activity.contact.QuanManageActivity;
import com.renvefen.renvefen.activity.contact.UserInfoActivity;
import com.renvefen.renvefen.adapter.contact.MobileContactAdapter;
import com.renvefen.renvefen.event.OnGetNewEvent;
import com.renvefen.renvefen.model.QuanNewInfoBean;
import com.renvefen.renvefen.obj.KwwDialog;
import com.renvefen.renvefen.obj.contact.MobileContactInfo;
import com.renvefen.renvefen.obj.contact.UserInfo;
import com.renvefen.renvefen.util.CustomToast;
import com.renvefen.renvefen.util.FriendUtility;
import com.renvefen.renvefen.util.SharePreferenceUtils;
import com.renvefen.renvefen.util.UserInfoUtility;
import com.renvefen.renvefen.util.Utility;
import com.renvefen.renvefen.widget.CommenDialog;
import com.renvefen.renvefen.widget.CommenWebView;

import de.greenrobot.event.EventBus;

public class FriendAddFragment extends Fragment implements
		View.OnClickListener {
	private ImageView mSearch;
	private EditText etSearch;
	private MobileContactListFragment mListFrag;
	private LinearLayout boxContacts;
	private LinearLayout boxFindInServer;
	private LinearLayout boxSearch;
	private LinearLayout boxSao1Sao;
	private View mView = null;
	private int mResIndex = -1;
	private TextView tvFindInServer;

	/**
	 * Notified after add succeeds, with the values FriendUtility passes back; the fragment then
	 * also stores the flag, posts the event and clears the search itself.
	 */
	public interface AddedCallBack {
		public void onSuccess(String noRegMobiles, String desc);
	}

	private AddedCallBack mAddedCallBack;

	public void setAddedCallBack(AddedCallBack callback) {
		mAddedCallBack = callback;
	}

	/**
	 * Forwarded from the list's row click, after toggleChecked has been called with that row's id.
	 */
	public interface MobileContactItemToggleCallBack {
		public void onToggle(View v, int index, MobileContactInfo mcinfo,
				MobileContactAdapter adapter);
	}

	private MobileContactItemToggleCallBack mMobileContactItemToggleCallBack;

	public void setMobileContactItemToggleCallBack(
			MobileContactItemToggleCallBack callback) {
		mMobileContactItemToggleCallBack = callback;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater
				.inflate(R.layout.friendadd_fragment, container, false);
		boxSearch = (LinearLayout) mView.findViewById(R.id.box_search);
		mSearch = (ImageView) mView.findViewById(R.id.imageView_search);
		// 搜索框
		etSearch = (EditText) mView.findViewById(R.id.et_search);
		// 添加TextWatcher监听 当文本改变时,动态改变list
		etSearch.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Filters only once the list fragment has an adapter. While any text is present
				// the side bar is hidden, and empty text shows it again.
				if (mListFrag.getAdapter() != null) {
					mListFrag.getAdapter().getFilter().filter(s);
					if (s.toString().length() > 0) {
						mListFrag.getSideBar().setVisibility(View.INVISIBLE);
					} else {
						mListFrag.getSideBar().setVisibility(View.VISIBLE);
					}
				}
			}
		});

		// 清空文字
		etSearch.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// Index 2 is the right-hand compound drawable. When the finger lifts at an x
					// within that drawable's width of the right edge, the text is cleared; for
					// example, with a width of 600 and a 40-wide icon, any x of 560 or more clears
					// it. Returning false keeps the EditText's own touch handling.
					Drawable drawableRight = etSearch.getCompoundDrawables()[2];
					if (drawableRight != null
							&& event.getX() >= (v.getWidth() - drawableRight
									.getBounds().width())) {
						etSearch.setText("");
					}
					break;
				}
				return false;
			}
		});

		boxSao1Sao = (LinearLayout) mView.findViewById(R.id.box_sao1sao);
        boxContacts = (LinearLayout) mView
                .findViewById(R.id.box_contacts_root);

		// 显示通讯录列表
		FragmentManager fgmgr = getFragmentManager();
		FragmentTransaction transaction = fgmgr.beginTransaction();
		// Removes any earlier list fragment, either the one held in mListFrag from a previous
		// onCreateView or one the manager already has in box_contacts_div, so the container ends
		// up with only the new list.
		Fragment oldList = mListFrag != null ? mListFrag
				: fgmgr.findFragmentById(R.id.box_contacts_div);
		if (oldList != null) {
			transaction.remove(oldList);
		}
		mListFrag = new MobileContactListFragment();
		mListFrag
				.setCallBack(new MobileContactListFragment.CallBack() {

					@Override
					public void onListItemClick(View v, int index,
							MobileContactInfo mcinfo,
							MobileContactAdapter adapter) {
						// 选中状态改变
						mListFrag.toggleChecked(mcinfo.getId());

						if (mMobileContactItemToggleCallBack != null) {
							mMobileContactItemToggleCallBack.onToggle(v, index,
									mcinfo, adapter);
						}
					}

					@Override
					public void onListViewScrollToTop(ListView lv, float cur_y,
							float last_y) {
					}

					@Override
					public void onListViewScrollToBottom(ListView lv,
							float cur_y, float last_y) {
					}

					@Override
					public void onListViewScrollStateChanged(
							AbsListView absListView, int scrollState) {
						// When scrolling stops, the list's tracked y values decide: cur_y greater
						// than last_y shows the search and scan boxes, otherwise both are hidden.
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
							if (mListFrag.getM_cur_y() > mListFrag
									.getM_last_y()) {
								showByListViewScroll();
							} else {
								hideByListViewScroll();
							}
						}
					}


                    @Override
                    public void onListViewDataSetChanged() {
                        // If rows remain, contacts show and the server box is hidden and cleared.
                        // With no rows and some search text, contacts hide and the server lookup
                        // appears; for example, typing 138 shows the find-in-server string
                        // followed by 138. No rows and empty text leave visibility unchanged.
                        if (mListFrag.getAdapter().getCount() > 0) {
                            boxContacts.setVisibility(View.VISIBLE);
                            boxFindInServer.setVisibility(View.GONE);
                            tvFindInServer.setText("");
                        } else {
                            if (etSearch.getText().length() > 0) {
                                boxContacts.setVisibility(View.GONE);
                                boxFindInServer.setVisibility(View.VISIBLE);
                                tvFindInServer.setText(getResources().getString(
                                        R.string.cnt_friendadd_findinserver)
                                        + etSearch.getText());
                            }
                        }
                    }
				});
        // commit only schedules the transaction, so the list's callbacks run later and can use
        // boxFindInServer and tvFindInServer, which are assigned further down in this method.
        transaction.add(R.id.box_contacts_div, mListFrag);
		transaction.commit();

        boxSao1Sao.setOnClickListener(this);

        boxFindInServer = (LinearLayout) mView.findViewById(R.id.box_findinserver);
        // Starts hidden with empty text; only onListViewDataSetChanged reveals it, when filtering
        // leaves no rows.
        boxFindInServer.setVisibility(View.GONE);
        tvFindInServer = (TextView) boxFindInServer.findViewById(R.id.tv_findinserver);
        tvFindInServer.setText("");
        boxFindInServer.setOnClickListener(this);

		return mView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int resId = v.getId();
		switch (resId) {
		case R.id.box_sao1sao: {
			startActivityForResult(new Intent(getActivity(), Scan.class),
					REQUEST_SCAN);
			break;
		}
        case R.id.box_findinserver: {
            findInServer();
            break;
        }
		}
	}

	private void showByListViewScroll() {
		boxSearch.setVisibility(View.VISIBLE);
		boxSao1Sao.setVisibility(View.VISIBLE);
	}

	private void hideByListViewScroll() {
		// 隐藏部分控件
		boxSearch.setVisibility(View.GONE);
		boxSao1Sao.setVisibility(View.GONE);
	}

	/**
	 * A null argument means use the list's checked ids with spaces removed; an empty result sends
	 * nothing. On success the host callback runs, the new_friend preference is set, an
	 * OnGetNewEvent carrying a count of 1 is posted on the default EventBus, and the search text
	 * is cleared.
	 */
	public void add(String mobiles) {
        if (mobiles == null) {
            mobiles = mListFrag.getCheckedIds().replace(" ", "");
        }
		if (!TextUtils.isEmpty(mobiles)) {
			FriendUtility fu = new FriendUtility(getActivity());
			fu.setFriendAddCallBack(new FriendUtility.FriendAddCallBack() {
				@Override
				public void onSuccess(String no_regmobiles, String desc) {
					if (mAddedCallBack != null) {
						mAddedCallBack.onSuccess(no_regmobiles, desc);
                    }
                    // loading 红点处理
                    SharePreferenceUtils.setBooleanPref(getActivity(), "new_friend", true);
						QuanNewInfoBean infoBean = new QuanNewInfoBean();
						QuanNewInfoBean.Normal normal = new QuanNewInfoBean.Normal();
						normal.setNum(1);
						infoBean.setNew_friend(normal);
						EventBus.getDefault().post(new OnGetNewEvent(infoBean));

                    etSearch.setText("");
                }

				@Override
				public void onFailure(int result, String desc) {
				}
			});
			fu.startFriendAdd(mobiles, 0, true);
		}
	}

	/**
	 * The search text is taken as the mobile number, and an invalid one only shows a toast. A
	 * found user opens their profile by friend id. Code 404 asks whether to add the number anyway:
	 * confirming calls add(mobile), and cancelling clears the search. Other failure codes do
	 * nothing.
	 */
	public void findInServer() {
        final String mobile = etSearch.getText().toString();
		if (!Utility.isMobileNO(mobile)) {
			CustomToast.showToast(getActivity(), "该手机号码无效", 0);
		} else {
			UserInfoUtility uu = new UserInfoUtility(getActivity());
			uu.setGetUserInfoByMobileCallBack(new UserInfoUtility.GetUserInfoByMobileCallBack() {
				@Override
				public void onSuccess(UserInfo userinfo) {
					String uid = userinfo.getFriend_id();
					UserInfoUtility.showUserInfoActivity(uid, getActivity());
				}

				@Override
				public void onFailure(int code, String desc) {
					if (code == 404) {
						// 如果没有找到用户显示提示框
						KwwDialog.Alert2Button.newInstance(
								getActivity(),
								getResources().getString(R.string.cnt_friendadd_findinserver_notfound),
								getResources().getString(
										R.string.ok),
								getResources().getString(
										R.string.cancel),
								0,
								0,
								new KwwDialog.Alert2Button.Callback() {
									@Override
									public void oncreate(
											KwwDialog.Alert2Button instance) {
									}

									@Override
									public void positive(
										KwwDialog.Alert2Button instance) {
									instance.dismiss();
                                        // Passes the typed number directly, so the checked
                                        // contacts in the list are not used for this request.
                                        add(mobile);
                                    }

                                    @Override
                                    public void negative(
                                            KwwDialog.Alert2Button instance) {
                                        instance.dismiss();
                                    etSearch.setText("");
                                    }
                                }).show();
                    }
                }
            });
			uu.startGetUserInfoByMobile(mobile, true);
		}
	}

	/**
	 * Request code for the Scan activity, matched again in onActivityResult.
	 */
	public static final int REQUEST_SCAN = 0x111;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_SCAN: {
			// Handled only by result code: 257 shows text in a dialog, 258 opens a link in
			// CommenWebView, 259 opens UserInfoActivity with "uid", and 260 opens
			// QuanManageActivity with "quan_id". Any other code, such as a cancelled scan, is
			// ignored, so data is read only for these four.
			switch (resultCode) {
			case 257: {
				String txt = data.getStringExtra("result");
				showMsgDialog(txt);
				break;
			}
			case 258: {
				String website = data.getStringExtra("result");
				startActivity(new Intent(getActivity(), CommenWebView.class)
						.putExtra("title", "查看").putExtra("url", website));
				break;
			}
			case 259: {
				String uid = data.getStringExtra("id");

				Intent intent_toFriend = new Intent(getActivity(),
						UserInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("uid", uid);
				intent_toFriend.putExtras(bundle);
				startActivity(intent_toFriend);
				break;
			}
			case 260: {
				String quanId = data.getStringExtra("id");

				Intent intent_toQuan = new Intent(getActivity(),
						QuanManageActivity.class);
				Bundle bundle2 = new Bundle();
				bundle2.putString("quan_id", quanId);
				intent_toQuan.putExtras(bundle2);
				startActivity(intent_toQuan);
				break;
			}
			}
		}
		}
	}

	/**
	 * Shows the scan text under a fixed title; the dialog closes on back or on a touch outside it.
	 */
	public void showMsgDialog(String msg) {
		new CommenDialog(getActivity()).builder().setTitle("扫描结果")
				.setMessage(msg).setCanceledOnTouchOutside(true)
				.setCancelable(true).show();
	}
}
