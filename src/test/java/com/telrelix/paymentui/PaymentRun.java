package com.telrelix.paymentui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvaza.sdk.R;
import com.telrelix.payshop.PayShop;
import com.telrelix.payshop.ShopManager;
import com.veldeno.game.GameEngine;
import com.veldeno.game.NetConstant;
import com.veldeno.game.VersionInfo;
import com.veldeno.version.util.HttpClientUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.cocos2dx.down.AppRun;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.GameUpdateServer;
import stub.server.PaymentServer;

/**
 * What the payment tests share: the app brought up to GameEngine against the update server's
 * stand-in, the payment server's stand-in behind the proxy, and the steps through the payment list.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PaymentRun {

	protected GameUpdateServer update;
	protected PaymentServer pay;
	protected GameEngine game;
	/** The payment group that openEntry() opened last. */
	protected PaymentEntry entry;

	@Before
	public void setUp() throws Exception {
		// The update server must be running, and the URLs below set, before the app is launched,
		// because the launch reads them.
		update = new GameUpdateServer("1", null);
		NetConstant.APK_URL = update.url() + "apk.php";
		NetConstant.INFO_URL = update.url() + "res.php?reqType=";
		// Set before the launch, which reads it.
		VersionInfo.setResourceType(RuntimeEnvironment.getApplication(), "pvr");
		game = (GameEngine) AppRun.launchUntil(GameEngine.class);
		pay = new PaymentServer();
		// Set only after the payment server is up, since its port is known only then.
		HttpClientUtil.setProxy(pay.host(), pay.port());
		// Dropping the shop manager makes the list be built again from this test's server.
		ShopManager.shopMgr = null;
		AppRun.allowGroupScreens();
	}

	@After
	public void tearDown() {
		// The proxy is removed before the servers stop, so nothing is sent to a closed port.
		HttpClientUtil.removeProxy();
		pay.stop();
		update.stop();
	}

	/** The game asks for the payment list, as its native code does; the group that shows it. */
	protected PaymentEntry openEntry() throws Exception {
		GameEngine.getObjInstant().callChargeActivity("u1", "a1", "i1", "r1");
		// The charge call starts the group screen; it is brought up from the queue of started
		// screens.
		entry = (PaymentEntry) AppRun.start(AppRun.next(game, 10000, null));
		waitFor(() -> AppRun.screen(entry) != null);
		return entry;
	}

	protected ListView shopList() {
		return (ListView) AppRun.screen(entry).findViewById(R.id.listView);
	}

	/** The list row of the shop with this payshop_id. */
	protected static int rowOf(int shopId) {
		// Relies on the list showing shops in the map's order; gives -1 when the id is absent.
		return new ArrayList<>(ShopManager.getInstant().getShopMap().keySet()).indexOf(shopId);
	}

	/** The list row of the first shop that is the one sought. */
	protected static int rowOf(Predicate<PayShop> sought) {
		List<PayShop> shops = new ArrayList<>(ShopManager.getInstant().getShopMap().values());
		int at = 0;
		// Throws IndexOutOfBoundsException when no shop matches.
		while (!sought.test(shops.get(at))) {
			at++;
		}
		return at;
	}

	/** Checks that the row shows the shop's name and icon (unless name is null), then taps it. */
	protected void tapRow(int row, String name, int icon) {
		ListView list = shopList();
		if (name != null) {
			View view = list.getAdapter().getView(row, null, list);
			assertEquals(name, ((TextView) view.findViewById(R.id.net_game_payment_payment_name)).getText());
			assertEquals(icon, icon(view));
		}
		list.performItemClick(null, row, row);
	}

	/** The drawable that a list row shows as its shop's icon. */
	protected static int icon(View row) {
		ImageView image = (ImageView) row.findViewById(R.id.net_game_payment_payment_icon);
		// Compares the drawable by the resource it was created from.
		return shadowOf(image.getBackground()).getCreatedFromResId();
	}

	/** Taps the order screen's pay button and confirms; the main thread then runs what that posted. */
	protected static void confirm(Activity order) {
		confirm(order, R.id.order_ui_payment);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the button, then the positive button of the dialog that it shows; that dialog. */
	protected static AlertDialog confirm(Activity order, int button) {
		order.findViewById(button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return dialog;
	}

	/** The message of the dialog shown last. */
	protected static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** The next toast shown (within 10 s), forgotten once read. */
	protected String toast() throws Exception {
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		String text = ShadowToast.getTextOfLatestToast();
		// Cleared so the next call waits for a new toast.
		ShadowToast.reset();
		return text;
	}

	protected static String text(View at, int id) {
		return ((TextView) at.findViewById(id)).getText().toString();
	}

	protected static String text(Activity at, int id) {
		return text(at.getWindow().getDecorView(), id);
	}

	/** Runs the main thread until the condition holds, for at most 10 s; whether it holds. */
	protected boolean waitFor(BooleanSupplier condition) throws Exception {
		// On timeout this does not throw; the caller gets false.
		AppRun.next(game, 10000, condition);
		return condition.getAsBoolean();
	}
}
