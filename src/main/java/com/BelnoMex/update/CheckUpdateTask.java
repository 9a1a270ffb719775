/*
 * Runs a single update check in two halves that share the stored context. First, doInBackground
 * reads the server address from the installed package's meta-data and fetches the answer off the
 * main thread. Then onPostExecute, back on the main thread, parses the JSON and compares its
 * versionCode with the installed one. Only a strictly higher number leads to a prompt, and the
 * type passed at construction picks which kind. A failed lookup, an empty answer or a malformed
 * answer each end quietly, with at most a log line.
 */
package com.BelnoMex.update;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.BelnoMex.Pomodoro.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the update server, whose address is the manifest's "update_url" meta-data, for the newest
 * version. Its answer is {"versionCode": int, "message": text, "url": download address}. A
 * versionCode above the app's own is shown as a dialog (type 1) or a notification (type 2), both
 * leading to the download address; anything else, or no answer, shows nothing.
 */
public class CheckUpdateTask extends AsyncTask<Void, Void, String> {
	/**
	 * Only this value selects the dialog; every other type value, 2 included, falls through to the
	 * notification branch.
	 */
	private static final int TYPE_DIALOG = 1;
	/**
	 * A fixed id means that a later check replaces an earlier update notification instead of
	 * stacking a second one beside it.
	 */
	private static final int NOTIFICATION_ID = 20151226;

	private Context context;
	private int type;

	/**
	 * The context is used both in the background lookup and in the UI work afterwards. The dialog
	 * path needs one that can show windows.
	 */
	public CheckUpdateTask(Context context, int type, boolean showProgressDialog) {
		this.context = context;
		this.type = type;
	}

	@Override
	protected String doInBackground(Void... args) {
		try {
			// The address is read from the application's manifest meta-data, not from code. If the
			// package itself cannot be found, null comes back and onPostExecute stops at once.
			String url = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA).metaData
					.getString("update_url");
			return HttpUtils.get(url);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// No answer means nothing to parse, so the method returns before any JSON or package work.
		if (result == null) {
			return;
		}
		try {
			JSONObject json = new JSONObject(result);
			int versionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
			// The comparison is strictly greater. For example, a server 13 against an installed 12
			// prompts, while 12 against 12 shows nothing. A missing key makes getInt or getString
			// throw JSONException, which is handled below.
			if (json.getInt("versionCode") > versionCode) {
				String message = json.getString("message");
				Uri url = Uri.parse(json.getString("url"));
				if (type == TYPE_DIALOG) {
					showDialog(message, url);
				} else {
					showNotification(message, url);
				}
			}
		} catch (JSONException | PackageManager.NameNotFoundException e) {
			// Malformed JSON, missing keys and a package lookup failure all end here. They are
			// only logged, and the user sees nothing.
			Log.e("UpdateChecker", "bad answer from the update server");
		}
	}

	private void showDialog(String message, final Uri url) {
		// The cancel button has no listener, so it only dismisses the dialog.
		new AlertDialog.Builder(context)
				.setTitle(R.string.android_auto_update_dialog_title)
				.setMessage(message)
				.setPositiveButton(R.string.android_auto_update_dialog_btn_download,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Hands the download address to whatever activity handles
								// ACTION_VIEW for that URI.
								context.startActivity(new Intent(Intent.ACTION_VIEW, url));
							}
						})
				.setNegativeButton(R.string.android_auto_update_dialog_btn_cancel, null)
				.show();
	}

	private void showNotification(String message, Uri url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, url);
		// Wraps the same view intent, so tapping the notification opens the download address just
		// as the dialog's button does.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
		// With auto-cancel set, tapping the notification also removes it.
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setTicker(context.getString(R.string.android_auto_update_notify_ticker))
				.setContentTitle(context.getString(R.string.android_auto_update_dialog_title))
				.setContentText(message)
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.build();
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(NOTIFICATION_ID, notification);
	}
}
