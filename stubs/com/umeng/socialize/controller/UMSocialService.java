/*
 * Stand-in for the Umeng share SDK's UMSocialService, which no package registry serves.
 * Instead of Umeng's share board it passes the share text to Android's own share chooser
 * (ACTION_SEND, text/plain).
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

public class UMSocialService {
	private String shareContent;

	UMSocialService() {
	}

	/** Remembers the text that openShare will share. */
	public void setShareContent(String content) {
		this.shareContent = content;
	}

	/** Opens Android's share chooser with the text given to setShareContent; the flag is not used. */
	public void openShare(Activity activity, boolean forceLogin) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, shareContent);
		activity.startActivity(Intent.createChooser(send, "分享"));
	}
}
