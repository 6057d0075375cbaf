package org.cocos2dx.down;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldeno.game.NetConstant;
import com.veldeno.game.VersionInfo;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.server.GameUpdateServer;

/**
 * The app's start: LogoActivity launched as Android would, with the update server's stand-in
 * running, each activity it starts followed in turn, and what each screen shows printed.
 * Run: mvn -q test -Dtest=Start [-Dres.zip=FILE -Dres.ver=N] (a newer resource zip for the server)
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		String zip = System.getProperty("res.zip");
		// res.ver defaults to "1"; without res.zip the server gets no zip.
		GameUpdateServer server = new GameUpdateServer(System.getProperty("res.ver", "1"),
				zip == null ? null : new File(zip));
		NetConstant.APK_URL = server.url() + "apk.php";
		NetConstant.INFO_URL = server.url() + "res.php?reqType=";
		// Stands in for the GPU probe, which needs a GL device.
		VersionInfo.setResourceType(RuntimeEnvironment.getApplication(), "pvr");

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LogoActivity.class);
		// The chain ends when a screen starts nothing within 60 s, or when a dialog shows, because
		// next then returns null.
		while (intent != null) {
			Activity screen = AppRun.start(intent);
			System.out.println("== " + screen.getClass().getName());
			// A one-element array, because the lambda cannot assign a local variable.
			final String[] shown = { "" };
			intent = AppRun.next(screen, 60000, () -> {
				String now = texts(screen.getWindow().getDecorView());
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				if (dialog != null && dialog.isShowing()) {
					now += "dialog: " + shadowOf(dialog).getTitle();
				}
				// Prints only when the screen's text changes, not on every pass.
				if (!now.equals(shown[0])) {
					System.out.println("   " + now);
					shown[0] = now;
				}
				return now.contains("dialog: ");
			});
		}
		System.out.println("server events: " + server.events);
		server.stop();
	}

	private static String texts(View v) {
		// Hidden views and everything under them are skipped; empty texts add nothing.
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView) {
			String t = ((TextView) v).getText().toString();
			return t.isEmpty() ? "" : "[" + t + "] ";
		}
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				b.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return b.toString();
	}
}
