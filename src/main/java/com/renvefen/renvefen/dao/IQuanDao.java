/*
 * Declares quan operations: reading scan info for a QR code string and applying to a quan with
 * scan info, loading members from the server or locally, listing child classes with or without
 * counts, setting a parent's disturb flag, and getQuanNew. All take a Context and report through
 * IOperateCallBack.
 */
package com.renvefen.renvefen.dao;

import android.content.Context;

import com.renvefen.renvefen.interfaces.IOperateCallBack;

public interface IQuanDao {

    public void getScanQuanInfo(Context context,String qr_code, IOperateCallBack operateCallBack);

    public void applyToQuan(Context context, String scan_info, IOperateCallBack operateCallBack);

    public void getServerQuanMemeber(Context context,String quanId ,IOperateCallBack operateCallBack);

    public void getLocalQuanMemeber(Context context,String quanId ,IOperateCallBack operateCallBack);

    public void getChildClassList(Context context,String quanId,IOperateCallBack operateCallBack);

    public void getChildClassListWithoutCount(Context context,String quanId,IOperateCallBack operateCallBack);

    public void setParentDisturb(Context context,String quanId,String isDisturb,IOperateCallBack operateCallBack);

    public void getQuanNew(Context context,IOperateCallBack operateCallBack);
}
