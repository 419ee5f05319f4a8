/*
 * Reports an operation's outcome: success with data, failure, or error.
 */
package com.renvefen.renvefen.interfaces;

public interface IOperateCallBack {
    void onSucc(Object data);

    void onFail(String reason);

    void onError(String error);
}
