/*
 * Starts a CheckUpdateTask for an update check, passing 1 from checkForDialog or 2 from
 * checkForNotification, plus false. A null context is only logged and no task runs.
 */
package com.BelnoMex.update;

import android.content.Context;
import android.util.Log;

public class UpdateChecker {
	/**
	 * 检测更新，显示对话框
	 * @param context
	 */
    public static void checkForDialog(Context context) {
        if (context != null) {
        	new CheckUpdateTask(context,1,false).execute();
        } else {
            Log.e("UpdateChecker", "The arg context is null");
        }
    }
    
    /**
     * 检测更新，发出通知栏通知
     * @param context
     */
    public static void checkForNotification(Context context) {
        if (context != null) {
        	new CheckUpdateTask(context,2,false).execute();
        } else {
            Log.e("UpdateChecker", "The arg context is null");
        }
    }

}
