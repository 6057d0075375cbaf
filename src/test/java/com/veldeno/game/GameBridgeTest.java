/*
 * Covers the Java entry points that the game's native code uses. `GameEngine.loadWebView` shows a
 * `BrowserDialog` for a URL and closes it on an empty one, and the page's "jsi" bridge shows
 * toasts when called from another thread. `Cocos2dxWebActivity`'s back key first walks the page
 * history and then closes. `GamePlatform` tracks login state, shows error toasts and adds phone
 * fields, and `Cocos2dxPhoneManager` builds the same fields into a query string. Calls that post
 * to the UI thread are followed by `idle()` before asserting.
 */
package com.veldeno.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.veldeno.game.platform.GamePlatform;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.cocos2dx.down.AppRun;
import org.cocos2dx.lib.Cocos2dxPhoneManager;
import org.cocos2dx.lib.Cocos2dxWebActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.veldeno.wigte.view.BrowserDialog;
import org.veldeno.wigte.view.JavaScriptInterface;

/** What the game's native code calls in Java: its web dialog, the web page and the platform bridge. */
@RunWith(RobolectricTestRunner.class)
public class GameBridgeTest {

	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Runs everything queued on the main looper, where dialogs and toasts are posted.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first search through the view tree; returns the first `WebView` found, or null when
	 * there is none.
	 */
	private static WebView webView(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		// The `instanceof` test sits in the loop condition, so leaf views end the loop without a
		// cast.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView found = webView(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void theGameOpensItsWebDialogWithTheBridgeAndClosesIt() throws Exception {
		AppRun.start(new Intent(app, GameEngine.class));
		GameEngine.loadWebView("http://notice.example/event.html");
		idle();
		// The dialog that `loadWebView` opened is read from `GameEngine`'s static field `d`.
		BrowserDialog dialog = GameEngine.d;
		assertTrue(dialog.isShowing());
		WebView web = webView(dialog.getWindow().getDecorView());
		assertEquals("http://notice.example/event.html", shadowOf(web).getLastLoadedUrl());

		JavaScriptInterface jsi = (JavaScriptInterface) shadowOf(web).getJavascriptInterface("jsi");
		// The page's script reaches the bridge on the web view's own background thread.
		Thread page = new Thread(() -> jsi.toast("领取成功", false));
		// Joining before idling makes sure the bridge call has finished posting its toast before
		// the main looper runs.
		page.start();
		page.join();
		idle();
		assertEquals("领取成功", ShadowToast.getTextOfLatestToast());

		// An empty URL closes the open dialog instead of loading a page.
		GameEngine.loadWebView("");
		idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void theWebPageOpensItsUrlAndBackGoesBackThenCloses() throws Exception {
		Activity page = AppRun.start(new Intent(app, Cocos2dxWebActivity.class)
				.putExtra(Cocos2dxWebActivity.KEY_URL, "http://forum.example/index.php"));
		WebView web = webView(page.getWindow().getDecorView());
		assertEquals("http://forum.example/index.php", shadowOf(web).getLastLoadedUrl());
		// A link followed on the page (Robolectric's WebView keeps no history of its own).
		shadowOf(web).pushEntryToHistory("http://forum.example/index.php");
		shadowOf(web).pushEntryToHistory("http://forum.example/thread.php");

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// With two history entries the first back key is consumed by going back one page; the
		// second finds no earlier entry and finishes the activity.
		assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(page.isFinishing());
		page.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(page.isFinishing());
	}

	@Test
	public void thePlatformBridgeLogsInShowsMessagesAndGivesTheDeviceFields() throws Exception {
		Activity game = AppRun.start(new Intent(app, GameEngine.class));
		GamePlatform.PlatformLogin();
		idle();
		// The login call records the running game activity as the platform's context; the return
		// key then clears the logging-in state.
		assertTrue(GamePlatform.isLogining());
		assertEquals(game, GamePlatform.gameActivityContext);
		GamePlatform.onReturnKeyDowm();
		assertFalse(GamePlatform.isLogining());
		GamePlatform.PlatformLogout();
		// Of the two logouts, exactly one takes the not-logged-in path and writes that message.
		GamePlatform.PlatformLogout();
		assertEquals(1, ShadowLog.getLogsForTag("GamePlatform").stream()
				.filter(log -> log.msg.equals("not login, quit logout")).count());

		GamePlatform.errorMsgToast("网络连接失败");
		idle();
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());

		TelephonyManager phone = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setDeviceId("860000000000017");
		shadowOf(phone).setSimOperator("46000");
		shadowOf(phone).setSubscriberId("460001234567890");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The device ID comes first as an `IMEI` pair, and three pairs are added in total.
		GamePlatform.addUserPhoneInfo(game, params);
		assertEquals("IMEI=860000000000017", params.get(0).toString());
		assertEquals(3, params.size());

		DisplayMetrics m = game.getResources().getDisplayMetrics();
		String fields = new Cocos2dxPhoneManager(game).getConfigUrl();
		// The whole string is the failure message, so a mismatch shows every field; the screen
		// part is width*height*density from the display metrics, followed by the SIM operator.
		assertTrue(fields, fields.startsWith("&screenType=" + m.widthPixels + "*"
				+ m.heightPixels + "*" + m.density + "&operator=46000&language="));
		assertTrue(fields, fields.contains("&IMSI=460001234567890&IMEI=860000000000017&channelId="));
	}
}
