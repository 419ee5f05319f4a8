/*
 * Declares listing, collecting and deleting collection entries. Every method returns void, so
 * outcomes arrive only through the IOperateCallBack argument.
 */
package com.renvefen.renvefen.dao;

import android.content.Context;

import com.renvefen.renvefen.interfaces.IOperateCallBack;

public interface ICollectionDao {

    public void getCollectionList(Context context, int qId, String fetch_flag,int size,IOperateCallBack callBack);

    public void collectTopic(Context context, int qId, String txt, IOperateCallBack callBack);

    void delCollection(Context context, int rId, IOperateCallBack callBack);
}
