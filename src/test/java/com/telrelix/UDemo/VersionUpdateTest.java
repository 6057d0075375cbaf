/*
 * Tests versionUpdate end to end against an HttpServer on loopback: /version answers JSON built at
 * request time from the version, md5 and file fields, and /app.apk serves a seeded body of SIZE
 * bytes and honours Range headers. setUp resets the singleton and gives it a listener that appends
 * each callback's name to calls, so the tests assert the exact order of callbacks. Each test runs
 * check() on its own thread, then updateVersion(true), then drives the main looper with
 * AppRun.next until a condition holds. ranges keeps every Range header, and the hold latch makes
 * the early parts stop halfway and fail.
 */
package com.telrelix.UDemo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import org.cocos2dx.down.AppRun;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** UDemo as its caller uses it, against a version server and a file host on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VersionUpdateTest.InstallerShadow.class)
public class VersionUpdateTest {

	/** Over two threads: a part of 20000 bytes, and a last part one byte shorter. */
	private static final int SIZE = 39999;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final byte[] apk = new byte[SIZE];
	private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	private final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Volatile because server handler threads read these when they build the /version reply.
	 */
	private volatile String version = "2";
	private volatile String md5;
	private volatile String file = "app.apk";
	/** While set, each Range answer but the last part's sends half, waits for it, then breaks off. */
	private volatile CountDownLatch hold;
	private HttpServer server;
	private Activity activity;
	private versionUpdate update;

	@Before
	public void setUp() throws Exception {
		InstallerShadow.started.clear();
		// Seed 8 fixes the content, and md5 is derived from it, so the reply matches the bytes
		// unless a test overwrites md5.
		new Random(8).nextBytes(apk);
		// BigInteger(1, ...) reads the digest as positive, and %032x puts back leading zeros: a
		// digest that starts with byte 0x00 gives a 30-digit number, which is padded back to 32
		// hex digits.
		md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk)));
		// Port 0 lets the system pick a free port, and url() reads it back, so every URL needs the
		// server to exist first.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// A thread pool serves both part requests at once, so a request blocked on hold does not
		// stall the other one.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/version", ex -> reply(ex, 200, ("{\"version\":\"" + version
				+ "\",\"comurl\":\"" + url() + file + "\",\"md5\":\"" + md5 + "\"}")
				.getBytes(StandardCharsets.UTF_8)));
		server.createContext("/app.apk", this::file);
		server.start();
		// a new process holds no versionUpdate yet
		Field instance = versionUpdate.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The "game" name and the temporary root decide the paths checked later:
		// game/apk/game.apk, game/rcd/game.2.rec and game/tmp/game.2 under tmp.
		update = versionUpdate.getInstance(new versionConfig(activity, url() + "version", "game",
				tmp.getRoot().getPath(), 1, 2, new ResultLisenter() {
					public void OnNeedUpdate(String path) { calls.add("need " + path); }
					public void OnNoUpdate() { calls.add("none"); }
					public void OnUserCancelUpdate() { calls.add("cancel"); }
					public void OnInstallNewApp() { calls.add("install"); }
					public void OnContinueApp() { calls.add("continue"); }
				}));
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void newerVersionIsFetchedOverTwoThreadsAndHandedToTheInstaller() throws Exception {
		check();
		update.updateVersion(true);
		Intent install = installed();

		assertEquals(Arrays.asList("need 2", "install"), calls);
		// Sorted because each part is requested on its own thread, in either order. The second
		// range ends at 39999, past the last index; the handler clamps it to 39998, so that part
		// carries 19999 bytes.
		assertEquals(Arrays.asList("bytes=0-19999", "bytes=20000-39999"), sorted(ranges));
		File copied = new File(tmp.getRoot(), "game/apk/game.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(copied), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(apk, Files.readAllBytes(copied.toPath()));
		// A finished download leaves no record of its parts.
		assertFalse(new File(tmp.getRoot(), "game/rcd/game.2.rec").exists());
	}

	@Test
	public void cancelledDownloadResumesItsUnfinishedPartsFromItsRecord() throws Exception {
		// Set before the download. Part 0-19999 sends 20000/2 = 10000 bytes and waits, while the
		// last part arrives whole with 19999 bytes, so progress stops at 29999.
		CountDownLatch held = hold = new CountDownLatch(1);
		check();
		update.updateVersion(true);
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		AppRun.next(activity, 20000, () -> dialog.getProgress() == 10000 + 19999);
		assertEquals(10000 + 19999, dialog.getProgress());
		dialog.cancel();
		AppRun.next(activity, 500, null);
		// Cleared before the second download so the resumed request is answered in full; releasing
		// the latch lets the held handler throw and drop its connection.
		hold = null;
		held.countDown();
		ranges.clear();

		// No second check, so the update found earlier is used again.
		update.updateVersion(true);
		Intent install = installed();

		assertEquals(Arrays.asList("need 2", "cancel", "install"), calls);
		// The resumed part starts at 10000, right after the bytes that were saved before the
		// cancel.
		assertEquals(Arrays.asList("bytes=10000-19999"), ranges);
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void sameVersionIsNoUpdateAndAWrongMd5OrAMissingFileContinuesTheApp() throws Exception {
		// Version "1" gives "none". After that, version "2" comes with an md5 that does not match
		// the served bytes.
		version = "1";
		check();
		version = "2";
		md5 = "0123456789abcdef0123456789abcdef";
		check();
		update.updateVersion(true);
		AppRun.next(activity, 20000, () -> calls.contains("continue"));

		assertEquals(InstallerShadow.started.toString(), 0, InstallerShadow.started.size());
		assertEquals(Arrays.asList("none", "need 2", "continue"), calls);
		assertFalse(new File(tmp.getRoot(), "game/tmp/game.2").exists());

		// a file the host does not have also continues the app
		file = "gone.apk";
		// No context matches /gone.apk, so the server answers it with 404.
		check();
		update.updateVersion(true);
		AppRun.next(activity, 20000, () -> calls.size() == 5);
		assertEquals(Arrays.asList("none", "need 2", "continue", "need 2", "continue"), calls);
	}

	/** The caller checks off the main thread: the check goes to the network. */
	private void check() throws InterruptedException {
		Thread checking = new Thread(update::checkUpdate);
		checking.start();
		checking.join();
	}

	/** Runs the main thread until the installer is asked to open a file. */
	private Intent installed() throws Exception {
		// started is static and cleared in setUp, so get(0) is this test's first install request.
		AppRun.next(activity, 20000, () -> !InstallerShadow.started.isEmpty());
		return InstallerShadow.started.get(0);
	}

	private String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	private void file(HttpExchange ex) throws IOException {
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range == null) {
			reply(ex, 200, apk);
			return;
		}
		ranges.add(range);
		// Expects "bytes=from-to". For example, "bytes=20000-39999" gives from 20000 and, before
		// clamping, to 39999.
		String[] ends = range.substring("bytes=".length()).split("-");
		int from = Integer.parseInt(ends[0]);
		if (from >= SIZE) {
			reply(ex, 416, new byte[0]);
			return;
		}
		int to = Math.min(Integer.parseInt(ends[1]), SIZE - 1);
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + SIZE);
		// Read once, so clearing hold during a reply cannot change which branch this request
		// takes.
		CountDownLatch held = hold;
		// The part that reaches the last byte is never held, so its bytes always arrive whole.
		if (held == null || to == SIZE - 1) {
			reply(ex, 206, Arrays.copyOfRange(apk, from, to + 1));
			return;
		}
		// Declares the full part length but writes only half, so the client sees a body that ends
		// short.
		ex.sendResponseHeaders(206, to + 1 - from);
		OutputStream out = ex.getResponseBody();
		out.write(apk, from, (to + 1 - from) / 2);
		out.flush();
		try {
			held.await();
		} catch (InterruptedException e) {
		}
		throw new IOException("cut short");
	}

	private static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
		// A zero length, as in the 416 reply, makes the reply chunked, and closing the stream ends
		// it with no bytes.
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static List<String> sorted(List<String> list) {
		List<String> copy = new ArrayList<String>(list);
		Collections.sort(copy);
		return copy;
	}

	/** Robolectric keeps no record of startActivityIfNeeded: this keeps the intents it is given. */
	@Implements(Activity.class)
	public static class InstallerShadow extends ShadowActivity {
		/**
		 * Static because Robolectric makes one shadow per activity.
		 */
		static final List<Intent> started = Collections.synchronizedList(new ArrayList<Intent>());

		@Implementation
		protected boolean startActivityIfNeeded(Intent intent, int requestCode) {
			started.add(intent);
			return true;
		}
	}
}
