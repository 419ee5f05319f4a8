/*
 * Holds static, non-final recording settings and paths. THUMBPATH is VIDEOPATH plus ".jpg", fixed
 * at class load, so later VIDEOPATH changes leave it as it was.
 */
package com.renvefen.renvefen.model;

import com.renvefen.renvefen.util.FileUtils;

public class Contant {

    public static int DEFAULT_DURATION_LIMIT=180;//视频最大录制时长
    public static int DEFAULT_BITRATE=1200*1000;//录制bitrate 码率

    public static String VIDEOPATH = FileUtils
            .newOutgoingFilePath();// 短视频路径
    public static String THUMBPATH = VIDEOPATH + ".jpg";// 短视频缩略图路径

    public static String WATER_MARK_PATH = "assets://Qupai/watermark/water_mark.png";// 水印路径
}
