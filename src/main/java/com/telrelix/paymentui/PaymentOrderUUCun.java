/*
 * Shows a pay/cancel screen for the current shop where no amount is chosen in the app: the pay
 * button enters the shop and calls pay with a zero id and empty fee, and payment status returns as
 * Messages to mHandler. Cancelling posts a status message to the same handler, so cancellation and
 * partner results share one exit path that finishes the parent ActivityGroup.
 */
package com.telrelix.paymentui;

import android.app.Activity;
import android.app.ActivityGroup;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;
import com.telrelix.payshop.PayShop;
import com.telrelix.payshop.ShopManager;

public class PaymentOrderUUCun extends Activity {
	private final static String TAG = "PaymentOrderUUCun";
	private Button payButton;
	private Button cancleButton;
    private PayShop shop;
	private Resource layoutResource;
    private Resource idResource;
    private Resource colorResource;
    private Resource drawableResource;
    private Resource stringResource;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			layoutResource = R.getResource("layout");
			idResource = R.getResource("id");
			colorResource = R.getResource("color");
			drawableResource = R.getResource("drawable");
			stringResource = R.getResource("string");
			setContentView(R.getResourceValue(layoutResource, "order_uucun"));
			// A null shop leaves the icon and name as laid out; the pay button checks it again
			// before use.
			shop = ShopManager.getInstant().getCurShop();

            if(shop != null) {
				ImageView viewShopIcon = (ImageView) findViewById(R.getResourceValue(idResource, "order_uucun_payment_icon"));
				viewShopIcon.setBackgroundResource(shop.getShopIconID());
				TextView textShopName = (TextView) findViewById(R.getResourceValue(idResource, "order_uucun_payment_name"));
				textShopName.setText(shop.getShopName(this));
			} 
			payButton = (Button) findViewById(R.getResourceValue(idResource, "order_uucun_payment"));
			cancleButton = (Button) findViewById(R.getResourceValue(idResource, "order_uucun_cancel"));
			payButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// enterShop must succeed before pay is called; if it fails or there is no
					// shop, only a toast is shown.
					if(shop != null && shop.enterShop(PaymentOrderUUCun.this)) {
						// 计费点 id 传 0，资费传空字符串
						shop.pay(PaymentOrderUUCun.this, 0,"","", mHandler, 0,0);
					} else {
						Toast.makeText(PaymentOrderUUCun.this, "启动失败，请退出后再试", Toast.LENGTH_LONG).show();
					}
				}
			});
			cancleButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// arg1 1 makes mHandler finish the parent activity and toast the "支付取消" text,
					// the same path a partner result with arg1 1 takes.
					Message m = new Message();
					m.obj = "支付取消";
					m.arg1 = 1;
					m.setTarget(mHandler);
					m.sendToTarget();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean ret = false;
    	// Unlike PaymentOrderUC, Back always hands the parent group back to PaymentuiActivity,
    	// whatever the shop count.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		PaymentEntry.startSubActivity((ActivityGroup)this.getParent(), PaymentuiActivity.class.getName());
    		ret = super.onKeyDown(keyCode, event);
        } else {
        	 ret = super.onKeyDown(keyCode, event);
        }
    	return ret;
    }
    
    /**
     * arg1 0 toasts, 1 finishes the parent and toasts, 2 finishes the parent silently; msg.obj
     * must be non-null for 0 and 1.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	if(msg.arg1 == 0) {
				Log.i(TAG, "收到支付状态信息:" + msg.obj);
				Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
			} else if(msg.arg1 == 1) {
				Log.i(TAG, "收到支付状态信息:" + msg.obj);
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
