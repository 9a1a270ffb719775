/*
 * Stand-in for the Umeng share SDK's UMSensor, which no package registry serves.
 * It only carries the listener interface and button enum that the app's shake callback uses.
 */
package com.umeng.socialize.sensor;

import android.hardware.SensorEvent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class UMSensor {

	private UMSensor() {
	}

	/** Callbacks for shake-to-share; the stand-in shake service only calls onActionComplete. */
	public interface OnSensorListener {
		void onStart();

		void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);

		void onActionComplete(SensorEvent event);

		void onButtonClick(WhitchButton button);
	}

	/** Buttons of the share dialog, as named by the app (spelling kept). */
	public enum WhitchButton {
		BUTTON_CANCEL
	}
}
