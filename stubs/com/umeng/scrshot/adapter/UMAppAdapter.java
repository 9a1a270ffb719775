/*
 * Stand-in for the Umeng share SDK's UMAppAdapter, which no package registry serves.
 * The app builds one from its Activity and passes it to the shake service; here it keeps
 * nothing and no screenshot is taken.
 */
package com.umeng.scrshot.adapter;

import android.app.Activity;

public class UMAppAdapter {

	public UMAppAdapter(Activity activity) {
	}
}
