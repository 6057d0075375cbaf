/*
 * Runs the amount-entry screen for the current shop: the user picks a preset amount in a spinner
 * or types one, the screen converts it to in-game currency with UserData's exchange rate, and a
 * confirm dialog then calls the shop's pay method. The spinner listener and the text watcher feed
 * each other through mEditText and share total, totalGold and goodsID, which the confirm dialog
 * reads later. Payment results come back as Messages to mHandler, whose arg1 decides whether to
 * toast, finish the parent activity, or both. The activity expects to run inside an ActivityGroup,
 * since several paths cast getParent() to one.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import com.telrelix.payshop.PayShop;
import com.telrelix.payshop.ShopManager;
import com.telrelix.payshop.UserData;

import java.util.ArrayList;
import java.util.List;

public class PaymentOrderUC extends Activity implements View.OnClickListener {
	private final static String TAG = "PaymentOrderEgame";
	
    private Resource layoutResource;
    private Resource idResource;
    private Resource colorResource;
    private Resource drawableResource;
    private Resource stringResource;
    
	private Button mBtnCommit;
	private Spinner mSpinner;
	private List<String> mPaycountList;
	
	private TextView mCharge;//玩家充值金额以及货币名称
	private EditText mEditText;
	/**
	 * Raw text of the amount field; it is also passed to shop.pay as the fee string.
	 */
	private String total;
	
	private ProgressDialog mProgress = null;
	private Dialog mDialog = null; 
	
	/**
	 * Currency amount shown to the user; stays -1 until the watcher or the spinner listener
	 * computes it.
	 */
	private int totalGold = -1;
	private PayShop shop = null;
	/**
	 * Index of the chosen spinner option, because ArrayAdapter item ids equal positions; -1 until
	 * a selection arrives, and checked through getGoods before paying.
	 */
	private int goodsID = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
        	layoutResource = R.getResource("layout");
        	idResource = R.getResource("id");
        	colorResource = R.getResource("color");
        	drawableResource = R.getResource("drawable");
        	stringResource = R.getResource("string");
			requestWindowFeature(Window.FEATURE_NO_TITLE);  
			setContentView(R.getResourceValue(layoutResource, "order_uc"));
			mBtnCommit = (Button)findViewById(R.getResourceValue(idResource,"order_ui_payment"));
			mBtnCommit.setOnClickListener(this);
			
			mCharge = (TextView)findViewById(R.getResourceValue(idResource,"order_ui_payment_charge"));
			// May be null; later steps fall back to an empty option list, and the confirm handler
			// checks it again.
			shop = ShopManager.getInstant().getCurShop();
			
			mEditText = ((EditText) findViewById(R.getResourceValue(idResource, "order_ui_payment_charge_edit")));
			
			TextWatcher textWatcher = new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				public void afterTextChanged(Editable s) {
					try {
						total = mEditText.getText().toString();
						// Keeps the spinner in step with typed input: typing "30" selects the
						// option labelled "30元" if the shop offers it. A changed selection fires
						// onItemSelected, which writes the option's amount back into the field.
						if(mPaycountList.contains(total+"元")) {
							mSpinner.setSelection(mPaycountList.indexOf(total+"元"));
						}
						
						// Empty input and leading zeros are rejected before parsing, so "05" is
						// refused even though it would parse to 5.
						if(total == null || total.equals("") || total.startsWith("0")) {
							mCharge.setText("请输入正确的金额");
							mBtnCommit.setClickable(false);
							return;
						}
						// Non-digit text or a value beyond int range throws NumberFormatException,
						// handled below.
						int gold = Integer.parseInt(total);
						
						// The round-trip check rejects forms parseInt accepts, such as "+5";
						// negatives fail gold <= 0, so valid input is 1 to 2000.
						if(!total.equals(gold+"") || gold <= 0 || gold > 2000) {
							mCharge.setText("请输入正确的金额,最高不得超过2000");
							mBtnCommit.setClickable(false);
						} else {
							// The cast truncates: with an exchange rate of 1.5, entering 3 gives
							// 4.5 and shows 4.
							int money = (int)( gold * UserData.getInstant().getExchange());
							totalGold = money;
							String tips = String.format("您即将充值:%d%s", money,UserData.getInstant().getCurrencyName());
							mCharge.setText(tips);

							mBtnCommit.setClickable(true);
						}
					} catch (NumberFormatException e) {
						mCharge.setText("输入有误，请输入正确的金额");
						mBtnCommit.setClickable(false);
						e.printStackTrace();
					}
				}
			};
			mEditText.addTextChangedListener(textWatcher);
			
			// Without a shop the spinner gets an empty list, and the size checks elsewhere then
			// take the generic path that leaves the amount choice to the partner screen.
			if(shop != null) {
				mPaycountList = shop.getGoodsShowList();
				ImageView viewShopIcon = (ImageView) findViewById(R.getResourceValue(idResource, "order_ui_payment_icon"));
				viewShopIcon.setBackgroundResource(shop.getShopIconID());
				TextView textShopName = (TextView) findViewById(R.getResourceValue(idResource, "order_ui_payment_name"));
				textShopName.setText(shop.getShopName(this));
			} else {
				mPaycountList = new ArrayList<String>();
			}
			
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mPaycountList) {
				@Override
				public View getDropDownView(int position, View convertView, ViewGroup parent) {
					
					// A fresh row is inflated on every call instead of reusing convertView, so
					// only the selected row gets the highlight colour, background and icon, and
					// other rows keep the layout defaults.
					final View view = getLayoutInflater().inflate(R.getResourceValue(layoutResource, "payment_spinner_item"), parent, false);
					final TextView priceLabel = (TextView) view.findViewById(R.getResourceValue(idResource, "payment_spinner_label"));
					priceLabel.setText(getItem(position));
					if (position == mSpinner.getSelectedItemPosition()) {
						priceLabel.setTextColor(getResources().getColor(R.getResourceValue(colorResource, "selector_button_text_wh")));
						view.setBackgroundDrawable(getResources().getDrawable(R.getResourceValue(drawableResource, "selector_button_bg")));
						view.findViewById(R.getResourceValue(idResource, "payment_spinner_icon")).setVisibility(View.VISIBLE);
					}
					return view;
				}
			};

			mSpinner = (Spinner) findViewById(R.getResourceValue(idResource, "order_ui_select_money"));
			mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// For an ArrayAdapter the id equals the position, so goodsID is the option's
					// index into the shop's goods.
					goodsID = (int)id;
					String tips = PaymentOrderUC.this.getResources().getString(R.getResourceValue(stringResource, "err_net_retry"));
					UserData buyer = UserData.getInstant();
					System.out.println((shop != null && buyer.isInitOK() && mPaycountList.size()>1));
					// Amounts are filled in only when the shop exists, UserData has finished
					// initialising and there are more than one option; otherwise the user is told
					// to pick the amount on the partner payment screen.
					if(shop != null && buyer.isInitOK() && mPaycountList.size()>1)
					{
						float exchange = buyer.getExchange();
						// Setting the field also runs the text watcher, which recomputes total and
						// totalGold from the same goods amount.
						mEditText.setText((int) shop.getGoods((int)id).getMoney() + "");
						totalGold = (int)(shop.getGoods((int)id).getMoney() * exchange);
						tips = String.format("您即将充值:%d%s", totalGold,buyer.getCurrencyName());
					} else {
						tips = "请点击支付后在合作方付费界面选择充值金额";
					}
					mCharge.setText(tips);
				}
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			mSpinner.setAdapter( adapter );
			// Preselects the 50元 option when it is offered; otherwise the spinner keeps its
			// default first position.
			if(mPaycountList.indexOf("50元") != -1)
			    mSpinner.setSelection(mPaycountList.indexOf("50元"));
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "您的客户端暂不支持该计费方式,请选择其他计费方式进行充值", Toast.LENGTH_SHORT).show();
			PaymentEntry.startSubActivity((ActivityGroup) this.getParent(), PaymentuiActivity.class.getName());
		}
    }
    
    public void onClick(View v) {
    	// An invalid amount makes the button non-clickable, so this runs only after the watcher
    	// accepted the input or no input was typed.
    	showConfirmPayDialog();
    }
    
    //提示玩家即将充值金额
    public void showConfirmPayDialog() {
    	String msg = "点击确认进入合作方支付界面";
    	// With more than one option the dialog shows totalGold and the fee from the last watcher
    	// or spinner update; otherwise it only says the partner screen comes next.
    	if(mPaycountList.size() > 1) {
    		msg = String.format("您即将充值:%d%s\n资费：%s元\n点击确认继续", 
        			totalGold,
        			UserData.getInstant().getCurrencyName(),
        			total);
    	}
		mDialog = new AlertDialog.Builder(this)
		.setTitle("确认信息")
		.setMessage(msg)
		.setPositiveButton("确认", 
		new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
					// A current shop may be missing, so it is checked before use.
					if(shop != null && shop.getGoods(goodsID) != null) {
						Log.i(TAG, "进入支付环节");
						// Results of the payment come back to mHandler as Messages.
						shop.pay(PaymentOrderUC.this, goodsID, total, null, mHandler, 0,0);
					} else {
						Log.e(TAG, "商品信息获取失败");
						Toast.makeText(PaymentOrderUC.this, "支付信息读取错误，请退出后再试", Toast.LENGTH_SHORT)
						.show();
					}
				}
		})
		.setNegativeButton("取消", null).show();
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean ret = false;
    	// With exactly one registered shop, every key, Back included, gets only default handling;
    	// otherwise Back also hands the parent group to PaymentuiActivity before the default
    	// handling.
    	if(ShopManager.getInstant().getShopMap().size() == 1) {
    		ret = super.onKeyDown(keyCode, event);
    	} else if (keyCode == KeyEvent.KEYCODE_BACK) {
    		PaymentEntry.startSubActivity((ActivityGroup)this.getParent(), PaymentuiActivity.class.getName());
    		ret = super.onKeyDown(keyCode, event);
        } else {
        	 ret = super.onKeyDown(keyCode, event);
        }
    	return ret;
    }
    
    /**
     * Receives payment status from shop.pay: arg1 0 only toasts msg.obj, 1 finishes the parent and
     * toasts, 2 finishes the parent silently, and other values are ignored. msg.obj must be
     * non-null for 0 and 1, since toString is called on it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	if(msg.arg1 == 0) {
				Log.i(TAG, "收到支付状态信息:" + msg.obj);
				Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
			} else if(msg.arg1 == 1) {
				Log.i(TAG, "收到支付状态信息:" + msg.obj);
				// The isFinishing check avoids finishing the parent a second time when several
				// messages arrive.
				if(!getParent().isFinishing())
					getParent().finish();
				Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
			} else if(msg.arg1 == 2) {
				Log.i(TAG, "finish activity");
				if(!getParent().isFinishing())
					getParent().finish();
			}
        }
    };
}
