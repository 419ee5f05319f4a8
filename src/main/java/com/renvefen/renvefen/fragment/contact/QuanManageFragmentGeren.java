/*
 * Profile screen for a personal group: it keeps QuanManageFragment's behaviour and adds news and
 * show rows that open FeedListActivity and MusicPhotoActivity for this group. onClick lets the
 * parent handle the shared rows first, then handles these two ids.
 */
package com.renvefen.renvefen.fragment.contact;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.activity.home.FeedListActivity;
import com.renvefen.renvefen.activity.setting.MusicPhotoActivity;
import com.renvefen.renvefen.obj.contact.QuanInfo;

/**
 * 圈资料-（个人圈）
 */
@SuppressLint("ValidFragment")
public class QuanManageFragmentGeren extends QuanManageFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * Looked up after the parent inflates mView, so the layout must contain box_news and box_show.
     */
    LinearLayout mDynamic;
    LinearLayout mMusic;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = super.onCreateView(inflater, container, savedInstanceState);
        mDynamic = (LinearLayout) mView.findViewById(R.id.box_news);
        mMusic = (LinearLayout) mView.findViewById(R.id.box_show);
        mDynamic.setOnClickListener(this);
        mMusic.setOnClickListener(this);
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int resId = v.getId();
        switch (resId) {
        case R.id.box_news:
            if (mQuanInfo != null) {
                // The feed list receives the group id and name along with the flag "contact".
                startActivity(new Intent(getActivity(), FeedListActivity.class).putExtra("quan_id", mQuanInfo.getId())
                        .putExtra("quan_name", mQuanInfo.getName()).putExtra("flag", "contact"));
            }
            break;
        case R.id.box_show:
            if (mQuanInfo != null) {
                boolean isManager = false;
                // Author code 0 opens the show screen without manager rights, and any other code,
                // such as 2, opens it as manager. Unlike QuanManageFragmentBanji, quan_name is
                // passed as well.
                if (mQuanInfo.getAuthorCode() == 0) {
                    isManager = false;
                } else {
                    isManager = true;
                }
                startActivity(new Intent(getActivity(), MusicPhotoActivity.class).putExtra("isQuan", true)
                        .putExtra("quanId", mQuanInfo.getId()).putExtra("quan_name", mQuanInfo.getName())
                        .putExtra("isManager", isManager));
            }
            break;
        default:
            break;
        }
    }

    /**
     * Only delegates; this screen adds no toggles of its own.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
        super.onCheckedChanged(buttonView, isChecked);
    }

    /**
     * Only delegates; every field is bound by the parent.
     */
    @Override
    protected void showQuanInfo(QuanInfo quaninfo) {
        super.showQuanInfo(quaninfo);
    }
}
