/*
 * Declares getQiNiuUploadToken for a list of files, and uploadToQiNiu, which takes a token string
 * with key, path and md5 arrays. Both report through IOperateCallBack.
 */
package com.renvefen.renvefen.dao;

import android.content.Context;

import com.renvefen.renvefen.interfaces.IOperateCallBack;

import java.io.File;
import java.util.ArrayList;

public interface IQiNiuDao {

    public void getQiNiuUploadToken(Context context,ArrayList<File> files, IOperateCallBack operateCallBack);

    public void uploadToQiNiu(Context context, String getrtoken, String[] imKey, String[] imagePath,String[] md5, IOperateCallBack operateCallBack);
}
