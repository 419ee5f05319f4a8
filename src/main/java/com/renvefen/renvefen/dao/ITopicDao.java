/*
 * Declares toMainTopic and collectTopic, both keyed by a qId string and reporting through
 * IOperateCallBack. ICollectionDao has its own collectTopic, which takes an int.
 */
package com.renvefen.renvefen.dao;

import android.content.Context;

import com.renvefen.renvefen.interfaces.IOperateCallBack;

public interface ITopicDao {

    public void toMainTopic(Context context, String qId, String txt, String rd, String sd, String pn, String pic, IOperateCallBack callBack);

    public void collectTopic(Context context, String reId, String tp, String qId, String txt, String sd, String dc, IOperateCallBack callBack);
}
