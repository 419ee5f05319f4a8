/*
 * Shows one group's members in a grid, fetching them through QuanMemberUtility and rebuilding the
 * adapter each time a list arrives. A tap on an item either opens the add-member screen, switches
 * delete mode, opens a member's profile, or asks to remove that member, depending on the item id
 * and the adapter's delete flag. A host learns of taps and of leaving check mode through
 * QmfCallBack and drives checking through the public check methods. EventBus events carrying this
 * group's id trigger a silent reload. Most public methods dereference mAdapter and mGrid directly,
 * so they need onCreateView to have run and the first list to have arrived.
 */
package com.renvefen.renvefen.fragment.contact;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.activity.contact.QuanMemberAddActivity;
import com.renvefen.renvefen.adapter.contact.QuanMembersGridAdapter;
import com.renvefen.renvefen.event.QuanAssistantSetEvent;
import com.renvefen.renvefen.event.QuanMasterTransEvent;
import com.renvefen.renvefen.event.QuanMemberAddEvent;
import com.renvefen.renvefen.obj.KwwDialog;
import com.renvefen.renvefen.obj.contact.QuanInfo;
import com.renvefen.renvefen.obj.contact.QuanMemberInfo;
import com.renvefen.renvefen.util.AppFunc;
import com.renvefen.renvefen.util.CustomToast;
import com.renvefen.renvefen.util.QuanMemberUtility;
import com.renvefen.renvefen.widget.CommenDialog;
import com.renvefen.renvefen.widget.GridViewSurroundByListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Takes its group and check mode from the arguments bundle rather than a constructor, and keeps
 * its selection in the adapter it builds.
 */
@SuppressLint("ValidFragment")
public class QuanMembersGridFragment
        extends Fragment
        implements View.OnClickListener {
    /**
     * Implemented by the host; onItemClick and onItemSelectChang receive the adapter and the
     * delete flag as it stands after the tap was handled.
     */
    public interface QmfCallBack {
        public void onItemClick(View view, QuanMembersGridAdapter adapter, int position, Boolean isShowDelete);
        public void onQuitCheckMode();
        public void onItemSelectChang(View view, QuanMembersGridAdapter adapter, int position, Boolean isShowDelete);
        public void onRemoveMemberSuccess(QuanInfo quanInfo);
    }

    public void setQmfCallBack(QmfCallBack callback) {
        this.mQmfCallBack = callback;
    }

    /**
     * Argument key read in onCreateView; when absent, single check mode (true) is used.
     */
    public static String PARAM_CHECK_MODE_SINGLE = "check_mode_single";

    /**
     * Read from the "quanInfo" argument; its id scopes every fetch, removal and event filter, and
     * its author code selects what the user may do.
     */
    private QuanInfo mQuanInfo = null;
    private GridViewSurroundByListView mGrid;
    private QuanMembersGridAdapter mAdapter;

    private QmfCallBack mQmfCallBack = null;

    /**
     * Pushed into every adapter built in showQuanMember and into the live adapter by
     * setCheckModeSingle, so the setting survives reloads.
     */
    private Boolean m_check_mode_single = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // onCreateView can run again for the same instance when the view is recreated, and
        // greenrobot EventBus throws if a subscriber registers twice, hence the guard.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        Bundle args = getArguments();
        // getArguments() must not be null and must hold "quanInfo"; later code calls
        // mQuanInfo.getId() with no null check.
        mQuanInfo = (QuanInfo)args.getParcelable("quanInfo");
        m_check_mode_single = args.getBoolean(PARAM_CHECK_MODE_SINGLE, true);

        View view = inflater.inflate(R.layout.quan_members_fregment, container, false);

        mGrid = (GridViewSurroundByListView) view.findViewById(R.id.members_grid);

        // The grid stays empty until the asynchronous list comes back, so mAdapter is null until
        // then.
        getRemoteQuanMembers(true);

        return view;
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered in onDestroy, not onDestroyView, so reload events still arrive while the
        // view is torn down; showQuanMember then works on the last mGrid.
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onClick(View v) {
        CustomToast.showToast(getActivity().getBaseContext() , String.valueOf(v.getId()), 1000);
    }

    /**
     * The callback feeds the list into showQuanMember; showwaiting is true only for the first
     * load, while event-driven reloads pass false.
     */
    private void getRemoteQuanMembers(Boolean showwaiting){

        QuanMemberUtility  qm = new QuanMemberUtility(getActivity(), mQuanInfo.getId());

        qm.setQuanMemberListCallBack(new QuanMemberUtility.QuanMemberListCallBack() {
            @Override
            public void onList(ArrayList<QuanMemberInfo> quanMembers) {

                showQuanMember(quanMembers);

            }
        });
        qm.startGetRemoteQuanMemberList(mQuanInfo.getId(), showwaiting);


    }

    /**
     * A fresh adapter replaces the old one on every load, so check marks and delete mode from
     * before a reload are not carried over.
     */
    private void showQuanMember(ArrayList<QuanMemberInfo> data) {
        if(mGrid != null){

            // Author code 0 hides the remove item; 2 and 1 set the admin and assistant flags
            // passed to the adapter.
            Boolean show_remove_item = (mQuanInfo.getAuthorCode() != 0);
            Boolean is_current_admin = (mQuanInfo.getAuthorCode() == 2);
            Boolean is_current_assistant = (mQuanInfo.getAuthorCode() == 1);

            mAdapter = new QuanMembersGridAdapter(getActivity(), show_remove_item, is_current_admin, is_current_assistant);
            mAdapter.setCheckModeSingle(m_check_mode_single);
            mAdapter.setData(data);

            mGrid.setAdapter(mAdapter);

            // 设置监听
            mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    final int mIndex = position;
                    final QuanMemberInfo qmitem = (QuanMemberInfo) mAdapter.getItem(mIndex);

                    String addid = qmitem.getId();
                    // "add" and "remove" are ids of action items in the adapter's data, not real
                    // members.
                    if(addid.equals("add")){
                        if (mAdapter.getIsShowDelete()) {
                            quitCheckMode();
                        }
                        // Delete mode is left first, so returning from the add screen shows the
                        // normal grid.
                        showChooseAddMember();
                    }
                    else if(addid.equals("remove")){

                        if (mAdapter.getIsShowDelete()) {
                            quitCheckMode();
                        }
                        else{
                            mAdapter.setIsShowDelete();
                        }
                    }
                    else{

                        // Outside delete mode a tap on a member opens that user's profile.
                        if (!mAdapter.getIsShowDelete()) {

                            boolean bCanAddFriend = true;

                            // Only type 1 with author code 0 blocks adding the member as a friend;
                            // every other combination allows it.
                            if(mQuanInfo.getTheType() == 1)
                            { // 公开圈
                                if(mQuanInfo.getAuthorCode() == 0) {//游客
                                    bCanAddFriend = false;
                                }
                            }

                            AppFunc.showUserInfo(qmitem.getId(), bCanAddFriend, getActivity());

                        }
                        else{
                            // 圈主时，不能移出
                            if (qmitem.getAuthor_code() == 2) {
                                // The early return also skips the host's onItemClick at the end of
                                // this handler.
                                quitCheckMode();
                                return;
                            }
                            // 副圈主时，只有圈主才能移出副圈主
                            if (qmitem.getAuthor_code() == 1
                                    && mQuanInfo.getAuthorCode() != 2) {
                                // Here the tapped member has author code 1 and the current user's
                                // code is not 2, so delete mode is left instead of removing.
                                quitCheckMode();
                                return;
                            }
                            // Confirm removes just this member's id; cancel leaves delete mode on
                            // so another member can be chosen.
                            new CommenDialog(getActivity()).builder()
                                    .setIsCancelBtnShow(true)
                                    .setTitle("提示")
                                    .setMessage("确定将该好友移出圈子?")
                                    .setCancelable(true)
                                    .setOnBtnClickListener(new CommenDialog.onBtnClick() {
                                        @Override
                                        public void submit(String content) {
                                        }

                                        @Override
                                        public void confirm() {
                                            doRemoveMembers(qmitem.getId());
                                        }

                                        @Override
                                        public void cancel() {
                                        }
                                    }).show();

                        }
                    }

                    // Runs after the branch above, so the flag passed is the state after the tap,
                    // for example after "remove" has switched delete mode.
                    if(mQmfCallBack != null) {
                        mQmfCallBack.onItemClick(view, mAdapter, mIndex, mAdapter.getIsShowDelete());
                    }
                }
            });
            mGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View arg1, final int position, long arg3) {

                    // Consuming the long press keeps it from also producing an item click.
                    return true; // 返回false会连续触发 onItemLongClick 和 onItemClick 返回true则只触发 onItemLongClick
                }
            });

        }
    }

    /**
     * Returns null before the first list has loaded.
     */
    public String getAssistantIds() {
        String result = null;
        if(mAdapter != null) {
            result = mAdapter.getAssistantIds();
        }
        return result;
    }

    /**
     * Clears the adapter's checks, calls setIsShowDelete, then notifies the host.
     */
    private void quitCheckMode() {
        mAdapter.clearChecked();
        mAdapter.setIsShowDelete();

        afterQuitCheckMode();
    }

    private void afterQuitCheckMode() {
        if(mQmfCallBack != null) {
            mQmfCallBack.onQuitCheckMode();
        }
    }

    /**
     * Every id currently in the grid is sent as a preselection that cannot be clicked, so existing
     * members cannot be picked again.
     */
    private void showChooseAddMember(){
        ArrayList<QuanMemberInfo> cursels = mAdapter.getData();
        ArrayList<String> ids = new ArrayList<String>();
        for (QuanMemberInfo mfo : cursels) {
            ids.add(mfo.getId());
        }


        final Bundle bundle = new Bundle();
        bundle.putSerializable("quan_id", mQuanInfo.getId());
        bundle.putStringArrayList("presel_ids", ids);
        bundle.putBoolean("presel_clickable", false);

        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(getActivity(), QuanMemberAddActivity.class);
        startActivity(intent);
    }

    /**
     * Batch removal of checked members: the ids go to doRemoveMembers as one comma-joined string,
     * while declining also leaves check mode.
     */
    public void confirmRemoveMembers(final ArrayList<String> ids){
        KwwDialog.Alert2Button.newInstance(getActivity(),
                getResources().getString(R.string.cnt_quanmbrremove_confirm_text),
                getResources().getString(R.string.cnt_quanmbrremove_confirm_ok),
                getResources().getString(R.string.cnt_quanmbrremove_confirm_cancel),
                0, 0,
                new KwwDialog.Alert2Button.Callback() {

                    @Override
                    public void oncreate(KwwDialog.Alert2Button instance) {
                    }

                    @Override
                    public void positive(KwwDialog.Alert2Button instance) {
                        doRemoveMembers(TextUtils.join(",", ids));
                        instance.dismiss();

                    }

                    @Override
                    public void negative(KwwDialog.Alert2Button instance) {
                        instance.dismiss();
                        quitCheckMode();
                    }
                }).show();
    }

    /**
     * Accepts one id or several joined by commas, matching what confirmRemoveMembers builds.
     */
    public void doRemoveMembers(final String ids){
        QuanMemberUtility qmu = new QuanMemberUtility(getActivity(), mQuanInfo.getId());
        qmu.setQuanMemberRemoveCallBack(new QuanMemberUtility.QuanMemberRemoveCallBack() {

            @Override
            public void onSuccess(String desc) {
                // This also fires onQuitCheckMode on the host, as clearChecked always does.
                clearChecked();

                // For "a,b" this removes "a" then "b" from the adapter and refreshes once, without
                // fetching the list again.
                String[] idy = TextUtils.split(ids, ",");
                for (int i = 0; i < idy.length; i++) {
                    mAdapter.removeItem(idy[i]);
                }
                mAdapter.notifyDataSetChanged();
            }

        });

        qmu.startQuanMemberRemove(mQuanInfo.getId(), ids, true);

    }

    /**
     * Safe to call before loading; the value is stored and applied when the adapter is built.
     */
    public void setCheckModeSingle(Boolean is_single){
        m_check_mode_single = is_single;

        if(mAdapter != null) {
            mAdapter.setCheckModeSingle(m_check_mode_single);
        }
    }

    /**
     * In single mode, checking an id first clears all others, which also notifies the host through
     * onQuitCheckMode.
     */
    public void setChecked(String id, Boolean check){
        if(mAdapter.isCheckModeSingle() && check){
            clearChecked();
        }
        mAdapter.setChecked(id, check);
        // Only item views currently in the grid carry the "itembox_" tag; off-screen items get
        // their icon from the adapter state when drawn.
        if (mGrid.getChildCount() > 0) {

            View itembox = mGrid.findViewWithTag("itembox_"+id);
            if(itembox != null){
                ImageView iv_check = (ImageView)itembox.findViewById(R.id.item_check);
                if(iv_check != null){
                    // A checked item shows the delete icon and an unchecked one shows checked_no.
                    iv_check.setImageResource(check ? R.drawable.ad_circle_delete_icon : R.drawable.checked_no);
                }
            }

        }

    }

    /**
     * Flips the adapter's state for id, so single-mode rules in setChecked still apply.
     */
    public void toggleChecked(String id){
        Boolean old_checked = mAdapter.isChecked(id);
        Boolean new_checked = ! old_checked;
        setChecked(id, new_checked);
    }

    /**
     * Checked ids ["a","b"] give "a,b"; with none checked the result is an empty string.
     */
    public String getCheckedIds(){
        String ids = TextUtils.join(",", mAdapter.getCheckedIds());

        return ids;
    }

    public ArrayList<String> getCheckedIdy() {
        return mAdapter.getCheckedIds();
    }

    public void clearChecked(){

        // The list is read before mAdapter.clearChecked so the visible icons of those ids can
        // still be reset.
        ArrayList<String> checked_idy = mAdapter.getCheckedIds();

        if (mGrid.getChildCount() > 0) {

            for (String id: checked_idy) {
                View itembox = mGrid.findViewWithTag("itembox_" + id);
                if (itembox != null) {
                    ImageView iv_check = (ImageView) itembox.findViewById(R.id.item_check);
                    if (iv_check != null) {
                        iv_check.setImageResource(R.drawable.checked_no);
                    }
                }
            }
        }


        mAdapter.clearChecked();

        afterQuitCheckMode();

    }

    public QuanMembersGridAdapter getmAdapter() {
        return mAdapter;
    }

    /**
     * Adding members, transferring the master role or setting assistants for this group reloads
     * the list without a waiting indicator; events for other groups are ignored.
     */
    public void onEventMainThread(QuanMemberAddEvent e) {
        if(e.getM_quan_id().equals(mQuanInfo.getId())) {
            getRemoteQuanMembers(false);
        }
    }


    public void onEventMainThread(QuanMasterTransEvent e) {
        if(e.getM_quan_id().equals(mQuanInfo.getId())) {
            getRemoteQuanMembers(false);
        }
    }

    public void onEventMainThread(QuanAssistantSetEvent e) {
        if(e.getM_quan_id().equals(mQuanInfo.getId())) {
            getRemoteQuanMembers(false);
        }
    }

}
