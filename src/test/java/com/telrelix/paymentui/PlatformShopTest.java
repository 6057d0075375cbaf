/*
 * Checks shops that hand the payment to an outside SDK class, each chosen by payshop_id from the
 * list that openEntry opens. Each test pays once with the SDK's paid flag off and reads the toast
 * or screen that follows, then turns the flag on and pays again. The flags are set through static
 * calls, so the @After method turns every one back off for the next test. Screens that an order
 * starts are caught with AppRun.next and run with AppRun.start; where a screen returns a result,
 * receiveResult passes it back.
 */
package com.telrelix.paymentui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.idreamsky.gamecenter.payment.ChargeViewActivity;
import com.jalvaza.sdk.R;
import com.nearme.gamecenter.open.api.GameCenterSDK;
import com.paidog.callback.AsyncHttpClient;
import com.paidog.util.PaiDog;
import com.renren.platform.RGPlatform;
import com.skymobi.free.FreePayment;
import com.skymobi.pay.sdk.SkyPayServer;
import com.telrelix.payshop.UserData;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.yulong.android.coolplus.api.PayProxyActivity;

import org.cocos2dx.down.AppRun;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The shops that pay through an outside SDK (its stand-in), each chosen in the payment list that
 * the game's charge call opens: the unpaid answer, then the paid one a test sets.
 */
public class PlatformShopTest extends PaymentRun {

	/**
	 * Runs after each test, since a flag left on would make the next test's first, unpaid pass see
	 * a paid answer.
	 */
	@After
	public void resetStandIns() {
		PayProxyActivity.setPaid(false);
		ChargeViewActivity.setPaid(false);
		MiCommplatform.setLogined(false);
		MiCommplatform.setPaid(false);
		GameCenterSDK.setPaid(false);
		PaiDog.setLogin(null);
		AsyncHttpClient.setPaid(false);
		RGPlatform.setPaid(false);
		FreePayment.setPaid(false);
		SkyPayServer.setPaid(false);
	}

	@Test
	public void kuPadPaysThroughTheCoolpadScreenAndChecksItsSign() throws Exception {
		// Within 10000, the order screen starts the Coolpad activity, which in turn starts the
		// proxy screen that answer runs.
		Activity kupad = AppRun.start(AppRun.next(payOn(open(50, R.drawable.payment_kupad,
				R.string.kupad_name)), 10000, null));
		answer(kupad);
		shows("您取消了支付");
		PayProxyActivity.setPaid(true);
		// An icon of 0 skips the row check, which the first pass already did.
		answer(AppRun.start(AppRun.next(payOn(open(50, 0, 0)), 10000, null)));
		shows("支付完成，请稍后查询充值结果");
	}

	@Test
	public void leDouOpensItsChargeViewForTheOrder() throws Exception {
		Activity order = open(51, R.drawable.payment_ledou, R.string.ledou_name);
		// The same intent is started twice: unpaid, the charge view stays open showing the order
		// id and the unpaid text; paid, it finishes at once.
		Intent view = AppRun.next(order, 10000, null);
		Activity charge = AppRun.start(view);
		assertEquals(UserData.getInstant().getOrderId() + ": " + ChargeViewActivity.UNPAID,
				text(charge));
		assertFalse(charge.isFinishing());
		ChargeViewActivity.setPaid(true);
		assertTrue(AppRun.start(view).isFinishing());
	}

	@Test
	public void miPaysOnlineOnceSignedIn() throws Exception {
		MiCommplatform.setLogined(true);
		Activity order = open(52, R.drawable.payment_mi, R.string.mi_name);
		// Idles the main looper so that work the order screen posted on opening has run before the
		// fields are filled.
		shadowOf(Looper.getMainLooper()).idle();
		((TextView) order.findViewById(R.id.card_num)).setText("1");
		((TextView) order.findViewById(R.id.card_password)).setText("1");
		confirm(order, R.id.payment);
		shows("取消支付");
		MiCommplatform.setPaid(true);
		confirm(order, R.id.payment);
		shows("支付成功，请稍后返回游戏查询充值结果");
	}

	@Test
	public void oppoReportsAFailedChargeThenAPaidOne() throws Exception {
		payOn(open(53, R.drawable.payment_oppo, R.string.oppo_name));
		shows("充值失败");
		GameCenterSDK.setPaid(true);
		payOn(open(53, 0, 0));
		shows("支付成功,请稍后进入游戏查询充值结果");
	}

	@Test
	public void paiDogBuysTheItemOnceSignedIn() throws Exception {
		PaiDog.setLogin("u1");
		payOn(open(54, R.drawable.payment_paidog, R.string.paidog_name));
		shows("支付失败");
		AsyncHttpClient.setPaid(true);
		payOn(open(54, 0, 0));
		shows("支付成功，请稍后返回游戏查询充值结果");
	}

	@Test
	public void renRenReportsOnlyAPaidRecharge() throws Exception {
		Activity order = payOn(open(55, R.drawable.payment_renren, R.string.renren_name));
		// Unpaid, there is neither a toast nor a closed entry even after a wait of 500; the paid
		// retry then runs on the same order screen.
		AppRun.next(order, 500, null);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertFalse(entry.isFinishing());
		RGPlatform.setPaid(true);
		payOn(order);
		shows("支付成功，请稍后返回游戏查询充值结果");
	}

	@Test
	public void skyPaysThroughTheFreePaymentModule() throws Exception {
		Activity sky = AppRun.start(AppRun.next(payOn(open(56, R.drawable.payment_sky,
				R.string.sky_name)), 10000, null));
		shows("支付失败。");
		assertTrue(sky.isFinishing());
		FreePayment.setPaid(true);
		AppRun.start(AppRun.next(payOn(open(56, 0, 0)), 10000, null));
		// The paid text ends in an order number that is not fixed, so only its prefix is checked.
		assertTrue(waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast())
				.startsWith("支付成功！订单号为SKY")));
	}

	@Test
	public void skyNewPaysThroughItsScreenInFen() throws Exception {
		Activity order = payOn(open(57, R.drawable.payment_sky, R.string.sky_sms_name));
		Activity sky = AppRun.start(AppRun.next(order, 10000, null));
		shows("付费失败！原因：" + SkyPayServer.UNPAID);
		assertTrue(sky.isFinishing());
		SkyPayServer.setPaid(true);
		// Pays again on the same order screen rather than reopening the list.
		AppRun.start(AppRun.next(payOn(order), 10000, null));
		shows("付费成功6元");
	}

	@Test
	public void skyThirdPaysThroughThePayServerInFen() throws Exception {
		payOn(open(58, R.drawable.payment_sky, R.string.sky_3rd_name));
		shows("付费失败！原因：" + SkyPayServer.UNPAID);
		SkyPayServer.setPaid(true);
		payOn(open(58, 0, 0));
		shows("付费成功6元");
	}

	/**
	 * Opens the payment list from the game's charge call, checks the row of the shop with this
	 * payshop_id (unless icon is 0) and taps it; returns the order screen.
	 */
	private Activity open(int id, int icon, int name) throws Exception {
		openEntry();
		tapRow(rowOf(id), icon == 0 ? null : game.getString(name), icon);
		// The order screen is whatever screen the entry shows after the tap.
		return AppRun.screen(entry);
	}

	/** Pays on a generic order screen (PaymentOrderEgameNet): the button, then the confirmation. */
	private static Activity payOn(Activity order) {
		confirm(order, R.id.order_ui_payment);
		return order;
	}

	/** Runs the Coolpad screen that the activity started and hands its answer back. */
	private static void answer(Activity kupad) throws Exception {
		// The Coolpad activity starts the proxy screen, and that screen's result code and intent
		// are fed back to the activity, as Android does on return.
		Intent proxy = AppRun.next(kupad, 10000, null);
		Activity screen = AppRun.start(proxy);
		shadowOf(kupad).receiveResult(proxy, shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
	}

	private void shows(String text) throws Exception {
		// Waits for this exact text, then asserts it again so that a timeout fails showing the
		// text actually shown.
		assertTrue(waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	private static String text(Activity a) {
		// The charge view shows a single TextView as the first child of its content view, and this
		// reads it.
		return ((TextView) ((ViewGroup) a.findViewById(android.R.id.content))
				.getChildAt(0)).getText().toString();
	}
}
