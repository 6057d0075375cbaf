/*
 * Shows a top-up screen for the shop that ShopManager marks as current. It fetches that shop's
 * amounts from one server URL and then submits the chosen amount to a second URL. onCreate binds
 * views by resource name and calls getGoodList, whose worker thread parses the goods JSON and
 * hands the names to goodsHandler, which fills the spinner and applies the shop's default choice.
 * Picking an item sets goodsID and shows the converted total. The commit button starts another
 * thread, and its result reaches mHandler, which either opens the next payment step or shows a
 * toast.
 */
package com.telrelix.paymentui;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telrelix.Tools.NetworkManager;
import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;
import com.telrelix.payshop.Goods;
import com.telrelix.payshop.PayShop;
import com.telrelix.payshop.ShopManager;
import com.telrelix.payshop.UserData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PaymentOrderMyCardBilling extends Activity implements View.OnClickListener {

	private static final String TAG = "PaymentOrderMyCardBilling";
	private ProgressDialog mProgress = null;
	private ProgressDialog mGoodListProgress = null;
	private Dialog mDialog = null;
	private Button mBtnCommit;
	private Spinner mSpinner;
	private List<String> mPaycountList;
	/**
	 * Converted amount shown to the user; stays -1 until a selection is made while UserData is
	 * initialised.
	 */
	private int totalGold = -1;
	private TextView mCharge;
	private PayShop shop = null;
	/**
	 * Spinner position of the chosen goods, also used as the index into shop.getGoods; -1 until
	 * the spinner reports a selection.
	 */
	private int goodsID = -1;
	/**
	 * Receives the commit request's outcome on the UI thread: arg1 1 carries the raw server
	 * response, and any other arg1 carries a message to show.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismisses the dialog that onClick showed, before either branch runs.
			closeProgress();
			switch (msg.arg1) {
			case 1:
				// Hands the shop's reserve3 value, the goods position as text and the whole JSON
				// response to the next sub-activity in the parent ActivityGroup.
				PaymentEntry.startSubActivity((ActivityGroup) getParent(),
						shop.getReserve3(), goodsID + "", msg.obj.toString());
				break;
			default:
				Toast.makeText(PaymentOrderMyCardBilling.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	
	/**
	 * Receives the goods-list outcome on the UI thread; arg1 1 carries the list of names, while a
	 * failure value only dismisses the dialog and logs, leaving the spinner empty.
	 */
	private Handler goodsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mGoodListProgress != null) {
				mGoodListProgress.dismiss();
			}
			Log.i(TAG, msg.obj.toString());
			switch (msg.arg1) {
			case 1:
				ArrayAdapter<String> adapter = new ArrayAdapter<String>
				(PaymentOrderMyCardBilling.this,
						android.R.layout.simple_spinner_item,(List<String>) msg.obj) {
					@Override
					public View getDropDownView(int position, View convertView,ViewGroup parent) {
						View rowView = getLayoutInflater().inflate(
								R.getResourceValue(layoutResource, "payment_spinner_item"),
								parent,	false);
						TextView labelTextView = (TextView) rowView.findViewById(R.getResourceValue(idResource,
										"payment_spinner_label"));
						labelTextView.setText(getItem(position));
						if (position == mSpinner.getSelectedItemPosition()) {
							labelTextView.setTextColor(getResources().getColor(R.getResourceValue(colorResource, "selector_button_text_wh")));
							rowView.setBackgroundDrawable(getResources().getDrawable(R.getResourceValue(drawableResource, "selector_button_bg")));
							rowView.findViewById(R.getResourceValue(idResource,"payment_spinner_icon")).setVisibility(View.VISIBLE);
						}
						return rowView;
					}
				};
				mSpinner = (Spinner) findViewById(R.getResourceValue(idResource, "order_ui_select_money"));
				mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// ArrayAdapter reports the position as the id, so goodsID indexes both the
						// name list and the shop's goods.
						goodsID = (int) id; 
						// Stays as the shown text when the shop or user data is not ready, in
						// which case totalGold keeps its previous value.
						String chargeText = "金額有誤，請退出後再試";
						UserData userdata = UserData.getInstant();
						if (shop != null && userdata.isInitOK()) {
							float rate = userdata.getExchange();
							// The product is truncated toward zero: a price of 150 at rate 0.5
							// gives 75, and 99 at rate 0.5 gives 49.
							totalGold = (int) (shop.getGoods((int)id).getMoney()*rate);
							chargeText = String.format("您即將充值:%d%s", totalGold, userdata.getCurrencyName());
						}
						mCharge.setText(chargeText);
					}

					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
				mSpinner.setAdapter(adapter);
				// Runs after setAdapter so getCount reflects the new names.
				setDefaultMSpinner();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private Resource layoutResource;
	private Resource idResource;
	private Resource colorResource;
	private Resource drawableResource;
	private Resource stringResource;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
        	// Resource groups are resolved by name at runtime; any failure in this block falls
        	// into the catch, which sends the user back to the method chooser.
        	layoutResource= R.getResource("layout");
        	idResource = R.getResource("id");
        	colorResource = R.getResource("color");
        	drawableResource= R.getResource("drawable");
        	stringResource = R.getResource("string");
        	requestWindowFeature(Window.FEATURE_NO_TITLE);
        	setContentView(R.getResourceValue(layoutResource, "order_mycardbilling"));
        	mBtnCommit = (Button) findViewById(R.getResourceValue(idResource, "order_ui_payment"));
        	mBtnCommit.setOnClickListener(this);
        	mCharge = (TextView) findViewById(R.getResourceValue(idResource, "order_ui_payment_charge"));
        	shop = ShopManager.getInstant().getCurShop();
        	if (shop != null) {
        		// 初始化列表
        		mPaycountList = new ArrayList<String>();
        		ImageView shopIcon = (ImageView) findViewById(R.getResourceValue(idResource,
        				"order_ui_payment_icon"));
        		shopIcon.setBackgroundResource(shop.getShopIconID());
        		TextView shopName = (TextView) findViewById(R.getResourceValue(idResource,
        				"order_ui_payment_name"));			
        		shopName.setText(shop.getShopName(this));
        	}
        	getGoodList();
        	// Created after the goods request starts; it is shown later by onClick and dismissed
        	// by mHandler.
        	mProgress = new ProgressDialog(this);
        	mProgress.setMessage("正在獲取可用服務類型，請稍後...");
        	mProgress.setCancelable(false);
        }catch(Exception e)
        {
        	e.printStackTrace();
        	Toast.makeText(PaymentOrderMyCardBilling.this, "您的客戶端暫不支持該方式，請選擇其他方式進行充值", Toast.LENGTH_SHORT).show();
			PaymentEntry.startSubActivity((ActivityGroup) getParent(),
					"com.telrelix.paymentui.PaymentuiActivity");
        }
    }
    
    /**
     * The shop's default index is a 1-based string, so "3" selects position 2. A missing,
     * non-numeric or out-of-range value only logs, leaving the spinner on its current item.
     */
    private void setDefaultMSpinner() {
    	try {
			if (ShopManager.getInstant().getCurShop().getDefaultGoodsIndex() != null) {
				int index = Integer.parseInt(ShopManager.getInstant().getCurShop().getDefaultGoodsIndex()) - 1;
				if (index < 0 || index >= mSpinner.getCount()) {
					Log.e(TAG, "默认金额未设置或设置有误");
				} else {
					mSpinner.setSelection(index);
				}
	    	} else {
	    		Log.e(TAG, "默认金额未设置或设置有误");
	    	}
		} catch (Exception e) {
			Log.e(TAG, "默认金额未设置或设置有误");
		}
	}

	public void onClick(View v) {
    	try{
			// reserve2 holds the order URL; a null or empty value skips the network call and
			// reports an error through mHandler instead.
			String serverUrl = shop.getReserve2();
			if (serverUrl != null && !serverUrl.equals("")) {
				Log.i(TAG, "shop.getReserve2()" + serverUrl);
				// Not cancelable, so the user cannot submit again until mHandler closes it.
				mProgress.show();
				final String url = serverUrl;
				new Thread() {
					@Override
					public void run() {
						try {
							NetworkManager netManager = new NetworkManager(PaymentOrderMyCardBilling.this);
							netManager.resetNetPost();
							// Sends the price as a whole number and the goods description as
							// proId, both taken from the entry at goodsID.
							netManager.addUrlNameValuePair("money",
									(int) shop.getGoods(goodsID).getMoney() + "");
							netManager.addUrlNameValuePair("proId",
									shop.getGoods(goodsID).getDesc());
							String resp = netManager.SendAndWaitResponse(url);
							Log.i(TAG, "type ==>" + resp);
							if (resp != null && !resp.equals("")) {
								JSONObject jsonObject = new JSONObject(resp);
								int status = jsonObject.getInt("status");
								// Only status 1 forwards the response; otherwise the server's msg
								// text is shown as a toast.
								if (status == 1) {
									Message msg = new Message();
									msg.arg1 = 1;
									msg.obj = resp;	
									mHandler.sendMessage(msg);
								} else {
									String message = jsonObject
											.getString("msg");
									Log.i(TAG,"status is not 1, message :" + message);
									Message msg = new Message();
									msg.arg1 = 3;
									msg.obj = message;
									mHandler.sendMessage(msg);
								}
							} else {
								Log.e(TAG, "resp is null.");
								Message msg = new Message();
								msg.arg1 = 3;
								msg.obj = "無法獲取可用服務類型,請檢查您的網絡。";
								mHandler.sendMessage(msg);
							}

						} catch (Exception e) {
							// Network, JSON and missing-field errors all end in the same generic
							// network message.
							e.printStackTrace();
							Message msg = new Message();
							msg.arg1 = 3;
							msg.obj = "無法獲取可用服務類型,請檢查您的網絡。";
							mHandler.sendMessage(msg);
						}
					}
				}.start();
			} else {
				Log.e(TAG, "url is null");
				Message msg = new Message();
				msg.arg1 = 3;
				msg.obj = "解析地址出错，無法獲取可用服務類型。";
				mHandler.sendMessage(msg);
			}
		}catch (Exception e) {
			// Catches failures raised on the UI thread before any worker starts, such as a null
			// shop.
			e.printStackTrace();
			Message msg = new Message();
			msg.arg1 = 3;
			msg.obj = "無法獲取可用服務類型,請稍後再試。";
			mHandler.sendMessage(msg);
		}
    }
    
    public void onDestroy() {
    	super.onDestroy();	
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// With a single shop there is no chooser to return to, so default key handling applies;
    	// otherwise Back first reopens PaymentuiActivity inside the parent group.
    	if(ShopManager.getInstant().getShopMap().size() == 1)
    		return super.onKeyDown(keyCode, event);
    	else {
    		if(keyCode == KeyEvent.KEYCODE_BACK) {
    			PaymentEntry.startSubActivity((ActivityGroup) getParent(),
    					"com.telrelix.paymentui.PaymentuiActivity");
    			return super.onKeyDown(keyCode, event);
    		} else
    			return super.onKeyDown(keyCode, event);
    	}
	}
    
    private void closeProgress(){
		if (mProgress != null){
			mProgress.dismiss();
		}
	}
    
    private void getGoodList() {
    	// 向服务器请求产品列表
    	final List<Goods> goods = shop.getGoodsList();
    	final List<String> goodsNames = new ArrayList<String>();
    	String serverUrl = shop.getReserve1();
		// Without a goods URL no amounts can be offered, so the screen returns to the method
		// chooser at once.
		if (serverUrl == null || serverUrl.equals("")) {
			Log.e(TAG, "url is null");
			Toast.makeText(PaymentOrderMyCardBilling.this, "服務器地址解析錯誤，請稍後再試", Toast.LENGTH_SHORT).show();
			PaymentEntry.startSubActivity((ActivityGroup) getParent(),
					"com.telrelix.paymentui.PaymentuiActivity");
			return;
		}
		final String url = serverUrl;
		mGoodListProgress = new ProgressDialog(PaymentOrderMyCardBilling.this);
		mGoodListProgress.setMessage("正在獲取可用金額，請稍後...");
		// Not cancelable; goodsHandler is the only place that dismisses it.
		mGoodListProgress.setCancelable(false);
		mGoodListProgress.show();
		new Thread() {
			@Override
			public void run() {
				try {
					NetworkManager netManager = new NetworkManager(PaymentOrderMyCardBilling.this);
					netManager.resetNetPost();
					// Posts with no parameters, since resetNetPost cleared any earlier ones.
					String resp = netManager.SendAndWaitResponse(url);
					Log.i(TAG, resp);
					if (resp != null && !resp.equals("")) {
						JSONObject jsonObject = new JSONObject(resp);
						int status = jsonObject.getInt("status");
						if(status==1){
							// This clears the shop's own goods list in place, so the spinner
							// position used as goodsID indexes the same order as the names in
							// goodsNames.
							goods.clear();
							// Goods arrive under numbered keys: goods_num 2 means objects good1
							// and good2, each with good_money, good_name and good_id.
							int totalNum = jsonObject.getInt("goods_num");
							for(int i=1;i<=totalNum;i++){
								JSONObject json= jsonObject.getJSONObject("good"+i);
								Goods good=new Goods(json.getInt("good_money"),json.getString("good_name"),json.getString("good_id"));
								goods.add(good);
								goodsNames.add(json.getString("good_name"));
							}
							Message msg = new Message();
							msg.arg1 = 1;
							msg.obj = goodsNames;
							goodsHandler.sendMessage(msg);
						}else {
							Message message =new Message();
							message.arg1=3;
							// Forwards the server's msg value, which goodsHandler only logs.
							message.obj=jsonObject.get("msg");
							goodsHandler.sendMessage(message);
						}
					} else {
						Log.e(TAG, "resp is null");
						Message msg = new Message();
						msg.arg1 = 3;
						msg.obj = "無法獲取可用金額，請重試。";
						goodsHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.arg1 = 3;
					msg.obj = "無法獲取可用金額，請重試。";
					goodsHandler.sendMessage(msg);
				}
			}
		}.start();
    }
}
