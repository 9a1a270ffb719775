/*
 * At process start, launches the timer service unless it is already running. If the database file
 * is not yet on external storage, it copies a bundled copy from the app's assets on a worker
 * thread. The worker reports back through a handler bound to the thread that built the
 * application. When the folder can't be made or the copy fails, that handler shows a message and
 * ends the process. getAppContext gives code without its own context access to the application
 * context.
 */
package com.BelnoMex.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.BelnoMex.service.TimeService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MyApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();

		if (!isServiceRunning()) {
			Intent intent = new Intent(this, TimeService.class);
			startService(intent);
		}
		initDB(APP_DIR); // 初始化数据库文件
	}

	/**
	 * 判断TimeService是否运行的方法
	 */
	private boolean isServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Asks for all running services and matches them by fully qualified class name, so moving
		// or renaming the service class means changing this string too.
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if ("com.BelnoMex.service.TimeService"
					.equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	// ****************************数据库初始化操作********************************
	private static final int copyDBSuccess = 1;
	private static final int copyDBFail = -1;
	private static final int mkdirFail = -2;

	private static String APP_DIR = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/Pomodoro/";

	private static Context context;

	/**
	 * Returns null until onCreate has run.
	 */
	public static Context getAppContext() {
		return MyApplication.context;
	}

	public void initDB(String folderPath) {
		File file = new File(folderPath + "/Pomodoro.db");
		// Copies only when the file is missing, so from here an existing database and its data are
		// not overwritten by the asset copy.
		if (!file.exists()) {
			new Thread() {
				public void run() {
					copyDB();
				};
			}.start();
		}
	}

	/**
	 * Built while the application is constructed on the main thread, so it binds to the main
	 * looper and its toasts run there rather than on the copy thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case copyDBFail:
				Toast.makeText(getApplicationContext(), "数据库拷贝失败！请确保存储器有写入权限。",
						Toast.LENGTH_SHORT).show();
				System.exit(0);
				break;
			case mkdirFail:
				Toast.makeText(getApplicationContext(), "文件无法创建！请确保存储器有写入权限。",
						Toast.LENGTH_SHORT).show();
				System.exit(0);
				break;
			// copyDBSuccess lands here and needs no action.
			default:
				break;
			}
		}
	};

	public void copyDB() {
		File desDir = new File(APP_DIR);
		if (!desDir.exists()) {
			if (!desDir.mkdirs()) {
				handler.sendEmptyMessage(mkdirFail);
			}
		}
		File file = new File(APP_DIR + "/Pomodoro.db");
		if (file.exists()) {
			file.delete();
		}
		// Both streams are closed however the copy ends.
		try (InputStream inputStream = getAssets().open("Pomodoro.db");
				FileOutputStream fos = new FileOutputStream(file)) {
			byte[] buf = new byte[1024];
			int len;
			// Copies in 1024-byte chunks until read reports end of stream.
			while ((len = inputStream.read(buf)) > 0) {
				fos.write(buf, 0, len);
			}
			fos.flush();
			handler.sendEmptyMessage(copyDBSuccess);
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(copyDBFail);
		}
	}
	// ******************************************************************
}
