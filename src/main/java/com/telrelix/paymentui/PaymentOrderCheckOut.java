/*
 * Lets the user pick a goods entry from the current PayShop, optionally preselected from the
 * shop's default index. It then hands payment to the shop after a confirmation dialog. Status
 * reports come back to mHandler keyed by msg.arg1. Each report dismisses the progress dialog and
 * either shows an alert or finishes the parent activity. If setup fails, the parent ActivityGroup
 * is sent back to the shop list activity.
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
import android.widget.Toast;

import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;
import com.telrelix.Tools.Tools;
import com.telrelix.payshop.PayShop;
import com.telrelix.payshop.ShopManager;
import com.telrelix.payshop.UserData;

import java.util.ArrayList;
import java.util.List;

public class PaymentOrderCheckOut extends Activity implements OnClickListener {

	private static final String TAG = "PaymentOrderCheckOut";
	
	private Resource layoutResource;
	private Resource idResource;
	private Resource colorResource;
	private Resource drawableResource;
	private Resource stringResource;
	
	private Button mBtnCommit;
	private Spinner mSpinner;
	private List<String> mPaycountList;
	private TextView mCharge;
	
	private ProgressDialog mProgress = null;
	private Dialog mDialog = null;
	private int totalGold = -1;

	private PayShop shop = null;
	private int goodsID = -1;
	/**
	 * Alert built by the handler for each status report. Every new report replaces the reference.
	 */
	private AlertDialog mAlert;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			layoutResource = R.getResource("layout");
			idResource = R.getResource("id");
			colorResource = R.getResource("color");
			drawableResource = R.getResource("drawable");
			stringResource = R.getResource("string");
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.getResourceValue(layoutResource, "order_checkout"));
			mBtnCommit = (Button) findViewById(R.getResourceValue(idResource, "order_ui_payment"));
			mBtnCommit.setOnClickListener(this);
			
			mCharge = (TextView) findViewById(R.getResourceValue(idResource, "order_ui_payment_charge"));
			shop = ShopManager.getInstant().getCurShop();
			
			// Without a current shop, the spinner gets an empty list and the icon and name views
			// keep their layout defaults.
			if (shop != null) {
				mPaycountList = shop.getGoodsShowList();
				ImageView viewShopIcon = (ImageView) findViewById(R.getResourceValue(idResource, "order_ui_payment_icon"));
				viewShopIcon.setBackgroundResource(shop.getShopIconID());
				TextView textShopName = (TextView) findViewById(R.getResourceValue(idResource, "order_ui_payment_name"));
				textShopName.setText(shop.getShopName(this));
			} else {
				mPaycountList = new ArrayList<String>();
			}
			
			// Each drop-down row is inflated fresh and ignores convertView. Only the currently
			// selected position is highlighted with the colour, background and visible icon.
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
			mSpinner = (Spinner) findViewById(R.getResourceValue(idResource, "order_ui_select_money"));
			mSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					goodsID = (int) id;
					String tips = getResources().getString(R.getResourceValue(stringResource, "err_net_retry"));
					UserData ud = UserData.getInstant();
					// The charge tip is filled only when more than one goods entry is listed;
					// otherwise it is blanked. Here totalGold is the goods price cast to int with
					// no exchange applied, so a price of 6 shows 6.
					if (shop != null && ud.isInitOK() && mPaycountList.size() > 1) {
						 float exchange = ud.getExchange();
						 totalGold =  (int) shop.getGoods((int) id).getMoney();
						 tips = String.format("You will earn:%d%s", totalGold, ud.getCurrencyName());
					}
					else{
						tips = "";
					}
					
					mCharge.setText(tips);
				}

				public void onNothingSelected(AdapterView<?> parent) {
					// Do nothing.
				}
			});
			mSpinner.setAdapter(adapter);	
			 // Runs after the adapter is set, so the default index can be checked against the
			 // loaded list.
			 setDefaultMSpinner();
		 }catch(Exception e){
			// Any failure in setup shows an error toast and sends the parent group back to the
			// shop list.
			e.printStackTrace(); 
			Toast.makeText(this, "Data error!", Toast.LENGTH_SHORT).show();
			PaymentEntry.startSubActivity((ActivityGroup)getParent(), "com.telrelix.paymentui.PaymentuiActivity");
		}

	}

	/**
	 * 设置默认的金额
	 */
	private void setDefaultMSpinner() {
		// The default index is stored as a 1-based string, so "3" selects position 2. A missing,
		// out-of-range or non-numeric value only logs an error and leaves the selection unchanged.
		try {
			if(ShopManager.getInstant().getCurShop().getDefaultGoodsIndex()!=null){
				int index = Integer.parseInt(ShopManager.getInstant().getCurShop()
						.getDefaultGoodsIndex()) - 1;
				if (index >= 0 && index < mPaycountList.size()) {
					mSpinner.setSelection(index);
				} else {
					Log.e(TAG,"默认金额未设置或设置有误");
				}
			}else{
				Log.e(TAG,"默认金额未设置或设置有误");
			}

		} catch (Exception e) {
			Log.e(TAG,"默认金额未设置或设置有误");
		}
	}

	public void onClick(View v) {
		showConfirmPayDialog();
	}

	public void showConfirmPayDialog() {
		String msg = "点击确认进入合作方支付界面";
		// With one goods entry or none, the generic prompt is kept instead of the earned amount.
		if(mPaycountList.size() > 1)
		{
			msg = String.format("You will earn:%d%s\nClick [Confirm] to pay", totalGold, UserData.getInstant().getCurrencyName());
		}
		mDialog = new AlertDialog.Builder(this).setTitle("Confirm").setMessage(msg)
				.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Payment starts only when goods can be fetched for goodsID. The progress
						// dialog is posted to the UI thread, and shop.pay gets zero message codes,
						// so mHandler tells outcomes apart by arg1.
						if(null != shop && null != shop.getGoods(goodsID)){
							Log.i(TAG, "进入支付环节");
							//进入第三方支付
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mProgress = Tools.showProgress(PaymentOrderCheckOut.this, "", "please wait...", true, true);
								}
							});
							shop.pay(PaymentOrderCheckOut.this, goodsID, null,null, mHandler, 0, 0);
						}else{
							Log.e(TAG, "商品信息获取失败");
							Toast.makeText(PaymentOrderCheckOut.this, "Purchase data error", Toast.LENGTH_SHORT).show();
						}
					}
				}).setNegativeButton("Cancle", null).show();
	}
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {			
			// The progress dialog is dismissed for every message, whatever arg1 holds.
			if(mProgress != null){
				mProgress.dismiss();
			}
			// If arg1 is 0, the status text is shown as a warning. If it is 1, it is shown as a
			// message. If it is 2, the parent group is finished. Other values only dismiss the
			// progress dialog.
			if (msg.arg1 == 0) {
				Log.i(TAG, "收到支付状态信息:" + msg.obj);
				mAlert = new AlertDialog.Builder(PaymentOrderCheckOut.this).create();
				mAlert.setTitle("Warning");
				mAlert.setMessage(msg.obj.toString());
				mAlert.show();
				
			}else if(msg.arg1 == 1){
				mAlert = new AlertDialog.Builder(PaymentOrderCheckOut.this).create();
				mAlert.setTitle("Message");
				mAlert.setMessage(msg.obj.toString());
				mAlert.show();
				 
			}else if(msg.arg1 == 2){
				Log.i(TAG, "finish activity");
				if (!getParent().isFinishing()){
					getParent().finish();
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
		boolean result = false;
		// With a single shop, keys get default handling. Otherwise Back first switches the parent
		// ActivityGroup to the shop list activity.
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
