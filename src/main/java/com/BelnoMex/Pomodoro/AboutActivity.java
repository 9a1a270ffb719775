/*
 * Inflates the about layout in a window with no title bar and finishes itself when its return bar
 * is tapped, which hands control back to the screen below it.
 */
package com.BelnoMex.Pomodoro;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;

/**
 * About screen, opened from the timer screen's menu; its back bar closes it.
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This call must come before setContentView, because Android throws if a window feature is
		// requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_main);

		RelativeLayout rl_about_title_return = (RelativeLayout) this
				.findViewById(R.id.rl_about_title_return);
		rl_about_title_return.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AboutActivity.this.finish();
			}
		});
	}
}
