/*
 * Declares music server operations: fetching quan and user lists, logging the user or a quan into
 * the music server, and adding or deleting stories for a quan or for the user. The quan story
 * methods take a quanId in addition to the user versions' arguments. Every method reports through
 * IOperateCallBack.
 */
package com.renvefen.renvefen.dao;

import android.content.Context;

import com.renvefen.renvefen.interfaces.IOperateCallBack;

public interface IMusicDao {

    public void getQuanList(Context context, String info_type,IOperateCallBack operateCallBack);

    public void getUserList(Context context,IOperateCallBack operateCallBack);

    public void userLoginToMusicServer(Context context,IOperateCallBack operateCallBack);

    public void quanLoginToMusicServer(Context context,String quanId,IOperateCallBack operateCallBack);

    void addQuanStory(Context context, String quanId, String name, String url,String song,IOperateCallBack operateCallBack);

    void deleteQuanStory(Context context, String quanId, String stId, IOperateCallBack operateCallBack);

    void addUserStory(Context context, String name, String url,String song, final IOperateCallBack operateCallBack);

    void deleteUserStory(Context context, String stId, IOperateCallBack operateCallBack);
}
