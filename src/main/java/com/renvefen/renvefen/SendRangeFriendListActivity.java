/*
 * Lists the members of one group for a topic. onCreate reads the topic id, group id and group name
 * that SendRangeActivity puts in the intent, titles the screen with the group name and requests
 * the member list from the server. afterTopicUsersSuccess then maps the response onto
 * SendRangeFriendsListItem objects and attaches an adapter.
 */
package com.renvefen.renvefen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renvefen.renvefen.activity.BaseActivity;
import com.renvefen.renvefen.adapter.SendRangeFriendsListAdapter;
import com.renvefen.renvefen.model.SendRangeFriendsListItem;
import com.renvefen.renvefen.obj.RTPullListView;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.CustomToast;
import com.renvefen.renvefen.util.Request;
import com.renvefen.renvefen.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendRangeFriendListActivity extends BaseActivity {
    Context mContext;
    RTPullListView mListview;
    SendRangeFriendsListAdapter adapter;
    LayoutInflater inflater;
    /**
     * Replaced wholesale when a response arrives, not appended to.
     */
    List<SendRangeFriendsListItem> rangeArrayList = new ArrayList<SendRangeFriendsListItem>();
    private String topic_id="";
    private String group_id="";
    private String group_name="";
    ImageButton cancelBtn;
	private TextView tv_page_title;
    @SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reuses the same layout as SendRangeActivity, so the title, back button and list ids are
        // shared.
        setContentView(R.layout.send_range);
        mContext = this;
        Intent intent = getIntent();
        topic_id = intent.getStringExtra("topic_id");
        group_id = intent.getStringExtra("group_id");
        group_name = intent.getStringExtra("group_name");
        tv_page_title = (TextView) findViewById(R.id.title);
        // Falls back to the default friends title when no group name was passed.
        tv_page_title.setText(TextUtils.isEmpty(group_name)?getResources().getString(R.string.send_range_friends_title):group_name);
        cancelBtn = (ImageButton) findViewById(R.id.btn_back);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        inflater = this.getLayoutInflater();
        mListview = (RTPullListView) findViewById(R.id.send_range_list);
        // The group id is sent as "quan_id". Without a network only a 2000 ms toast is shown and
        // no request is made.
        if (Utility.isNetworkAvaliable(mContext)) {
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("access_token", Constant
                    .getAuth()));
            pairs.add(new BasicNameValuePair("topic_id", topic_id));
            pairs.add(new BasicNameValuePair("quan_id", group_id));
            // The success callback routes the parsed response to afterTopicUsersSuccess.
            Request request = new Request(mContext) {

                @Override
                public void onRequestSuccess(JSONObject resp) {
                    afterTopicUsersSuccess(resp);
                }
            };
            request.showWaitingDialog(R.string.waiting, false);
            request.request(pairs, "message/get_quan_members_topic");
        } else {
            CustomToast.showToast(mContext, R.string.net_missing, 2000);
        }
    }
    
    /**
     * fastjson maps each element of "svbody" onto a SendRangeFriendsListItem by its field names. A
     * missing "svbody" raises JSONException, which is logged and shown as a toast naming this
     * method, and no adapter is attached.
     */
    private void afterTopicUsersSuccess(JSONObject resp){
        try {
            JSONArray mJSArray = resp.getJSONArray("svbody");
            if (mJSArray != null) {
                rangeArrayList = JSON.parseArray(mJSArray.toString(), SendRangeFriendsListItem.class);
                
                adapter = new SendRangeFriendsListAdapter(rangeArrayList,mContext);
                mListview.setAdapter(adapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CustomToast
            .showToast(mContext, "afterTopicUsersSuccess "+ getResources().getString(
                                    R.string.exception_jsonobject),
                    2000);
        }
    }
}
