/*
 * Opens shops 20 to 26 by payshop id through openShop. openShop calls the game's charge entry,
 * finds the row with rowOf, and checks the row's name and icon before it taps it. The
 * PaymentServer behind the proxy answers orders and pages; last() searches its recorded requests,
 * and its paid flag turns failure answers into success. browse() fetches pages and reports them to
 * the WebView's client, SMS goes through ShadowSmsManager, and PlayPlusRecharge and
 * TenpayServiceHelper keep static state. That static state and the launch extras are cleared after
 * each test, so no test sees another test's user or payment.
 */
package com.telrelix.paymentui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvaza.sdk.R;
import com.soco.ppr.PlayPlusRecharge;
import com.telrelix.Tools.Tools;
import com.telrelix.payshop.UserData;
import com.tenpay.android.service.TenpayServiceHelper;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.cocos2dx.down.AppRun;
import org.cocos2dx.down.LogoActivity;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

import stub.server.PaymentServer;

/** The shops that pay on a partner's web page, by SMS or through a partner SDK, from GameEngine on. */
public class PartnerShopTest extends PaymentRun {

	/**
	 * The toast expected when no platform user was handed over, or when the server refuses the
	 * user's check.
	 */
	private static final String UNVERIFIED = "无法验证用户信息，请稍后再试";

	@After
	public void resetStandIns() {
		// Clears the user that launchWithPlatformUser handed over.
		Tools.setExtra(null);
		PlayPlusRecharge.lastCaller = null;
		TenpayServiceHelper.setPaid(false);
	}

	@Test
	public void myCardPointPaysOnItsPageAndShowsThePagesAnswer() throws Exception {
		Activity order = openShop(20, "MyCard會員點數", R.drawable.payment_mycard);
		assertTrue(order instanceof PaymentOrderMyCardPoint);
		Activity page = payOnPage(order);
		assertTrue(last("/mycardpoint/auth ").contains("money=50"));
		page.findViewById(R.id.mycard_pay_backbutton).performClick();
		assertEquals("您退出了支付界面", toast());

		// Each payOnPage confirms again and opens a fresh page, so the unpaid and paid rounds
		// share one order screen.
		assertEquals(PaymentServer.MYCARD_UNPAID, pointAnswer(payOnPage(order)));
		pay.setPaid(true);
		assertEquals(PaymentServer.MYCARD_PAID, pointAnswer(payOnPage(order)));
	}

	@Test
	public void myCardBillingAsksGoodsAndTypesThenPaysOnItsPage() throws Exception {
		Activity order = openShop(21, "MyCard小額付費", R.drawable.payment_mycard);
		Spinner goods = (Spinner) order.findViewById(R.id.order_ui_select_money);
		assertEquals("150點", goods.getAdapter().getItem(0));
		// Here the pay button opens the type screen, not a dialog.
		order.findViewById(R.id.order_ui_payment).performClick();
		waitFor(() -> AppRun.screen(entry) instanceof PaymentOrderMyCardBillingType);
		Activity types = AppRun.screen(entry);
		assertTrue(last("/mycardbilling/types ").contains("proId=P150"));

		Activity page = payOnPage(types);
		assertTrue(last("/mycardbilling/auth ").contains("serviceid=TP150"));
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("您退出了支付界面", toast());

		page = payOnPage(types);
		// Unpaid: when the page ends, the payment fails and the page closes.
		browse((WebView) page.findViewById(R.id.payment_mycard_wv));
		assertEquals("支付失敗，請重新操作", toast());
		assertTrue(page.isFinishing());
		pay.setPaid(true);
		browse((WebView) payOnPage(types).findViewById(R.id.payment_mycard_wv));
		assertEquals("支付完成，請稍後回到遊戲查看充值結果", toast());
	}

	@Test
	public void cmgConfirmsThenSendsTheSmsAndShowsHowItWent() throws Exception {
		confirm(openShop(22, "中国移动短信", R.drawable.payment_cmg));
		assertTrue(dialogMessage().contains("游戏名:武侠Online\n道具名:金币\n道具数量:10"));
		// The negative button cancels the payment and the entry group finishes.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals("用户取消", toast());
		assertTrue(entry.isFinishing());

		confirm(openShop(22, "中国移动短信", R.drawable.payment_cmg));
		ShadowSmsManager.TextSmsParams sms = sendSms();
		assertEquals("+86106588992", sms.getDestinationAddress());
		// The order id is left-padded to 16 characters. "%16s" pads with spaces and the spaces
		// become zeros, so "123" gives "0000000000000123".
		assertEquals("CMG_APP_ID_000000000" + "0000603930011001000000000000000000"
				+ String.format("%16s", UserData.getInstant().getOrderId()).replace(' ', '0'), sms.getText());
		// The sent PendingIntent carries the send result back to the shop.
		sms.getSentIntent().send(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		assertEquals("短信发送失败,请重试", toast());

		confirm(openShop(22, "中国移动短信", R.drawable.payment_cmg));
		sendSms().getSentIntent().send(Activity.RESULT_OK);
		assertEquals("短信已成功发送,请注意查看移动短信通知", toast());
	}

	@Test
	public void ltcmgSendsTheSmsWithAnOrderIdFromTheServer() throws Exception {
		confirm(openShop(23, "中国移动短信", R.drawable.payment_cmg));
		// Cancelling the dialog gives the same toast as its negative button.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		assertEquals("用户取消", toast());

		confirm(openShop(23, "中国移动短信", R.drawable.payment_cmg));
		// appId comes from the a1 that openEntry passes to the charge call.
		assertTrue(last("/ltcmg/order ").contains("appId=a1"));
		ShadowSmsManager.TextSmsParams sms = sendSms();
		// The fixed prefix has 54 characters, as in the cmg test (20 + 34), which leaves the
		// 16-character order id.
		String orderId = sms.getText().substring(54);
		assertTrue(orderId.matches("0+\\d+"));
		// It does not end with the local order id, so it came from the server.
		assertFalse(orderId.endsWith(UserData.getInstant().getOrderId()));
		sms.getSentIntent().send(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		assertEquals("短信发送失败,请重试", toast());
	}

	@Test
	public void tenpayNeedsItsServiceThenPaysWithTheServersToken() throws Exception {
		Activity list = openShop(24, "财付通", R.drawable.payment_tenpay);
		assertEquals("未检测到安全支付服务，请安装后再试", toast());
		// Without the service package the shop does not open, and the list stays on screen.
		assertTrue(list instanceof PaymentuiActivity);
		PackageInfo service = new PackageInfo();
		service.packageName = "com.tenpay.android.service";
		service.versionCode = 9;
		shadowOf(game.getPackageManager()).installPackage(service);

		confirm(openShop(24, "财付通", R.drawable.payment_tenpay));
		assertEquals("本次支付结果为：支付未完成", toast());
		assertTrue(last("/tenpay/token ").contains("orderAmount=6.0"));
		TenpayServiceHelper.setPaid(true);
		confirm(openShop(24, "财付通", R.drawable.payment_tenpay));
		assertEquals("本次支付结果为：支付成功", toast());
	}

	@Test
	public void gameBarNeedsThePlatformsUserThenOpensItsRecharge() throws Exception {
		confirm(openShop(25, "游戏吧", R.drawable.payment_gamebar));
		assertEquals(UNVERIFIED, toast());
		// A missing user stops the shop before any request reaches the server.
		assertNull(last("/gamebar/"));

		launchWithPlatformUser();
		Activity order = openShop(25, "游戏吧", R.drawable.payment_gamebar);
		confirm(order);
		// The recharge call can come after the bind request, so the test waits for it.
		waitFor(() -> PlayPlusRecharge.lastCaller != null);
		assertSame(order, PlayPlusRecharge.lastCaller);
		assertTrue(last("/gamebar/bind ").contains("platUserId=p1"));
		// The platform user from the launch extras is passed on to the order screen.
		assertEquals("p1", order.getIntent().getStringExtra("USER_ID"));
	}

	@Test
	public void juLeChecksTheUsersMoneyBeforeItsRecharge() throws Exception {
		confirm(openShop(26, "聚乐游戏", R.drawable.payment_jelegame));
		assertEquals(UNVERIFIED, toast());
		assertNull(last("/jule/"));

		launchWithPlatformUser();
		confirm(openShop(26, "聚乐游戏", R.drawable.payment_jelegame));
		// With a user but an unpaid server, the check fails and no recharge starts.
		assertEquals(UNVERIFIED, toast());
		assertTrue(last("/jule/check ").contains("money=10"));
		assertNull(PlayPlusRecharge.lastCaller);
		pay.setPaid(true);
		confirm(openShop(26, "聚乐游戏", R.drawable.payment_jelegame));
		assertEquals("游戏币兑换成功", toast());
		// A paid check goes on to the recharge, called from PaymentOrderEgameNet.
		assertTrue(PlayPlusRecharge.lastCaller instanceof PaymentOrderEgameNet);
	}

	/** From the game's charge call: the list row of the shop with this id, then a tap on it. */
	private Activity openShop(int shopId, String name, int icon) throws Exception {
		openEntry();
		tapRow(rowOf(shopId), name, icon);
		Activity screen = AppRun.screen(entry);
		TextView charge = (TextView) screen.findViewById(R.id.order_ui_payment_charge);
		// Screens without the charge field, such as the list when a shop refuses to open, are
		// returned at once.
		if (charge != null) {
			waitFor(() -> charge.getText().length() > 0);
		}
		return screen;
	}

	/** Confirms on the order screen; the partner's pay page that the shop then opens. */
	private Activity payOnPage(Activity order) throws Exception {
		confirm(order);
		// The screen that the order starts next, started by AppRun.
		return AppRun.start(AppRun.next(order, 10000, null));
	}

	/** MyCard point's page ends on the back page, whose text its script hands to the app. */
	private String pointAnswer(Activity page) throws Exception {
		WebView view = (WebView) page.findViewById(R.id.payment_mycard_wv);
		String body = browse(view);
		// The page's client asks the view to run a script that calls showSource. Robolectric runs
		// no script, so the test calls the registered interface itself with the page's text.
		assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("javascript:window.local_obj.showSource("));
		Object script = shadowOf(view).getJavascriptInterface("local_obj");
		Method showSource = script.getClass().getMethod("showSource", String.class);
		// Lets reflection call the method whatever its class's access.
		showSource.setAccessible(true);
		showSource.invoke(script, body);
		return toast();
	}

	/**
	 * Loads the page the view was given through the stand-in, as its browser would, and tells the
	 * view's client where it ended; the page's text.
	 */
	private String browse(WebView view) throws Exception {
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(view).getLastLoadedUrl())
				.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(pay.host(), pay.port())));
		String body = new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// HttpURLConnection follows redirects by default, and getURL then gives the final address,
		// which is where the client is told the page ended.
		shadowOf(view).getWebViewClient().onPageFinished(view, page.getURL().toString());
		return body;
	}

	/** Confirms the SMS dialog; the SMS the device was given. */
	private ShadowSmsManager.TextSmsParams sendSms() throws Exception {
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		// Kept so the wait below notices a new message by reference.
		ShadowSmsManager.TextSmsParams before = sms.getLastSentTextMessageParams();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> sms.getLastSentTextMessageParams() != before);
		return sms.getLastSentTextMessageParams();
	}

	/**
	 * The platform that starts the game hands its user over in the launch extras; the splash's own
	 * start of the next screen is taken off the queue of started screens.
	 */
	private void launchWithPlatformUser() throws Exception {
		AppRun.next(AppRun.start(new Intent(game, LogoActivity.class).putExtras(platformUser())),
				10000, null);
	}

	private static Bundle platformUser() {
		Bundle user = new Bundle();
		// USER_ID p1 is the user that the gamebar bind request and the order screen are later
		// expected to carry.
		user.putString("USER_ID", "p1");
		user.putString("USER_NAME", "n1");
		user.putString("GAME_ID", "g1");
		return user;
	}

	/** The last request to a path starting so, or null. */
	private String last(String path) {
		String found = null;
		// Copied because server threads may add requests during the loop. Each match overwrites
		// found, so the last match wins, and no match gives null.
		for (String request : new ArrayList<>(pay.requests)) {
			found = request.startsWith(path) ? request : found;
		}
		return found;
	}
}
