/*
 * Exercises MainActivity under Robolectric. The activity shows one dialog on start, and the
 * outcome depends on which launcher packages the shadow package manager reports. With no launcher
 * the dialog offers the download: OK starts DownloadService, while cancel or back only finish.
 * With a launcher, OK broadcasts that launcher's set-theme action carrying this app's package name
 * and then starts the launcher, or shows an error toast when no launch activity resolves. Each
 * test builds a fresh activity with start() and presses buttons on the latest dialog through
 * click().
 */
package com.jalvaza.theme.kmcfnfgbbwsgamTJXxH;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());

	/**
	 * Registers only a bare PackageInfo: the package counts as installed but has no activities
	 * unless a test adds them.
	 */
	private void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		packages.installPackage(info);
	}

	private static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private static void click(int which) {
		Button button = dialog().getButton(which);
		// Also checks the button's label, so a dialog with swapped or missing buttons fails here
		// rather than later.
		assertEquals(which == AlertDialog.BUTTON_POSITIVE ? "确定" : "取消", button.getText().toString());
		button.performClick();
		// Idling runs whatever the click handler posted to the main looper before the test
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void downloadDialogOkStartsDownloadService() {
		MainActivity activity = start();
		assertEquals("下载", shadowOf(dialog()).getTitle().toString());
		assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("您的手机没有安装宝软桌面"));
		click(AlertDialog.BUTTON_POSITIVE);
		Intent started = shadowOf(activity).getNextStartedService();
		assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void downloadDialogCancelOrBackFinishesOnly() {
		MainActivity activity = start();
		click(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedService());

		activity = start();
		// cancel() acts like dismissing with back, which must finish the activity without starting
		// the service, just as the negative button does.
		dialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedService());
	}

	@Test
	public void launcherInstalledAppliesThemeAndStartsIt() {
		install(DownloadService.LAUNCHER_PKG);
		ComponentName home = new ComponentName(DownloadService.LAUNCHER_PKG, DownloadService.LAUNCHER_PKG + ".Home");
		// A MAIN/LAUNCHER activity lets the package manager resolve a launch intent for the
		// package; the toast test installs the package without one.
		packages.addActivityIfNotPresent(home);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(home, filter);

		MainActivity activity = start();
		assertEquals("应用", shadowOf(dialog()).getTitle().toString());
		click(AlertDialog.BUTTON_POSITIVE);
		Intent broadcast = shadowOf(activity).getBroadcastIntents().get(0);
		assertEquals("com.jalvaza.launcher.action.SET_THEME", broadcast.getAction());
		assertEquals(activity.getPackageName(), broadcast.getStringExtra("package"));
		Intent launch = shadowOf(activity).getNextStartedActivity();
		assertEquals(home, launch.getComponent());
		// Masking checks that both flags are set while allowing any others.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY,
				launch.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void launcher3dAppliesThemeAndLaunchesAlongsideOrAlone() {
		// Round 0 has only this package; the install at the loop's end adds LAUNCHER_PKG for round
		// 1, and the same assertions show this package is still chosen when both are present.
		install("com.jalvaza.launcher2");
		for (int round = 0; round < 2; round++) {
			MainActivity activity = start();
			click(AlertDialog.BUTTON_POSITIVE);
			Intent broadcast = shadowOf(activity).getBroadcastIntents().get(0);
			assertEquals("com.jalvaza.launcher2.action.SET_THEME", broadcast.getAction());
			assertEquals(activity.getPackageName(), broadcast.getStringExtra("package"));
			assertEquals("com.jalvaza.launcher.ACTION_LAUNCH", shadowOf(activity).getNextStartedActivity().getAction());
			// Broadcasts are recorded outside the single activity, so they are cleared for get(0)
			// to read the next round's broadcast.
			shadowOf(activity).clearBroadcastIntents();
			install(DownloadService.LAUNCHER_PKG);
		}
	}

	@Test
	public void launcherWithoutLaunchIntentShowsErrorToast() {
		// The package is installed with no launcher activity, so no launch intent can be resolved.
		install(DownloadService.LAUNCHER_PKG);
		MainActivity activity = start();
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals("启动桌面出错", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
