/*
 * Shows a top-up screen for the current shop inside a parent ActivityGroup. A spinner lists the
 * shop's amounts. Choosing one records its goods index and, when user data is initialised and more
 * than one amount is listed, the converted gold shown in the charge label. The commit button opens
 * a confirmation dialog whose confirm action enters the shop and calls pay with that index and
 * mHandler, whose status messages close the parent group. goodsID and totalGold are shared between
 * the selection listener and the dialog, so the dialog text depends on a selection having been
 * reported first.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;
import com.telrelix.payshop.PayShop;
import com.telrelix.payshop.ShopManager;
import com.telrelix.payshop.UserData;

import java.util.ArrayList;
import java.util.List;

public class PaymentOrderEgameNet extends Activity implements View.OnClickListener {

	private static final String TAG = "PaymentOrderEgame";
	
	private ProgressDialog mProgress = null;
	private Dialog mDialog = null;
	/**
	 * Stays -1 until the selection listener computes it with initialised user data. It is read by
	 * the confirm text when more than one amount is listed.
	 */
	private int totalGold = -1;
	private Spinner mSpinner;
	private Button mBtnCommit;
	private TextView mCharge;
	private PayShop shop = null;
	
	/**
	 * Spinner position of the chosen entry, used by pay and the confirm text as the goods index;
	 * -1 until an item is selected.
	 */
	private int goodsID = -1;
	
	private Resource layoutResource;
	private Resource idResource;
	private Resource colorResource;
	private Resource drawableResource;
	private Resource stringResource;
	/**
	 * Display strings from the shop, or an empty list when there is no current shop. Its size
	 * decides between the amount texts and the generic partner-page texts.
	 */
	private List<String> mPaycountList ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception thrown while building the screen lands in the catch below, which shows a
		// toast and swaps the parent group back to the payment list.
		try{
			layoutResource = R.getResource("layout");
			idResource = R.getResource("id");
			colorResource = R.getResource("color");
			drawableResource = R.getResource("drawable");
			stringResource = R.getResource("string");
			// requestWindowFeature has to run before setContentView, or the platform throws.
			requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
			setContentView(R.getResourceValue(layoutResource, "order_egame_net"));
			mBtnCommit = (Button) findViewById(R.getResourceValue(idResource, "order_ui_payment"));
			mBtnCommit.setOnClickListener(this);
			mCharge = (TextView) findViewById(R.getResourceValue(idResource, "order_ui_payment_charge"));
			shop = ShopManager.getInstant().getCurShop();
			// Without a current shop the spinner gets an empty list, and the header icon and name
			// are left as laid out.
			if (shop != null) {
				mPaycountList = shop.getGoodsShowList();
				ImageView viewShopIcon = (ImageView) findViewById(R.getResourceValue(idResource, "order_ui_payment_icon"));
				viewShopIcon.setBackgroundResource(
						shop.getShopIconID());
				TextView textShopName = (TextView)findViewById(R.getResourceValue(idResource, "order_ui_payment_name"));
				textShopName.setText(shop.getShopName(this));
			} else {
				mPaycountList = new ArrayList<String>();
			}
			
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, mPaycountList) {
				@Override
				public View getDropDownView(int position, View convertView,
						ViewGroup parent) {
					// Inflates a fresh row on every call instead of reusing convertView. Only the
					// row at the current selection gets the highlighted text colour, background
					// and visible icon.
					View view = getLayoutInflater().inflate(
							R.getResourceValue(layoutResource, "payment_spinner_item"), parent,
							false);
					final TextView priceLabel = (TextView) view
							.findViewById(R.getResourceValue(idResource, "payment_spinner_label"));
					priceLabel.setText(getItem(position));
					if (position == mSpinner.getSelectedItemPosition()) {
						priceLabel.setTextColor(getResources().getColor(
								R.getResourceValue(colorResource, "selector_button_text_wh")));
						view.setBackgroundDrawable(getResources().getDrawable(
								R.getResourceValue(drawableResource, "selector_button_bg")));
						view.findViewById(R.getResourceValue(idResource, "payment_spinner_icon"))
								.setVisibility(View.VISIBLE);
					}
					return view;
				}
			};
			mSpinner = (Spinner) findViewById(R.getResourceValue(idResource, "order_ui_select_money"));
			mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int iPos, long id) {
					// ArrayAdapter reports each item's position as its id, so the goods index
					// equals the spinner position; the third entry gives 2.
					goodsID = (int)id;
					String tips = getResources().getString(
							R.getResourceValue(stringResource, "err_net_retry"));
					UserData ud = UserData.getInstant();
					// Gold is computed only with a shop, initialised user data and more than one
					// amount. Otherwise the user is told to pick the amount on the partner's page.
					// Example: money 3 at exchange 1.5 gives 4.5, which the cast truncates to 4.
					if (shop != null && ud.isInitOK() && mPaycountList.size() > 1) {
						float exchange = ud.getExchange();
						totalGold = (int)(shop.getGoods((int)id).getMoney() * exchange);
						tips = String.format("您即将充值:%d%s", totalGold, ud.getCurrencyName());
					} else {
						tips = "请点击支付后在合作方付费界面选择充值金额";
					}
					mCharge.setText(tips);
				}
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			mSpinner.setAdapter(adapter);
			setDefaultMSpinner();
		}catch(Exception e){
			e.printStackTrace();
			Toast
			.makeText(
					this,
					"您的客户端暂不支持该计费方式,请选择其他计费方式进行充值",
					Toast.LENGTH_SHORT).show();
			// getParent must be an ActivityGroup, or this cast throws outside the surrounding
			// catch.
			PaymentEntry.startSubActivity((ActivityGroup) getParent(), "com.telrelix.paymentui.PaymentuiActivity");
		}
		
	}
	
	/**
	 * The default goods index is a 1-based string, so "3" selects position 2. A null value, an
	 * index outside the list, a non-numeric string or any other exception only logs an error and
	 * leaves the spinner's initial selection.
	 */
	private void setDefaultMSpinner(){
		try{
			if (ShopManager.getInstant().getCurShop().getDefaultGoodsIndex() != null) {
				int defaultIndex = Integer.parseInt(ShopManager.getInstant()
						.getCurShop().getDefaultGoodsIndex()) - 1;
				if (defaultIndex >= 0 && defaultIndex < mPaycountList.size()) {
					mSpinner.setSelection(defaultIndex);
				} else {
					Log.e(TAG, "默认金额未设置或设置有误");
				}
			} else {
				Log.e(TAG, "默认金额未设置或设置有误");
			}
		}catch(Exception e){
			Log.e(TAG, "默认金额未设置或设置有误");
		}
	}

	public void onClick(View v) {
		showConfirmPayDialog();
	}

	public void showConfirmPayDialog() {
		String msg = "点击确认进入合作方支付界面";
		// With zero or one entries only a generic prompt is shown. Otherwise the message uses
		// totalGold, the currency name and the goods price cast to int.
		if (mPaycountList.size()>1) {
			msg = String.format("您即将充值:%d%s\n资费：%d元\n点击确认继续",
					totalGold,
					UserData.getInstant().getCurrencyName(),
					(int)shop.getGoods(goodsID).getMoney());
		}
		mDialog = new AlertDialog.Builder(this).setTitle("确认信息")
				.setMessage(msg).setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// A null shop or a failed enterShop stops here with a toast. pay
								// is reached only when the shop resolves goodsID to a goods entry.
								if (shop == null || !shop.enterShop(PaymentOrderEgameNet.this)) {
									Toast.makeText(PaymentOrderEgameNet.this,
											"启动失败，请退出后再试",
											Toast.LENGTH_LONG).show();
									return;
								}
								if (shop.getGoods(goodsID) != null) {
									Log.i(TAG, "进入支付环节");
									Log.i(TAG, goodsID + "");
									// Passes null for both string arguments and 0 for both
									// trailing ints; the outcome arrives later on mHandler.
									shop.pay(PaymentOrderEgameNet.this, goodsID,
										null, null, mHandler, 0, 0);
								} else {
									Log.e(TAG, "商品信息获取失败");
									Toast
											.makeText(
													PaymentOrderEgameNet.this,
													"支付信息读取错误，请退出后再试",
													Toast.LENGTH_SHORT).show();
								}
							}
						}).setNegativeButton("取消", null).show();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Branches on arg1. For 0, 1 and 2, msg.obj is toasted and the parent group is
			// finished unless it is already finishing; case 1 finishes before the toast. Other
			// values are ignored.
			switch (msg.arg1) {
			case 0: {
				Log.i(TAG, "收到支付状态信息:" + msg.obj);
				Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
				if(!getParent().isFinishing()){
					getParent().finish();
					Log.i(TAG, "0----收到支付状态信息:"+"PaymentOrderEgameNet.this.getParent().finish()");
				}
				break;
			}
			case 1: {
				Log.i(TAG, "收到支付状态信息:" + msg.obj);
				if(!getParent().isFinishing()){
					getParent().finish();
					Log.i(TAG, "1----收到支付状态信息:"+"PaymentOrderEgameNet.this.getParent().finish()");
				}
				Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			}
			case 2: {
				Log.i(TAG, "finish activity");
				Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
				if(!getParent().isFinishing()){
					getParent().finish();
					Log.i(TAG, "2----收到支付状态信息:"+"PaymentOrderEgameNet.this.getParent().finish()");
				}
				break;
			}

			}

		};

	};

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // With exactly one shop, keys get default handling. Otherwise back first opens
		 // PaymentuiActivity in the parent group and is then still passed to the default handler.
		 if(ShopManager.getInstant().getShopMap().size() == 1){
			   return super.onKeyDown(keyCode, event);
		   }
		 else{
		  if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			  PaymentEntry.startSubActivity((ActivityGroup) getParent(), "com.telrelix.paymentui.PaymentuiActivity");
			  return super.onKeyDown(keyCode, event);
		  }
		 }
		  return super.onKeyDown(keyCode, event);
	}
}
