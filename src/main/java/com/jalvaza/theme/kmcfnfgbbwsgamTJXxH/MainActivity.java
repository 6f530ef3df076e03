/*
 * Shows one confirmation dialog on launch: if neither launcher package is installed it offers to
 * start DownloadService, otherwise it offers to apply this theme and open the launcher.
 * isJalvazaLauncherInstalled fills installedLaunchers, which startJalvazaLauncher later reads to
 * pick the 3D or standard path. Every button and cancel finishes the activity, and onDestroy then
 * kills the process.
 */
package com.jalvaza.theme.kmcfnfgbbwsgamTJXxH;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {
	private static final int STYLE_STANDARD = 0;
	private static final int STYLE_3D = 1;

	/**
	 * Holds the launcher packages found, LAUNCHER_PKG first and then launcher2, in the order they
	 * are checked.
	 */
	private List<String> installedLaunchers = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An empty view is the only content; the dialog is the whole UI.
		setContentView(new View(this));
		if (!isJalvazaLauncherInstalled()) {
			createDialog("下载", "您的手机没有安装宝软桌面，点击\"确定\"后开始下载，点击\"取消\"退出。", "确定", "取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startDownload();
					finish();
				}
			}).show();
		} else {
			createDialog("应用", "点击确定启动桌面并应用该主题", "确定", "取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startJalvazaLauncher();
					finish();
				}
			}).show();
		}
	}

	/**
	 * The negative button and a back-press cancel both finish the activity; the caller's positive
	 * listener must finish on its own.
	 */
	private Dialog createDialog(String title, String msg, String okTitle, String cancelTitle, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(title);
		dialog.setMessage(msg);
		dialog.setPositiveButton(okTitle, listener);
		dialog.setNegativeButton(cancelTitle, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MainActivity.this.finish();
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				MainActivity.this.finish();
			}
		});
		return dialog.create();
	}

	private void startJalvazaLauncher() {
		// Returns silently when no launcher was recorded.
		if (installedLaunchers == null || installedLaunchers.size() == 0) {
			return;
		}
		try {
			// Two entries (both installed) or launcher2 alone picks the 3D path; only LAUNCHER_PKG
			// alone uses the standard one. The theme broadcast is sent before the launcher starts.
			if (installedLaunchers.size() > 1 || installedLaunchers.get(0).equals("com.jalvaza.launcher2")) {
				applyTheme(STYLE_3D);
				startActivity(new Intent("com.jalvaza.launcher.ACTION_LAUNCH"));
			} else {
				applyTheme(STYLE_STANDARD);
				Intent intent = getPackageManager().getLaunchIntentForPackage("com.jalvaza.launcher");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
				startActivity(intent);
			}
		} catch (Exception e) {
			Toast.makeText(this, "启动桌面出错", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Sends this app's package name under the "package" extra with the action for the chosen
	 * style; an unknown style sends nothing.
	 */
	private void applyTheme(int style) {
		Intent intent = null;
		switch (style) {
		case STYLE_3D:
			intent = new Intent("com.jalvaza.launcher2.action.SET_THEME");
			intent.putExtra("package", getPackageName());
			break;
		case STYLE_STANDARD:
			intent = new Intent("com.jalvaza.launcher.action.SET_THEME");
			intent.putExtra("package", getPackageName());
			break;
		default:
			;
		}

		if (intent != null) {
			sendBroadcast(intent);
		}

	}

	private void startDownload() {
		Intent downloadService = new Intent(this, DownloadService.class);
		startService(downloadService);
	}

	private boolean isJalvazaLauncherInstalled() {
		// Clearing first keeps repeated calls from adding duplicates; NameNotFoundException just
		// means the package is absent.
		installedLaunchers.clear();
		try {
			this.getPackageManager().getPackageInfo(DownloadService.LAUNCHER_PKG, PackageManager.GET_ACTIVITIES);
			installedLaunchers.add(DownloadService.LAUNCHER_PKG);
		} catch (NameNotFoundException e) {
		}
		try {
			this.getPackageManager().getPackageInfo("com.jalvaza.launcher2", PackageManager.GET_ACTIVITIES);
			installedLaunchers.add("com.jalvaza.launcher2");
		} catch (NameNotFoundException e) {
		}

		if (installedLaunchers.size() > 0) {
			return true;
		}
		return false;
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Process.killProcess(Process.myPid());
	}

	/**
	 * Checks up to 100 running tasks and returns true on the first whose base activity is in the
	 * launcher package and has at least one running activity.
	 */
	private boolean isJalvazaLauncherRunning() {
		boolean running = false;
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<RunningTaskInfo> runningTaskInfos = am.getRunningTasks(100);
		for (RunningTaskInfo runningTaskInfo : runningTaskInfos) {
			if (runningTaskInfo.baseActivity.getPackageName().equals("com.jalvaza.launcher") && runningTaskInfo.numRunning > 0) {
				running = true;
				break;
			}
		}

		return running;
	}
}
