/*
 * Hosts the conversation list: onCreate puts a title bar fragment in div_topbar and a
 * ChatAllHistoryFragment in div_container, and registers with EventBus so that each OnHxMsgEvent
 * refreshes the list. The title bar's left button closes the screen and its right button opens
 * ToChatActivity to pick someone to chat with; the EventBus registration made in onCreate is
 * undone in onDestroy.
 */
package com.renvefen.renvefen.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.renvefen.renvefen.R;
import com.renvefen.renvefen.activity.BaseActivity;
import com.renvefen.renvefen.event.OnHxMsgEvent;
import com.renvefen.renvefen.fragment.CommenTitleBarFragment;
import com.renvefen.renvefen.huanxin.activity.ChatAllHistoryFragment;
import com.renvefen.renvefen.interfaces.TitleBarClickListener;

import de.greenrobot.event.EventBus;

public class HistoryChat extends BaseActivity implements TitleBarClickListener {
    private CommenTitleBarFragment mTitleBar;

    private ChatAllHistoryFragment mChatAllHistoryFragment;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_history);
        // Paired with the unregister in onDestroy; EventBus holds its subscribers, so the
        // registration must not outlive the activity.
        EventBus.getDefault().register(this);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        mTitleBar = CommenTitleBarFragment.newInstance("会话","发起聊天",-1);
        mTitleBar.setCallBack(this);
        transaction.replace(R.id.div_topbar, mTitleBar);
        transaction.commit();
        initConversationList();
    }
    public void initConversationList(){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        mChatAllHistoryFragment=new ChatAllHistoryFragment();
        transaction.replace(R.id.div_container, mChatAllHistoryFragment);
        transaction.commit();
    }
    @Override
    public void onLeftBtnClick() {
        finish();
    }

    @Override
    public void onrightbtnclick() {
        startActivity(new Intent(HistoryChat.this, ToChatActivity.class));
    }
    /**
     * EventBus finds this handler by its onEvent name and its OnHxMsgEvent parameter type. The
     * null check covers an event that arrives before initConversationList has created the
     * fragment.
     */
    public void onEvent(OnHxMsgEvent onHxMsgEvent){
        if (mChatAllHistoryFragment!=null)
            mChatAllHistoryFragment.refresh();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
