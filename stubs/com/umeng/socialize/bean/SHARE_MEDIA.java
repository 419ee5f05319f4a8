// Stand-in for the umeng social SDK's SHARE_MEDIA: the share targets.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QQ, SMS, WEIXIN
}
