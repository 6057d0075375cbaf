/*
 * Starts payment with the current shop as soon as the screen is created. Status reports arrive
 * through mHandler, which shows them as toasts and may finish the parent activity. Back returns
 * the parent ActivityGroup to the shop list activity.
 */
package com.telrelix.paymentui;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.Toast;

import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;
import com.telrelix.payshop.PayShop;
import com.telrelix.payshop.ShopManager;

public class PaymentOrderBaidu extends Activity {

	private static final String TAG = "PaymentOrderBaidu";
	private Resource menuResource;
	private Resource layoutResource;
	private ProgressDialog mProgress = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception during setup is printed. In that case the layout may stay empty and no
		// payment starts.
		try{
			layoutResource = R.getResource("layout");
			setContentView(R.getResourceValue(layoutResource, "order_baidu"));
			PayShop shop = ShopManager.getInstant().getCurShop();
			// Payment starts only if enterShop succeeds. It passes goods index 0, empty strings
			// and zero message codes, so mHandler tells results apart by msg.arg1 rather than
			// msg.what.
			if(shop.enterShop(this)){
				shop.pay(this, 0, "", "", mHandler, 0, 0);
			}else{
				Toast.makeText(this, "启动失败，请退出后再试", Toast.LENGTH_LONG).show();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		menuResource = R.getResource("menu");
		getMenuInflater().inflate(R.getResourceValue(menuResource, "payment_order_baidu"), menu);
		return true;
	}

	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {			
			// If arg1 is 0, the status text is shown. If it is 1, the parent group is finished and
			// the text is shown. If it is 2, the parent is finished silently. The isFinishing
			// check avoids calling finish twice.
			if (msg.arg1 == 0) {
				Log.i(TAG, "收到支付状态信息:" + msg.obj);
				Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();		
			}else if(msg.arg1 == 1){
				Log.i(TAG, "收到支付状态信息:" + msg.obj);
				if (!getParent().isFinishing()){
					getParent().finish();
				}
				Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
			}else if(msg.arg1 == 2){
				Log.i(TAG, "finish activity");
				if (!getParent().isFinishing()){
					getParent().finish();
				}
			}
		};
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
        // Back always asks the parent ActivityGroup to switch to the shop list before the default
        // key handling runs.
        if(keyCode == KeyEvent.KEYCODE_BACK){
        	PaymentEntry.startSubActivity((ActivityGroup)getParent(), "com.telrelix.paymentui.PaymentuiActivity");
        	result = super.onKeyDown(keyCode, event);
        }else{
        	result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
	
}
