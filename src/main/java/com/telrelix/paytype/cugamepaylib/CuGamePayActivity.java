/*
 * Relays a payment request to PaymentActivity and reports the outcome through a shared Handler.
 * onCreate copies eight string extras from the launching Intent into a new Intent, converting the
 * amount from yuan to fen, and starts the payment screen for a result. onActivityResult turns the
 * returned code into a success or failure message for the Handler taken from CuGamePayHelper, then
 * closes this screen. Any exception during setup posts a failure and finishes at once.
 */
package com.telrelix.paytype.cugamepaylib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;
import com.linktech.PaymentActivity;

public class CuGamePayActivity extends Activity {
    public static final int SDK_DATA_REQ = 1000;
    private static final String TAG = "IappPayActivity";
    /**
     * Read once when the instance is constructed, so CuGamePayHelper.setmHandler must be called
     * before this activity starts; a later change does not reach an activity already created.
     */
    private Handler mHandler = CuGamePayHelper.getmHandler();

    private Resource menuResource;

    private Resource layoutResource;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            layoutResource = R.getResource("layout");
            menuResource = R.getResource("menu");
            @SuppressWarnings("unused")
            Intent passedIntent = getIntent();
            // The title feature must be requested before setContentView, which the window would
            // otherwise reject.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.getResourceValue(layoutResource,
                    "activity_ku_pad_pay"));
            Intent infointent = getIntent();
            String softcode = infointent.getStringExtra("softcode");
            String keys = infointent.getStringExtra("keys");
            String company = infointent.getStringExtra("company");
            String customer = infointent.getStringExtra("customer");
            String softgood = infointent.getStringExtra("softgood");
            String moneyYuan = infointent.getStringExtra("money");// 金额单位(元)
            String gamename = infointent.getStringExtra("gamename");
            String softserver = infointent.getStringExtra("softserver");

            Intent intent = new Intent(this, PaymentActivity.class);
            Bundle bundle = new Bundle();
            bundle.putCharSequence("softcode", softcode);
            bundle.putCharSequence("keys", keys);
            bundle.putCharSequence("company", company);
            bundle.putCharSequence("customer", customer);
            bundle.putCharSequence("softgood", softgood);
            // Appending two zeros turns whole yuan into fen, for example "12" becomes "1200".
            bundle.putCharSequence("money", moneyYuan + "00"); // 金额需要分
            bundle.putCharSequence("gamename", gamename);
            bundle.putCharSequence("softserver", softserver);
            intent.putExtras(bundle);
            // The request code lets onActivityResult pick out the reply to this call.
            startActivityForResult(intent, SDK_DATA_REQ);
        } catch (Exception e) {
            e.printStackTrace();
            // Failure code 2 matches the code sent when the payment screen itself reports failure.
            callBack("支付失败，请稍后再试", 2);
            finish();
        }
    }

    /**
     * Inflate the menu; this adds items to the action bar if it is present.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.getResourceValue(menuResource,
                "activity_ku_pad_pay"), menu);
        return true;
    }

    /**
     * Puts payResult in arg1 and the text in obj, then sends the message to the shared Handler.
     * Nothing is sent if no Handler was set or info is null. Callers here use 1 for success and 2
     * for failure.
     */
    private void callBack(String info, int payResult) {
        if (mHandler != null) {
            if (info != null) {
                Message msg = new Message();
                msg.arg1 = payResult;
                msg.obj = info;
                msg.setTarget(mHandler);
                msg.sendToTarget();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SDK_DATA_REQ) {
            Intent extras = data;
            // A missing result Intent or a missing result extra defaults to 1, so only an explicit
            // 0 counts as success.
            int result = extras != null ? extras.getIntExtra("result", 1) : 1;
            if (result == 0) {

                callBack("购买成功", 1);
                Log.i("CuGamePayActivity", "onActivityResult----");
                finish();
            } else {
                String errorMsg = extras != null ? extras.getStringExtra("errorstr") : null;
                Log.i("", errorMsg + ",购买失败");
                callBack("购买失败", 2);
                Toast.makeText(this, errorMsg + ",购买失败", Toast.LENGTH_LONG).show();
                finish();
            }
        }
        // Closes the screen for any request code, including replies not matched above.
        finish();
    }
}
