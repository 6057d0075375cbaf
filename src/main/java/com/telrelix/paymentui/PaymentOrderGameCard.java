/*
 * Collects a game card number and password and submits them through the current shop, inside a
 * parent ActivityGroup. The type spinner lists only goods with a non-empty charge point, and its
 * position is mapped back to a goods index held in typeID. The commit button checks user data and
 * both fields, then shows a confirm dialog naming the charge point. Confirming enters the shop and
 * calls pay. onPaying and the progress dialog stay in place until mHandler receives the result.
 * Back returns to PaymentuiActivity when several shops exist.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;
import com.telrelix.Tools.Tools;
import com.telrelix.payshop.Goods;
import com.telrelix.payshop.PayShop;
import com.telrelix.payshop.ShopManager;
import com.telrelix.payshop.UserData;

import java.util.ArrayList;
import java.util.List;

public class PaymentOrderGameCard extends Activity implements
		View.OnClickListener, View.OnFocusChangeListener {
	public static final int HandleMsg_PayDone = 1;
	public static final int HandleMsg_PayFail = 2;

	private boolean onPaying = false;// 进入支付时不可再次点击支付按钮
	private ProgressDialog mProgress = null;
	private Dialog confirmDialog = null;

	private Button mBtnCommit;

	private Spinner typeSpinner;
	private EditText mCardNumber;
	private EditText mCardPwd;
	private TextView mCharge;

	private List<String> showTypeList;
	private PayShop shop = null;

	private int goodsID = -1;
	private int totalGold = -1;
	/**
	 * Goods index of the chosen card type; it is passed to pay as the type and used as the
	 * goods index in the confirm text.
	 */
	private int typeID = -1;

	private Resource layoutResource;
	private Resource idResource;
	private Resource colorResource;
	private Resource drawableResource;
	private Resource stringResource;
	
	private Spinner mSpinner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layoutResource = R.getResource("layout");
		idResource = R.getResource("id");
		colorResource = R.getResource("color");
		drawableResource = R.getResource("drawable");
		stringResource = R.getResource("string");
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.getResourceValue(layoutResource, "order_gamecard"));
		mBtnCommit = (Button) findViewById(R.getResourceValue(idResource, "payment"));
		mBtnCommit.setOnClickListener(this);
		mCardNumber = (EditText) findViewById(R.getResourceValue(idResource, "card_num"));
		mCardNumber.setOnFocusChangeListener(this);
		mCardPwd = (EditText) findViewById(R.getResourceValue(idResource, "card_password"));
		mCardPwd.setOnFocusChangeListener(this);
		mCharge = (TextView) findViewById(R.getResourceValue(idResource, "payment_charge"));
		shop = ShopManager.getInstant().getCurShop();
		// Without a current shop the type list is empty, so no selection is reported and typeID
		// stays -1.
		if (shop != null) {
			showTypeList = getShowTypeList();
		} else {
			showTypeList = new ArrayList<String>();
		}
		ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item,
				showTypeList) {
			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				// Builds a fresh row per call, highlighting only the row at the type spinner's
				// current selection.
				View view = getLayoutInflater().inflate(
						R.getResourceValue(layoutResource, "payment_spinner_item"), parent,
						false);
				final TextView priceLabel = (TextView) view
						.findViewById(R.getResourceValue(idResource, "payment_spinner_label"));
				priceLabel.setText(getItem(position));
				if (position == typeSpinner
						.getSelectedItemPosition()) {
					priceLabel.setTextColor(getResources()
							.getColor(
									R.getResourceValue(colorResource, "selector_button_text_wh")));
					view.setBackgroundDrawable(getResources()
							.getDrawable(
									R.getResourceValue(drawableResource, "selector_button_bg")));
					view.findViewById(
							R.getResourceValue(idResource, "payment_spinner_icon"))
							.setVisibility(View.VISIBLE);
				}
				return view;
			}
		};
		typeSpinner = (Spinner) findViewById(R.getResourceValue(idResource, "select_type"));
		typeSpinner.setAdapter(typeAdapter);
		typeSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int iPos, long id) {
						// Positions index showTypeList, which skips goods without a charge point, so
						// the position is mapped back to its goods index.
						typeID = goodsIndexOf(iPos);
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only the two card fields register this listener, so the cast holds. Their text is
		// selected both when they gain focus and when they lose it.
		EditText et = (EditText)v;
		et.selectAll();
	}

	public void onClick(View v) {
		showConfirmPayDialog();
	}

	public void showConfirmPayDialog() {
		// User data must be initialised first; otherwise the retry message is shown and no dialog
		// opens.
		if (!UserData.getInstant().isInitOK()) {
			Tools.Toast(this, R.getResourceValue(stringResource, "err_net_retry"));
			return;
		}
		// Dismisses any earlier confirm dialog, so at most one is referenced at a time.
		closeDialog();
		// The message names the charge point of the goods at typeID, the same value pay later
		// receives as its type.
		if (checkPay() && shop != null) {
			confirmDialog = new AlertDialog.Builder(this)
					.setTitle("确认支付")
					.setMessage(
							String.format(
									"您将使用%s进行充值，请确认您的点卡种类与所选类型相同，点击确认提交。",
									shop.getGoods(typeID)
											.getChargePt())).setPositiveButton(
							"确认", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									confirmToPay();
								}
							}).setNegativeButton("取消", null).show();
		}
	}

	void confirmToPay() {
		// onPaying blocks a second submission until mHandler clears it.
		if (onPaying) {
			Tools.Toast(this, R.getResourceValue(stringResource, "onpaying"));
		} else {
			// A failed enterShop shows a toast and leaves onPaying unchanged.
			if (!shop.enterShop(this)) {
				Toast.makeText(this,
						"启动失败，请退出后再试",
						Toast.LENGTH_LONG).show();
				return;
			}
			// Passes goods index 0 together with the card number, password and typeID. Only a true
			// return marks the payment in progress and shows a new progress dialog, closing any
			// earlier one first.
			if (shop.pay(this, 0, mCardNumber.getText()
					.toString(), mCardPwd.getText().toString(), mHandler,
					typeID, 0)) {
				onPaying = true;

				closeProgress();
				mProgress = Tools.showProgress(this, null,
						"正在提交订单，请稍后", false, false);
			} else {
				onPaying = false;
			}
		}
	}

	private boolean checkPay() {
		// Only exactly empty fields are rejected, so whitespace-only input reaches pay.
		if (mCardNumber.getText().toString().equals("")
				|| mCardPwd.getText().toString().equals("")) {
			Tools.Toast(this, R.getResourceValue(stringResource, "err_password"));
			return false;
		}
		return true;
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Every message ends the payment, whatever its arg1 or what. The guard is cleared, the
			// progress dialog closed and msg.obj shown.
			onPaying = false;
			closeProgress();
			Toast.makeText(getApplicationContext(), msg.obj.toString(),
					Toast.LENGTH_LONG).show();
		}
	};

	void closeDialog() {
		// Nulling after dismiss makes repeat calls do nothing. Exceptions from dismiss are printed
		// and swallowed.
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
		// Pausing closes the progress dialog, but onPaying stays set until mHandler receives a
		// message.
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
		   // With exactly one shop, keys get default handling. Otherwise back opens
		   // PaymentuiActivity in the parent group and the event is consumed.
		   if(ShopManager.getInstant().getShopMap().size() == 1){
			   return super.onKeyDown(keyCode, event);
		   }
		  if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			  PaymentEntry.startSubActivity((ActivityGroup) getParent(), "com.telrelix.paymentui.PaymentuiActivity");
			  return true;
		  }
		  return super.onKeyDown(keyCode, event);
		}

	// 返回次级标签中的各个点卡类型
	private List<String> getShowTypeList() {
		// Keeps goods order and skips null or empty charge points, so list positions can differ
		// from goods indexes.
		List<Goods> goods = shop.getGoodsList();
		List<String> showTypeList = new ArrayList<String>();
		for (Goods good : goods) {
			if (good.getChargePt() != null
					&& !good.getChargePt().equals("")) {
				showTypeList.add(good.getChargePt());
			}
		}
		return showTypeList;
	}

	// 将点卡类型位置换算为商品下标
	private int goodsIndexOf(int typePos) {
		// Counts typePos down over qualifying goods only. Example: charge points null, "A", "",
		// "B" give the list A, B. For position 1 the loop skips index 0, reaches 0 at index 1,
		// skips index 2 and returns 3. A position past the last qualifying goods returns -1.
		List<Goods> goods = shop.getGoodsList();
		for (int i = 0; i < goods.size(); i++) {
			Goods good = goods.get(i);
			if (good.getChargePt() != null
					&& !good.getChargePt().equals("")) {
				if (typePos == 0) {
					return i;
				}
				typePos--;
			}
		}
		return -1;
	}
}
