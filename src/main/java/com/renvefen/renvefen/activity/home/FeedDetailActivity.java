/*
 * Shows a single feed item as the only row of a list and lets a reply typed elsewhere be posted
 * and then reflected in that row. The item either arrives as a serialized bean in the intent or,
 * without one, is fetched by "topic_id" from message/get_topic_byid. A reply broadcast flows from
 * the receiver to sendReply, which filters it, then to doSendReplyTask, which posts to
 * topic/reply, and on success to the two-argument getNewsFeedItemTask, which refetches the topic
 * and swaps the fresh bean into the same list position. The receiver is registered in onCreate and
 * unregistered in onDestroy. Leaving returns the caller's position and the current first item as
 * the result.
 */
package com.renvefen.renvefen.activity.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renvefen.renvefen.R;
import com.renvefen.renvefen.activity.BaseActivity;
import com.renvefen.renvefen.adapter.DynamicAdapter;
import com.renvefen.renvefen.model.DynamicBean;
import com.renvefen.renvefen.util.Constant;
import com.renvefen.renvefen.util.DebugLog;
import com.renvefen.renvefen.util.Request;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedDetailActivity extends BaseActivity {
	private static final String TAG = FeedDetailActivity.class.getSimpleName();
    private DynamicAdapter mAdapter;
    private ListView mDataLv;
    private ImageButton mBackBtn;
    private TextView mTitleTv;
    private DynamicBean info;
    private int mPosition;
    private String topicId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_detail);
		IntentFilter intentFilter = new IntentFilter("com.renvefen.renvefen.REPLY_TYPED");
        // Registering with Constant.BROADCAST_PERMISSION means only senders holding that
        // permission reach this receiver.
        registerReceiver(mReplyBroadcastReceiver, intentFilter, Constant.BROADCAST_PERMISSION, null);
        
        mDataLv =  (ListView) findViewById(R.id.rl_listview);
        // The adapter starts empty and is filled either directly from the intent or after the
        // fetch completes.
        mAdapter = new DynamicAdapter(this, new ArrayList<DynamicBean>(), true, "detail");
        mDataLv.setAdapter(mAdapter);
        mTitleTv = (TextView) findViewById(R.id.title);
		findViewById(R.id.btn_setting).setVisibility(View.INVISIBLE);
        mBackBtn = (ImageButton) findViewById(R.id.btn_back);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
        mTitleTv.setText(getString(R.string.title_detail));
        // Defaults to 0. The value is only echoed back in the result, so the caller can match the
        // returned item to its own row.
        mPosition = getIntent().getIntExtra("position", 0);
        	info = (DynamicBean)this.getIntent().getSerializableExtra("info");
			// A passed-in bean is shown at once with no network call. Only when it is absent is
			// the topic loaded by id.
			if(info != null){
				mAdapter.addFirstItem(info);
			}else{
				topicId = getIntent().getStringExtra("topic_id");
		        getNewsFeedItemTask(topicId);
			}
	}
	
	@Override
	public void onBackPressed() {
		goBack();
	}
	
	private void goBack() {
		Intent it = new Intent();
    	Bundle bundle = new Bundle();
    	bundle.putInt("position", mPosition);
    	// If the list is still empty, for example because the fetch failed or is still pending,
    	// the result carries only "position" and no "info".
    	if(!mAdapter.isEmpty()){
    		bundle.putSerializable("info", mAdapter.getItem(0));
    	}
    	it.putExtras(bundle);
    	setResult(RESULT_OK, it);
    	finish();
	}
	
	/**
	 * Sends the access token and topic id. On success the "svbody" object is parsed with fastjson
	 * into a DynamicBean and inserted at the front of the list.
	 */
	private void getNewsFeedItemTask(String topicId) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("access_token", Constant.getAuth()));
        pairs.add(new BasicNameValuePair("topic_id", topicId));
        new Request(this) {
            @Override
            public void onRequestSuccess(JSONObject resp) {
                DebugLog.d(TAG, "Reply resp: " + resp);
				JSONObject sb;
				try {
					sb = resp.getJSONObject("svbody");
					DynamicBean tempBean = JSON.parseObject(sb.toString(), DynamicBean.class);
					mAdapter.addFirstItem(tempBean);
					System.out.print(resp.toString());
				} catch (JSONException e) {
					e.printStackTrace();
					// A response without "svbody" throws JSONException and shows the fixed failure
					// message instead of adding a row.
					Toast.makeText(mContext, "加载失败", Toast.LENGTH_SHORT).show();
				}
                // Runs whether or not parsing succeeded, so the list always redraws after a
                // response.
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onRequestFailure(JSONObject resp) {
                DebugLog.d(TAG, "Reply resp: " + resp);
                // optString yields an empty string when "desc" is missing, which selects the fixed
                // fallback message.
                String desc = resp.optString("desc");
                Toast.makeText(mContext, TextUtils.isEmpty(desc) ? "加载失败" : desc, Toast.LENGTH_SHORT).show();
            }
        }.request(pairs, "message/get_topic_byid");
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReplyBroadcastReceiver);
    }
  
    private BroadcastReceiver mReplyBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sendReply(intent);
        }
    };
    
    private void sendReply(Intent intent) {
    	Bundle bundle = intent.getExtras();
    	DebugLog.d(TAG, "bundle== null---------->"+(bundle == null));
        if(bundle != null){
        	String from = bundle.getString("from");
            String contentString = bundle.getString("reply").trim();
            String topicId = bundle.getString("topic_id").trim();
    		String toId = bundle.getString("to_uid").trim();
    		int position = bundle.getInt("position");
    		DebugLog.d(TAG,"from--------------->"+from+",contentString:"+contentString+",topicId:"+topicId+",toId:"+toId);
    		// Only broadcasts tagged "detail" are acted on, so replies meant for other screens
    		// using the same action are ignored.
    		if(from.equals("detail")){
    	        // Text that is empty after trimming is dropped without sending anything.
    	        if (contentString.length() != 0) {
    	        	doSendReplyTask(contentString, topicId, toId, position);
    	        }
    		}
        }
    }
    
    /**
     * The reply_to_msgid argument is sent to the server as "topic_id".
     */
    private void doSendReplyTask(String text, String reply_to_msgid, String toId, final int position) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("access_token", Constant.getAuth()));
        pairs.add(new BasicNameValuePair("topic_id", reply_to_msgid));
        pairs.add(new BasicNameValuePair("text", text));
        pairs.add(new BasicNameValuePair("to_uid", toId));
        Request request = new Request(this) {
            @Override
            public void onRequestSuccess(JSONObject resp) {
                DebugLog.d(TAG, "Reply resp: " + resp);
                Toast.makeText(mContext, "发送成功", Toast.LENGTH_SHORT).show();          
	           	// The position from the broadcast indexes this adapter's data, and the bean found
	           	// there is refetched so it shows the new reply.
	           	DynamicBean bean = mAdapter.getDatas().get(position);
	           	getNewsFeedItemTask(bean, position);
			}

            @Override
            public void onRequestFailure(JSONObject resp) {
                DebugLog.d(TAG, "Reply resp: " + resp);
                String desc = resp.optString("desc");
                if(!TextUtils.isEmpty(desc)) {
                    Toast.makeText(mContext, desc, Toast.LENGTH_SHORT).show();
                }
            }
        };
        request.showWaitingDialog("发送消息...", false);
        request.request(pairs, "topic/reply");
    }
    
    /**
     * Refetches a given bean by its topic id and replaces it in place: the old bean is removed and
     * the new one is inserted at the same index. For example, the bean at index 0 is removed and
     * the fresh one is added back at index 0, keeping the row order.
     */
    private void getNewsFeedItemTask(final DynamicBean bean, final int position) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("access_token", Constant.getAuth()));
        pairs.add(new BasicNameValuePair("topic_id", bean.getTopic_id()));
        new Request(this) {
            @Override
            public void onRequestSuccess(JSONObject resp) {
                DebugLog.d(TAG, "Reply resp: " + resp);
				JSONObject sb;
				try {
					sb = resp.getJSONObject("svbody");
					DynamicBean tempBean = JSON.parseObject(sb.toString(), DynamicBean.class);
					mAdapter.removeItem(bean);
	                mAdapter.addItem(position, tempBean);
					System.out.print(resp.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
                mAdapter.notifyDataSetChanged();
            }

            // A failed refetch is ignored, and the old bean stays in the list.
            @Override
            public void onRequestFailure(JSONObject resp) {
            }
        }.request(pairs, "message/get_topic_byid");
	}
}
