/*
 * Drives the shops behind the list rows with the pay, payment_baidu, payment_checkout and
 * payment_downjoy icons, through the payment list that PaymentRun opens from GameEngine. Each test
 * taps a row matched by icon and name, confirms on the order screen and reads the toast or dialog
 * that follows. IAlixPay.Client is bound as the pay service, and its static paid flag and recorded
 * order are reset before each test. The Downjoy page is fetched by hand from a DownjoyServer
 * through an HTTP proxy, because Robolectric's WebView fetches nothing.
 */
package com.telrelix.paymentui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.alipay.android.app.IAlixPay;
import com.jalvaza.sdk.R;
import com.telrelix.paytype.downjoypaylib.DjDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

import org.cocos2dx.down.AppRun;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.DownjoyServer;

/** The Alipay, CheckOut and Downjoy shops, each chosen in the game's payment list. */
public class AlipayCheckOutDownjoyTest extends PaymentRun {

	/**
	 * The toast expected when the Downjoy dialog closes, whether by the back key or after a paid
	 * redirect.
	 */
	private static final String DJ_CLOSING = "即将返回游戏,如支付成功请稍后查看充值结果";

	@Before
	public void resetAlipayClient() {
		// Static state, reset so every test starts unpaid with no order recorded.
		IAlixPay.Client.setPaid(false);
		IAlixPay.Client.order = null;
	}

	@Test
	public void alipayWantsItsClientThenChecksEachAnswer() throws Exception {
		PaymentEntry entry = openEntry();
		tap(entry, R.drawable.pay, "支付宝");
		// Without the client package the shop shows this toast and stays on the list.
		assertEquals("未检测到安全支付服务，请安装后再试", ShadowToast.getTextOfLatestToast());

		installAlipayClient();
		tap(entry, R.drawable.pay, "支付宝");
		Activity order = AppRun.screen(entry);
		// The charge text fills in once the order data has loaded.
		waitFor(() -> text(order, R.id.payment_charge).length() > 0);
		assertEquals("您将获得:100金币", text(order, R.id.payment_charge));
		// confirm returns the pay dialog, so nextDialog waits for a later one: the answer given
		// for an unpaid client.
		assertEquals("支付未成功", nextDialog(confirm(order, R.id.payment)));
		// The server's order, decoded and signed, reached the client.
		assertTrue(IAlixPay.Client.order, IAlixPay.Client.order.matches(
				"out_trade_no=\"\\d+\"&subject=\"10元\"&body=\"金币\"&total_fee=\"10.0\""
						+ "&sign=\".+\"&sign_type=\"RSA\""));

		// Paid, but signed by the stand-in, not Alipay: the app's signature check refuses it.
		IAlixPay.Client.setPaid(true);
		assertEquals("支付未成功", nextDialog(confirm(order, R.id.payment)));
	}

	@Test
	public void baiduAlipayPaysAtOnceAndShowsTheClientsAnswer() throws Exception {
		PaymentEntry entry = openEntry();
		// This row has the same name as the pay row, so only the icon tells them apart.
		tap(entry, R.drawable.payment_baidu, "支付宝");
		assertEquals("未检测到安全支付服务，请安装后再试", ShadowToast.getTextOfLatestToast());

		installAlipayClient();
		tap(entry, R.drawable.payment_baidu, "支付宝");
		assertTrue(AppRun.screen(entry) instanceof PaymentOrderBaidu);
		// Reset so the wait below sees only a toast shown after this screen opened.
		ShadowToast.reset();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("resultStatus={6001};memo={用户取消支付};result={}", ShadowToast.getTextOfLatestToast());
		assertTrue(pay.requests.get(pay.requests.size() - 1).startsWith("/alipay/baidu "));
	}

	@Test
	public void checkOutFindsNoBillingServiceAndRefusesToPay() throws Exception {
		PaymentEntry entry = openEntry();
		// Taken before the tap, so the dialog shown when the screen opens counts as the next one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		tap(entry, R.drawable.payment_checkout, "CheckOut");
		Activity order = AppRun.screen(entry);
		assertTrue(order instanceof PaymentOrderCheckOut);
		assertEquals("Billing service unavailable on device.", nextDialog(before));
		assertEquals("Can not make purchases.", nextDialog(confirm(order, R.id.order_ui_payment)));
	}

	@Test
	public void downjoyPaysOnItsPageAndClosesWithTheAnswer() throws Exception {
		// Android grants the manifest's INTERNET at install; Robolectric leaves that to the test.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		// One server serves both Downjoy rounds, and its paid state carries from the first round
		// to the second.
		DownjoyServer downjoy = new DownjoyServer("merchant_key");
		try {
			PaymentEntry entry = openEntry();
			WebView page = downjoyPage(entry);
			assertTrue(browse(page, downjoy).contains("尚未支付"));
			page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_BACK));
			assertEquals(DJ_CLOSING, toastAfterClosing(entry));

			downjoy.setPaid(true);
			entry = openEntry();
			// Paid: the page redirects, so browse hands the target to the WebView's client and
			// returns "".
			assertEquals("", browse(downjoyPage(entry), downjoy));
			assertEquals(DJ_CLOSING, toastAfterClosing(entry));
		} finally {
			downjoy.stop();
		}
		PaymentEntry entry = openEntry();
		// With no server, the connection fails, browse reports ERROR_CONNECT to the client and the
		// shop shows its failure toast.
		assertEquals(null, browse(downjoyPage(entry), downjoy));
		assertEquals("支付失败，本次操作不产生任何费用，请重试", toastAfterClosing(entry));
	}

	/** The device has the Alipay client: its package, and its pay service to bind. */
	private static void installAlipayClient() {
		// The installed package lets the shop's lookup succeed, and the bind maps the MspService
		// component to an IAlixPay.Client.
		PackageInfo client = new PackageInfo();
		client.packageName = "com.alipay.android.app";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(client);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(client.packageName, "MspService"), new IAlixPay.Client());
	}

	/** Taps the row that shows the shop's icon and name. */
	private static void tap(PaymentEntry entry, int icon, String name) {
		ListView list = (ListView) AppRun.screen(entry).findViewById(R.id.listView);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView builds each row fresh with no recycled view, so rows off the screen are
			// checked too.
			View row = list.getAdapter().getView(i, null, list);
			if (name.equals(text(row, R.id.net_game_payment_payment_name)) && icon(row) == icon) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		fail(name + " is not in the list");
	}

	/** Downjoy's order screen, paid: its payment page, open in Downjoy's dialog. */
	private WebView downjoyPage(PaymentEntry entry) throws Exception {
		tap(entry, R.drawable.payment_downjoy, "当乐");
		Activity order = AppRun.screen(entry);
		waitFor(() -> text(order, R.id.order_ui_payment_charge).length() > 0);
		assertEquals("您选择使用10元进行充值", text(order, R.id.order_ui_payment_charge));
		confirm(order, R.id.order_ui_payment);
		// Waits for DjDialog, then searches its decor view for the WebView.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof DjDialog);
		return webView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	/**
	 * What the WebView would do with the page it was told to load, which Robolectric does not
	 * fetch: the page's text, or "" when it redirects, or null when the host is not reached.
	 */
	private static String browse(WebView page, DownjoyServer server) {
		String url = shadowOf(page).getLastLoadedUrl();
		WebViewClient client = shadowOf(page).getWebViewClient();
		try {
			// Through the proxy, the given server answers the URL whatever host it names.
			HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection(new Proxy(
					Proxy.Type.HTTP, server.address()));
			// Redirects are not followed, so a 3xx status (for example 302 / 100 = 3) can be
			// passed to the client the way a WebView would pass it.
			http.setInstanceFollowRedirects(false);
			if (http.getResponseCode() / 100 == 3) {
				client.shouldOverrideUrlLoading(page, http.getHeaderField("Location"));
				return "";
			}
			return new String(http.getInputStream().readAllBytes(), "UTF-8");
		} catch (IOException e) {
			client.onReceivedError(page, WebViewClient.ERROR_CONNECT, e.toString(), url);
			return null;
		}
	}

	private static WebView webView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		// Searches children depth-first. For a view that is not a ViewGroup the loop never runs,
		// so the result is null.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = webView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private String toastAfterClosing(PaymentEntry entry) throws Exception {
		ShadowToast.reset();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// The closing toast must come with the entry group finishing.
		assertTrue(entry.isFinishing());
		return ShadowToast.getTextOfLatestToast();
	}

	/** The message of the next dialog shown after the one given, progress dialogs aside. */
	private String nextDialog(AlertDialog before) throws Exception {
		waitFor(() -> {
			AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
			// ProgressDialog extends AlertDialog, so without this check a loading spinner would be
			// taken as the answer.
			return latest != before && !(latest instanceof ProgressDialog);
		});
		return dialogMessage();
	}
}
