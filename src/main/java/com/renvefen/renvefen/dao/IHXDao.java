/*
 * Declares HX operations: reading group relations, reading and writing the disturb setting,
 * looking up a group by HX id or by quan id, a per-group switch, and loginHx. Each method returns
 * void and takes an IOperateCallBack for its result. loginHx alone needs an Activity instead of a
 * plain Context.
 */
package com.renvefen.renvefen.dao;

import android.app.Activity;
import android.content.Context;

import com.renvefen.renvefen.interfaces.IOperateCallBack;

public interface IHXDao {

    public void getHxGroupRelations(Context context,IOperateCallBack operateCallBack);

    public void getHxDisturb(Context context,IOperateCallBack operateCallBack);

    public void setHxDisturb(Context context, String disturb, IOperateCallBack operateCallBack);

    public void getGroupInfoByHXId(Context context,String id,IOperateCallBack operateCallBack);

    public void getGroupInfoByQuanId(Context context,String id,IOperateCallBack operateCallBack);

    public void groupSwitch(Context context,String groupId, String disturb, IOperateCallBack operateCallBack);

    public void loginHx(Activity context, boolean checkTaxis, IOperateCallBack operateCallBack);
}
