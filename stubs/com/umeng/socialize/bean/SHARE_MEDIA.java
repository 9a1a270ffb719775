/*
 * Stand-in for the Umeng share SDK's SHARE_MEDIA, which no package registry serves.
 * Only the platforms the app names; the stand-in share services do not act on them.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QZONE, SINA, WEIXIN, QQ, LAIWANG
}
