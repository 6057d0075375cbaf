/*
 * Checks that a boot broadcast, with the first part of a resource zip and its .ini left in the
 * cache, leads to a start request for VersionService. Running that service from the recorded
 * intent fetches the zip from the stub GameUpdateServer into the resources path. It then posts
 * notification 20001, whose tap opens StartupActivity. The server is stopped in finally whether
 * the asserts pass or not.
 */
package com.veldeno.version.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.veldeno.version.util.JoyConstants;
import com.veldeno.version.util.JoyFileUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.cocos2dx.down.StartupActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.veldeno.update.PathAndUrl;
import org.veldeno.update.UpdateActivity;

import stub.server.GameUpdateServer;

@RunWith(RobolectricTestRunner.class)
public class BackgroundDownloadTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void afterBootTheServiceFinishesTheCachedDownloadAndNotifies() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The full zip is 30000 bytes; the cache holds its first 10000, and the .ini records 30000
		// as the total length.
		byte[] body = new byte[30000];
		Arrays.fill(body, (byte) 7);
		File zip = tmp.newFile("res_7.zip");
		Files.write(zip.toPath(), body);
		GameUpdateServer server = new GameUpdateServer("7", zip);
		try {
			// An update left the first part of the zip in the cache, with its .ini.
			File part = new File(JoyConstants.JOY_CACHE_PATH, "res_7.zip");
			part.getParentFile().mkdirs();
			Files.write(part.toPath(), Arrays.copyOf(body, 10000));
			// Backdated by a minute, as UpdateTest does with its half zip, so the part reads as an
			// interrupted download rather than one being written now.
			part.setLastModified(System.currentTimeMillis() - 60000);
			JoyFileUtil.createCacheConfigFile("res_7.zip.ini", new String[] { "7", "v7",
					"res_7.zip", server.url() + "res_7.zip", "30000" });
			UpdateActivity.setActive(false);

			app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
			// The start request may be queued on the main looper, so the test polls for it instead
			// of reading it at once.
			waitFor(() -> shadowOf(app).peekNextStartedService() != null);
			Intent start = shadowOf(app).getNextStartedService();
			assertEquals(VersionService.class.getName(), start.getComponent().getClassName());
			// Robolectric only records startService calls, so the test builds the service and runs
			// startCommand itself with the recorded intent.
			Robolectric.buildService(VersionService.class, start).create().startCommand(0, 1);

			ShadowNotificationManager notes = shadowOf(
					(NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
			waitFor(() -> notes.getNotification(20001) != null);
			// The whole 30000-byte body must match, so the cached 10000 bytes plus what the
			// service fetched form the complete file.
			assertArrayEquals(body, Files.readAllBytes(
					new File(PathAndUrl.RESOURCES_PATH, "res_7.zip").toPath()));
			Notification done = notes.getNotification(20001);
			assertEquals("武侠Online资源更新完成", shadowOf(done).getContentTitle());
			assertEquals(StartupActivity.class.getName(), shadowOf(done.contentIntent)
					.getSavedIntent().getComponent().getClassName());
		} finally {
			server.stop();
		}
	}

	/**
	 * Polls for up to 20 seconds, idling the main looper and sleeping 50 ms each pass. A timeout
	 * returns quietly, so the next assertion reports the failure.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean()
				&& System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
