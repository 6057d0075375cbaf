/*
 * Checks the file manager and the app manager, both reached by making the updater fail to unpack
 * and then confirming its storage-full dialog. `cleanUp` serves a one-entry zip from a stub
 * `GameUpdateServer` and points `NetConstant`'s URLs at it. It plants a folder where that entry
 * would be written, waits for the dialog and presses its positive button. It then starts the
 * activity this launched, and each test checks that screen's class. The `server` field is set by
 * `cleanUp` and stopped in `tearDown`, and the static helpers read list rows by view id after
 * running the main looper.
 */
package com.telrelix.xbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvaza.sdk.R;
import com.telrelix.service.PackageStatusService;
import com.telrelix.xbox.appmanager.AppManagerActivity;
import com.telrelix.xbox.filemanager.JMExplorerActivity;
import com.veldeno.game.NetConstant;
import com.veldeno.game.VersionInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.down.AppRun;
import org.cocos2dx.down.LtZipCurVersion;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.veldeno.update.PathAndUrl;
import org.veldeno.update.UpdateActivity;

import stub.server.GameUpdateServer;

/** The two tool screens, each reached from the updater's storage-full dialog. */
@RunWith(RobolectricTestRunner.class)
public class CleanUpTest {

	/**
	 * Holds the resource zip that `cleanUp` serves and deletes it after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Assigned by `cleanUp` each time it runs and stopped after every test, so a server never
	 * outlives its test.
	 */
	private GameUpdateServer server;

	@After
	public void tearDown() {
		server.stop();
		// The unpack this test breaks leaves its zip pending; a new process would start without it.
		LtZipCurVersion.setZipName(null);
	}

	@Test
	public void fileManagerOpensFoldersAndDeletesTheChosenEntries() throws Exception {
		// The file manager lists this directory: two folders, two visible files and a dot-file
		// that the listing must leave out.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File sd = Environment.getExternalStorageDirectory();
		new File(sd, "music/live").mkdirs();
		new File(sd, "old").mkdirs();
		Files.write(new File(sd, "old/save.dat").toPath(), new byte[10]);
		Files.write(new File(sd, "music/song.mp3").toPath(), new byte[10]);
		// 2048 bytes is shown as "2.00 K" (2048 / 1024 = 2, with two decimals), while the 10-byte
		// song makes the "music" row read "10 B", as its empty "live" subfolder adds nothing.
		Files.write(new File(sd, "notes.txt").toPath(), new byte[2048]);
		Files.write(new File(sd, ".hidden").toPath(), new byte[1]);
		// Seconds keep the current clock's value, which the minute-precision date text checked
		// below does not show.
		Calendar afternoon = Calendar.getInstance();
		afternoon.set(2026, Calendar.MARCH, 5, 16, 45);
		new File(sd, "notes.txt").setLastModified(afternoon.getTimeInMillis());

		Activity fm = cleanUp();
		assertTrue(fm instanceof JMExplorerActivity);
		ListView list = (ListView) fm.findViewById(R.id.listview);
		List<String> names = names(list, R.id.txt_record_info);
		assertFalse(names.contains(".hidden"));
		// Folders are listed ahead of plain files, whatever their names.
		assertTrue(names.indexOf("old") < names.indexOf("notes.txt"));
		assertTrue(names.indexOf("music") < names.indexOf("notes.txt"));
		View notes = row(list, R.id.txt_record_info, "notes.txt");
		assertEquals("2.00 K", text(notes, R.id.text_welcome));
		assertEquals("10 B", text(row(list, R.id.txt_record_info, "music"), R.id.text_welcome));
		assertEquals("2026-03-05 16:45", text(notes, R.id.helloworld_gl_surfaceview));
		assertEquals(R.drawable.icon_text_plain, shadowOf(((ImageView) notes
				.findViewById(R.id.check_auto_login)).getDrawable()).getCreatedFromResId());

		// Clicking a folder row opens it in place, and the back key afterwards restores the exact
		// top-level listing captured in `names`.
		row(list, R.id.txt_record_info, "music").performClick();
		idle();
		assertEquals(Arrays.asList("live", "song.mp3"), names(list, R.id.txt_record_info));
		fm.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertEquals(names, names(list, R.id.txt_record_info));

		View bar = fm.findViewById(R.id.btn_area);
		// Checking entries brings up the action bar, which goes away again on cancel or once a
		// deletion has run.
		choose(list, "old", "notes.txt");
		assertEquals(View.VISIBLE, bar.getVisibility());
		fm.findViewById(R.id.btn_delete).performClick();
		// The negative button of the delete prompt deletes nothing; cancel then drops the choice,
		// so the folder's file still exists and the list is unchanged.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE)
				.performClick();
		fm.findViewById(R.id.btn_cancel).performClick();
		idle();
		assertEquals(View.GONE, bar.getVisibility());
		assertTrue(new File(sd, "old/save.dat").exists());
		assertEquals(names, names(list, R.id.txt_record_info));

		choose(list, "old", "notes.txt");
		fm.findViewById(R.id.btn_delete).performClick();
		confirm(fm);
		// Waits through `AppRun.next`, bounded by 10000 ms, until "old" is gone from the rows, so
		// the checks below see the finished deletion.
		AppRun.next(fm, 10000, () -> !names(list, R.id.txt_record_info).contains("old"));
		assertFalse(new File(sd, "old").exists());
		assertFalse(new File(sd, "notes.txt").exists());
		assertTrue(new File(sd, "music/song.mp3").exists());
		// The remaining rows keep their earlier order, so removing the two names from the first
		// capture must match the new listing.
		names.removeAll(Arrays.asList("old", "notes.txt"));
		assertEquals(names, names(list, R.id.txt_record_info));
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void appManagerUninstallsTheChosenAppAndReloads() throws Exception {
		// Each package gets a 3072-byte APK, shown as "3.00 K", and the one flagged as a system
		// app is left out, so the count reads "2个应用".
		install("com.example.chess", "Chess", 0);
		install("com.example.notes", "Notes", 0);
		install("com.example.settings", "Settings", ApplicationInfo.FLAG_SYSTEM);

		Activity am = cleanUp();
		assertTrue(am instanceof AppManagerActivity);
		ListView list = (ListView) am.findViewById(R.id.frame_content);
		TextView count = (TextView) am.findViewById(R.id.tv_app_num);
		// The count text stays empty until the app list has been loaded, so its length is the
		// signal to wait for.
		AppRun.next(am, 10000, () -> count.length() > 0);
		assertEquals("2个应用", count.getText().toString());
		List<String> names = names(list, R.id.tv_task_name);
		// Sorted because only the set of rows is asserted, not their order on screen.
		names.sort(null);
		assertEquals(Arrays.asList("Chess", "Notes"), names);
		View chess = row(list, R.id.tv_task_name, "Chess");
		assertEquals("3.00 K", text(chess, R.id.tv_app_version));

		chess.findViewById(R.id.rl_delete).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.contains("Chess"));
		// No uninstall intent is started before the prompt is confirmed.
		assertNull(shadowOf(am).getNextStartedActivity());
		confirm(am);
		Intent uninstall = shadowOf(am).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:com.example.chess", uninstall.getDataString());

		// The system uninstaller's part: the package goes, and its removal is broadcast.
		shadowOf(am.getPackageManager()).removePackage("com.example.chess");
		// The removal broadcast makes the app start a service. Robolectric only records started
		// services, so the recorded intent is used to build `PackageStatusService` and deliver one
		// start command by hand.
		am.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED,
				Uri.parse("package:com.example.chess")));
		idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(PackageStatusService.class, started).create().startCommand(0, 1);
		// The list reloads after the service has run, and the count falling to "1" marks that
		// reload.
		AppRun.next(am, 10000, () -> count.getText().toString().startsWith("1"));
		assertEquals("1个应用", count.getText().toString());
		assertEquals(Arrays.asList("Notes"), names(list, R.id.tv_task_name));
	}

	/**
	 * Lets the updater hit a full disk (a folder stands where the resource zip puts a file), then
	 * presses the dialog's "清理" and returns the screen that it opens.
	 */
	private Activity cleanUp() throws Exception {
		// The zip holds one empty `main.lua` entry; the folder made under `RESOURCES_PATH` with
		// that name makes writing it fail.
		File zip = tmp.newFile("res_2.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("main.lua"));
		}
		server = new GameUpdateServer("2", zip);
		NetConstant.APK_URL = server.url() + "apk.php";
		NetConstant.INFO_URL = server.url() + "res.php?reqType=";
		VersionInfo.setResourceType(RuntimeEnvironment.getApplication(), "pvr");
		UpdateActivity.setPicSaveDir(RuntimeEnvironment.getApplication());
		new File(PathAndUrl.RESOURCES_PATH, "main.lua").mkdirs();

		// Waits up to 60000 ms for the first alert dialog; its title carries a trailing space,
		// which the equality check keeps.
		Activity update = AppRun.launchUntil(UpdateActivity.class);
		AppRun.next(update, 60000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("存储空间不足 ",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		confirm(update);
		// The screen under test is whatever activity the dialog's positive button recorded as
		// started.
		return AppRun.start(shadowOf(update).getNextStartedActivity());
	}

	/**
	 * Registers a package whose source APK is a 3072-byte file in the cache directory; `flags`
	 * decides whether it counts as a system app.
	 */
	private static void install(String pkg, String label, int flags) throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.flags = flags;
		File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), pkg + ".apk");
		Files.write(apk.toPath(), new byte[3072]);
		info.applicationInfo.sourceDir = apk.getPath();
		info.applicationInfo.dataDir = apk.getParent();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/**
	 * In each named row, the view `vw1` toggles that entry's check; idling afterwards lets the
	 * action bar update.
	 */
	private static void choose(ListView list, String... names) {
		for (String name : names) {
			row(list, R.id.txt_record_info, name).findViewById(R.id.vw1).performClick();
		}
		idle();
	}

	/**
	 * Presses the positive button of the latest alert dialog, then idles so its click handler and
	 * anything it posts have run.
	 */
	private static void confirm(Activity screen) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		idle();
	}

	/**
	 * Idles first so adapter changes are laid out. It reads only the attached child rows, so rows
	 * scrolled off screen would be missing.
	 */
	private static List<String> names(ListView list, int nameId) {
		idle();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(text(list.getChildAt(i), nameId));
		}
		return names;
	}

	/**
	 * Fails the test with the missing name rather than returning null.
	 */
	private static View row(ListView list, int nameId, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (name.equals(text(list.getChildAt(i), nameId))) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError(name + " not listed");
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
