/*
 * Declares shareUrl and shareResouces, which take a Context, a qids string and many short-named
 * fields, plus analyseWebPage, the only method without a Context. Results come back through
 * IOperateCallBack.
 */
package com.renvefen.renvefen.dao;

import android.content.Context;

import com.renvefen.renvefen.interfaces.IOperateCallBack;

public interface IShareDao {

    public void shareUrl(Context context,String qids, int mod,String te,String mg,String hdUrl,String rd,int rf, String quanSend,String reSend,String sPrv,String picData, IOperateCallBack callBack);

    public void shareResouces(Context context,String qids, int vm,int ri,String te,String sm,String hdUrl,String vc,String qs,String rs,String rf, IOperateCallBack callBack);

    public void analyseWebPage(String strUrl, IOperateCallBack operateCallBack);
}
