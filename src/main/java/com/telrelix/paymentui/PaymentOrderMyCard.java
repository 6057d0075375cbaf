/*
 * Payment screen for one shop type: it collects a card serial number and password and confirms the
 * exchange before calling shop.pay with mHandler. Unlike PaymentOrderMi, it has no amount picker
 * or computed total. Its title shows the exchange rate from UserData, and the confirmation dialog
 * names only the currency. Payment state, dialog handling and back-key navigation work the same
 * way: onPaying blocks duplicate requests until mHandler reports a result and closes the progress
 * dialog.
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
import android.view.Window;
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

public class PaymentOrderMyCard extends Activity implements View.OnClickListener,View.OnFocusChangeListener {

	private Button mBtnCommit;
	private EditText mCardNumber;
	private EditText mCardPwd;
	private TextView mCharge;
	private Spinner mSpinner;
	private TextView mycard_title;
	private List<String> mPaycountList;
	private boolean onPaying = false;
	private ProgressDialog mProgress = null;
	private Dialog confirmDialog = null;
	private PayShop shop = null;
	private int goodsID = -1;
	private int totalGold = -1;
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
		
		layoutResource = R.getResource("layout");
		idResource = R.getResource("id");
		colorResource = R.getResource("color");
		drawableResource = R.getResource("drawable");
		stringResource = R.getResource("string");
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(getResourceValue(layoutResource,"order_mycard"));
		mBtnCommit = (Button) findViewById(getResourceValue(idResource,"payment"));
		mBtnCommit.setOnClickListener(this);
		
		mCardNumber = (EditText) findViewById(getResourceValue(idResource,"card_num"));
		mCardNumber.setOnFocusChangeListener(this);
		mCardPwd = (EditText) findViewById(getResourceValue(idResource,"card_password"));
		mCardPwd.setOnFocusChangeListener(this);
		mCharge = (TextView) findViewById(getResourceValue(idResource,"payment_charge"));
		mycard_title = (TextView) findViewById(getResourceValue(idResource,"mycard_title"));
		// The exchange rate and currency name are read once at creation and not refreshed, so this
		// text can be stale if UserData changes later.
		mycard_title.setText("溫馨提示：1元新台幣可兌換"+UserData.getInstant().getExchange()+UserData.getInstant().getCurrencyName());
		
		shop = ShopManager.getInstant().getCurShop();
	    // The shop icon and name are filled in only when a current shop exists. Otherwise the
	    // layout's defaults stay.
	    if (shop != null){
	    	mPaycountList = shop.getGoodsShowList();
	    	ImageView viewShopIcon = (ImageView) findViewById(getResourceValue(idResource,"payment_icon"));
			viewShopIcon.setBackgroundResource(shop.getShopIconID());
			
			TextView textShopName = (TextView) findViewById(getResourceValue(idResource,"payment_name"));
			textShopName.setText(shop.getShopName(PaymentOrderMyCard.this));
	    }else{
	    	mPaycountList = new ArrayList<String>();
	    }
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus){
		// Selects all text on both focus gain and loss, so new input replaces the previous value.
		EditText et = (EditText)v;
		et.selectAll();
	}
	
	@Override
	public void onClick(View v) {
		showConfirmPayDialog();
	}

	@SuppressWarnings("deprecation")
	public void showConfirmPayDialog() {
		// Blocks payment until UserData is ready, because the dialog text reads its currency name.
		if (!UserData.getInstant().isInitOK()) {
			Tools.Toast(this, getResourceValue(stringResource, "err_net_retry"));
			return;
		}
		// Removes any earlier confirmation, so repeated clicks keep at most one dialog on screen.
		closeDialog();
		if (checkPay() && shop != null) {
			confirmDialog = new AlertDialog.Builder(this)
					.setTitle("確認支付")
					.setMessage(
							String.format("您即將進行%s兌換。",
									UserData.getInstant().getCurrencyName()))
					.setPositiveButton("確認",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									confirmToPay();
								}
							}).setNegativeButton("取消", null).show();
		}
	}

	void confirmToPay() {
		// A second confirm while a request is outstanding only shows the onpaying toast.
		if (!onPaying) {
			if (shop.pay(PaymentOrderMyCard.this, goodsID, mCardNumber
					.getText().toString(), mCardPwd.getText().toString(),mHandler, HandleMsg_PayDone,HandleMsg_PayFail)) {
				onPaying = true;
				closeProgress();
				mProgress = Tools.showProgress(PaymentOrderMyCard.this, null, "正在支付", false, false);
			} else {
				onPaying = false;
			}
		} else {
			Tools.Toast(PaymentOrderMyCard.this,getResourceValue(stringResource, "onpaying"));
		}
	}

	/**
	 * Built as a field initializer, so it exists before confirmToPay first passes it to shop.pay.
	 * Every message clears the paying state and shows msg.obj as text.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			onPaying = false;
			closeProgress();
			Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Uses a fixed literal for the empty-field message instead of a string resource.
	 */
	private boolean checkPay() {
		if (mCardNumber.getText().toString().equals("")
				|| mCardPwd.getText().toString().equals("")) {
			Tools.Toast(PaymentOrderMyCard.this, "卡序號及密碼不得為空");
			return false;
		}
		return true;
	}

	/**
	 * Clears the field after dismissing, so repeated calls are no-ops. Exceptions from dismiss are
	 * caught and only printed.
	 */
	void closeDialog() {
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
		// Closes the progress dialog on pause. mHandler still resets onPaying when the payment
		// result arrives later.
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
		// With one registered shop the back key keeps its default behaviour. Otherwise it returns
		// to the shop list through the parent ActivityGroup.
		if (ShopManager.getInstant().getShopMap().size() == 1) {
			consumed = super.onKeyDown(keyCode, event);
		} else {
			switch(keyCode){
			case KeyEvent.KEYCODE_BACK:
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
