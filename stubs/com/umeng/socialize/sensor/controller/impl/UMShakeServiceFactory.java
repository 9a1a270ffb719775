/*
 * Stand-in for the Umeng share SDK's UMShakeServiceFactory, which no package registry serves.
 * Hands out a shake service that registers a real accelerometer listener and calls the app's
 * OnSensorListener.onActionComplete when the device is shaken. No screenshot or share board
 * is shown.
 */
package com.umeng.socialize.sensor.controller.impl;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.umeng.scrshot.adapter.UMAppAdapter;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sensor.UMSensor;
import com.umeng.socialize.sensor.controller.UMShakeService;

import java.util.List;

public class UMShakeServiceFactory {

	private UMShakeServiceFactory() {
	}

	/** Returns a new shake service; the descriptor is not used. */
	public static UMShakeService getShakeService(String descriptor) {
		return new ShakeService();
	}

	private static class ShakeService implements UMShakeService {
		// A shake is an acceleration well above gravity.
		private static final float SHAKE_THRESHOLD = 2.5f * SensorManager.GRAVITY_EARTH;

		private SensorEventListener sensorListener;

		/** Does nothing: nothing is shared on a shake, so the text is not needed. */
		@Override
		public void setShareContent(String content) {
		}

		/**
		 * Registers one accelerometer listener (SENSOR_DELAY_UI) that calls
		 * listener.onActionComplete(event) on a shake. Does nothing if there is no accelerometer.
		 */
		@Override
		public void registerShakeListender(Activity activity, UMAppAdapter adapter,
				List<SHARE_MEDIA> platforms, final UMSensor.OnSensorListener listener) {
			SensorManager manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
			Sensor accelerometer = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (accelerometer == null) {
				return;
			}
			sensorListener = new SensorEventListener() {
				@Override
				public void onSensorChanged(SensorEvent event) {
					float x = event.values[0];
					float y = event.values[1];
					float z = event.values[2];
					if (Math.sqrt(x * x + y * y + z * z) > SHAKE_THRESHOLD) {
						listener.onActionComplete(event);
					}
				}

				@Override
				public void onAccuracyChanged(Sensor sensor, int accuracy) {
				}
			};
			manager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
		}

		/** Does nothing: this stand-in takes no screenshot and opens no share board on a shake. */
		@Override
		public void registerShakeToOpenShare(Activity activity, boolean open) {
		}

		/** Unregisters the accelerometer listener added by registerShakeListender, if any. */
		@Override
		public void unregisterShakeListener(Activity activity) {
			if (sensorListener != null) {
				SensorManager manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
				manager.unregisterListener(sensorListener);
				sensorListener = null;
			}
		}
	}
}
