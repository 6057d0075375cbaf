/*
 * Collects a prepaid card number and password, lets the user pick an amount from the current
 * shop's goods list, and shows how much in-app currency that amount buys. The spinner listener
 * stores the chosen goodsID and the computed totalGold. The commit button opens a confirmation
 * dialog that reads those two fields, and its confirm button hands the card data to shop.pay
 * together with mHandler. mHandler later clears onPaying, closes the progress dialog and shows the
 * result text. The back key returns to the shop list when more than one shop is registered.
 */
package com.telrelix.paymentui;

import static com.telrelix.Tools.R.getResourceValue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;
import com.telrelix.Tools.Tools;
import com.telrelix.payshop.PayShop;
import com.telrelix.payshop.ShopManager;
import com.telrelix.payshop.UserData;

import java.util.ArrayList;
import java.util.List;

public class PaymentOrderMi extends Activity implements View.OnClickListener,View.OnFocusChangeListener {

	private Button mBtnCommit;
	private EditText mCardNumber;
	private EditText mCardPwd;
	private TextView mCharge;
	private Spinner mSpinner;
	private List<String> mPaycountList;
	/**
	 * Set when shop.pay accepts a request and cleared only by mHandler, so a second confirm cannot
	 * start another payment while one is running.
	 */
	private boolean onPaying = false;
	private ProgressDialog mProgress = null;
	private Dialog confirmDialog = null;
	private PayShop shop = null;
	/**
	 * Stays -1 until the spinner reports a selection, and the confirm dialog is never shown while
	 * it is negative.
	 */
	private int goodsID = -1;
	private int totalGold = -1;
	/**
	 * Both codes are passed to shop.pay, but mHandler treats every message the same way, whatever
	 * its what value.
	 */
	public static final int HandleMsg_PayDone = 1;
	public static final int HandleMsg_PayFail = 2;
	
	private Resource layoutResource;
	private Resource idResource;
	private Resource colorResource;
	private Resource drawableResource;
	private Resource stringResource;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Resource tables are looked up by name and must be loaded before any getResourceValue
		// call below, including the one in setContentView.
		layoutResource = R.getResource("layout");
		idResource = R.getResource("id");
		colorResource = R.getResource("color");
		drawableResource = R.getResource("drawable");
		stringResource = R.getResource("string");
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(getResourceValue(layoutResource,"order_szf"));
		mBtnCommit = (Button) findViewById(getResourceValue(idResource,"payment"));
		mBtnCommit.setOnClickListener(this);
		
		mCardNumber = (EditText) findViewById(getResourceValue(idResource,"card_num"));
		mCardNumber.setOnFocusChangeListener(this);
		mCardPwd = (EditText) findViewById(getResourceValue(idResource,"card_password"));
		mCardPwd.setOnFocusChangeListener(this);
		
		mCharge = (TextView) findViewById(getResourceValue(idResource,"payment_charge"));

	    // With no current shop the spinner gets an empty list, so no item is ever selected and
	    // goodsID stays -1.
	    shop = ShopManager.getInstant().getCurShop();
	    if (shop != null){
	    	mPaycountList = shop.getGoodsShowList();
	    	ImageView viewShopIcon = (ImageView) findViewById(getResourceValue(idResource,"payment_icon"));
			viewShopIcon.setBackgroundResource(shop.getShopIconID());
			
			TextView textShopName = (TextView) findViewById(getResourceValue(idResource,"payment_name"));
			textShopName.setText(shop.getShopName(PaymentOrderMi.this));
	    }else{
	    	mPaycountList = new ArrayList<String>();
	    }
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(PaymentOrderMi.this,
				android.R.layout.simple_spinner_item, mPaycountList) {
			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				// Inflates a new row on every call instead of reusing convertView, so highlighting
				// from an earlier selected row cannot carry over to another row.
				View view = getLayoutInflater().inflate(getResourceValue(layoutResource,"payment_spinner_item"), parent,
						false);
				TextView priceLabel = (TextView) view
						.findViewById(getResourceValue(idResource,"payment_spinner_label"));
				priceLabel.setText(getItem(position));
				// Only the currently selected row gets the highlight colour, background and icon,
				// while other rows keep the layout's defaults.
				if (position == mSpinner.getSelectedItemPosition()) {
					priceLabel.setTextColor(getResources().getColor(getResourceValue(colorResource,"selector_button_text_wh")));
					view.setBackgroundDrawable(getResources().getDrawable(getResourceValue(drawableResource,"selector_button_bg")));
					view.findViewById(getResourceValue(idResource,"payment_spinner_icon"))
							.setVisibility(View.VISIBLE);
				}
				return view;
			}
		};

		mSpinner = (Spinner) findViewById(getResourceValue(idResource,"select_money"));
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// ArrayAdapter reports an item's position as its id, so goodsID is the index into
				// the shop's goods list.
				goodsID = (int) id;
				// This retry message stays on screen when there is no shop or UserData is not
				// ready yet.
				String strCharge = getResources().getString(getResourceValue(stringResource, "err_net_retry"));
				UserData userdata = UserData.getInstant();
				if (shop != null && userdata.isInitOK()) {
					float exchange = userdata.getExchange();					
					// The cast truncates the result. For example, money 3 with exchange 1.5 gives
					// 4.5, which becomes 4.
					totalGold = (int) (shop.getGoods((int) id).getMoney() * exchange);
					strCharge = String.format("您将获得:%d%s", totalGold,
							userdata.getCurrencyName());
				}
				mCharge.setText(strCharge);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		mSpinner.setAdapter(adapter);
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus){
		// Runs on both focus gain and focus loss, so the whole field is selected either way and
		// typing replaces the old value.
		EditText et = (EditText)v;
		et.selectAll();
	}

	@Override
	public void onClick(View v) {
		showConfirmPayDialog();
	}

	@SuppressWarnings("deprecation")
	public void showConfirmPayDialog() {
		// UserData must be ready before a payment, because the dialog message and totalGold depend
		// on its currency data.
		if (!UserData.getInstant().isInitOK()) {
			Tools.Toast(this, getResourceValue(stringResource, "err_net_retry"));
			return;
		}
		// Dismisses any earlier dialog first, so repeated clicks leave at most one confirmation on
		// screen.
		closeDialog();
		if (checkPay() && shop != null && goodsID >= 0) {
			confirmDialog = new AlertDialog.Builder(this)
					.setTitle("确认支付")
					.setMessage(
							String.format("您将充值%d元兑换%d%s。", (int)shop.getGoods(goodsID).getMoney(),
									totalGold,
									UserData.getInstant().getCurrencyName()))
					.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									confirmToPay();
								}
							}).setNegativeButton("取消", null).show();
		}
	}

	void confirmToPay() {
		if (!onPaying) {
			// shop.pay returns true when it has accepted the request, and only then does the
			// activity enter the paying state.
			if (shop.pay(PaymentOrderMi.this, goodsID, mCardNumber
					.getText().toString(), mCardPwd.getText().toString(),mHandler, HandleMsg_PayDone,HandleMsg_PayFail)) {
				onPaying = true;
				closeProgress();
				mProgress = Tools.showProgress(PaymentOrderMi.this, null, "正在支付", false, false);
			} else {
				onPaying = false;
			}
		} else {
			Tools.Toast(PaymentOrderMi.this,getResourceValue(stringResource, "onpaying"));
		}
	}

	/**
	 * Created as a field initializer, so it already exists when confirmToPay passes it to
	 * shop.pay. It runs on the thread that built the activity.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			onPaying = false;
			closeProgress();
			// Shows the result text that the payment code placed in msg.obj, for both success and
			// failure.
			Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_LONG).show();
		}
	};

	private boolean checkPay() {
		// Both fields must be non-empty. Otherwise the user gets a toast and no dialog is opened.
		if (mCardNumber.getText().toString().equals("")
				|| mCardPwd.getText().toString().equals("")) {
			Tools.Toast(PaymentOrderMi.this, getResourceValue(stringResource, "err_password"));
			return false;
		}
		return true;
	}

	void closeDialog() {
		// Nulling the field makes later calls do nothing. Any exception from dismiss is caught and
		// printed rather than thrown.
		try {
			if (confirmDialog != null) {
				confirmDialog.dismiss();
				confirmDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void closeProgress() {
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		// Only the progress dialog is closed on pause. A later mHandler message finds mProgress
		// already null and only resets onPaying and shows the toast.
		closeProgress();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		closeDialog();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		// With a single shop there is no shop list to return to, so every key gets the default
		// handling.
		if (ShopManager.getInstant().getShopMap().size() == 1) {
			consumed = super.onKeyDown(keyCode, event);
		} else {
			switch(keyCode){
			case KeyEvent.KEYCODE_BACK:
				// Requires that this activity runs inside an ActivityGroup. It swaps in the shop
				// list activity and consumes the back key.
				PaymentEntry.startSubActivity((ActivityGroup) this.getParent(), "com.telrelix.paymentui.PaymentuiActivity");
				consumed = true;
				break;
			default:
				consumed = super.onKeyDown(keyCode, event);
				break;
			}
		}
		return consumed;
	}
}
