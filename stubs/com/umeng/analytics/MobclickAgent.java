/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent, which no package registry serves.
 * The app reports page resume/pause to it; here both calls do nothing and send nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	private MobclickAgent() {
	}

	/** Does nothing: no session data is recorded or sent. */
	public static void onResume(Context context) {
	}

	/** Does nothing: no session data is recorded or sent. */
	public static void onPause(Context context) {
	}
}
