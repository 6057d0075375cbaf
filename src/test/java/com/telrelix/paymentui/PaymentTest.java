package com.telrelix.paymentui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvaza.sdk.R;
import com.telrelix.Tools.Tools;
import com.telrelix.paymentnoui.PaymentNoUI;
import com.telrelix.payshop.ShopManager;
import com.veldeno.game.GameEngine;
import com.veldeno.game.NetConstant;
import com.veldeno.game.VersionInfo;
import com.veldeno.version.util.HttpClientUtil;

import java.util.function.BooleanSupplier;

import org.cocos2dx.down.AppRun;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import stub.server.GameUpdateServer;
import stub.server.PaymentServer;

/** The game's charge calls, from GameEngine on, against the payment server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

	private GameUpdateServer update;
	private PaymentServer pay;
	private GameEngine game;

	@Before
	public void setUp() throws Exception {
		update = new GameUpdateServer("1", null);
		NetConstant.APK_URL = update.url() + "apk.php";
		NetConstant.INFO_URL = update.url() + "res.php?reqType=";
		VersionInfo.setResourceType(RuntimeEnvironment.getApplication(), "pvr");
		game = (GameEngine) AppRun.launchUntil(GameEngine.class);
		pay = new PaymentServer();
		HttpClientUtil.setProxy(pay.host(), pay.port());
		ShopManager.shopMgr = null;
		AppRun.allowGroupScreens();
	}

	@After
	public void tearDown() {
		HttpClientUtil.removeProxy();
		pay.stop();
		update.stop();
	}

	@Test
	public void theListShowsEachShopAndATapOpensItsOrderScreen() throws Exception {
		PaymentEntry entry = openEntry();
		assertEquals("充值产品：金币\n资费说明：\n  每10金币需支付人民币1元",
				((TextView) entry.findViewById(R.id.net_game_payment_tips)).getText().toString());
		ListView list = (ListView) AppRun.screen(entry).findViewById(R.id.listView);
		String[] names = { "百度充值卡", "游戏点卡", "MyCard" };
		int[] icons = { R.drawable.payment_baidu, R.drawable.payment_gamecard, R.drawable.payment_mycard };
		JSONObject cfg = new JSONObject(Tools.convertStreamToString(game.getAssets().open(
				"joy_net_payment.chg")));
		assertEquals(cfg.getInt("payshops_num"), list.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.net_game_payment_payment_name)).getText());
			ImageView icon = (ImageView) row.findViewById(R.id.net_game_payment_payment_icon);
			assertEquals(icons[i], shadowOf(icon.getBackground()).getCreatedFromResId());
		}
		list.performItemClick(null, 1, 1);
		assertTrue(AppRun.screen(entry) instanceof PaymentOrderGameCard);
		entry.findViewById(R.id.net_game_payment_back).performClick();
		assertTrue(AppRun.screen(entry) instanceof PaymentuiActivity);
	}

	@Test
	public void aCardShopChecksTheCardLengthThenShowsTheServersAnswer() throws Exception {
		PaymentEntry entry = openEntry();
		((ListView) AppRun.screen(entry).findViewById(R.id.listView)).performItemClick(null, 0, 0);
		Activity order = AppRun.screen(entry);
		assertEquals("百度充值卡：1元可兑换10金币", text(order, R.id.duoku_payment_message));
		waitFor(order, () -> text(order, R.id.payment_charge).length() > 0);
		assertEquals("您将获得:100金币", text(order, R.id.payment_charge));

		submitCard(order, "1234", "1234567890123456789");
		assertEquals("卡序号长度错误，请确认输入长度为15位", dialogMessage(null));
		assertEquals(1, pay.requests.size());

		submitCard(order, "123456789012345", "1234567890123456789");
		assertEquals(PaymentServer.UNPAID, dialogMessage(() -> pay.requests.size() > 1));
		String charge = pay.requests.get(1);
		assertTrue(charge, charge.startsWith("/card/baidu ") && charge.contains("card_type=1")
				&& charge.contains("card_num=123456789012345") && charge.contains("pay_num=10"));
	}

	@Test
	public void noUiPaysThroughTheOnlyShopAndRefusesSeveral() throws Exception {
		JSONObject cfg = new JSONObject(Tools.convertStreamToString(game.getAssets().open(
				"joy_net_payment.chg")));
		cfg.put("payshops_num", "1").put("payshop1", cfg.get("payshop3"));
		// An outside pay service starts the payment screen with its own one-shop config.
		AppRun.start(new Intent(game, PaymentEntry.class).putExtra("uid", "u1")
				.putExtra("appid", "a1").putExtra("instid", "i1").putExtra("isPayService", true)
				.putExtra("url", "http://pay.example/pay/order").putExtra("purchaseData", cfg.toString()));

		PaymentNoUI.getInstance(game).startCharge("a1", "i1", "u1", "r1",
				"http://pay.example/pay/order", null);
		assertEquals(PaymentServer.UNPAID, toast());
		assertTrue(pay.requests.get(pay.requests.size() - 1).startsWith("/card/mycard "));

		ShopManager.shopMgr = null;
		ShadowToast.reset();
		PaymentNoUI.getInstance(game).startCharge("a1", "i1", "u1", "r1",
				"http://pay.example/pay/order", null);
		assertEquals("数据错误，请稍后再试", toast());
	}

	@Test
	public void payNowConfirmsThenSendsTheSms() throws Exception {
		GameEngine.payNow("u1", "a1", "i1", "r1", "CP", "武侠Online", "item7", "金币", "100", 1);
		assertTrue(dialogMessage(null).contains("道具名:金币\n道具数量:100"));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(pay.requests.get(0).startsWith("/cmg/order ") && pay.requests.get(0).contains("itemid=item7"));

		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		waitFor(game, () -> sms.getLastSentTextMessageParams() != null);
		assertEquals("+86106588992", sms.getLastSentTextMessageParams().getDestinationAddress());
		assertTrue(sms.getLastSentTextMessageParams().getText().matches(
				"CMG_APP_ID_PLACEHOLDER0000603930011001000000000000000000\\d{16}"));
	}

	@Test
	public void aBadPurchaseConfigEndsInTheDataErrorWithoutARequest() throws Exception {
		Activity entry = AppRun.start(new Intent(game, PaymentEntry.class).putExtra("uid", "u1")
				.putExtra("appid", "a1").putExtra("instid", "i1").putExtra("isPayService", true)
				.putExtra("url", "http://pay.example/pay/order").putExtra("purchaseData", "{}"));
		waitFor(entry, entry::isFinishing);
		AppRun.next(entry, 1000, () -> !pay.requests.isEmpty());
		assertTrue(entry.isFinishing());
		assertEquals(entry.getString(R.string.err_userdata), ShadowToast.getTextOfLatestToast());
		assertEquals(0, pay.requests.size());
	}

	/** The game asks for the payment list, as its native code does. */
	private PaymentEntry openEntry() throws Exception {
		GameEngine.getObjInstant().callChargeActivity("u1", "a1", "i1", "r1");
		PaymentEntry entry = (PaymentEntry) AppRun.start(AppRun.next(game, 10000, null));
		waitFor(entry, () -> AppRun.screen(entry) != null);
		return entry;
	}

	private static void submitCard(Activity order, String number, String password) throws Exception {
		((TextView) order.findViewById(R.id.card_num)).setText(number);
		((TextView) order.findViewById(R.id.card_password)).setText(password);
		order.findViewById(R.id.payment).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private String dialogMessage(BooleanSupplier after) throws Exception {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		waitFor(game, () -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& (after == null || after.getAsBoolean()));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private String toast() throws Exception {
		waitFor(game, () -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Runs the main thread until the condition holds, for at most 10 s. */
	private static void waitFor(Activity at, BooleanSupplier condition) throws Exception {
		AppRun.next(at, 10000, condition);
	}
}
