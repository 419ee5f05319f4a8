/*
 * Declares contact operations: fetching friend, quan and contact lists, and changing a friend's
 * nickname. Every method returns void and answers through its IOperateCallBack, so callers must
 * wait for the callback.
 */
package com.renvefen.renvefen.dao;

import android.content.Context;

import com.renvefen.renvefen.interfaces.IOperateCallBack;

public interface IContactDao {

    public void getFriendList(Context context,IOperateCallBack operateCallBack);

    public void getQuanList(Context context, boolean isMyFamily,IOperateCallBack operateCallBack);

    public void getContactList(Context context, boolean isMyFamily, IOperateCallBack operateCallBack);

    public void modifyFriendNickName(Context context, String uid, String fn, IOperateCallBack operateCallBack);
}
