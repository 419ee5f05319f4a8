/*
 * Builds the contacts title bar: one button opens a drop-down IcsMenu whose entries are forwarded
 * to a CallBack. The menu is built in onCreateView from a string-array resource, plus up to two
 * entries chosen from the cached user's comma-separated quan_type. mHasQuan1 records whether the
 * first extra entry was added. The item listener maps the clicked index back to a callback and
 * uses the current item count to decide what index 3 means.
 */
package com.renvefen.renvefen.fragment.contact;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.util.Cache;
import com.renvefen.renvefen.widget.IcsMenu;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class CntTitleBarFragment extends Fragment implements
		View.OnClickListener {

	/**
	 * Actions the host implements to receive menu choices. It is set through setCallBack; until it
	 * is set, every click is checked for null and dropped.
	 */
	public interface CallBack {
		public void onSearchQuanClick();

		public void onAddFriendClick();

		public void onSao1SaoCLick();

		public void onAddQuanClick(int type);
	}

	private ImageButton btn_ok;
	private CallBack mCallBack = null;

	public void setCallBack(CallBack callback) {
		mCallBack = callback;
	}

	private IcsMenu mIcsMenu;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View mView = inflater.inflate(R.layout.cnt_titlebar_fragment,
				container, false);
		// The menu is built before the button gets its listener, so mIcsMenu exists by the first
		// click. It uses getResources and getActivity, so the fragment must already be attached.
		iniIcsMenu();
		btn_ok = (ImageButton) mView.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);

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
		case R.id.btn_ok:
			mIcsMenu.showAsDropDown(v);
			break;
		}
	}

	private void iniIcsMenu() {
		int rs_id = R.array.cnt_icsmenu;
		String[] x = getResources().getStringArray(rs_id);
		ArrayList<String> items = new ArrayList<String>(Arrays.asList(x));
		// If the cache has no object, only the resource items are used. A missing user or
		// quan_type key throws JSONException before anything is appended, with the same result.
		JSONObject obj = Cache.TypeByUser.get();
		if (obj != null) {
			try {
				String quan_type = obj.getJSONObject("user").getString(
						"quan_type");
				if (!TextUtils.isEmpty(quan_type)) {
					// Entries are compared as exact strings. "2,0" appends the quan_1 entry and
					// then the quan_0 entry, while " 0" with a leading space matches nothing.
					x = quan_type.split(",");
					ArrayList<String> qts = new ArrayList<String>(
							Arrays.asList(x));
					if (qts.contains("1") || qts.contains("2")
							|| qts.contains("4")) {
						items.add(getResources().getString(
								R.string.cnt_icsmenu_quan_1));
						mHasQuan1 = true;
					}
					if (qts.contains("0")) {
						items.add(getResources().getString(
								R.string.cnt_icsmenu_quan_0));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		mIcsMenu = new IcsMenu(getActivity(), 150);
		mIcsMenu.addItems(items.toArray(new String[items.size()]));
		mIcsMenu.setOnItemClickListener(mOnPopMenuItemClickListener);
	}

	/**
	 * Assigned only in iniIcsMenu, and only to true. It is read at index 3 when the menu has four
	 * items, to choose type 1 or 0.
	 */
	private boolean mHasQuan1;

	private IcsMenu.OnItemClickListener mOnPopMenuItemClickListener = new IcsMenu.OnItemClickListener() {
		@Override
		public void onItemClick(int index) {
			// Read at click time, because the count depends on which extra entries iniIcsMenu
			// appended.
			int item_count = mIcsMenu.getItemsCount();
			switch (index) {
			case 0:
				if (mCallBack != null) {
					mCallBack.onAddFriendClick();
				}
				break;
			case 1:
				if (mCallBack != null) {
					mCallBack.onSearchQuanClick();
				}
				break;
			case 2:
				if (mCallBack != null) {
					mCallBack.onSao1SaoCLick();
				}
				break;
			// The meaning of index 3 depends on how many items the menu holds. With five items it
			// gives type 1 and index 4 gives type 0. With four items it gives the type of the one
			// appended item. With any other count it does nothing.
			case 3:
				switch (item_count) {
				case 4: {
					if (mCallBack != null) {
						mCallBack.onAddQuanClick(mHasQuan1 ? 1 : 0);
					}
					break;
				}
				case 5: {
					if (mCallBack != null) {
						mCallBack.onAddQuanClick(1);
					}
					break;
				}
				}
				break;
			case 4:
				if (mCallBack != null) {
					mCallBack.onAddQuanClick(0);
				}
				break;
			}
		}
	};
}
