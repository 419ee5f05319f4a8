/*
 * Declares handleResult, which takes an Activity and a result string and reports through
 * IOperateCallBack.
 */
package com.renvefen.renvefen.dao;

import android.app.Activity;

import com.renvefen.renvefen.interfaces.IOperateCallBack;

public interface IBarCodeDao {
    void handleResult(Activity context, String result, IOperateCallBack callBack);
}
