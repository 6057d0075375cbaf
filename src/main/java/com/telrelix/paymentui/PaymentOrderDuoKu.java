/*
 * Runs a prepaid-card payment screen inside a parent ActivityGroup. onCreate reads a title and an
 * exchange rate from the shop's reserve2 and fills a spinner with goods. Each selection turns the
 * item's money into totalGold. The commit button checks initialisation, the selection and the card
 * fields, then shows a confirm dialog. Confirming calls pay with mHandler and shows progress while
 * onPaying is set. mHandler closes the progress, then finishes the activity on success or failure,
 * or shows an info dialog for status 0. confirmDialog and mProgress are kept in fields so
 * closeDialog and closeProgress can dismiss them on new dialogs, on pause and on destroy.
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

public class PaymentOrderDuoKu extends Activity implements View.OnClickListener, View.OnFocusChangeListener {
	private Resource layoutResource;
	private Resource idResource;
	private Resource colorResource;
	private Resource drawableResource;
	private Resource stringResource;
	private static final String TAG = "PaymentOrderDuoKu";
	/**
	 * Passed to pay as the arg1 values for success and failure. Status messages with arg1 0 keep
	 * the screen open.
	 */
	public static final int HandleMsg_PayDone = 1;
	public static final int HandleMsg_PayFail = 2;
	private Button mBtnCommit;
	private EditText mCardNumber;
	private EditText mCardPwd;
	private TextView mCharge;
	private Spinner mSpinner;
	private List<String> mPaycountList;
	private String titleMessageString;
	/**
	 * Blocks a second pay call while one is outstanding. It is set when pay starts and cleared by
	 * mHandler.
	 */
	private boolean onPaying = false;
	private ProgressDialog mProgress = null;
	private Dialog confirmDialog = null;
	private TextView mTitleMessage;
	private PayShop shop = null;
	private int goodsID = -1;
	/**
	 * Recomputed on each selection and shown in the confirm dialog. It stays -1 if UserData never
	 * initialised.
	 */
	private int totalGold = -1;
	private int exchange;// 兑换率

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			closeProgress();
			switch (msg.arg1) {
			// This case has no break: after the toast it falls into the failure case, so both
			// outcomes clear onPaying and finish.
			case HandleMsg_PayDone :
				Toast.makeText(PaymentOrderDuoKu.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
			case HandleMsg_PayFail :
				onPaying = false;
				finish();
				break;
			// Clears onPaying without finishing, so the user can read the message and pay again.
			case 0 :
				onPaying = false;
				confirmDialog = Tools.showDialog(PaymentOrderDuoKu.this, "",
						msg.obj.toString(), R.getResourceValue(drawableResource,
								"infoicon"));
				break;
			}

			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layoutResource = R.getResource("layout");
		idResource = R.getResource("id");
		colorResource = R.getResource("color");
		drawableResource = R.getResource("drawable");
		stringResource = R.getResource("string");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.getResourceValue(layoutResource, "order_duoku"));
		
		mBtnCommit = (Button) findViewById(R.getResourceValue(idResource,
				"payment"));
		mBtnCommit.setOnClickListener(PaymentOrderDuoKu.this);
		mCardNumber = (EditText) findViewById(R.getResourceValue(idResource,
				"card_num"));
		mCardNumber.setOnFocusChangeListener(PaymentOrderDuoKu.this);
		mCardPwd = (EditText) findViewById(R.getResourceValue(idResource,
				"card_password"));
		mCardPwd.setOnFocusChangeListener(PaymentOrderDuoKu.this);
		mCharge = (TextView) findViewById(R.getResourceValue(idResource,
				"payment_charge"));
		mTitleMessage = (TextView) findViewById(R.getResourceValue(idResource,
				"duoku_payment_message"));

		shop = ShopManager.getInstant().getCurShop();
		if (shop != null) {
			// reserve2 is ';'-separated: [1] title message, [2] exchange rate
			String[] tmpStrings = shop.getReserve2().split(";");
			// For example, "x;Title;100" gives the title "Title" and an exchange of 100. Fewer
			// than three fields, or a non-integer third field, throws out of onCreate.
			exchange = Integer.parseInt(tmpStrings[2]);
			titleMessageString = tmpStrings[1];
			mTitleMessage.setText(titleMessageString);
			mPaycountList = shop.getGoodsShowList();
			ImageView vImage = (ImageView) findViewById(R.getResourceValue(
					idResource, "payment_icon"));
			vImage.setBackgroundResource(shop.getShopIconID());
			TextView t = (TextView) findViewById(R.getResourceValue(idResource,
					"payment_name"));
			t.setText("[" + shop.getShopName(this) + "]充值");
		} else {
			mPaycountList = new ArrayList<String>();
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mPaycountList) {
			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				LayoutInflater inflater = getLayoutInflater();
				View view = inflater.inflate(R.getResourceValue(layoutResource,
						"payment_spinner_item"), parent, false);

				TextView label = (TextView) view.findViewById(R
						.getResourceValue(PaymentOrderDuoKu.this.idResource,
								"payment_spinner_label"));
				label.setText(getItem(position));

				int select = PaymentOrderDuoKu.this.mSpinner
						.getSelectedItemPosition();
				if (position == select) {
					label.setTextColor(PaymentOrderDuoKu.this
							.getResources().getColor(
									R.getResourceValue(colorResource,
											"selector_button_text_wh")));
					view.setBackgroundDrawable(PaymentOrderDuoKu.this
							.getResources().getDrawable(
									R.getResourceValue(drawableResource,
											"selector_button_bg")));
					view.findViewById(
							R.getResourceValue(PaymentOrderDuoKu.this.idResource,
									"payment_spinner_icon")).setVisibility(
							View.VISIBLE);
				}
				return view;
			}
		};
		mSpinner = (Spinner) findViewById(R.getResourceValue(idResource,
				"select_money"));
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				PaymentOrderDuoKu.this.goodsID = (int) id;
				String tips = getResources().getString(
						R.getResourceValue(stringResource, "err_net_retry"));
				UserData data = UserData.getInstant();
				if (shop != null) {
					if (data.isInitOK()) {
						// For example, money 10 with an exchange of 100 gives totalGold 1000. The
						// product is truncated to int.
						totalGold = (int) (shop.getGoods((int) id).getMoney() * exchange);
						tips = String.format("您将获得:%d%s",
								totalGold, data.getCurrencyName());
					}
				}
				mCharge.setText(tips);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		mSpinner.setAdapter(adapter);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		((EditText) v).selectAll();
	}

	@Override
	public void onClick(View v) {
		showConfirmPayDialog();
	}

	public void showConfirmPayDialog() {
		UserData data = UserData.getInstant();
		if (data.isInitOK()) {
			// Dismisses any earlier confirm or info dialog so only the newest is kept in
			// confirmDialog.
			closeDialog();
			// goodsID >= 0 means a selection has been reported. checkPay shows its own toast when
			// it fails, so this branch stays silent.
			if (shop != null && goodsID >= 0 && checkPay()) {
				confirmDialog = new AlertDialog.Builder(PaymentOrderDuoKu.this)
						.setTitle("确认支付")
						.setMessage(
								String.format("您将充值%d元兑换%d%s。",
										(int) shop.getGoods(goodsID).getMoney(),
										totalGold,
										UserData.getInstant().getCurrencyName()))
						.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										confirmToPay();
									}
								}).setNegativeButton("取消", null).show();
			}
		} else {
			Tools.Toast(PaymentOrderDuoKu.this,
					R.getResourceValue(stringResource, "err_net_retry"));
		}
	}

	void confirmToPay() {
		// A second confirm during a payment only shows a toast.
		if (onPaying) {
			Tools.Toast(PaymentOrderDuoKu.this,
					R.getResourceValue(stringResource, "onpaying"));
		} else {
			// pay's return value says whether the payment started. Only then is onPaying set and a
			// fresh progress shown, after any earlier one is closed.
			if (shop.pay(PaymentOrderDuoKu.this, goodsID,
					mCardNumber.getText().toString(), mCardPwd.getText()
							.toString(), mHandler, HandleMsg_PayDone,
					HandleMsg_PayFail)) {
				onPaying = true;
				closeProgress();
				mProgress = Tools.showProgress(PaymentOrderDuoKu.this,
						null, "正在支付", false, false);
			} else {
				onPaying = false;
			}
		}
	}

	private boolean checkPay() {
		boolean ret = true;
		// Only empty strings are rejected, so whitespace counts as filled.
		if (mCardNumber.getText().toString().equals("")
				|| mCardPwd.getText().toString().equals("")) {
			Tools.Toast(PaymentOrderDuoKu.this,
					R.getResourceValue(stringResource, "err_password"));
			ret = false;
		}
		return ret;
	}

	void closeDialog() {
		// Any exception from dismiss is printed and swallowed so callers such as onDestroy and
		// mHandler continue.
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
		// Closes the progress when the screen leaves the foreground. onPaying is left as it is, so
		// mHandler still settles it.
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

		// With a single shop there is no list to return to, so every key, Back included, gets the
		// default handling. Otherwise Back switches to PaymentuiActivity and consumes the event.
		if (ShopManager.getInstant().getShopMap().size() == 1) {
			return super.onKeyDown(keyCode, event);
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			PaymentEntry.startSubActivity(
					(ActivityGroup) getParent(),
					"com.telrelix.paymentui.PaymentuiActivity");
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
}
