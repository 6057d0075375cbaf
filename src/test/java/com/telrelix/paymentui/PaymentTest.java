/*
 * Drives the payment screens from the game's and the pay service's entry points, and checks what
 * each step shows and which requests reach the payment server, whose recorded request lines sit in
 * pay.requests. Each test starts from one of these: openEntry, a pay-service intent, PaymentNoUI
 * or GameEngine.payNow. It then taps or confirms on the resulting screens and waits for a dialog,
 * a toast or a request before asserting. The game, entry and pay fields and the waiting and
 * tapping helpers come from PaymentRun.
 */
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
import android.widget.ListView;
import android.widget.TextView;

import com.jalvaza.sdk.R;
import com.telrelix.Tools.Tools;
import com.telrelix.paymentnoui.PaymentNoUI;
import com.telrelix.payshop.ShopManager;
import com.veldeno.game.GameEngine;

import java.util.function.BooleanSupplier;

import org.cocos2dx.down.AppRun;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import stub.server.PaymentServer;

/** The game's charge calls, from GameEngine on, against the payment server's stand-in. */
public class PaymentTest extends PaymentRun {

	@Test
	public void theListShowsEachShopAndATapOpensItsOrderScreen() throws Exception {
		PaymentEntry entry = openEntry();
		// The tips text states the rate the later checks rely on: 10 coins for each yuan.
		assertEquals("充值产品：金币\n资费说明：\n  每10金币需支付人民币1元", text(entry, R.id.net_game_payment_tips));
		ListView list = shopList();
		String[] names = { "百度充值卡", "游戏点卡", "MyCard" };
		int[] icons = { R.drawable.payment_baidu, R.drawable.payment_gamecard, R.drawable.payment_mycard };
		JSONObject cfg = new JSONObject(Tools.convertStreamToString(game.getAssets().open(
				"joy_net_payment.chg")));
		// The row count must equal the shop count in the bundled joy_net_payment.chg asset, while
		// the loop below checks only the first three rows by name and icon.
		assertEquals(cfg.getInt("payshops_num"), list.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.net_game_payment_payment_name)).getText());
			assertEquals(icons[i], icon(row));
		}
		// Position 1 is the game card row, so its order screen is PaymentOrderGameCard, and the
		// back button then returns to the list screen.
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
		// The charge line fills in later, so it is waited for before being read; 100 coins is 10
		// yuan at 10 per yuan, the same pay_num=10 the charge request carries.
		waitFor(() -> text(order, R.id.payment_charge).length() > 0);
		assertEquals("您将获得:100金币", text(order, R.id.payment_charge));

		// A four-digit card number fails the 15-digit check, and the request count stays at the
		// one already recorded, so the check runs before anything is sent.
		submitCard(order, "1234", "1234567890123456789");
		assertEquals("卡序号长度错误，请确认输入长度为15位", dialogMessage(null));
		assertEquals(1, pay.requests.size());

		submitCard(order, "123456789012345", "1234567890123456789");
		// A 15-digit number passes, so the answer dialog is awaited together with a second
		// request: the Baidu card charge with card_type=1 for 10 yuan.
		assertEquals(PaymentServer.UNPAID, dialogMessage(() -> pay.requests.size() > 1));
		String charge = pay.requests.get(1);
		assertTrue(charge, charge.startsWith("/card/baidu ") && charge.contains("card_type=1")
				&& charge.contains("card_num=123456789012345") && charge.contains("pay_num=10"));
	}

	@Test
	public void noUiPaysThroughTheOnlyShopAndRefusesSeveral() throws Exception {
		JSONObject cfg = new JSONObject(Tools.convertStreamToString(game.getAssets().open(
				"joy_net_payment.chg")));
		// The config is cut to one shop by copying the third shop into slot 1, with payshops_num
		// given as a string.
		cfg.put("payshops_num", "1").put("payshop1", cfg.get("payshop3"));
		// An outside pay service starts the payment screen with its own one-shop config.
		AppRun.start(new Intent(game, PaymentEntry.class).putExtra("uid", "u1")
				.putExtra("appid", "a1").putExtra("instid", "i1").putExtra("isPayService", true)
				.putExtra("url", "http://pay.example/pay/order").putExtra("purchaseData", cfg.toString()));

		// With one shop configured, the charge goes to that shop: the last request is the MyCard
		// charge, and the server's unpaid answer comes back as a toast.
		PaymentNoUI.getInstance(game).startCharge("a1", "i1", "u1", "r1",
				"http://pay.example/pay/order", null);
		assertEquals(PaymentServer.UNPAID, toast());
		assertTrue(pay.requests.get(pay.requests.size() - 1).startsWith("/card/mycard "));

		// With the shop manager cleared and the toasts reset, the same call ends in the data-error
		// toast, and the text read is this call's own, not one left from the first call.
		ShopManager.shopMgr = null;
		ShadowToast.reset();
		PaymentNoUI.getInstance(game).startCharge("a1", "i1", "u1", "r1",
				"http://pay.example/pay/order", null);
		assertEquals("数据错误，请稍后再试", toast());
	}

	@Test
	public void payNowConfirmsThenSendsTheSms() throws Exception {
		// The confirmation dialog carries the item name and count passed here, and the /cmg/order
		// request with the item id is already recorded before any button is pressed.
		GameEngine.payNow("u1", "a1", "i1", "r1", "CP", "武侠Online", "item7", "金币", "100", 1);
		assertTrue(dialogMessage(null).contains("道具名:金币\n道具数量:100"));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(pay.requests.get(0).startsWith("/cmg/order ") && pay.requests.get(0).contains("itemid=item7"));

		// Only the positive button sends the SMS, which is waited for; its text must be the fixed
		// prefix followed by exactly 16 digits.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		waitFor(() -> sms.getLastSentTextMessageParams() != null);
		assertEquals("+86106588992", sms.getLastSentTextMessageParams().getDestinationAddress());
		assertTrue(sms.getLastSentTextMessageParams().getText().matches(
				"CMG_APP_ID_PLACEHOLDER0000603930011001000000000000000000\\d{16}"));
	}

	@Test
	public void aBadPurchaseConfigEndsInTheDataErrorWithoutARequest() throws Exception {
		Activity entry = AppRun.start(new Intent(game, PaymentEntry.class).putExtra("uid", "u1")
				.putExtra("appid", "a1").putExtra("instid", "i1").putExtra("isPayService", true)
				.putExtra("url", "http://pay.example/pay/order").putExtra("purchaseData", "{}"));
		waitFor(entry::isFinishing);
		// After the screen starts finishing, a further wait of up to 1000 ends early only if a
		// request arrives, so the zero-request check is not passed merely by looking too soon.
		AppRun.next(entry, 1000, () -> !pay.requests.isEmpty());
		assertTrue(entry.isFinishing());
		assertEquals(entry.getString(R.string.err_userdata), ShadowToast.getTextOfLatestToast());
		assertEquals(0, pay.requests.size());
	}

	/**
	 * Fills the card number and password fields, then taps the payment button and confirms it
	 * through PaymentRun's confirm.
	 */
	private static void submitCard(Activity order, String number, String password) throws Exception {
		((TextView) order.findViewById(R.id.card_num)).setText(number);
		((TextView) order.findViewById(R.id.card_password)).setText(password);
		confirm(order, R.id.payment);
	}

	/**
	 * The dialog shown before the call is remembered and only a different one counts, so a dialog
	 * left from an earlier step is never read; a non-null after must also hold, as when a request
	 * must land as well.
	 */
	private String dialogMessage(BooleanSupplier after) throws Exception {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& (after == null || after.getAsBoolean()));
		return dialogMessage();
	}
}
