/*
 * Drives `UpdateActivity` to its outcomes other than a plain resource update, each against a stub
 * `GameUpdateServer`. `update` points `NetConstant`'s APK and info URLs at the server, sets the
 * resource type and starts the activity. `tearDown` stops that server after each test. `dialog`
 * and `click` wait for the latest alert dialog, check its title prefix, press a button and return
 * the activity it started. One test uses a bitmap shadow and another a security manager that turns
 * `System.exit` into an exception.
 */
package org.veldeno.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.jalvaza.sdk.R;
import com.telrelix.xbox.appmanager.AppManagerActivity;
import com.veldeno.game.NetConstant;
import com.veldeno.game.VersionInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.down.AppRun;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;

import stub.server.GameUpdateServer;

/** The update screen's other outcomes: the APK installer, its error dialogs and the egg game. */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Set by `update` and stopped in `tearDown`, so each test must call `update` once.
	 */
	private GameUpdateServer server;

	/**
	 * Sets the server URLs and the resource type, then starts the activity.
	 */
	private Activity update(GameUpdateServer s) throws Exception {
		server = s;
		NetConstant.APK_URL = server.url() + "apk.php";
		NetConstant.INFO_URL = server.url() + "res.php?reqType=";
		VersionInfo.setResourceType(app, "pvr");
		return AppRun.start(new Intent(app, UpdateActivity.class));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void aNewerApkIsDownloadedAndHandedToTheInstaller() throws Exception {
		File apk = tmp.newFile("wxol_9.apk");
		// The bytes begin with the zip local-header signature, and the downloaded copy must match
		// them exactly.
		Files.write(apk.toPath(), new byte[] { 'P', 'K', 3, 4, 9 });
		// With a null condition, `AppRun.next` yields the next started intent, waiting up to 60000
		// ms.
		Intent install = AppRun.next(update(new GameUpdateServer("1", null, "1.0.9", apk)), 60000,
				null);

		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File got = new File(install.getData().getPath());
		// The download is saved under `RESOURCES_PATH` with the served file's name.
		assertEquals(new File(PathAndUrl.RESOURCES_PATH, "wxol_9.apk"), got);
		assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(got.toPath()));
	}

	@Test
	public void withNoNetworkItsDialogOpensTheSettings() throws Exception {
		// No active network makes the updater show its no-network dialog, whose positive button
		// opens the system settings.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		Activity update = update(new GameUpdateServer("1", null));

		assertEquals(Settings.ACTION_SETTINGS,
				click(update, "没有网络连接", DialogInterface.BUTTON_POSITIVE).getAction());
	}

	@Test
	public void aServerThatKeepsFailingGetsTheNetworkErrorDialogWhoseHelpOpensTheForum()
			throws Exception {
		GameUpdateServer down = new GameUpdateServer("1", null);
		// With `down` set the server fails its requests, which ends in the network-error dialog.
		down.down = true;
		Activity update = update(down);
		AlertDialog dialog = dialog(update, "网络状况较差");

		// Help opens the forum, then exits the app: the exit is caught here.
		System.setSecurityManager(new NoExit());
		try {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Idling runs the help handler. It starts the forum page and then exits, so `NoExit`
			// throws and the `SecurityException` surfaces from `idle()`.
			assertThrows(SecurityException.class, () -> shadowOf(Looper.getMainLooper()).idle());
		} finally {
			// Removing the manager restores normal exit behaviour for later tests.
			System.setSecurityManager(null);
		}
		Intent forum = shadowOf(update).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, forum.getAction());
		assertEquals("http://www.gameforum.example/forum.php?mod=forumdisplay&fid=130",
				forum.getDataString());
	}

	@Test
	public void filesThatCannotBeWrittenGetTheStorageFullDialog() throws Exception {
		// A folder stands where the update's config.ini is to be unpacked.
		UpdateActivity.setPicSaveDir(app);
		// `mkdirs` returning true confirms the blocking folder is new, so the unpack below must
		// fail on it.
		assertTrue(new File(PathAndUrl.RESOURCES_PATH, "config.ini").mkdirs());
		File zip = tmp.newFile("res_2.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("config.ini"));
			out.write("[LT]".getBytes(StandardCharsets.UTF_8));
		}
		Activity update = update(new GameUpdateServer("2", zip));

		// Here the storage-full dialog's positive button opens the app manager.
		Intent clean = click(update, "存储空间不足", DialogInterface.BUTTON_POSITIVE);
		assertEquals(AppManagerActivity.class.getName(), clean.getComponent().getClassName());
	}

	/** Marks decoded resources with the screen's density, as Android does; Robolectric leaves it 0. */
	@Implements(BitmapFactory.class)
	public static class ScreenDensityBitmaps extends ShadowBitmapFactory {
		/**
		 * Decodes through Robolectric's own shadow, then stamps the bitmap with the display's
		 * `densityDpi`, so scaling that depends on bitmap density behaves as on a device.
		 */
		@Implementation
		protected static Bitmap decodeResource(Resources res, int id, BitmapFactory.Options opts) {
			Bitmap bitmap = ShadowBitmapFactory.decodeResource(res, id, opts);
			bitmap.setDensity(res.getDisplayMetrics().densityDpi);
			return bitmap;
		}
	}

	@Test
	@Config(shadows = ScreenDensityBitmaps.class)
	public void aNewUserOpensAnEggAndSeesItsPrize() throws Exception {
		// Cleared so the wait below only ends once this run has set the value to "1".
		UpdateActivity.isNewUser = null;
		UpdateActivity update = (UpdateActivity) update(new GameUpdateServer("1", null));
		AppRun.next(update, 60000, () -> "1".equals(UpdateActivity.isNewUser));

		// Clicking this view brings up the eggs view, which must be visible before it is touched.
		update.findViewById(R.id.webview).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		MyEggsView eggs = update.findViewById(R.id.button6);
		assertEquals(View.VISIBLE, eggs.getVisibility());

		float x = eggs.getWidth() / 2f;
		// Aims at the middle of an egg: for example, with a view height of 200 and an egg image 80
		// wide, y = 100 - 5 + 40 = 135.
		float y = eggs.getHeight() / 2f - 5 + eggs.metalsEggegg1.getWidth() / 2f;
		long now = SystemClock.uptimeMillis();
		eggs.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));

		// The touch opens the egg at index 1, sets the prize to 100 and starts a countdown.
		assertEquals(1, eggs.metalsEggFlag[1]);
		assertEquals(100, eggs.goldNumber);
		assertTrue(eggs.countDownTimes > 0);
		// The update runs on to its end here, not into the next test, where it would show its
		// network error once this test's server stops.
		AppRun.next(update, 60000, () -> ((MyApplication) app).getLoop() == null);
	}

	/**
	 * Kept out of Robolectric's instrumentation. `checkPermission` allows everything, so only
	 * `checkExit` has an effect, and it throws with the exit status.
	 */
	@DoNotInstrument
	static class NoExit extends SecurityManager {
		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkExit(int status) {
			throw new SecurityException("exit " + status);
		}
	}

	/**
	 * Waits up to 60000 ms for an alert dialog, then requires it to be showing and its title to
	 * start with `title`.
	 */
	private static AlertDialog dialog(Activity update, String title) throws Exception {
		AppRun.next(update, 60000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertTrue(String.valueOf(shadowOf(dialog).getTitle()).startsWith(title));
		return dialog;
	}

	/** The intent the dialog's button starts. */
	private static Intent click(Activity update, String title, int button) throws Exception {
		// Idles so the button's handler runs, then returns the intent it started, or null if none
		// was started.
		dialog(update, title).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(update).getNextStartedActivity();
	}
}
