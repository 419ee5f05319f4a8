/*
 * Reports progress as two ints: total and the current count.
 */
package com.renvefen.renvefen.interfaces;

/*上传结果回调*/
public interface UploadQueenCallBack {
    void onUploadCallBack(int total , int current);
}
