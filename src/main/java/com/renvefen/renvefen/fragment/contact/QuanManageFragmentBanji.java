/*
 * Adds rows on top of QuanManageFragmentKC for news, shows, statistics, a chatroom toggle and a
 * send-picture entry. Each override calls the parent version first and then handles only its own
 * view ids, so shared rows keep the parent's behaviour. The chatroom toggle sends its state
 * through IQuanDao and is put back to its previous state when the request fails or errors.
 */
package com.renvefen.renvefen.fragment.contact;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.SendPicActivity;
import com.renvefen.renvefen.activity.home.FeedListActivity;
import com.renvefen.renvefen.activity.setting.MusicPhotoActivity;
import com.renvefen.renvefen.dao.IQuanDao;
import com.renvefen.renvefen.daoimpl.IQuanDaoImpl;
import com.renvefen.renvefen.interfaces.IOperateCallBack;
import com.renvefen.renvefen.ldb.LocalQuan;
import com.renvefen.renvefen.obj.contact.QuanInfo;
import com.renvefen.renvefen.util.CustomToast;
import com.renvefen.renvefen.util.QuanUtility;

@SuppressLint("ValidFragment")
public class QuanManageFragmentBanji extends QuanManageFragmentKC implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * Looked up in onCreateView after the parent has inflated mView, so the layout must contain
     * box_news, box_show and box_tongji.
     */
    LinearLayout mDynamic;
    LinearLayout mMusic;
    LinearLayout mTj;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = super.onCreateView(inflater, container, savedInstanceState);
        mDynamic = (LinearLayout) mView.findViewById(R.id.box_news);
        mMusic = (LinearLayout) mView.findViewById(R.id.box_show);
        mTj = (LinearLayout) mView.findViewById(R.id.box_tongji);
        mDynamic.setOnClickListener(this);
        mMusic.setOnClickListener(this);
        mTj.setOnClickListener(this);
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
        // The parent handles its own toggles first; this method only adds tgb_chatroom.
        super.onCheckedChanged(buttonView, isChecked);
        switch (buttonView.getId()) {
        case R.id.tgb_chatroom:
            if (mQuanInfo != null) {
                // Sent as the string "1" when checked and "0" otherwise; nothing is sent while
                // mQuanInfo is null.
                String status = "" + (isChecked ? 1 : 0);
                setParentDisturb(mQuanInfo.getId(), status);
            }
            break;
        }
    }

    public void setParentDisturb(String quanId, final String status) {
        IQuanDao iQuanDao = new IQuanDaoImpl();
        // On failure or error the toggle goes back to its previous state; the DAO shows the reason.
        iQuanDao.setParentDisturb(getActivity(), quanId, status, new IOperateCallBack() {

            @Override
            public void onSucc(Object object) {
            }

            @Override
            public void onFail(String msg) {
                revertChatroom(status);
            }

            @Override
            public void onError(String msg) {
                revertChatroom(status);
            }
        });
    }

    /**
     * Sets the toggle to the opposite of the status that was sent, so a failed "1" leaves it
     * unchecked. The listener is detached meanwhile so the revert sends no new request.
     */
    private void revertChatroom(String status) {
        ToggleButton tgb = (ToggleButton) mView.findViewById(R.id.tgb_chatroom);
        tgb.setOnCheckedChangeListener(null);
        tgb.setChecked(!"1".equals(status));
        tgb.setOnCheckedChangeListener(this);
    }

    @Override
    protected void showQuanInfo(QuanInfo quaninfo) {

        super.showQuanInfo(quaninfo);
        View box_tongji = mView.findViewById(R.id.box_tongji);
        // Author codes 1 and 2 see the statistics row and, below, the chatroom row; any other code
        // hides both.
        if (quaninfo.getAuthorCode() == 2 || quaninfo.getAuthorCode() == 1) {
            box_tongji.setVisibility(View.VISIBLE);
        } else {
            box_tongji.setVisibility(View.GONE);
        }

        ToggleButton tgb_chatroom = (ToggleButton) mView.findViewById(R.id.tgb_chatroom);
        // The checked state is set before the listener is attached, so binding the stored speak
        // status sends no request the first time.
        tgb_chatroom.setChecked(quaninfo.getManage_speak_status() == 1);
        tgb_chatroom.setOnCheckedChangeListener(this);

        if (quaninfo.getAuthorCode() == 2 || quaninfo.getAuthorCode() == 1) {
            mView.findViewById(R.id.box_chatroom).setVisibility(View.VISIBLE);
        } else {
            mView.findViewById(R.id.box_chatroom).setVisibility(View.GONE);
        }

        Button btn_delete = (Button) mView.findViewById(R.id.btn_quit_or_delete);
        btn_delete.setOnClickListener(this);

        View box_faxx = mView.findViewById(R.id.box_faxx);
        box_faxx.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int resId = v.getId();
        switch (resId) {
        case R.id.box_news:
            if (mQuanInfo != null) {
                startActivity(new Intent(getActivity(), FeedListActivity.class).putExtra("quan_id", mQuanInfo.getId())
                        .putExtra("quan_name", mQuanInfo.getName()).putExtra("flag", "contact"));
            }
            break;
        case R.id.box_qrcode_website:
            LocalQuan localquan = new LocalQuan(getActivity());
            // The home page opens only if the parent group, looked up by getPids in the local quan
            // table, exists; otherwise a toast is shown instead.
            if (localquan.getById(mQuanInfo.getPids()) != null) {
                showBarCode(true);
            } else {
                CustomToast.showToast(getActivity(), R.string.title_quan_qrcode_website_bannoparent, 2000);
            }
            break;
        case R.id.box_show:
            if (mQuanInfo != null) {
                boolean isManager = false;
                // Any author code other than 0 counts as manager; for example, 1 or 2 gives
                // isManager true.
                if (mQuanInfo.getAuthorCode() == 0) {
                    isManager = false;
                } else {
                    isManager = true;
                }
                startActivity(new Intent(getActivity(), MusicPhotoActivity.class).putExtra("isQuan", true).putExtra(
                        "quanId", mQuanInfo.getId()).putExtra("isManager", isManager));
            }
            break;
        case R.id.box_faxx:
            if (mQuanInfo != null) {
                Intent faxxIntent = new Intent(getActivity(), SendPicActivity.class);
                faxxIntent.putExtra("quan_id", mQuanInfo.getId());
                faxxIntent.putExtra("flag", "work");
                getActivity().startActivity(faxxIntent);
            }
            break;
        case R.id.box_tongji:
            if (mQuanInfo != null) {
                // Opens the statistics view from the info's summary page value.
                QuanUtility.showTjxx(getActivity(), mQuanInfo.getSummary_page());
            }
            break;
        default:
            break;
        }
    }
}
