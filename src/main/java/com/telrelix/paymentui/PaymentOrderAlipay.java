/*
 * Lets the user pick a goods entry from the current PayShop, shows the coins it buys, and, after a
 * confirmation dialog, pays for it. The coin amount is the goods price times the UserData exchange
 * rate. The result returns as a message to mHandler: a done result is checked with ResultChecker,
 * and a fail result shows an error dialog. The onPaying flag blocks a second payment while one is
 * running. Dialogs are closed on pause and destroy. When there are several shops, Back returns the
 * parent ActivityGroup to the shop list activity.
 */
package com.telrelix.paymentui;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;
import com.telrelix.Tools.Tools;
import com.telrelix.payshop.PayShop;
import com.telrelix.payshop.ShopManager;
import com.telrelix.payshop.UserData;
import com.telrelix.paytype.alipaylib.ResultChecker;

import java.util.ArrayList;
import java.util.List;

public class PaymentOrderAlipay extends Activity implements OnClickListener {

	/**
	 * These are the four message codes. The first two are passed to shop.pay as its done and fail
	 * codes, and handleMessage switches on msg.what against all four.
	 */
	public static final int HandleMsg_PayDone = 1;
	public static final int HandleMsg_PayFail = 2;
	public static final int HandleMsg_ToastStr = 3;
	public static final int HandleMsg_ToastRID = 4;
	private Resource layoutResource;
	private Resource idResource;
	private Resource colorResource;
	private Resource drawableResource;
	private Resource stringResource;
	private Button mBtnCommit;
	private Spinner mSpinner;
	private List<String> mPaycountList;
	private TextView mCharge;
	/**
	 * Set to true after a successful shop.pay call and cleared when the handler receives any
	 * message. While it is true, confirmToPay refuses to start another payment.
	 */
	private boolean onPaying = false;
	private ProgressDialog mProgress = null;
	private Dialog mDialog = null;
	/**
	 * Coins for the selected goods, computed in onItemSelected. It stays -1 until a selection is
	 * made while UserData is initialised.
	 */
	private int totalGold = -1;

	private PayShop shop = null;
	/**
	 * Index into the shop's goods list. It comes from the spinner item id, which ArrayAdapter
	 * reports as the position.
	 */
	private int goodsID = -1;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Every message clears the paying flag before it is dispatched, toast messages
			// included.
			onPaying = false;
			int msgid = msg.what;
			switch (msgid) {
			case HandleMsg_PayDone: {
				closeProgress();
				String payDoneResult = (String) msg.obj;
				try {
					// The done message carries the raw result string in msg.obj. ResultChecker
					// parses it, and isPayOK returns RST_CODE_OK only when both the signature and
					// the return code pass. If parsing throws, the stack trace is printed and no
					// dialog is shown.
					ResultChecker resultChecker = new ResultChecker(payDoneResult);
					int retVal = resultChecker.isPayOK();
					if (retVal == ResultChecker.RST_CODE_OK) // 签名验证和返回码都成功
					{
						Tools.showDialog(PaymentOrderAlipay.this, "提示", getResources().getString(R.getResourceValue(stringResource, "check_sign_success")),
								R.getResourceValue(drawableResource, "infoicon"));
					} else {
						Tools.showDialog(PaymentOrderAlipay.this, "提示", getResources().getString(R.getResourceValue(stringResource, "check_sign_failed")),
								R.getResourceValue(drawableResource, "infoicon"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			case HandleMsg_PayFail: {
				closeProgress();
				onPaying = false;
				int resultCode = msg.arg1;

				Tools.showDialog(PaymentOrderAlipay.this, "", "支付失败", R.getResourceValue(drawableResource, "infoicon"));
				break;
			}
			case HandleMsg_ToastStr: {
				String txt = (String) msg.obj;
				Tools.Toast(PaymentOrderAlipay.this, txt);
				break;
			}
			case HandleMsg_ToastRID: {
				// ToastRID carries a boxed resource id, so obj must be an Integer.
				int id = (Integer) msg.obj;
				Tools.Toast(PaymentOrderAlipay.this, id);
				break;
			}
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each resource table is looked up once by its type name. Every view, string, colour and
		// drawable id is then resolved by name through R.getResourceValue.
		layoutResource = R.getResource("layout");
		idResource = R.getResource("id");
		colorResource = R.getResource("color");
		drawableResource = R.getResource("drawable");
		stringResource = R.getResource("string");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.getResourceValue(layoutResource, "order_alipay"));
		mBtnCommit = (Button) findViewById(R.getResourceValue(idResource, "payment"));
		mBtnCommit.setOnClickListener(this);
		
		mCharge = (TextView) findViewById(R.getResourceValue(idResource, "payment_charge"));
		shop = ShopManager.getInstant().getCurShop();
		// Without a current shop, the spinner gets an empty list and the icon and name views keep
		// their layout defaults.
		if (shop != null) {
			mPaycountList = shop.getGoodsShowList();
			ImageView viewShopIcon = (ImageView) findViewById(R.getResourceValue(idResource, "payment_icon"));
			viewShopIcon.setBackgroundResource(shop.getShopIconID());
			TextView textShopName = (TextView) findViewById(R.getResourceValue(idResource, "payment_name"));
			textShopName.setText(shop.getShopName(this));
		} else {
			mPaycountList = new ArrayList<String>();
		}
		
		// A fresh row is inflated for every position and convertView is ignored. Only the row
		// whose position matches the spinner's current selection gets the highlight text colour,
		// background and visible icon.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mPaycountList) {
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				LayoutInflater inflater = getLayoutInflater();
					View view = inflater.inflate(R.getResourceValue(layoutResource, "payment_spinner_item"), parent, false);
					TextView priceLabel = (TextView) view.findViewById(R.getResourceValue(idResource, "payment_spinner_label"));
					priceLabel.setText(getItem(position));

					if (position == mSpinner.getSelectedItemPosition()) {
						priceLabel.setTextColor(getResources().getColor(R.getResourceValue(colorResource, "selector_button_text_wh")));
						view.setBackgroundDrawable(getResources().getDrawable(R.getResourceValue(drawableResource, "selector_button_bg")));
						View iconView = view.findViewById(R.getResourceValue(idResource, "payment_spinner_icon"));
						iconView.setVisibility(View.VISIBLE);
					}
				
				return view;
			}
		};

		mSpinner = (Spinner) findViewById(R.getResourceValue(idResource, "select_money"));
		mSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The price is scaled by the exchange rate and the cast truncates. For example,
				// price 3 at rate 0.35 gives 1.05, so the total is 1. Without a shop or an
				// initialised UserData, the retry string is shown and totalGold keeps its previous
				// value.
				goodsID = (int) id;
				String tips = getResources().getString(R.getResourceValue(stringResource, "err_net_retry"));
				UserData ud = UserData.getInstant();
				if (shop != null && ud.isInitOK()) {
					 float exchange = ud.getExchange();
					 totalGold = (int) (shop.getGoods((int) id).getMoney() * exchange);
					 tips = String.format("您将获得:%d%s", totalGold, ud.getCurrencyName());
				}
				
				mCharge.setText(tips);
			}

			public void onNothingSelected(AdapterView<?> parent) {
				// Do nothing.
			}
		});
		// The listener is registered before the adapter is attached, so any selection the spinner
		// reports for the new data reaches it.
		mSpinner.setAdapter(adapter);
	}

	public void onClick(View v) {	
		showConfirmPayDialog();
	}

	public void showConfirmPayDialog() {
		UserData ud = UserData.getInstant();
		// The confirmation text reuses goodsID and totalGold from the last selection. The positive
		// button calls confirmToPay; the negative button only dismisses the dialog.
		if(shop != null && ud.isInitOK()){
			mDialog = new AlertDialog.Builder(this).setTitle("确认支付").setMessage(
					String.format("您将使用支付宝充值%d元兑换%d%s。", (int) shop.getGoods(goodsID).getMoney(), totalGold, UserData.getInstant().getCurrencyName()))
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							confirmToPay();
						}
					}).setNegativeButton("取消", null).show();
		}else{
			Tools.Toast(PaymentOrderAlipay.this, R.getResourceValue(stringResource, "err_net_retry"));
		}
	}


	void confirmToPay() {
		
		// Stops a second pay call while an earlier one has not yet reported back through mHandler.
		if (onPaying) {
			Tools.Toast(PaymentOrderAlipay.this, R.getResourceValue(stringResource, "onpaying"));
			return;
		}
		
		// shop.pay receives the handler and the done and fail codes, so its result comes back as a
		// message to mHandler. Only a true return marks the payment as in progress and replaces
		// any open progress dialog with a new one.
		if (!shop.pay(this, goodsID, null, null, mHandler, HandleMsg_PayDone, HandleMsg_PayFail)) {
			onPaying = false;
		} else {
			onPaying = true;
			closeProgress();
			mProgress = Tools.showProgress(PaymentOrderAlipay.this, null, "正在支付", false, true);
		}
	}

	private void closeProgress() {
		// Setting the field to null makes repeat calls do nothing. Any exception thrown while
		// dismissing is printed and swallowed.
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void closeDialog() {
		try {
			if (mDialog != null) {
				mDialog.dismiss();
				mDialog = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		// Only the progress dialog is closed on pause. onPaying stays as it is until a handler
		// message arrives.
		closeProgress();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		closeProgress();
		closeDialog();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// With a single shop, the key gets default handling. With several shops, Back first asks
		// the parent ActivityGroup to show the shop list activity, so this activity must run
		// inside an ActivityGroup or the cast throws.
		if(ShopManager.getInstant().getShopMap().size() == 1){
			result = super.onKeyDown(keyCode, event);
		}else{
            if(keyCode == KeyEvent.KEYCODE_BACK){
            	PaymentEntry.startSubActivity((ActivityGroup)getParent(), "com.telrelix.paymentui.PaymentuiActivity");
            	result = super.onKeyDown(keyCode, event);
            }else{
            	result = super.onKeyDown(keyCode, event);
            }
		}
        return result;
    }
}
