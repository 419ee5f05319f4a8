package com.renvefen.renvefen.util;

public class AppConfig {

	// app config prefernence 文件相关配置
	public static final String PREF_IS_INIT_SUCCESS = "pref_is_init_success";

	// Qupai 相关配置
	public static final String PREF_VIDEO_EXIST_USER = "Qupai_has_video_exist_in_user_list_pref";

}
