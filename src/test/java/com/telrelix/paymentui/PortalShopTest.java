/*
 * Checks portal SDK shops, each chosen by its shop class's simple name from the list openEntry
 * opens; most are then paid through the order screen's confirm. Several tests loop over the SDK's
 * unpaid and paid answers, reading the toast shown once the payment entry is finishing. They also
 * read the order the SDK class recorded, which mostly must carry UserData's order id. The paid
 * flags and the spinner property are process-wide, so @After resets them for the next test.
 */
package com.telrelix.paymentui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import cn.uc.gamesdk.UCGameSDK;

import com.google.thirdpay.AppConnect;
import com.jalvaza.sdk.R;
import com.pkgame.sdk.module.launch.PKGameInterface;
import com.sohu.pay.order.OrderInfo;
import com.sohu.pay.ui.StartSohuPayActivity;
import com.telrelix.payshop.UserData;
import com.wali.g.sdk.WaCommplatform;
import com.wandoujia.paysdkimpl.WandouPayImpl;
import com.weiyouxi.android.sdk.Wyx;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.cocos2dx.down.AppRun;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The shops that pay through an outside SDK (Sohu to YeePay), each from GameEngine's charge call. */
public class PortalShopTest extends PaymentRun {

	@After
	public void resetStandIns() {
		// Clears the property the UC test sets, so later tests run with Robolectric's default
		// spinner.
		System.clearProperty("robolectric.useRealSpinnerSelection");
		StartSohuPayActivity.setPaid(false);
		UCGameSDK.setPaid(false);
		AppConnect.setPaid(false);
		WaCommplatform.setPaid(false);
	}

	@Test
	public void sohuAnswersThroughItsPayScreen() throws Exception {
		for (boolean paid : new boolean[] { false, true }) {
			StartSohuPayActivity.setPaid(paid);
			confirm(open("SohuShop", R.drawable.payment_sohu, R.string.sohu_name));
			// The Sohu screen is started from the game activity rather than the order screen, and
			// it starts the SDK screen in turn, whose result receiveResult passes back.
			Activity sohu = AppRun.start(AppRun.next(game, 10000, null));
			Intent sdk = AppRun.next(sohu, 10000, null);
			Activity answer = AppRun.start(sdk);
			OrderInfo order = StartSohuPayActivity.lastOrder;
			assertEquals(UserData.getInstant().getOrderId(), order.getOrderno());
			// The sign is the MD5 hex of the listed fields with the key appended, built from the
			// order's own number and time, so any change in field order or text breaks it.
			assertEquals(md5("smid=1001&cid=1&pid=1&payID=1&orderno=" + order.getOrderno() + "&ordertime="
					+ order.getOrdertime() + "&name=100金币&namedesc=100金币&YOUR_SOHU_MD5_KEY"), order.getSign());
			shadowOf(sohu).receiveResult(sdk, shadowOf(answer).getResultCode(), shadowOf(answer).getResultIntent());
			assertEquals(paid ? "支付成功" : "用户终止", closedWithToast());
		}
	}

	@Test
	public void pkGameBuysThePropAndTheScreenCloses() throws Exception {
		// There is no pay step: choosing the row alone makes the shop record the purchase with the
		// order id and item name, then close the entry.
		open("TomShop", R.drawable.pkgame_notify_icon, R.string.pkgame_name);
		waitFor(entry::isFinishing);
		assertTrue(entry.isFinishing());
		assertEquals("1 " + UserData.getInstant().getOrderId() + " 金币 1", PKGameInterface.lastPurchase);
	}

	@Test
	public void ucPaysTheChosenGoods() throws Exception {
		// Robolectric's own spinner calls onItemSelected on every setSelection, which this screen
		// answers with another: Android's calls it only when the selection changes.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		for (boolean paid : new boolean[] { false, true }) {
			UCGameSDK.setPaid(paid);
			confirm(open("UCShop", R.drawable.payment_uc, R.string.uc_name));
			assertEquals(paid ? "正在支付..." : "您退出了支付界面,如果支付已经完成,请稍后进行查询", closedWithToast());
			// Paid or not, the SDK is asked for 50 with UserData's order id as its custom info.
			assertEquals(50f, UCGameSDK.lastPayment.getAmount(), 0);
			assertEquals(UserData.getInstant().getOrderId(), UCGameSDK.lastPayment.getCustomInfo());
		}
	}

	@Test
	public void uucunShowsTheSdksResult() throws Exception {
		for (boolean paid : new boolean[] { false, true }) {
			AppConnect.setPaid(paid);
			// This shop's own pay button is tapped directly, not the shared confirm pair.
			open("UUCunShop", R.drawable.payment_uucun, R.string.uucun_name).findViewById(
					R.id.order_uucun_payment).performClick();
			assertEquals(paid ? AppConnect.PAID : AppConnect.UNPAID, closedWithToast());
			assertEquals(UserData.getInstant().getOrderId() + " 1 100", AppConnect.lastOrder);
		}
	}

	@Test
	public void weiyouxiOpensItsPayPageForTheOrder() throws Exception {
		confirm(open("WYXShop", R.drawable.payment_wyx, R.string.wyx_name));
		// An empty toast is expected, and the pay URL must carry amount=100 and the order id as
		// some parameter's value.
		assertEquals("", closedWithToast());
		String url = Wyx.lastPaymentUrl;
		assertTrue(url, url.startsWith("http://pay.example/wyx/pay?") && url.contains("amount=100")
				&& url.contains("=" + UserData.getInstant().getOrderId()));
	}

	@Test
	public void waliPaysWaBiAndItsAnswerClosesTheScreen() throws Exception {
		for (boolean paid : new boolean[] { false, true }) {
			WaCommplatform.setPaid(paid);
			confirm(open("WaLiShop", R.drawable.payment_wali, R.string.wali_name));
			// Paid, the shop holds its progress dialog up before it answers.
			assertEquals(paid, ShadowDialog.getLatestDialog() instanceof ProgressDialog);
			assertEquals("", closedWithToast());
			assertEquals(UserData.getInstant().getOrderId(), WaCommplatform.lastBuy.getCpOrderId());
			// Both passes record a buy with the order id and 10 WaBi.
			assertEquals(10, WaCommplatform.lastBuy.getWaBi());
		}
	}

	@Test
	public void wandoujiaCreatesThenPaysTheOrder() throws Exception {
		confirm(open("WdjShop", R.drawable.payment_wdj, R.string.wdj_name));
		assertEquals("", closedWithToast());
		assertEquals(UserData.getInstant().getOrderId(), WandouPayImpl.lastOrder.out_trade_no);
		// The created order must carry UserData's order id and a money value of 1000.
		assertEquals(1000, WandouPayImpl.lastOrder.money);
	}

	@Test
	public void yeepayHandsTheOrderToItsPlugin() throws Exception {
		confirm(open("YeePayShop", R.drawable.payment_yeepay, R.string.yeepay_name));
		// The YeePay screen starts from the game and hands the plugin intent on, whose amount is
		// written with two decimals.
		Activity yeepay = AppRun.start(AppRun.next(game, 10000, null));
		Intent plugin = AppRun.next(yeepay, 10000, null);
		assertEquals("", closedWithToast());
		assertEquals("10.00", plugin.getStringExtra("amount"));
		// HMAC-MD5 under the shop's empty key, which pads to the same block as one zero byte.
		Mac mac = Mac.getInstance("HmacMD5");
		mac.init(new SecretKeySpec(new byte[1], "HmacMD5"));
		// The signed text joins requestId, amount, item name and time, each after a dollar sign,
		// and its hex MAC must equal the hmac extra.
		String signed = "$" + plugin.getStringExtra("requestId") + "$10.00$金币$" + plugin.getStringExtra("time");
		assertEquals(hex(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8))), plugin.getStringExtra("hmac"));
	}

	/** The game asks for the payment list; the shop's row shows its icon and name and opens its order screen. */
	private Activity open(String shop, int icon, int name) throws Exception {
		// Resetting toasts first keeps closedWithToast from reading one left by an earlier pass.
		ShadowToast.reset();
		openEntry();
		tapRow(rowOf(sought -> sought.getClass().getSimpleName().equals(shop)), game.getString(name), icon);
		Activity order = AppRun.screen(entry);
		AppRun.next(order, 100, null);
		return order;
	}

	/** The text the screen shows as the payment group closes. */
	private String closedWithToast() throws Exception {
		// Both must hold, the entry finishing and some toast shown; the text may be empty for
		// shops that close with an empty message.
		waitFor(() -> entry.isFinishing() && ShadowToast.getTextOfLatestToast() != null);
		assertTrue(entry.isFinishing());
		return ShadowToast.getTextOfLatestToast();
	}

	private static String md5(String text) throws Exception {
		return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
	}

	private static String hex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			// Each byte becomes two lowercase hex digits, and masking with 15 drops the sign bits:
			// byte -1 gives (b >> 4) & 15 = 15 and b & 15 = 15, so "ff".
			hex.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
		}
		return hex.toString();
	}
}
