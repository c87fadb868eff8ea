/*
 * Downloads an update APK in a background AsyncTask and moves one notification, id NOTIFY_ID,
 * through its states. It starts at 0%, advances by whole percents while bytes arrive, and then
 * becomes either a tap-to-install entry or a failure text. onStartCommand sets apkFile, mBuilder
 * and mNotificationManager before the task starts, because the task reads those fields from the
 * service. The service stops itself when the task ends.
 */
package com.mivavio.kmbb.Service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.mivavio.kmbb.Data;
import com.mivavio.kmbb.R;
import com.mivavio.kmbb.activity.MainNewActivity;
import com.mivavio.kmbb.activity.more.More;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新: downloads the APK at Data.getUpdateUrl() to external storage, showing the progress in
 * a notification, then starts the installer. Extras: whichA (0 started from the home screen, 1
 * from More; tapping the notification goes back there) and app_name (notification title and file
 * name).
 */
public class UpdateService extends Service {
	private static final String LogTAG = "UpdateService";
	private static final int NOTIFY_ID = 2;
	private Data mydata;
	private String app_name;
	private int whichA;
	private File apkFile;
	private NotificationManager mNotificationManager;
	private NotificationCompat.Builder mBuilder;
	private DownloadTask mDownloadTask;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A second start while a download runs is dropped, so the running task keeps its file and
		// notification.
		if (mDownloadTask != null
				&& mDownloadTask.getStatus() != AsyncTask.Status.FINISHED) {
			return START_NOT_STICKY; // 正在下载
		}
		mydata = (Data) getApplication();
		if (intent != null) {
			whichA = intent.getIntExtra("whichA", 0);
			app_name = intent.getStringExtra("app_name");
		}
		// A null intent or a missing extra falls back to an earlier value, or else to the app's
		// name.
		if (app_name == null) {
			app_name = getResources().getString(R.string.app_name);
		}
		File dir = new File(Environment.getExternalStorageDirectory(),
				"/KMBB/update/");
		dir.mkdirs();
		// The file name joins app_name and the server version, so a download of a later version
		// gets a file of its own.
		apkFile = new File(dir, app_name + "_" + mydata.getServerVersion()
				+ ".apk");

		// whichA 0 leads back to MainNewActivity and any other value to More. CLEAR_TOP reuses
		// that screen when it is already in the task.
		Intent back = new Intent(this, whichA == 0 ? MainNewActivity.class
				: More.class);
		back.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setTicker(app_name + "开始下载")
				.setContentTitle(app_name)
				.setContentText("正在下载：0%")
				.setProgress(100, 0, false)
				.setOngoing(true)
				.setContentIntent(PendingIntent.getActivity(this, NOTIFY_ID,
						back, PendingIntent.FLAG_UPDATE_CURRENT));
		// Posted before the task starts, so the 0% entry shows at once.
		mNotificationManager.notify(NOTIFY_ID, mBuilder.build());

		mDownloadTask = new DownloadTask();
		mDownloadTask.execute(mydata.getUpdateUrl());
		return START_NOT_STICKY;
	}

	private class DownloadTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Progress is published only when the percent grows, so the notification is rebuilt at
		 * most 100 times.
		 */
		private int lastPercent = 0;

		@Override
		protected Boolean doInBackground(String... params) {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(params[0]).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				if (conn.getResponseCode() != 200) {
					Log.v(LogTAG, "下载失败 responseCode=" + conn.getResponseCode());
					return false;
				}
				// This is -1 when the server sends no length. No progress is then published, and
				// the bar stays at 0% until the end.
				int total = conn.getContentLength();
				InputStream in = conn.getInputStream();
				FileOutputStream out = new FileOutputStream(apkFile);
				byte[] buffer = new byte[4096];
				int len;
				long done = 0;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					done += len;
					if (total > 0) {
						// done is a long, so done * 100 cannot overflow. For example, 1,048,576 of
						// 4,194,304 bytes gives 25.
						int percent = (int) (done * 100 / total);
						if (percent > lastPercent) {
							lastPercent = percent;
							publishProgress(percent);
						}
					}
				}
				out.close();
				in.close();
				return true;
			} catch (Exception e) {
				Log.v(LogTAG, e.toString() + " -下载出错");
				return false;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			mBuilder.setProgress(100, values[0], false).setContentText(
					"正在下载：" + values[0] + "%");
			mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Zero sizes remove the bar. The entry can now be swiped away and disappears when
			// tapped.
			mBuilder.setProgress(0, 0, false).setOngoing(false)
					.setAutoCancel(true);
			if (result) {
				// 下载完成，安装
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(Uri.fromFile(apkFile),
						"application/vnd.android.package-archive");
				// NEW_TASK is needed because the activity is started from a service context.
				install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The same intent stays on the notification, so a dismissed installer can be
				// reopened by tapping.
				mBuilder.setContentText("下载完成，点击安装").setContentIntent(
						PendingIntent.getActivity(UpdateService.this,
								NOTIFY_ID, install,
								PendingIntent.FLAG_UPDATE_CURRENT));
				mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
				startActivity(install);
			} else {
				mBuilder.setContentText("下载失败");
				mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
				Toast.makeText(getApplicationContext(), "下载失败，请稍后重试",
						Toast.LENGTH_SHORT).show();
			}
			// Runs on both outcomes, after the notification shows the result.
			stopSelf();
		}
	}
}
