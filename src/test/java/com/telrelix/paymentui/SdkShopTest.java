/*
 * Checks shops backed by outside SDK classes, each chosen by its exact PayShop class from the list
 * openEntry opens. A typical pass taps the shop's row and pays on the PaymentOrderEgameNet order
 * screen. It then follows the pay screen to the SDK screen that screen starts, runs it, passes its
 * result back and looks for the expected toast. The payScreen field carries the pay screen from
 * sdkRequest to answer, so answer must follow sdkRequest in the same pass. Static paid flags are
 * reset after each test.
 */
package com.telrelix.paymentui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.douwan.sdk.DouwanPayActivity;

import com.anzhi.sdk.payments.AnzhiPayments;
import com.appchina.pay.api.android.PayProxyActivity;
import com.egame.webfee.EgameFee;
import com.infinit.multimode_billing_vac.ui.MultiModePay;
import com.jalvaza.sdk.R;
import com.linktech.PaymentActivity;
import com.telrelix.payshop.AnZhiShop;
import com.telrelix.payshop.AppChinaShop;
import com.telrelix.payshop.CUGameShop;
import com.telrelix.payshop.CUVacShop;
import com.telrelix.payshop.DouWanShop;
import com.telrelix.payshop.EgameNetShop;
import com.telrelix.payshop.EgameSMSShop;
import com.telrelix.payshop.Goods;
import com.telrelix.payshop.PayShop;
import com.telrelix.payshop.Shop;
import com.telrelix.payshop.ShopManager;
import com.telrelix.payshop.UserData;

import org.cocos2dx.down.AppRun;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The shops that pay through an outside SDK, from GameEngine's charge call to the SDK's stand-in and back. */
public class SdkShopTest extends PaymentRun {

	private Activity payScreen;

	/**
	 * A paid flag left on would make the next test's first pass see a paid answer.
	 */
	@After
	public void resetStandIns() {
		AnzhiPayments.setPaid(false);
		PayProxyActivity.setPaid(false);
		PaymentActivity.setPaid(false);
		MultiModePay.setPaid(false);
		EgameFee.setPaid(false);
	}

	@Test
	public void anZhiClosesOnTheUnpaidAnswerAndShowsThePaidOne() throws Exception {
		PaymentEntry entry = open(AnZhiShop.class, "安智支付", R.drawable.payment_anzhi);
		// AnZhi's order screen is PaymentOrderBaidu, and its unpaid answer closes the entry
		// without showing any toast.
		assertTrue(AppRun.screen(entry) instanceof PaymentOrderBaidu);
		waitFor(entry::isFinishing);
		assertTrue(entry.isFinishing());
		assertNull(ShadowToast.getLatestToast());
		AnzhiPayments.setPaid(true);
		open(AnZhiShop.class, "安智支付", R.drawable.payment_anzhi);
		assertToast("支付成功，请稍后进入游戏查询充值结果");
	}

	@Test
	public void appChinaSendsTheOrderToItsScreenAndChecksThePaidSignature() throws Exception {
		Intent sdk = sdkRequest(confirm(open(AppChinaShop.class, "应用汇支付", R.drawable.payment_appchina)));
		String request = sdk.getStringExtra("pay_url");
		// The request carries the order id, the price in fen (1000, that is 10 yuan) and the
		// configured wares id.
		assertTrue(request, request.contains("exorderno=" + UserData.getInstant().getOrderId())
				&& request.contains("price=1000") && request.contains("waresId=example-waresid"));
		answer(sdk);
		assertToast("您取消了支付");
		PayProxyActivity.setPaid(true);
		answer(sdkRequest(confirm(open(AppChinaShop.class, "应用汇支付", R.drawable.payment_appchina))));
		assertToast("支付完成，请稍后查询充值结果");
		// a price with a fraction of a yuan is sent whole in fen
		PaymentEntry fractional = open(AppChinaShop.class, "应用汇支付", R.drawable.payment_appchina);
		// Every goods of the current shop becomes one priced 9.9 that keeps its name, description,
		// charge point and reserves but blanks the last two fields; 9.9 × 100 gives the expected
		// 990.
		ShopManager.getInstant().getCurShop().getGoodsList().replaceAll(g -> new Goods(9.9f, g.getName(),
				g.getDesc(), g.getChargePt(), g.getReserve1(), g.getReserve2(), "", ""));
		request = sdkRequest(confirm(fractional)).getStringExtra("pay_url");
		assertTrue(request, request.contains("price=990"));
	}

	@Test
	public void cuGameSendsFenToLinkpayAndShowsItsAnswer() throws Exception {
		Intent sdk = sdkRequest(confirm(open(CUGameShop.class, "联通游戏基地", R.drawable.payment_linkpay_liantong)));
		// money arrives as a CharSequence extra holding 1000 fen, and the order id is passed as
		// softserver.
		assertEquals("1000", sdk.getCharSequenceExtra("money").toString());
		assertEquals(UserData.getInstant().getOrderId(), sdk.getCharSequenceExtra("softserver").toString());
		answer(sdk);
		assertToast("购买失败");
		PaymentActivity.setPaid(true);
		answer(sdkRequest(confirm(open(CUGameShop.class, "联通游戏基地", R.drawable.payment_linkpay_liantong))));
		assertToast("购买成功");
	}

	@Test
	public void bothVacShopsShowTheSdksAnswer() throws Exception {
		// CUVacShop and Shop share the same row name and icon; the flag is cleared at the top of
		// each pass because the pass before left it on.
		for (Class<? extends PayShop> vac : new Class[] { CUVacShop.class, Shop.class }) {
			MultiModePay.setPaid(false);
			confirm(open(vac, "联通支付通", R.drawable.payment_cu));
			assertToast("用户取消支付");
			MultiModePay.setPaid(true);
			confirm(open(vac, "联通支付通", R.drawable.payment_cu));
			assertToast("支付成功，请稍后返回游戏查询充值结果");
		}
	}

	@Test
	public void douWanOpensItsPaymentViewWithTheOrderThenCloses() throws Exception {
		PaymentEntry entry = open(DouWanShop.class, "逗玩支付", R.drawable.payment_douwan);
		assertTrue(AppRun.screen(entry) instanceof PaymentOrderBaidu);
		// DouWan's view is started from the game activity, not the order screen, and carries the
		// order id; the entry then closes on its own.
		Intent view = AppRun.next(game, 5000, null);
		assertEquals(DouwanPayActivity.class.getName(), view.getComponent().getClassName());
		assertEquals(UserData.getInstant().getOrderId(), view.getStringExtra("orderId"));
		waitFor(entry::isFinishing);
		assertTrue(entry.isFinishing());
	}

	@Test
	public void egameNetShowsTheSdksAnswer() throws Exception {
		confirm(open(EgameNetShop.class, "爱游戏网络支付", R.drawable.payment_egame));
		assertToast("用户取消");
		EgameFee.setPaid(true);
		confirm(open(EgameNetShop.class, "爱游戏网络支付", R.drawable.payment_egame));
		assertToast("订单已提交，请稍后进入游戏查询充值结果，如有疑问请联系客服");
	}

	@Test
	public void egameSmsShowsTheSdksAnswer() throws Exception {
		// The two Egame shops differ only in their cancel text and share the paid text.
		confirm(open(EgameSMSShop.class, "爱游戏短信支付", R.drawable.payment_egame));
		assertToast("客户端取消支付,非电信用户请选择其他支付方式");
		EgameFee.setPaid(true);
		confirm(open(EgameSMSShop.class, "爱游戏短信支付", R.drawable.payment_egame));
		assertToast("订单已提交，请稍后进入游戏查询充值结果，如有疑问请联系客服");
	}

	/** The game asks for the payment list; the shop's row shows its name and icon and is tapped. */
	private PaymentEntry open(Class<? extends PayShop> type, String name, int icon) throws Exception {
		ShadowToast.reset();
		openEntry();
		// Compares exact classes, so a subclass's row would not be chosen.
		tapRow(rowOf(shop -> shop.getClass() == type), name, icon);
		AppRun.screen(entry); // the order screen's parent is the group, as on Android
		return entry;
	}

	/** Pays on the goods order screen: its pay button, then the confirmation. */
	private Activity confirm(PaymentEntry entry) throws Exception {
		// Overloads PaymentRun's confirm(Activity, int) and requires the order screen to be
		// PaymentOrderEgameNet before paying.
		Activity order = AppRun.screen(entry);
		assertTrue(order instanceof PaymentOrderEgameNet);
		confirm(order, R.id.order_ui_payment);
		return order;
	}

	/** The shop's pay screen starts; the request it sends on to the SDK's screen. */
	private Intent sdkRequest(Activity order) throws Exception {
		// Each step allows up to 5000 for the next screen to be started, and the pay screen is
		// kept in payScreen for answer.
		payScreen = AppRun.start(AppRun.next(order, 5000, null));
		return AppRun.next(payScreen, 5000, null);
	}

	/** The SDK's screen answers; Android hands its result back to the pay screen that started it. */
	private void answer(Intent sdk) throws Exception {
		// Must follow sdkRequest, whose stored pay screen receives the result.
		Activity answered = AppRun.start(sdk);
		shadowOf(payScreen).receiveResult(sdk, shadowOf(answered).getResultCode(),
				shadowOf(answered).getResultIntent());
	}

	private void assertToast(String text) throws Exception {
		// showedToast checks every toast since the last reset, not only the latest, which is why
		// open resets them first.
		waitFor(() -> ShadowToast.showedToast(text));
		assertTrue(text, ShadowToast.showedToast(text));
	}
}
