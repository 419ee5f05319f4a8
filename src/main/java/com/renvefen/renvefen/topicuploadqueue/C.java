/*
 * Integer codes shared by the upload queue: FILESTATUS gives each stored file's stage, and
 * SENDTYPE gives whether a local topic can be sent, as returned by WifiTopicInfo.isReadyToSend.
 */
package com.renvefen.renvefen.topicuploadqueue;

public class C {
    public static class FILESTATUS {
        public static final int FAILED = -1;
        public static final int INQUEUE = 0;     //在待上传的队列中
        public static final int UPLOADING = 100;   //正在到七牛放文件
        public static final int TRANSCODING = 101;   //正在七牛转码
        public static final int COMPLETE = 200;   //完成上传
    }

    public static class SENDTYPE {
        public static final int NOTREADY = 0;   //预处理还没完成，不能发送主题，也不能合并到服务器的主题当中
        public static final int READY_PREPROCESS = 1;   //预处理完成，但是文件还没有上传，可以发送来创建新主题
        public static final int READY_NORMAL = 2;   //完成普通所有文件，完成本地主题
        public static final int READY_BEDELETE = -1;   //已经上传到服务器，完成云端处理，本地可以被删除了。

        /**
         * These repeat the values 1 and 2 of READY_PREPROCESS and READY_NORMAL, so either name
         * matches the same result.
         */
        public static final int SEND_PREPROCESS = 1;   //预处理完成，但是文件还没有上传，可以发送来创建新主题
        public static final int SEND_NORMAL = 2;   //完成普通所有文件，完成本地主题
    }
}
