/*
 * Stand-in for the Umeng feedback SDK's FeedbackAgent, which no package registry serves.
 * There is no feedback server, so opening the feedback screen only shows a short Toast
 * telling the user the service is not available.
 */
package com.umeng.fb;

import android.content.Context;
import android.widget.Toast;

public class FeedbackAgent {
	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	/** Shows a Toast saying feedback is unavailable, so the tap is visibly taken. */
	public void startFeedbackActivity() {
		Toast.makeText(context, "反馈服务不可用", Toast.LENGTH_SHORT).show();
	}
}
