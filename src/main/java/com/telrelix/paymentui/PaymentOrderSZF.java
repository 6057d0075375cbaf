/*
 * Runs a screen for paying with a prepaid card. The user picks an amount from a spinner, enters a
 * card number and password, and confirms in a dialog. The current shop's pay call then runs, and
 * its outcome comes back to mHandler as a done or fail message. The spinner callback sets goodsID
 * and totalGold, which the confirm dialog and the pay call read later. onPaying, confirmDialog and
 * mProgress carry the payment and dialog state between calls, and every layout, id, colour,
 * drawable and string is looked up by name through R.getResourceValue.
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;
import com.telrelix.Tools.Tools;
import com.telrelix.payshop.PayShop;
import com.telrelix.payshop.ShopManager;
import com.telrelix.payshop.UserData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PaymentOrderSZF extends Activity implements View.OnClickListener, View.OnFocusChangeListener {
	
	/**
	 * Set true only after shop.pay accepts a request, and cleared only by a done or fail message,
	 * so a second confirm during a payment just shows a toast.
	 */
	private boolean	onPaying = false;
	private ProgressDialog mProgress = null;
	/**
	 * Holds either the confirm dialog or a result dialog, so closeDialog can dismiss whichever one
	 * is showing.
	 */
	private Dialog	confirmDialog = null;
	private TextView mCharge;
	private EditText mCardNumber;
	private EditText mCardPwd;
	private Button  mBtnCommit;
	private Spinner mSpinner;
	private List<String> mPaycountList;
	
	private Resource layoutResource;
	private Resource idResource;
	private Resource colorResource;
	private Resource drawableResource;
	private Resource stringResource;
	
	private PayShop shop = null;
	/**
	 * Stays -1 until the spinner reports a selection; totalGold also stays -1 when there is no
	 * shop or the user data is not ready.
	 */
	private int goodsID = -1;
	private int totalGold = -1;
	
	public static final int HandleMsg_PayDone = 1;
	public static final int HandleMsg_PayFail = 2;
	/**
	 * Created with no Looper while the activity is built on the main thread, so the messages sent
	 * to pay are handled on the UI thread and may touch dialogs.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HandleMsg_PayDone:
				closeProgress();
				onPaying = false;
				// msg.obj is expected to be a JSON string; a parse error or a missing key only
				// prints a trace, leaving no dialog while the progress is already closed.
				String payDoneResult = (String)msg.obj;
				try {
					  JSONObject resultJSON = new JSONObject(payDoneResult);
					  
					  // Picks the text in order resultMsg, then orderId, then a plain submitted
					  // notice. For example, msg {"orderId":"A1"} fails the resultMsg lookup,
					  // which is caught, and shows the notice with A1.
					  if(resultJSON.getString("status").equals("1")){
						  JSONObject msgJSON = resultJSON.getJSONObject("msg");
						  String resMsg = null;
						  String orderId = null;
						  
						  try {
							resMsg = msgJSON.getString("resultMsg");
						} catch (Exception e) {
							e.printStackTrace();
						}
						  try {
							orderId = msgJSON.getString("orderId");
						} catch (Exception e) {
							e.printStackTrace();
						}
						  
						  if(resMsg != null){
							  confirmDialog = Tools.showDialog(PaymentOrderSZF.this,"",resMsg,R.getResourceValue(drawableResource,"infoicon"));
						  }else if(orderId != null){
							  confirmDialog = Tools.showDialog(PaymentOrderSZF.this,"","订单已提交，订单号为:" + orderId,R.getResourceValue(drawableResource,"infoicon"));
						  }else{
							  confirmDialog = Tools.showDialog(PaymentOrderSZF.this,"","订单已提交",R.getResourceValue(drawableResource,"infoicon"));
						  }
					  }else{
						  // On any other status, "msg" is read as a plain string rather than an
						  // object.
						  System.out.println(resultJSON.toString());
						  confirmDialog = Tools.showDialog(PaymentOrderSZF.this,"",resultJSON.getString("msg"),R.getResourceValue(drawableResource,"infoicon"));
					  }
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case HandleMsg_PayFail:
				closeProgress();
				onPaying = false;
				int resultCode = msg.arg1;
				// The same fixed text is shown whatever the result code in arg1 is.
				confirmDialog = Tools.showDialog(PaymentOrderSZF.this,"","支付失败，请检确认您的卡号和密码是否正确，并确认网络通畅",R.getResourceValue(drawableResource,"infoicon"));
				
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These lookups must run before setContentView and every findViewById, since all ids are
        // resolved through them.
        layoutResource = R.getResource("layout");
        idResource = R.getResource("id");
        colorResource = R.getResource("color");
        drawableResource = R.getResource("drawable");
        stringResource = R.getResource("string");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.getResourceValue(layoutResource,"order_szf"));
        
        mBtnCommit = (Button)findViewById(R.getResourceValue(idResource,"payment"));
        mBtnCommit.setOnClickListener(this);
        
        mCardNumber = (EditText)findViewById(R.getResourceValue(idResource,"card_num"));
        mCardNumber.setOnFocusChangeListener(this);
        mCardPwd = (EditText)findViewById(R.getResourceValue(idResource,"card_password"));
        mCardPwd.setOnFocusChangeListener(this);
        mCharge = (TextView)findViewById(R.getResourceValue(idResource,"payment_charge"));
        
        // With no current shop the spinner is empty, and the pay button only shows the retry
        // toast.
        shop = ShopManager.getInstant().getCurShop();
        if (shop != null) {
            mPaycountList = shop.getGoodsShowList();
            
          //商店信息
            {
            	ImageView viewShopIcon = (ImageView)findViewById(R.getResourceValue(idResource,"payment_icon"));
            	viewShopIcon.setBackgroundResource(shop.getShopIconID());
            	
            	TextView textShopName = (TextView)findViewById(R.getResourceValue(idResource,"payment_name"));
            	textShopName.setText(shop.getShopName(this));
            }
        } else {
            mPaycountList = new ArrayList<String>();
        }
        
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mPaycountList){
        	
        	@Override
        	public View getDropDownView(int position, View convertView,
        			ViewGroup parent) {
        		// A new row is inflated on every call instead of reusing convertView. Because only
        		// the selected row sets the highlight, a fresh view keeps every other row in its
        		// default style.
        		View view = getLayoutInflater().inflate(R.getResourceValue(layoutResource,"payment_spinner_item"), parent,false);
        		TextView tv = (TextView)view.findViewById(R.getResourceValue(idResource,"payment_spinner_label"));
                tv.setText(getItem(position));
                
                // mSpinner is assigned before the adapter is attached, so it is set when the
                // drop-down opens.
                if(position == mSpinner.getSelectedItemPosition()){
                	tv.setTextColor(PaymentOrderSZF.this.getResources().getColor(R.getResourceValue(colorResource,"selector_button_text_wh")));
        			view.setBackgroundDrawable((PaymentOrderSZF.this.getResources().getDrawable(R.getResourceValue(drawableResource,"selector_button_bg"))));
        			view.findViewById(R.getResourceValue(idResource,"payment_spinner_icon")).setVisibility(View.VISIBLE);
                }
        		return view;
        	}
        };
        
        mSpinner = (Spinner)findViewById(R.getResourceValue(idResource,"select_money"));
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos,
                    long id) {
            	 // ArrayAdapter returns the position as the item id, so goodsID is the index into
            	 // the shop's goods list.
            	 goodsID = (int)id;
            	 String tips = getResources().getString(R.getResourceValue(stringResource,"err_net_retry"));
            	 
            	 UserData buyer = UserData.getInstant();
            	if (shop != null && buyer.isInitOK()) {
            		 float exchange = buyer.getExchange();
            		 
            		 // The cast truncates. For example, money 10 with exchange 1.5 gives 15, and
            		 // money 9.99 with exchange 1.0 gives 9.
            		 totalGold = (int)(shop.getGoods((int)id).getMoney()*exchange);
            		 tips = String.format("您将获得:%d%s", totalGold,buyer.getCurrencyName());
                }
            	 mCharge.setText(tips);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // The listener is attached before the adapter, so the first row's initial selection also
        // fills goodsID and the charge text.
        mSpinner.setAdapter(adapter);
        
    }

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		((EditText)v).selectAll();
	}

	@Override
	public void onClick(View v) {
		showConfirmPayDialog();
	}
	
	public void showConfirmPayDialog(){
		if (shop != null && UserData.getInstant().isInitOK()) {
			// Dismisses an earlier result dialog so it doesn't stack under the new confirm dialog.
			closeDialog();
			if(checkPay()){
				// The amount shown is the goods price truncated to int, next to the totalGold
				// computed at selection time.
				confirmDialog = new AlertDialog.Builder(this)
		        .setTitle("确认支付")
		        .setMessage(String.format("您将充值%d元兑换%d%s。",(int)shop.getGoods(goodsID).getMoney(),totalGold,UserData.getInstant().getCurrencyName()))
		        .setPositiveButton("确认", new DialogInterface.OnClickListener(){
		        	@Override
					public void onClick(DialogInterface arg0, int arg1) {
		        		confirmToPay();
					}
		        
		        }).setNegativeButton("取消", null).show();
			}		 
		}else{
			Tools.Toast(this, R.getResourceValue(stringResource,"err_net_retry"));
		}
	}
	
	void confirmToPay() {
		if (!onPaying) {
			// When pay returns false nothing is shown; when it returns true, the outcome arrives
			// later through mHandler.
			if (!shop.pay(this,goodsID, mCardNumber.getText().toString(),mCardPwd.getText().toString(), mHandler,HandleMsg_PayDone,HandleMsg_PayFail)) {
				onPaying = false;
			} else {
				onPaying = true;
				// Dismisses any earlier progress first so its reference is not overwritten while
				// still showing.
				closeProgress();
				mProgress = Tools.showProgress(this,null,"正在支付",false,false); 
			}
		}else{
			Tools.Toast(this, R.getResourceValue(stringResource,"onpaying"));
		}
	}
	
	private boolean checkPay() {
		boolean result = true;
		// Only checks for empty fields; the card number and password formats are not checked here.
		if(mCardNumber.getText().toString().equals("") || mCardPwd.getText().toString().equals("")){
			Tools.Toast(this, R.getResourceValue(stringResource,"err_password"));
			result = false;
		}
		return result;
	}
	
	void closeDialog(){
		// Errors from dismissing, such as when the window is already gone, are printed and
		// ignored.
		try {
            if (confirmDialog != null) {
            	confirmDialog.dismiss();
            	confirmDialog = null;
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	void closeProgress(){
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
		// onPaying stays set after pause; the later handler message calls closeProgress again,
		// which does nothing once mProgress is null.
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
		// With one shop, keys get default handling. Otherwise Back reopens the shop list inside
		// the parent ActivityGroup, so this activity must be hosted in one.
		if(ShopManager.getInstant().getShopMap().size() == 1){
			return super.onKeyDown(keyCode, event);
		}else{
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				PaymentEntry.startSubActivity((ActivityGroup) getParent(), "com.telrelix.paymentui.PaymentuiActivity");
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
	}

}
