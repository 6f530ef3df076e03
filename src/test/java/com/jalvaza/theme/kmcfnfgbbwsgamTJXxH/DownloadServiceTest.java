/*
 * Drives DownloadService under Robolectric against a local DownloadServer. External storage sits
 * in a temporary folder, and the JVM's HTTP proxy properties point at the server, so HTTP
 * connections that use the default proxy settings reach it whatever host they name. Each test
 * starts the service through startCommand(), which also reports the threads that begin during the
 * call; join() waits on those and then idles the main looper, so assertions see the final
 * notification. The tests check the single notification's text, the saved file, the install
 * intent, when the service stops itself, and that a second start is ignored while a download runs.
 */
package com.jalvaza.theme.kmcfnfgbbwsgamTJXxH;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import server.DownloadServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
	/**
	 * The server maps the request path onto the www folder, so only a request with this path finds
	 * the file written by serve(); any other path gets a 404.
	 */
	private static final String DOWNLOAD_PATH = "themes/download/index/c/M6_lxp_019";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	private File served;
	private DownloadServer server;
	private ServiceController<DownloadService> controller;

	@Before
	public void setUp() throws IOException {
		// Storage lives under the temp folder and starts mounted, so tests that change neither
		// state get as far as the download itself.
		ShadowEnvironment.setExternalStorageDirectory(tmp.newFolder("sdcard").toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File www = tmp.newFolder("www");
		served = new File(www, DOWNLOAD_PATH);
		// Only the parent folders are made: until a test calls serve(), the file is missing and
		// the server answers 404, which the not-found case relies on.
		served.getParentFile().mkdirs();
		server = new DownloadServer(www);
		proxy(server.getPort());
	}

	@After
	public void tearDown() {
		server.stop();
		// Cleared so the proxy settings don't carry into later tests or classes run in the same
		// JVM.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private static void proxy(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	private byte[] serve(int length) throws IOException {
		byte[] bytes = new byte[length];
		// Seeding with the length makes the content repeat for a given size, e.g. serve(2048)
		// always writes the same 2048 bytes, while different sizes get different content.
		new Random(length).nextBytes(bytes);
		Files.write(served.toPath(), bytes);
		return bytes;
	}

	/** Starts the service as MainActivity's intent would; returns the download thread it begins, if any. */
	private Set<Thread> startCommand() {
		// A thread that appears between the two snapshots is taken as the download thread; an
		// empty result means the call began none.
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		// The controller is kept, so a later call reaches the same service instance; a test sets
		// it to null to get a fresh instance.
		if (controller == null) {
			controller = Robolectric.buildService(DownloadService.class, new Intent(app, DownloadService.class)).create();
		}
		controller.startCommand(0, 1);
		Set<Thread> started = new HashSet<>(Thread.getAllStackTraces().keySet());
		started.removeAll(before);
		return started;
	}

	private static void join(Set<Thread> download) throws InterruptedException {
		for (Thread thread : download) {
			// Waits at most 10 seconds per thread and then goes on; idling the main looper
			// afterwards runs work posted there, such as notification updates.
			thread.join(10000);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void start() throws InterruptedException {
		join(startCommand());
	}

	private Notification onlyNotification() {
		// Exactly one notification must exist; across several starts in one test this shows the
		// service replaces its notification rather than adding more.
		assertEquals(1, notifications.size());
		return notifications.getAllNotifications().get(0);
	}

	private String text() {
		return shadowOf(onlyNotification()).getContentText().toString();
	}

	@Test
	public void missingStorageOrNetworkGivesItsTip() throws Exception {
		// The same service instance is started three times: the tip follows which of storage and
		// network is missing, and with either one missing no download folder is made.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		start();
		assertEquals("未检测到SD卡，请重试", text());

		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		start();
		assertEquals("未检测到SD卡，网络连接错误，请重试", text());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		start();
		assertEquals("网络连接错误，请重试", text());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "download").exists());
	}

	@Test
	public void downloadSavesFileAndOpensInstallScreen() throws Exception {
		// 100 * 1024 = 102400 bytes, well above the 2048 bytes that already count as a complete
		// download.
		byte[] bytes = serve(100 * 1024);
		start();
		File apk = new File(Environment.getExternalStorageDirectory(), "download/JalvazaLauncher.apk");
		assertArrayEquals(bytes, Files.readAllBytes(apk.toPath()));
		assertEquals("下载完成，点击开始安装", text());
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The notification's content intent carries the same APK URI as the install screen that
		// was started directly.
		assertEquals(install.getData(), shadowOf(onlyNotification().contentIntent).getSavedIntent().getData());
	}

	@Test
	public void notFoundShortOrRefusedGivesDownloadError() throws Exception {
		// No serve() yet, so this is the 404 case.
		start();
		assertEquals("下载错误，请重试", text());

		// A complete 1024-byte response still gives the error, while 2048 bytes succeed in the
		// other tests, so the service treats a body this small as failed.
		serve(1024);
		start();
		assertEquals("下载错误，请重试", text());

		// With the server stopped the connection is refused, so the file written next is never
		// fetched.
		server.stop();
		serve(2048);
		start();
		assertEquals("下载错误，请重试", text());
	}

	@Test
	public void installOfLauncherOrOneMinuteStopsService() throws Exception {
		serve(2048);
		start();
		// An install of another package leaves both the notification and the service running.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("下载完成，点击开始安装", text());
		assertFalse(shadowOf(controller.get()).isStoppedBySelf());

		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + DownloadService.LAUNCHER_PKG)));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, notifications.size());
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
		// After the stop, no receiver stays registered with the application.
		assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());

		// The stopped instance is dropped so start() builds a fresh service, which registers its
		// receiver again.
		controller = null;
		start();
		assertFalse(shadowOf(app).getRegisteredReceivers().isEmpty());
		// Advancing the main looper clock by one minute is enough to fire the stop, so that
		// delayed stop is posted on the main looper.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
		assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
	}

	@Test
	public void startIgnoredWhileDownloadingAndRetriedAfterFailure() throws Exception {
		// The socket accepts the connection but never answers, which keeps the download blocked
		// until the test writes a response; the 5-second accept timeout makes the test fail
		// instead of hang if the service never connects.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			proxy(silent.getLocalPort());
			silent.setSoTimeout(5000);
			Set<Thread> download = startCommand();
			Socket first = silent.accept();
			assertEquals("正在下载-0%", text());
			assertTrue(shadowOf(onlyNotification()).isOngoing());

			// No new thread and an unchanged notification show that a start during a running
			// download begins nothing.
			assertTrue(startCommand().isEmpty());
			assertEquals("正在下载-0%", text());

			// the body ends short: the download fails, and a new start begins a new one
			first.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2048\r\n\r\nshort".getBytes());
			first.close();
			join(download);
			assertEquals("下载错误，请重试", text());
			// Back to the working server with a size that succeeds, on the same controller, so the
			// instance whose download failed must accept a new start.
			proxy(server.getPort());
			serve(2048);
			start();
			assertEquals("下载完成，点击开始安装", text());
		}
	}
}
