/*
 * Downloads a launcher APK to external storage on a worker thread, showing progress in a
 * status-bar notification, then opens the package installer and waits for the install broadcast
 * before ending the process. onStart calls startDownload, which checks storage and network and, if
 * both are ready, starts DownloadRunnable, which ends in notifySuccess or notifyError. mState, mId
 * and mNotification are shared between the main thread and the download thread. notifySuccess
 * registers InstallReceiver on the main looper and arms a one-minute timeout, and whichever fires
 * first clears the other and kills the process.
 */
package com.jalvaza.theme.kmcfnfgbbwsgamTJXxH;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Process;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;

public class DownloadService extends Service {
	private static final String DOWNLOAD_URL = "http://apitest.vendor.example/themes/download/index/c/M6_lxp_019";
	private static final String TITLE = "下载宝软桌面";
	public static final int RESULT_START_SUCCESS = 0;
	public static final int RESULT_NETWORK_ERROR = 1;

	public static final String LAUNCHER_PKG = "com.jalvaza.launcher";

	private static final int STATE_REST = 0;
	private static final int STATE_DOWNLOADING = 1;
	private static final int STATE_SUCCESS = 2;
	private static final int STATE_FAILED = 3;

	private static final int ERROR_SDCARD = 0;
	private static final int ERROR_NETWORK = 1;
	private static final int ERROR_ALL = 2;
	private static final int ERROR_DOWNLOAD = 3;

	/**
	 * Indexed by the ERROR_* constants, so the order of entries must match them; for example
	 * ERROR_ALL (2) picks the third message, which covers both missing storage and network.
	 */
	private String[] mTips = { "未检测到SD卡，请重试", "网络连接错误，请重试", "未检测到SD卡，网络连接错误，请重试", "下载错误，请重试" };
	private Notification mNotification;
	private PendingIntent mContentIntent;
	private NotificationManager mNotificationManager;
	/**
	 * Notification id of the current run; -1 means nothing is posted, which onStart and
	 * InstallReceiver check before cancelling.
	 */
	private int mId = -1;
	private int mState;
	private InstallReceiver mInstallReceiver;
	private Handler mHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		mState = STATE_REST;
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// A repeated start while a download runs is ignored, so only one DownloadRunnable writes
		// the file at a time; any other state cancels the old notification and starts over.
		if (mState != STATE_DOWNLOADING) {

			if (mId != -1) {
				mNotificationManager.cancel(mId);
				// After a success the receiver and its pending timeout are still live; they are
				// torn down here so the stale timeout cannot kill the new run and two receivers
				// are never registered.
				if (mState == STATE_SUCCESS && mInstallReceiver != null && mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					unregisterReceiver(mInstallReceiver);
					mInstallReceiver = null;
				}
			}

			startDownload();
		}
	}

	/**
	 * Kills the whole process after stopping, so anything still queued on mHandler never runs.
	 */
	private void finish() {
		stopSelf();
		Process.killProcess(Process.myPid());
	}

	public void startDownload() {
		mNotification = new Notification();
		mNotification.icon = R.drawable.icon;
		mNotification.tickerText = "开始下载";

		Intent intent = new Intent(Intent.ACTION_RUN);
		mContentIntent = PendingIntent.getActivity(this, RESULT_START_SUCCESS, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// The id comes from the current time truncated to int, so each run posts a new
		// notification instead of updating the previous one.
		mId = (int) System.currentTimeMillis();
		boolean isSdcardAvailable = isSdcardAvailable();
		boolean isNetworkAvailable = isNetworkAvailable();
		if (isSdcardAvailable && isNetworkAvailable) {
			mNotification.setLatestEventInfo(this, TITLE, "正在下载-0%", mContentIntent);
			mNotification.flags = Notification.FLAG_ONGOING_EVENT;
			mNotificationManager.notify(mId, mNotification);
			mState = STATE_DOWNLOADING;
			new Thread(new DownloadRunnable()).start();
		} else {
			int errorType;
			// Both checks false gives ERROR_ALL; storage present but no network gives
			// ERROR_NETWORK; otherwise storage is missing.
			if (!isSdcardAvailable && !isNetworkAvailable) {
				errorType = ERROR_ALL;
			} else if (isSdcardAvailable) {
				errorType = ERROR_NETWORK;
			} else {
				errorType = ERROR_SDCARD;
			}
			notifyError(errorType);
		}
	}

	/**
	 * Called from the main thread and from the download thread; it reuses mNotification,
	 * mContentIntent and mId, so startDownload must have run first. Auto-cancel replaces the
	 * ongoing flag so the user can dismiss the error.
	 */
	private void notifyError(int errorType) {
		mNotification.setLatestEventInfo(this, TITLE, mTips[errorType], mContentIntent);
		mNotification.when = System.currentTimeMillis();
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		mNotificationManager.notify(mId, mNotification);
		mState = STATE_FAILED;
	}

	private void notifySuccess(String filePath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
		// Request code 1 keeps this PendingIntent apart from the request-code-0 one used for the
		// progress notification.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		mNotification.when = System.currentTimeMillis();
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		mNotification.setLatestEventInfo(this, TITLE, "下载完成，点击开始安装", pendingIntent);
		mNotificationManager.notify(mId, mNotification);
		// The installer is opened right away as well as through the notification tap.
		startActivity(intent);

		if (mHandler == null) {
			mHandler = new Handler(getMainLooper());
		}
		// 在主线程注册安装广播接收器
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// A receiver left from an earlier success is unregistered before being replaced,
				// so at most one is ever registered.
				if (mInstallReceiver == null) {
					mInstallReceiver = new InstallReceiver();
				} else {
					unregisterReceiver(mInstallReceiver);
					mInstallReceiver = new InstallReceiver();
				}
				// Package-added broadcasts carry a package: URI, so without this scheme the filter
				// would match nothing.
				IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
				filter.addDataScheme("package");
				registerReceiver(mInstallReceiver, filter);
			}
		});

		// 接收不到安装广播时退出(一分钟)
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mInstallReceiver != null) {
					unregisterReceiver(mInstallReceiver);
				}
				mInstallReceiver = null;

				finish();
			}
		}, 60000);

		// Set from the download thread after the posts, so onStart sees STATE_SUCCESS and knows to
		// tear down the receiver and timeout.
		mState = STATE_SUCCESS;
	}

	private boolean isNetworkAvailable() {
		boolean isAvailable = true;

		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
		// No active network, or one that exists but is not connected, both count as unavailable.
		if (null == netInfo || !netInfo.isConnected()) {
			isAvailable = false;
		}
		return isAvailable;
	}

	private boolean isSdcardAvailable() {
		boolean isSdcardAvailable = true;
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			isSdcardAvailable = false;
		}
		return isSdcardAvailable;
	}

	/**
	 * Ignores installs of any other package and stays registered; on LAUNCHER_PKG it cancels the
	 * notification, unregisters itself, drops the pending timeout and kills the process.
	 */
	private class InstallReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
				// For a package: URI the scheme-specific part is the package name.
				String packageName = intent.getData().getSchemeSpecificPart();
				if (LAUNCHER_PKG.equals(packageName)) {
					if (mId != -1) {
						mNotificationManager.cancel(mId);
						mId = -1;
					}
					unregisterReceiver(this);
					mInstallReceiver = null;
					if (mHandler != null) {
						mHandler.removeCallbacksAndMessages(null);
					}
					finish();
				}
			}
		}
	}

	private class DownloadRunnable implements Runnable {

		@Override
		public void run() {
			try {
				URL url = new URL(DOWNLOAD_URL);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				int responseCode = conn.getResponseCode();
				// Only 404 is rejected here; other status codes go on to the length check.
				if (HttpURLConnection.HTTP_NOT_FOUND == responseCode) {
					conn.disconnect();
					notifyError(ERROR_DOWNLOAD);
					return;
				}
				conn.connect();
				int fileLen = conn.getContentLength();
				// A length of 1024 bytes or less, including -1 when the server sends none, counts
				// as a failed download.
				if (fileLen <= 1024) {
					conn.disconnect();
					notifyError(ERROR_DOWNLOAD);
					return;
				}
				int buff = 40 * 1024;
				ReadableByteChannel rbc = Channels.newChannel(conn.getInputStream());
				String filePath = Environment.getExternalStorageDirectory().getPath() + "/download/JalvazaLauncher.apk";
				File file = new File(filePath);

				// Deleting and recreating the file means a new download never mixes with bytes
				// left from an earlier one.
				if (file.exists()) {
					file.delete();
				}

				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}

				file.createNewFile();

				FileOutputStream fos = new FileOutputStream(filePath);
				FileChannel fc = fos.getChannel();
				long read = 0;
				long hasRead = 0;
				int progress = 0;
				int percent = 0;

				// transferFrom writes at position hasRead, so chunks of at most 40 KiB land in
				// order; the loop stops at the declared length or when a transfer returns 0.
				// Example: fileLen 2,000,000 and hasRead 40,960 gives 40,960*100/2,000,000 = 2
				// percent, computed in long so the multiply cannot overflow.
				while (hasRead < fileLen && (read = fc.transferFrom(rbc, hasRead, buff)) > 0) {
					hasRead += read;
					percent = (int) (hasRead * 100 / fileLen);
					// Reposting only when the whole percent rises caps updates at about 100 rather
					// than one per chunk.
					if (percent > progress) {
						progress = percent;
						mNotification.setLatestEventInfo(DownloadService.this, TITLE, "正在下载-" + progress + "%", mContentIntent);
						mNotificationManager.notify(mId, mNotification);
					}
				}
				fc.close();
				conn.disconnect();

				// A stream that ended early leaves hasRead short and is reported as a download
				// error.
				if (hasRead == fileLen) {
					notifySuccess(filePath);
				} else {
					notifyError(ERROR_DOWNLOAD);
				}
			} catch (MalformedURLException e) {
				notifyError(ERROR_DOWNLOAD);
				e.printStackTrace();
			} catch (IOException e) {
				notifyError(ERROR_DOWNLOAD);
				e.printStackTrace();
			} catch (Exception e) {
				notifyError(ERROR_DOWNLOAD);
				e.printStackTrace();
			}
		}
	}
}
