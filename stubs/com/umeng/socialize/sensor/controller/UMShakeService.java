/*
 * Stand-in for the Umeng share SDK's UMShakeService, which no package registry serves.
 * Only the calls the app makes; UMShakeServiceFactory supplies the implementation, which
 * listens to the accelerometer and reports a shake to the app's listener.
 */
package com.umeng.socialize.sensor.controller;

import android.app.Activity;

import com.umeng.scrshot.adapter.UMAppAdapter;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sensor.UMSensor;

import java.util.List;

public interface UMShakeService {

	void setShareContent(String content);

	void registerShakeListender(Activity activity, UMAppAdapter adapter,
			List<SHARE_MEDIA> platforms, UMSensor.OnSensorListener listener);

	void registerShakeToOpenShare(Activity activity, boolean open);

	void unregisterShakeListener(Activity activity);
}
