package com.telrelix.payshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.iapppay.pay.api.android.PayProxyActivity;
import com.jalvaza.sdk.R;
import com.jalvaza.sdk.api.LewanSDK;
import com.mappn.sdk.pay.GfanPay;
import com.telrelix.paymentui.PaymentOrderBaidu;
import com.telrelix.paymentui.PaymentOrderDJ;
import com.telrelix.paymentui.PaymentOrderEgameNet;
import com.telrelix.paymentui.PaymentRun;
import com.telrelix.paytype.fortumopaylib.FortumoPayActivity;
import com.telrelix.paytype.huaweipaylib.HuaWeiPayActivity;
import com.telrelix.paytype.iapppaylib.IappPayActivity;

import java.time.Duration;
import java.util.List;

import org.cocos2dx.down.AppRun;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The shops that pay through an outside SDK's stand-in, each chosen from the game's payment list. */
public class SdkShopTest extends PaymentRun {

	@Test
	public void fortumoClosesThePaymentOnTheSdksAnswer() throws Exception {
		Activity order = choose(40, "Fortumo", R.drawable.payment_fortumo);
		assertTrue(order instanceof PaymentOrderDJ);
		Intent fortumo = confirm(order, FortumoPayActivity.class);
		assertEquals("fortumo_service_id", fortumo.getStringExtra("service"));
		assertEquals("fortumo_app_secret", fortumo.getStringExtra("appSecret"));
		assertEquals(UserData.getInstant().getOrderId(), fortumo.getStringExtra("name"));
		// The SDK's cancel answer closes the pay screen and the payment.
		assertTrue(AppRun.start(fortumo).isFinishing());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(entry.isFinishing());
	}

	@Test
	public void huaWeiClosesThePaymentFromItsPayScreen() throws Exception {
		Activity order = choose(41, "华为支付", R.drawable.payment_huawei);
		assertTrue(order instanceof PaymentOrderBaidu);
		Intent huawei = AppRun.next(order, 5000, null);
		assertEquals(HuaWeiPayActivity.class.getName(), huawei.getComponent().getClassName());
		assertTrue(AppRun.start(huawei).isFinishing());
		waitFor(entry::isFinishing);
	}

	@Test
	public void iapppayShowsTheCancelThenAPaidAnswer() throws Exception {
		assertEquals("您取消了支付", iapppay());
		PayProxyActivity.setPaid(true);
		try {
			assertEquals("支付完成，请稍后查询充值结果", iapppay());
		} finally {
			PayProxyActivity.setPaid(false);
		}
	}

	@Test
	public void jalvaZaChargesTheSignedInUser() throws Exception {
		// The platform's sign-in, which is not here, leaves the user's token in the preferences.
		PreferenceManager.getDefaultSharedPreferences(game).edit().putString("token", "t1").commit();
		Activity order = choose(43, "保软支付", R.drawable.payment_jalvaza);
		assertTrue(order instanceof PaymentOrderBaidu);
		List<String> charges = LewanSDK.getInstance().charges;
		assertEquals("lewan_app_id t1 wx" + UserData.getInstant().getOrderId() + " 1",
				charges.get(charges.size() - 1));
		assertFalse(entry.isFinishing());
	}

	@Test
	public void jiFengShowsTheSdksAnswer() throws Exception {
		assertEquals("您退出了支付界面", jiFeng());
		GfanPay.setPaid(true);
		try {
			assertEquals("支付成功,请稍后查询充值结果", jiFeng());
		} finally {
			GfanPay.setPaid(false);
		}
	}

	@Test
	public void jiYouHoldsANoticeThenClosesThePayment() throws Exception {
		Activity order = choose(45, "吉游支付", R.drawable.payment_jiyou);
		assertTrue(order instanceof PaymentOrderDJ);
		confirm(order, null);
		ProgressDialog notice = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("即将返回游戏，如支付成功请稍后进入游戏查询", shadowOf(notice).getMessage().toString());
		assertFalse(entry.isFinishing());
		waitFor(entry::isFinishing);
		assertFalse(notice.isShowing());
	}

	/** Pays once through the iapppay screen and its SDK's answer; the text shown last. */
	private String iapppay() throws Exception {
		ShadowToast.reset();
		Activity order = choose(42, "爱贝支付", R.drawable.payment_iapppay);
		assertTrue(order instanceof PaymentOrderEgameNet);
		Intent iapp = confirm(order, IappPayActivity.class);
		assertEquals(600, iapp.getIntExtra("price", 0));
		Activity screen = AppRun.start(iapp);
		Intent proxy = AppRun.next(screen, 5000, null);
		assertTrue(proxy.getStringExtra("pay_url").contains("&exorderno="
				+ UserData.getInstant().getOrderId() + "&"));
		waitFor(entry::isFinishing);
		Activity sdk = AppRun.start(proxy);
		shadowOf(screen).receiveResult(proxy, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
		waitFor(() -> ShadowToast.shownToastCount() > 1);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Pays once through the Gfan SDK; the text shown, once the payment has closed. */
	private String jiFeng() throws Exception {
		ShadowToast.reset();
		Activity order = choose(44, "机锋支付", R.drawable.payment_jifeng);
		assertTrue(order instanceof PaymentOrderEgameNet);
		confirm(order, null);
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertTrue(entry.isFinishing());
		String shown = ShadowToast.getTextOfLatestToast();
		// 1.5 s later the shop also sends its empty "closed" message.
		waitFor(() -> ShadowToast.showedToast(""));
		return shown;
	}

	/** Opens the payment list from the game, checks the shop's row and taps it; its order screen. */
	private Activity choose(int shopId, String name, int icon) throws Exception {
		openEntry();
		tapRow(rowOf(shopId), name, icon);
		// A frame passes: the order screen is laid out, which selects its first goods.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return AppRun.screen(entry);
	}

	/** Taps pay and confirms; the SDK screen that this starts, checked against its class. */
	private Intent confirm(Activity order, Class<?> sdkScreen) throws Exception {
		confirm(order);
		if (sdkScreen == null) {
			return null;
		}
		Intent started = AppRun.next(order, 5000, null);
		assertEquals(sdkScreen.getName(), started.getComponent().getClassName());
		return started;
	}
}
