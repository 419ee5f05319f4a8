/*
 * Holds one static, non-final int code, 10001, for video recording.
 */
package com.renvefen.renvefen.model;

public class RequestCode {
    public static  int RECORDE_SHOW=10001;//小视频录制
}
