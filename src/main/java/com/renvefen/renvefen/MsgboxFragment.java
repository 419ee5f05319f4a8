/*
 * Shows the message box list with pull-to-refresh and load-more. Every fetch goes through
 * getRemoteMsgboxList, which calls "msgbox/get_list" with an edge id and get_type "new" or
 * "history". afterGetMsgboxListSuccess parses the items, and insertNewData puts "new" ones at the
 * top while appendMoreData adds "history" ones at the bottom. The adapter is built from the first
 * non-empty batch, and the refresh and load-more handlers take its first or last item's id as the
 * edge. Tapping an item with a topic opens it in FeedDetailActivity.
 */
package com.renvefen.renvefen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.renvefen.renvefen.activity.home.FeedDetailActivity;
import com.renvefen.renvefen.adapter.MsgboxAdapter;
import com.renvefen.renvefen.fragment.BaseFragment;
import com.renvefen.renvefen.obj.MsgboxInfo;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.CustomToast;
import com.renvefen.renvefen.util.DebugLog;
import com.renvefen.renvefen.util.Request;
import com.renvefen.renvefen.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgboxFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate, AdapterView.OnItemClickListener{
    private View mView = null;
    private BGARefreshLayout mRefreshLayout;
    private ListView mDataLv;
    private Context mContext=null;

    private MsgboxAdapter mMsgboxAdapter;
    /**
     * Id of the list item used as the edge of the latest refresh or load-more request.
     */
    private String mCurrentLastId;

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        // Load-more does nothing until a first non-empty load has created the adapter; refresh
        // then asks for the list from the start.
        if (mMsgboxAdapter != null ) {

            // An empty list refreshes from "0", the same edge the first load uses.
            if(mMsgboxAdapter.isEmpty()){
                mCurrentLastId = "0";
            }else {
                // Refreshed batches are inserted at the top, so the top item's id is the edge for
                // a "new" request.
                MsgboxInfo info = (MsgboxInfo) mMsgboxAdapter.getItem(0);
                mCurrentLastId = info.getId();
            }
            getRemoteMsgboxList(false, "", mCurrentLastId, 20);

        } else {
            // Until a non-empty batch has created the adapter, refresh repeats the first load's
            // request from "0".
            getRemoteMsgboxList(false, "", "0", 20);
        }
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // Without an adapter, load-more sends nothing and returns false.
        if (mMsgboxAdapter != null) {
            if (mMsgboxAdapter.isEmpty()) {
                // An empty list has no last id, so the spinner is stopped and a "no data" toast
                // shown instead of a request.
                mRefreshLayout.endLoadingMore();
                Toast.makeText(mContext, "暂无数据", Toast.LENGTH_SHORT).show();
                return true;
            }
            // The bottom item's id is the edge; before_id is left empty so getRemoteMsgboxList
            // sends a "history" request.
            MsgboxInfo info = (MsgboxInfo) mMsgboxAdapter.getItem(mMsgboxAdapter.getCount() - 1);
            mCurrentLastId = info.getId();

            getRemoteMsgboxList(false, mCurrentLastId, "", 20);
        }
        return false;
    }



    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.msgboxlist_fragment);

        mContext = getActivity();

        mRefreshLayout = (BGARefreshLayout) getViewById(R.id.rl_listview_refresh);
        mDataLv = (ListView) getViewById(R.id.listview);

        // 为BGARefreshLayout 设置代理
        mRefreshLayout.setDelegate(this);
        // The load-more footer stays hidden. Only the first load below shows the waiting dialog,
        // while later refreshes and load-more requests ask for 20 items.
        mRefreshLayout.setIsShowLoadingMoreView(false);

        // 默认取10条，可通过参数 num 配置
        getRemoteMsgboxList(true, "", "0", getArguments().getInt("num", 10));

    }

    @Override
    protected void setListener() {
        // 为BGARefreshLayout 设置代理
        mRefreshLayout.setDelegate(this);
        mRefreshLayout.setIsShowLoadingMoreView(false);
        mDataLv.setOnItemClickListener(MsgboxFragment.this);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // 设置上拉加载更多的风格     参数1：应用程序上下文，参数2：是否具有上拉加载更多功能
        BGANormalRefreshViewHolder bgaNormalRefreshViewHolder = new BGANormalRefreshViewHolder(mActivity, true);

        mRefreshLayout.setRefreshViewHolder(bgaNormalRefreshViewHolder);

    }

    @Override
    protected void onUserVisible() {
    }

    /**
     * 获取消息提醒列表
     *
     * @param showwaitdialog
     * @param after_id
     * @param before_id
     * @param size
     */
    private void getRemoteMsgboxList(Boolean showwaitdialog, String after_id, String before_id, int size) {
        // The request type follows before_id alone: a non-empty before_id is sent as id with
        // get_type "new", while an empty one sends after_id with get_type "history". Example: ("",
        // "0", 20) asks for 20 items of type "new" with id "0".
        Boolean is_newer_data;

        final String CALL = "msgbox/get_list";
        // Offline, nothing is sent; the indicator matching the request type is stopped so the
        // layout does not keep spinning.
        if (!Utility.isNetworkAvaliable(mContext)) {
            if (TextUtils.isEmpty(before_id)) {
                mRefreshLayout.endLoadingMore();
            } else {
                mRefreshLayout.endRefreshing();
            }
            return;
        }

        is_newer_data = !TextUtils.isEmpty(before_id);//取online新数据
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("access_token", Constant.getAuth()));
        if (is_newer_data) {
            pairs.add(new BasicNameValuePair("id", before_id));
            pairs.add(new BasicNameValuePair("get_type", "new"));
        } else {
            pairs.add(new BasicNameValuePair("id", after_id));
            pairs.add(new BasicNameValuePair("get_type", "history"));
        }
        pairs.add(new BasicNameValuePair("size", String.valueOf(size)));

        // Final copy so the anonymous Request can read it.
        final Boolean finalIs_newer_data = is_newer_data;

        Request request = new Request(mContext) {
            public void onRequestSuccess(JSONObject jsonObject) {
                afterGetMsgboxListSuccess(jsonObject, finalIs_newer_data);

                // The indicator that started the request is stopped: refreshing for "new",
                // loading-more for "history"; onRequestComplete does the same.
                if (finalIs_newer_data) {
                    mRefreshLayout.endRefreshing();
                } else {
                    //加载更多旋转
                    mRefreshLayout.endLoadingMore();
                }
            }

            @Override
            public void onRequestComplete(String result) {
                super.onRequestComplete(result);
                if (finalIs_newer_data) {
                    mRefreshLayout.endRefreshing();
                } else {
                    mRefreshLayout.endLoadingMore();
                }
            }
        };

        if (showwaitdialog) {
            request.showWaitingDialog();
        }

        request.request(pairs, CALL);

    }

    /**
     * A null or absent list leaves the view untouched. An empty list changes nothing either, but a
     * "history" request then shows a "no more" toast, only while the fragment is attached, since
     * getResources needs its activity.
     */
    private void afterGetMsgboxListSuccess(JSONObject jsonObject, Boolean is_newer_data) {
        JSONObject svbody = null;

        try {
            svbody = jsonObject.getJSONObject("svbody");

            if (!svbody.isNull("list")) {
                JSONArray lstray;

                lstray = svbody.getJSONArray("list");

                int count = lstray.length();
                if (count > 0) {
                    ArrayList<MsgboxInfo> data = new ArrayList<MsgboxInfo>();
                    for (int i = 0; i < count; i++) {
                        JSONObject msgObject = (JSONObject) lstray.opt(i);
                        MsgboxInfo ifo = new MsgboxInfo();
                        // A missing string field throws JSONException, which drops the whole batch
                        // and shows an error toast.
                        ifo.setId(msgObject.getString("id"));
                        ifo.setUid(msgObject.getString("uid"));
                        ifo.setText(msgObject.getString("text"));
                        ifo.setTopic_id(msgObject.getString("topic_id"));
                        try {
                            // thetype and thetime are read as text and parsed. If either is
                            // missing or not a number, both setters are skipped, yet the item is
                            // still added.
                            int theType = Integer.valueOf(msgObject.optString("thetype"));
                            int theTime = Integer.valueOf(msgObject.optString("thetime"));
                            ifo.setTheType( theType);
                            ifo.setTheTime(theTime);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        ifo.setIcon(msgObject.getString("icon"));
                        ifo.setFromName(msgObject.getString("from_name"));
                        ifo.setFromUid(msgObject.getString("from_uid"));
                        ifo.setData(msgObject.getString("data"));
                        data.add(ifo);
                    }
                    if (is_newer_data) {
                        insertNewData(data);
                    } else {
                        appendMoreData(data);
                    }
                }else {
                    if (!is_newer_data) {
                        if (isAdded())  CustomToast.showToast(mContext, getResources().getString(R.string.msgbox_more_none), 2500);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CustomToast.showToast(mContext, "afterGetMsgboxListSuccess" + getResources().getString(R.string.exception_jsonobject), 2000);
        }

    }

    private void showMsgboxList(ArrayList<MsgboxInfo> data) {
        // From here on, refresh and load-more take their edge ids from this adapter.
        mMsgboxAdapter = new MsgboxAdapter(data, mContext, null,"msgboxlist");
        mDataLv.setAdapter(mMsgboxAdapter);

    }

    private void insertNewData(ArrayList<MsgboxInfo> data) {

        if (mMsgboxAdapter == null) {
            showMsgboxList(data);
        } else {
            // A null data list is replaced by an empty one before adding.
            if(mMsgboxAdapter.getData() == null) {
                mMsgboxAdapter.setData(new ArrayList<MsgboxInfo>());
            }

            // Walking the batch backwards while inserting at index 0 keeps its order on top: batch
            // [A, B, C] inserts C, then B, then A, giving A, B, C, then the old items.
            for (int i = data.size() - 1; i >= 0; i--) {
                mMsgboxAdapter.getData().add(0, data.get(i));//添加到最顶上
            }
            mMsgboxAdapter.notifyDataSetChanged();
        }
    }

    private void appendMoreData(ArrayList<MsgboxInfo> data) {

        if (mMsgboxAdapter == null) {
            showMsgboxList(data);
        } else {
            if(mMsgboxAdapter.getData() == null) {
                mMsgboxAdapter.setData(new ArrayList<MsgboxInfo>());
            }
            // History batches go to the bottom in the order received.
            for (int i = 0; i < data.size(); i++) {
                mMsgboxAdapter.getData().add(data.get(i));//添加到最底下
            }
            mMsgboxAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The list view returns the adapter's item at that position.
        MsgboxInfo info = (MsgboxInfo) mDataLv.getItemAtPosition(position);

        String topicId = info.getTopic_id();
        DebugLog.d(TAG, "info.getIcon(): " + info.getIcon());
        // 没有关联话题（topic_id 为 "0"）的消息不进入详情
        if (!topicId.equals("0")) {
            Intent it = new Intent(this.getActivity(), FeedDetailActivity.class);
            // The topic id travels to FeedDetailActivity as the extra "topic_id".
            it.putExtra("topic_id", topicId);
            this.startActivity(it);
        }


    }
}
