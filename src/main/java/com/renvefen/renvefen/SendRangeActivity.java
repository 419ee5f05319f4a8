/*
 * Shows the groups a topic was published to and opens a group's member list on tap. onCreate picks
 * the list's source. If a WifiTopicInfo extra was passed, its comma-separated ids and names are
 * split into items locally. If it was not, and topic_id is not "0", a server call is made and
 * afterTopicUsersSuccess turns the response into items. Both paths fill rangeArrayList and attach
 * a new SendRangeAdapter. Tapping a row starts SendRangeFriendListActivity with the topic id and
 * the row's id and name.
 */
package com.renvefen.renvefen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renvefen.renvefen.activity.BaseActivity;
import com.renvefen.renvefen.obj.RTPullListView;
import com.renvefen.renvefen.obj.SendRangeAdapter;
import com.renvefen.renvefen.obj.SendRangeItem;
import com.renvefen.renvefen.topicuploadqueue.WifiTopicInfo;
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

public class SendRangeActivity extends BaseActivity {
    private Context mContext;
    private TextView tv_page_title;
    private ImageButton cancelBtn;
    private RTPullListView mListview;
    private SendRangeAdapter adapter;
    private LayoutInflater inflater;
    /**
     * Backing list for the adapter; both loading paths append to it rather than replace it.
     */
    private ArrayList<SendRangeItem> rangeArrayList = new ArrayList<SendRangeItem>();
    /**
     * Replaced by the "topic_id" intent extra in onCreate; the value "0" means no server lookup is
     * made.
     */
    private String topic_id="";
    private WifiTopicInfo mWifiTopicInfo;
    @SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.send_range);
        mContext = this;
        Intent intent = getIntent();
        topic_id = intent.getStringExtra("topic_id");
        mWifiTopicInfo = (WifiTopicInfo) intent.getParcelableExtra("wifi_topic_info");
        tv_page_title = (TextView) findViewById(R.id.title);
        tv_page_title.setText(getResources().getString(R.string.send_range_group_title));
        cancelBtn = (ImageButton) findViewById(R.id.btn_back);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        inflater = this.getLayoutInflater();
        mListview = (RTPullListView) findViewById(R.id.send_range_list);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The row is resolved through the list view, and SendRangeFriendListActivity reads
                // the extras below back under the same keys.
                SendRangeItem item = (SendRangeItem) mListview.getItemAtPosition(position);
                Intent mIntent = new Intent();
                Bundle bundle = new Bundle();
                // An empty or null topic id is sent as "0", the same value this screen treats as
                // having no topic.
                bundle.putString("topic_id", TextUtils.isEmpty(topic_id)?"0":topic_id);
                bundle.putString("group_id", item.getId());
                bundle.putString("group_name", item.getUserName());
                mIntent.putExtras(bundle);
                mIntent.setClass(SendRangeActivity.this,
                        SendRangeFriendListActivity.class);
                SendRangeActivity.this.startActivity(mIntent);
                
            }
        });
        // Local data wins: when a WifiTopicInfo was passed, no request is made even if a topic id
        // is present.
        if (mWifiTopicInfo == null) {
            if (!topic_id.equals("0")) {
                // Without a network only a toast is shown for 2000 ms, and the list stays empty.
                if (Utility.isNetworkAvaliable(mContext)) {
                    List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                    pairs.add(new BasicNameValuePair("access_token", Constant
                            .getAuth()));
                    pairs.add(new BasicNameValuePair("topic_id", topic_id));

                    // The request's success callback hands the parsed response to
                    // afterTopicUsersSuccess.
                    Request request = new Request(mContext) {

                        @Override
                        public void onRequestSuccess(JSONObject resp) {
                            afterTopicUsersSuccess(resp);
                        }
                    };
                    request.showWaitingDialog(R.string.waiting, false);
                    request.request(pairs, "message/get_topic_publish_range");
                } else {
                    CustomToast.showToast(mContext, R.string.net_missing, 2000);
                }
            }
        }else{

            String idStr = mWifiTopicInfo.getToQuanId();
            String nameStr = mWifiTopicInfo.getTo_quanName();
            String type = mWifiTopicInfo.getTopicType();
            
            // Ids and names are paired by index. For example, ids "12,34" and names "A,B" give two
            // items, (12, A) and (34, B), both with the topic's type.
            if (idStr.contains(",")) {
                String[] ids = idStr.split(",");
                String[] names = nameStr.split(",");
                for(int i=0;i<ids.length;i++){
                    SendRangeItem mSendRange = new SendRangeItem();
                    mSendRange.setUserName(names[i]);
                    mSendRange.setId(ids[i]);
                    mSendRange.setTheType(type);
                    rangeArrayList.add(mSendRange);
                }
            }else{
                // With no comma, the whole id and name strings become a single item.
                SendRangeItem mSendRange = new SendRangeItem();
                mSendRange.setUserName(nameStr);
                mSendRange.setId(idStr);
                mSendRange.setTheType(type);
                rangeArrayList.add(mSendRange);
            }
            adapter = new SendRangeAdapter(rangeArrayList,inflater,mContext);
            mListview.setAdapter(adapter);
        }
    }
    
    /**
     * Reads the "svbody" array and adds one item per element, taking "name", "thetype" and "id";
     * each defaults to an empty string when missing. A missing "svbody" or a non-object element
     * raises JSONException, which is logged and shown as a toast prefixed with this method's name.
     * Items added before the failure stay in the list, but no adapter is attached.
     */
    private void afterTopicUsersSuccess(JSONObject resp){
        try {
            JSONArray mJSArray = resp.getJSONArray("svbody");
            if (mJSArray != null) {
                int vount = mJSArray.length();
                for (int i = 0; i < vount; i++) {
                    JSONObject svObj = mJSArray.getJSONObject(i);
                    String name = svObj.optString("name", "");
                    String theType = svObj.optString("thetype", "");
                    String id = svObj.optString("id", "");
                    SendRangeItem mSendRange = new SendRangeItem();
                    mSendRange.setUserName(name);
                    mSendRange.setId(id);
                    mSendRange.setTheType(theType);
                    rangeArrayList.add(mSendRange);
                }
                
                adapter = new SendRangeAdapter(rangeArrayList,inflater,mContext);
                mListview.setAdapter(adapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CustomToast
            .showToast(
                    mContext,
                    "afterTopicUsersSuccess "
                            + getResources().getString(
                                    R.string.exception_jsonobject),
                    2000);
        }
    }
    
    
}
