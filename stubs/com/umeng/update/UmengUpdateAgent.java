/*
 * Stand-in for the Umeng update SDK's UmengUpdateAgent, which no package registry serves.
 * The app asks it to check for a new version; here the check does nothing.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	private UmengUpdateAgent() {
	}

	/** Does nothing: there is no update server to ask. */
	public static void update(Context context) {
	}
}
