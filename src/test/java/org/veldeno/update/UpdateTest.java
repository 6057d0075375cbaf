/*
 * Serves a two-entry zip as resource version 2 from a stub GameUpdateServer and points
 * NetConstant's URLs at it. Each test launches the app at LogoActivity and follows it until
 * GameEngine opens. The first test checks that the zip is unpacked and then deleted, and that
 * versions.ini records mainVer=2. A second launch must add no server events. The second test
 * leaves half the zip in the cache and expects a single ranged request that resumes from that
 * length.
 */
package org.veldeno.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veldeno.game.GameEngine;
import com.veldeno.game.NetConstant;
import com.veldeno.game.VersionInfo;
import com.veldeno.version.util.JoyConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.down.AppRun;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.GameUpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private GameUpdateServer server;

	@Before
	public void setUp() throws Exception {
		// The zip is made in the temporary folder's root, where the second test reads its bytes
		// back by name.
		File zip = tmp.newFile("res_2.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("scripts/main.lua"));
			out.write("print('v2')".getBytes(StandardCharsets.UTF_8));
			out.putNextEntry(new ZipEntry("config.ini"));
			out.write("[LT]".getBytes(StandardCharsets.UTF_8));
		}
		server = new GameUpdateServer("2", zip);
		NetConstant.APK_URL = server.url() + "apk.php";
		NetConstant.INFO_URL = server.url() + "res.php?reqType=";
		// As in Start, this stands in for the GPU probe, which needs a GL device.
		VersionInfo.setResourceType(RuntimeEnvironment.getApplication(), "pvr");
	}

	@After
	public void tearDown() {
		// Runs after each test, pass or fail, so no server outlives its test.
		server.stop();
	}

	@Test
	public void newerResourcesAreFetchedOnceThenTheGameStarts() throws Exception {
		AppRun.launchUntil(GameEngine.class);

		File res = new File(PathAndUrl.RESOURCES_PATH);
		assertEquals("print('v2')", read(new File(res, "scripts/main.lua")));
		assertTrue(new File(res, "config.ini").exists());
		assertFalse(new File(res, "res_2.zip").exists());
		assertTrue(read(new File(res, "versions.ini")).contains("mainVer=2"));
		// A copy is taken because server.events is compared again after the second launch.
		List<String> events = new ArrayList<String>(server.events);
		assertTrue(events.contains("downresend:res_2.zip"));

		// An equal events list after this launch shows that resources already at version 2 trigger
		// no further request.
		AppRun.launchUntil(GameEngine.class);
		assertEquals(events, server.events);
	}

	@Test
	public void aZipLeftHalfDownloadedInTheCacheIsResumedFromItsLength() throws Exception {
		byte[] zip = Files.readAllBytes(new File(tmp.getRoot(), "res_2.zip").toPath());
		UpdateActivity.setPicSaveDir(RuntimeEnvironment.getApplication());
		File cached = new File(JoyConstants.JOY_CACHE_PATH, "res_2.zip");
		// Keeps the first half: for a 300-byte zip, 150 bytes are written, and the expected
		// request below is "res_2.zip:bytes=150-".
		Files.write(cached.toPath(), Arrays.copyOf(zip, zip.length / 2));
		// an interrupted download, not one that another thread is still writing
		cached.setLastModified(System.currentTimeMillis() - 10000);

		AppRun.launchUntil(GameEngine.class);

		// Exactly one download is logged, a range from the cached length to the end, with no full
		// fetch.
		assertEquals(Arrays.asList("res_2.zip:bytes=" + zip.length / 2 + "-"), server.downloads);
		File res = new File(PathAndUrl.RESOURCES_PATH);
		assertEquals("print('v2')", read(new File(res, "scripts/main.lua")));
		assertTrue(read(new File(res, "versions.ini")).contains("mainVer=2"));
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}
}
