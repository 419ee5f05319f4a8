/*
 * Shows and edits a group's profile screen. onCreateView reads a layout id and a QuanInfo from the
 * arguments and inflates the layout, then showQuanInfo binds the fields and picks which rows are
 * editable from the info's author code. Row clicks open the name or nickname editors, the QR code
 * page, sharing, the member picker for handing over the master role, or a confirmed dismiss or
 * quit request through QuanUtility and QuanMemberUtility. While the fragment exists it is
 * registered on the default EventBus, and its onEventMainThread handlers update mQuanInfo and the
 * view only for events carrying this group's id. QuanManageFragmentGeren builds on it by calling
 * each overridden method's super version first.
 */
package com.renvefen.renvefen.fragment.contact;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.activity.setting.BarCodeActivity;
import com.renvefen.renvefen.event.OnRelationChagedEvent;
import com.renvefen.renvefen.event.QuanMasterTransEvent;
import com.renvefen.renvefen.event.QuanMyNicknameModifyEvent;
import com.renvefen.renvefen.event.QuanNameModifyEvent;
import com.renvefen.renvefen.ldb.LocalQuan;
import com.renvefen.renvefen.obj.KwwDialog;
import com.renvefen.renvefen.obj.contact.QuanInfo;
import com.renvefen.renvefen.sharesdk.KwwShareSDK;
import com.renvefen.renvefen.util.CustomToast;
import com.renvefen.renvefen.util.QuanMemberUtility;
import com.renvefen.renvefen.util.QuanUtility;
import com.renvefen.renvefen.widget.CommenWebView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 群资料基础界面和功能
 */
@SuppressLint("ValidFragment")
public class QuanManageFragment extends Fragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * Argument keys: callers must put an int layout resource under PARAM_LAYOUT and a Parcelable
     * QuanInfo under PARAM_QUANINFO, because onCreateView reads both without checks. The layout
     * must also hold every view id looked up in onCreateView and showQuanInfo.
     */
    public static String PARAM_LAYOUT = "layout", PARAM_QUANINFO = "quaninfo";
    protected QuanInfo mQuanInfo = null;
    protected View mView = null;
    protected Button btn_quitordelete;
    /**
     * Icon resource sent to the QR code screen; it stays -1 when the group type is not 1, 2 or 4.
     */
    protected int groupHeadResd = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int res_layout = getArguments().getInt(PARAM_LAYOUT);
        mQuanInfo = getArguments().getParcelable(PARAM_QUANINFO);
        mView = inflater.inflate(res_layout, container, false);
        tv_name = (TextView) mView.findViewById(R.id.tv_name);
        tv_shareQuan = (TextView) mView.findViewById(R.id.tv_shareQuan);
        tv_master = (TextView) mView.findViewById(R.id.tv_master);
        btn_quitordelete = (Button) mView.findViewById(R.id.btn_quit_or_delete);
        // Kept hidden until showQuanInfo has chosen its delete or quit label and made it visible.
        btn_quitordelete.setVisibility(View.INVISIBLE);
        btn_quitordelete.setOnClickListener(this);
        // Runs before the type switch and needs tv_name, tv_master and btn_quitordelete, which are
        // looked up just above.
        showQuanInfo(mQuanInfo);
        // Type 1, 2 or 4 picks the matching list icon for showBarCode; for example, type 3 leaves
        // groupHeadResd at -1, and that -1 is sent as headResId.
        int type = mQuanInfo.getTheType();
        switch (type) {
        case 1:
            groupHeadResd = R.drawable.cnt_listicon_1;
            break;
        case 2:
            groupHeadResd = R.drawable.cnt_listicon_2;
            break;
        case 4:
            groupHeadResd = R.drawable.cnt_listicon_4;
            break;

        default:
            break;
        }

        // Guarded because onCreateView can run again on the same instance while the first
        // registration still stands until onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return mView;
    }

    /**
     * With isMainPage true it opens the group's home page in CommenWebView, titled with the group
     * name. Otherwise it opens BarCodeActivity with the icon, the name, the QR code value and a
     * fixed description. It does nothing while mQuanInfo is null.
     */
    protected void showBarCode(boolean isMainPage) {

        if (mQuanInfo != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("headResId", groupHeadResd);
            bundle.putString("name", mQuanInfo.getName());
            if (isMainPage) {
                getActivity().startActivity(
                        new Intent(getActivity(), CommenWebView.class).putExtra("isFromWwz", true)
                                .putExtra("title", mQuanInfo.getName()).putExtra("url", mQuanInfo.getHome_page()));
            } else {
                bundle.putString("barCode", mQuanInfo.getQrcode());
                bundle.putString("desc", "用看娃娃扫描二维码，加入我们");
                startActivity(new Intent(getActivity(), BarCodeActivity.class).putExtras(bundle));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView, so events stop reaching this instance once
        // it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
        // Only the no-disturb toggle is handled here; other ids are ignored and left to subclass
        // overrides.
        switch (buttonView.getId()) {
        case R.id.tgb_no_disturb:
            QuanUtility qu = new com.renvefen.renvefen.util.QuanUtility(getActivity());
            qu.setQuanNoDisturbSetCallBack(new QuanUtility.QuanNoDisturbSetCallBack() {
                @Override
                public void onSuccess(String quan_id, int status) {
                }

                @Override
                public void onFailure(int result, int status, String desc) {
                    ToggleButton ttn = (ToggleButton) mView.findViewById(R.id.tgb_no_disturb);
                    // Puts the toggle back to its previous state, with the listener detached so
                    // the revert sends no request of its own.
                    ttn.setOnCheckedChangeListener(null);
                    ttn.setChecked(!isChecked);
                    ttn.setOnCheckedChangeListener(QuanManageFragment.this);
                    CustomToast.showToast(getActivity(), desc, 3000);
                }
            });
            // Sends 1 when the toggle is now checked and 0 otherwise. The toggle already shows the
            // new state; only onFailure undoes it, and onSuccess leaves it as it is.
            qu.startQuanNoDisturbSet(true, mQuanInfo.getId(), isChecked == true ? 1 : 0);
            break;
        default:
            break;
        }
    }

    /**
     * Request code for the member picker opened from the master-transfer row, matched again in
     * onActivityResult.
     */
    static final private int code_master_trans_select_member = 1;

    /**
     * Can run more than once, because getQuanInfo calls it again after a refetch. That is why each
     * row's listener and visibility are set in both branches rather than only once.
     */
    protected void showQuanInfo(QuanInfo quaninfo) {
        // Author code 2 makes the name row clickable with an arrow, labels the button delete and
        // shows the master-transfer row. Any other code hides these and labels the button quit.
        if (quaninfo.getAuthorCode() == 2) {
            LinearLayout box_name = (LinearLayout) mView.findViewById(R.id.box_name);
            box_name.setOnClickListener(this);
            mView.findViewById(R.id.box_name_arrow).setVisibility(View.VISIBLE);
        } else {
            mView.findViewById(R.id.box_name).setOnClickListener(null);
            mView.findViewById(R.id.box_name_arrow).setVisibility(View.GONE);
        }
        tv_name.setText(quaninfo.getName());
        tv_master.setText(quaninfo.getUname());
        ((TextView) mView.findViewById(R.id.tv_id)).setText(quaninfo.getId());
        ((TextView) mView.findViewById(R.id.tv_member_maxnum)).setText(quaninfo.getMemberMax() + "");
        String barcodeUrl = mQuanInfo.getQrcode();

        LinearLayout box_qrcode = (LinearLayout) mView.findViewById(R.id.box_qrcode);
        box_qrcode.setOnClickListener(this);

        mView.findViewById(R.id.box_shareQuan).setOnClickListener(this);

        ((TextView) mView.findViewById(R.id.tv_mynickname)).setText(quaninfo.getMy_nickname());
        LinearLayout box_mynickname = (LinearLayout) mView.findViewById(R.id.box_mynickname);
        box_mynickname.setOnClickListener(this);

        ToggleButton tgb_no_disturb = (ToggleButton) mView.findViewById(R.id.tgb_no_disturb);
        // The checked state is set before the listener is attached, so on the first bind, loading
        // the stored value sends no no-disturb request.
        tgb_no_disturb.setChecked(quaninfo.getMy_nodisturb() == 1);
        tgb_no_disturb.setOnCheckedChangeListener(this);

        btn_quitordelete.setText(getResources().getString(
                quaninfo.getAuthorCode() == 2 ? R.string.cnt_quan_manage_btn_delete
                        : R.string.cnt_quan_manage_btn_quit));
        btn_quitordelete.setVisibility(View.VISIBLE);

        View box_master_trans = mView.findViewById(R.id.box_master_trans);
        if (quaninfo.getAuthorCode() == 2) {

            box_master_trans.setVisibility(View.VISIBLE);
            box_master_trans.setOnClickListener(this);

        } else {
            box_master_trans.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Each row id maps to one action; ids not listed fall to default, so overrides that call
        // this first can handle them afterwards.
        int resId = v.getId();
        switch (resId) {
        case R.id.box_name: {
            QuanUtility.showNameModify(getActivity(), QuanManageFragment.this, mQuanInfo.getId(), mQuanInfo.getName(),
                    getResources().getString(R.string.title_quan_name_modify));
            break;
        }
        case R.id.box_qrcode:
            showBarCode(false);
            break;
        case R.id.box_shareQuan: {
            // The icon follows the group type as in onCreateView, but an unknown type, such as 3,
            // falls back here to cnt_listicon_4 instead of -1.
            int quanType = mQuanInfo.getTheType();
            int groupIcon = R.drawable.cnt_listicon_0;
            switch (quanType) {
            case 0:
                groupIcon = R.drawable.cnt_listicon_0;
                break;
            case 1:
                groupIcon = R.drawable.cnt_listicon_1;
                break;
            case 2:
                groupIcon = R.drawable.cnt_listicon_2;
                break;
            case 4:
                groupIcon = R.drawable.cnt_listicon_4;
                break;

            default:
                groupIcon = R.drawable.cnt_listicon_4;
                break;
            }
            Bitmap bitmap = null;
            // A decode failure is only logged, and the share goes on with a null bitmap.
            try {
                bitmap = BitmapFactory.decodeResource(getResources(), groupIcon);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Shares the group name, a fixed invitation text and the QR code value as the target
            // link to the QQ, WX, friend circle and Weibo targets, with SMS and Kww turned off.
            new KwwShareSDK(getActivity()).builder().setShareTitle(mQuanInfo.getName()).setShareContent("点击加入圈子，体验更多精彩")
                    .setShareTargetUrl(mQuanInfo.getQrcode()).setShareBitmap(bitmap).setShareToQQ(true).setShareToWX(true)
                    .setShareToFriendCircle(true).setShareToWeibo(true).setShareToSMS(false).setShareToKww(false)
                    .gotoShare();
            break;
        }
        case R.id.box_mynickname: {
            QuanMemberUtility.showMyNickNameModify(getActivity(), QuanManageFragment.this, mQuanInfo.getId(),
                    mQuanInfo.getMy_nickname(), getResources().getString(R.string.title_quan_mynickname_modify));
            break;
        }
        case R.id.box_master_trans: {
            // The fragment tagged "members" must be a QuanMembersGridFragment in the same
            // activity. Its assistant ids become the picker's default selection, and the choice
            // comes back to onActivityResult under code_master_trans_select_member.
            QuanMembersGridFragment members = (QuanMembersGridFragment) getActivity().getSupportFragmentManager()
                    .findFragmentByTag("members");
            String defaultIds = members.getAssistantIds();
            QuanMemberUtility.showQuanMemberSelect(getActivity(), this, mQuanInfo.getId(), defaultIds, true,
                    code_master_trans_select_member, getResources()
                            .getString(R.string.cnt_quan_master_trans_selectmember),
                    QuanMembersListFragment.UI_STYLE_ROLESORT, true);
            break;
        }
        case R.id.btn_quit_or_delete:
            // Author code 2 dismisses the whole group, while every other code only quits it; both
            // paths ask for confirmation first.
            if (mQuanInfo.getAuthorCode() == 2) {
                quanDismiss(mQuanInfo.getId());
            } else {
                quanQuit(mQuanInfo.getId());
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle bundle = data != null ? data.getExtras() : null;
        switch (requestCode) {
        case code_master_trans_select_member:
            FragmentActivity fa = QuanManageFragment.this.getActivity();
            if (resultCode == FragmentActivity.RESULT_OK) {
                ArrayList<String> ids = bundle.getStringArrayList("ids");
                // Only the first picked id is used: for example, ids [a, b] hand the master role
                // to a, and an empty list sends no request.
                if (ids.size() != 0) {
                    String to_uid = ids.get(0);
                    QuanMemberUtility qu = new QuanMemberUtility(fa, mQuanInfo.getId());
                    qu.setQuanMasterTransCallBack(new QuanMemberUtility.QuanMasterTransCallBack() {
                        @Override
                        public void onSuccess(String desc) {
                        }
                    });
                    // The success callback does nothing here; this fragment's view changes only
                    // through its QuanMasterTransEvent handler.
                    qu.startQuanMasterTrans(mQuanInfo.getId(), to_uid, true);
                }
            }
            break;
        }
    }

    /**
     * Fetches the group by id. On success it replaces mQuanInfo and rebinds the whole view through
     * showQuanInfo, so visibility and labels follow any change in the author code.
     */
    protected void getQuanInfo(String id) {
        QuanUtility uu = new QuanUtility(getActivity());
        uu.setGetQuanInfoCallBack(new QuanUtility.GetQuanInfoCallBack() {
            @Override
            public void onSuccess(QuanInfo quaninfo) {
                mQuanInfo = quaninfo;
                showQuanInfo(mQuanInfo);
            }
        });
        uu.startGetQuanInfo(id, false);
    }

    /**
     * Asks for confirmation. On OK it closes the dialog and sends the dismiss request; on success
     * it removes the group's local row with a where-clause such as "id=123" and posts
     * OnRelationChagedEvent for other subscribers. Cancel only closes the dialog.
     */
    protected void quanDismiss(final String quan_id) {
        KwwDialog.Alert2Button.newInstance(getActivity(),
                getResources().getString(R.string.cnt_quan_dismiss_confirm_text),
                getResources().getString(R.string.ok), getResources().getString(R.string.cancel), 0, 0,
                new KwwDialog.Alert2Button.Callback() {
                    @Override
                    public void oncreate(KwwDialog.Alert2Button instance) {
                    }

                    @Override
                    public void positive(KwwDialog.Alert2Button instance) {
                        instance.dismiss();
                        final QuanUtility qu = new QuanUtility(getActivity());
                        qu.setQuanDismissCallBack(new QuanUtility.QuanDismissCallBack() {
                            @Override
                            public void onSuccess(String quan_id) {
                                // The callback's quan_id shadows the method parameter, so the row
                                // deleted is the one for the id reported back by the request.
                                LocalQuan.newInstance(getActivity()).delete("id=" + quan_id);

                                EventBus.getDefault().post(new OnRelationChagedEvent());
                            }
                        });
                        qu.startQuanDismiss(true, quan_id);
                    }

                    @Override
                    public void negative(KwwDialog.Alert2Button instance) {
                        instance.dismiss();
                    }

                }).show();
    }

    /**
     * Same flow as quanDismiss but with a quit request. On success the local row is deleted the
     * same way and OnRelationChagedEvent is posted.
     */
    protected void quanQuit(final String quan_id) {
        KwwDialog.Alert2Button
                .newInstance(getActivity(), getResources().getString(R.string.cnt_quan_quit_confirm_text),
                        getResources().getString(R.string.ok), getResources().getString(R.string.cancel), 0, 0,
                        new KwwDialog.Alert2Button.Callback() {
                            @Override
                            public void oncreate(KwwDialog.Alert2Button instance) {
                            }

                            @Override
                            public void positive(KwwDialog.Alert2Button instance) {
                                instance.dismiss();
                                QuanUtility qu = new QuanUtility(getActivity());
                                qu.setQuanQuitCallBack(new QuanUtility.QuanQuitCallBack() {
                                    @Override
                                    public void onSuccess(String quan_id) {
                                        LocalQuan.newInstance(getActivity()).delete("id=" + quan_id);
                                        EventBus.getDefault().post(new OnRelationChagedEvent());
                                    }
                                });
                                qu.startQuanQuit(true, quan_id);
                            }

                            @Override
                            public void negative(KwwDialog.Alert2Button instance) {
                                instance.dismiss();
                            }

                        }).show();
    }

    // /////------------subscribe event----------------/////
    public void onEventMainThread(QuanMasterTransEvent e) {
        // Events for other groups are ignored; for this group the whole info is refetched and
        // rebound rather than patched field by field.
        if (e.getM_quan_id().equals(mQuanInfo.getId())) {
            getQuanInfo(mQuanInfo.getId());
        }
    }

    public void onEventMainThread(QuanMyNicknameModifyEvent e) {
        if (e.getM_quan_id().equals(mQuanInfo.getId())) {
            ((TextView) mView.findViewById(R.id.tv_mynickname)).setText(e.getM_nickname());
            // Kept in step with the view so that a later nickname edit starts from the new value.
            mQuanInfo.setMy_nickname(e.getM_nickname());
        }
    }

    /**
     * Same pattern for the group name. mQuanInfo is updated too, so the name editor, the QR code
     * screen and sharing all use the new name.
     */
    public void onEventMainThread(QuanNameModifyEvent e) {
        if (e.getM_quan_id().equals(mQuanInfo.getId())) {
            ((TextView) mView.findViewById(R.id.tv_name)).setText(e.getM_name());
            mQuanInfo.setName(e.getM_name());
        }
    }

    protected TextView tv_name;// 群名称
    protected TextView tv_shareQuan;// 分享群
    protected TextView tv_master;// 群管理员
}
