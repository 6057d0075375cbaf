/*
 * Presents the billing types sent in the launching Intent in a spinner and, after a confirmation
 * dialog, asks the current PayShop to pay for one fixed goods item with the chosen type.
 * getPayInfo must run before the adapter is built, because it creates mPaycountList and typeIdList
 * as parallel lists (name and ID at the same index). The spinner listener copies the selected pair
 * into typeIDChosen and typeNameChosen and computes the gold preview. The confirm callback then
 * hands those values, the goods ID and mHandler to shop.pay. Setup or parse failures show a toast
 * and switch the hosting ActivityGroup back to the payment entry activity.
 */
package com.telrelix.paymentui;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;
import com.telrelix.payshop.PayShop;
import com.telrelix.payshop.ShopManager;
import com.telrelix.payshop.UserData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/*****************************************************************
 * 类功能描述：
 *    选择金额界面
 *****************************************************************/
public class PaymentOrderMyCardBillingType extends Activity implements
        View.OnClickListener {
    // clazz name
    private static final String TAG = "PaymentOrderMyCardBillingType";

    // resource
    private Resource layoutResource;
    /**
     * Resource tables fetched in onCreate; each is passed with a name to R.getResourceValue to get
     * the int ID that Android layout, view, color and drawable calls take.
     */
    private Resource idResource;
    private Resource colorResource;
    private Resource drawableResource;
    private Resource stringResource;

    // UI参数
    private ProgressDialog mProgress = null;
    private Dialog mDialog = null;

    // Data参数
    private int totalGold = -1;
    /**
     * Read once in onCreate from ShopManager and may stay null, in which case the icon and name
     * are left unset and the confirm callback refuses to pay.
     */
    private PayShop shop = null;

    // 交易参数
    private int goodsID = -1;
    /**
     * Set together by the spinner listener from one index into typeIdList and mPaycountList, and
     * passed to shop.pay; both remain null until a selection event has fired.
     */
    private String typeIDChosen;
    private String typeNameChosen;

    // UI组件
    private Spinner mSpinner;
    private TextView mCharge;
    private Button mBtnCommit;
    /**
     * Billing type names in JSON order type1..typeN; the element at index i belongs to the ID at
     * index i of typeIdList.
     */
    private List<String> mPaycountList;
    private List<String> typeIdList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any exception in setup, including a missing view or resource, ends in the catch below,
        // which shows a toast and switches back to the entry screen.
        try {
            // 获取资源信息
            layoutResource = R.getResource("layout");
            idResource = R.getResource("id");
            colorResource = R.getResource("color");
            drawableResource = R.getResource("drawable");
            stringResource = R.getResource("string");

            // 控件初始化
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // requestWindowFeature just above has to come before setContentView; Android rejects
            // window features requested after content is set.
            setContentView(R.getResourceValue(layoutResource,
                    "order_mycardbillingtype"));

            // Runs before the adapter is created because it builds the lists the adapter wraps; if
            // it returns early, the lists can be null or only partly filled while setup carries
            // on.
            getPayInfo();

            mBtnCommit = (Button) findViewById(R.getResourceValue(idResource,
                    "order_ui_payment"));
            mBtnCommit.setOnClickListener(this);

            mCharge = (TextView) findViewById(R.getResourceValue(idResource,
                    "order_ui_payment_charge"));

            // get shop info
            shop = ShopManager.getInstant().getCurShop();
            // set shop icon and name
            if (shop != null) {
                ImageView viewShopIcon = (ImageView) findViewById(R
                        .getResourceValue(idResource, "order_ui_payment_icon"));
                viewShopIcon.setBackgroundResource(shop.getShopIconID());
                TextView textShopName = (TextView) findViewById(R
                        .getResourceValue(idResource, "order_ui_payment_name"));
                textShopName.setText(shop.getShopName(this));
            }

            // 初始化下拉列表，自定义Adapter
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, mPaycountList) {
                // Inflates a new row for every dropdown entry instead of reusing convertView. Only
                // the row at the spinner's current selection gets the highlight text color,
                // background and visible icon.
                public View getDropDownView(int position, View convertView,
                        ViewGroup parent) {

                    View view = getLayoutInflater().inflate(
                            R.getResourceValue(layoutResource,
                                    "payment_spinner_item"), parent, false);
                    TextView priceLabel = (TextView) view.findViewById(R
                            .getResourceValue(idResource,
                                    "payment_spinner_label"));
                    priceLabel.setText(getItem(position));

                    // mSpinner is only read when the dropdown is opened, which happens after
                    // onCreate has assigned it further down.
                    if (position == mSpinner.getSelectedItemPosition()) {
                        priceLabel.setTextColor(getResources().getColor(
                                R.getResourceValue(colorResource,
                                        "selector_button_text_wh")));
                        view.setBackgroundDrawable(getResources()
                                .getDrawable(
                                        R.getResourceValue(drawableResource,
                                                "selector_button_bg")));
                        view.findViewById(
                                R.getResourceValue(idResource,
                                        "payment_spinner_icon"))
                                .setVisibility(View.VISIBLE);
                    }

                    return view;
                }
            };

            mSpinner = (Spinner) findViewById(R.getResourceValue(idResource,
                    "order_ui_select_money"));
            mSpinner
                    .setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent,
                                View view, int position, long id) {
                            // The row id from an ArrayAdapter equals its position, so id indexes
                            // typeIdList and mPaycountList in parallel; both lists must stay the
                            // same length and order.
                            typeIDChosen = typeIdList.get((int) id);
                            typeNameChosen = mPaycountList.get((int) id);
                            // get user data
                            String tips = "數據有誤，請退出後再試";
                            UserData buyer = UserData.getInstant();
                            // Without a shop or initialized user data, the error tip is shown and
                            // totalGold keeps its previous value, which is -1 before any
                            // successful computation.
                            if (shop != null && buyer.isInitOK()) {
                                float exchange = buyer.getExchange();
                                // The price comes from the goodsID in the Intent, not from the
                                // selected type, so every type shows the same amount. The int cast
                                // truncates the product, e.g. money 99 at exchange 1.5 gives 148.
                                totalGold = (int) (shop.getGoods(goodsID)
                                        .getMoney() * exchange);
                                tips = String.format("您即將充值:%d%s", totalGold,
                                        buyer.getCurrencyName());
                            }
                            mCharge.setText(tips);

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> arg0) {

                        }
                    });
            // The adapter is attached before setDefaultMSpinner so setSelection has items to pick.
            // The spinner notifies the listener after layout, which fills the chosen type and the
            // tip for the initial or default item.
            mSpinner.setAdapter(adapter);
            setDefaultMSpinner();

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "您的客戶端暫不支持該方式，請使用其他充值方式進行充值。",
                    Toast.LENGTH_SHORT).show();
            // The cast requires this activity to run inside an ActivityGroup; PaymentEntry starts
            // the named activity within that group.
            PaymentEntry
                    .startSubActivity((ActivityGroup) getParent(),
                            "com.telrelix.paymentui.PaymentuiActivity");
        }
    }

    /*****************************************************************
     * 函数功能说明： 设置默认充值金额
     *****************************************************************/
    private void setDefaultMSpinner() {
        // The configured default is 1-based, so "3" selects position 2. Null or non-numeric text,
        // an out-of-range value, or no current shop only logs an error and leaves the spinner
        // where it is.
        try {
            // 首先获取默认金额值,正常取值范围在[1, GoodsNumber]之间
            if (ShopManager.getInstant().getCurShop().getDefaultGoodsIndex() == null) {
                Log.e(TAG, "默认金额未设置或设置有误");
            } else {
                int defaultSelect = Integer.parseInt(ShopManager.getInstant()
                        .getCurShop().getDefaultGoodsIndex()) - 1;
                if (defaultSelect >= 0 && defaultSelect < mPaycountList.size())
                    mSpinner.setSelection(defaultSelect);
                else
                    Log.e(TAG, "默认金额未设置或设置有误");
            }
        } catch (Exception e) {
            Log.e(TAG, "默认金额未设置或设置有误");
        }
    }

    @Override
    public void onClick(View v) {
        // Every click on the registered view, which here is only mBtnCommit, opens the
        // confirmation dialog.
        showConfirmPayDialog();

    }

    // 确认支付,显示确认框
    public void showConfirmPayDialog() {

        String msg = "點擊確認進入合作方充值界面";

        // With two or more types, the message shows totalGold and the goods price cast to int, so
        // any fraction is dropped; otherwise the generic prompt is kept.
        if (mPaycountList.size() > 1) {
            msg = String.format("您即將充值:%d%s\n資費：%d元\n點擊確認繼續", totalGold,
                    UserData.getInstant().getCurrencyName(), (int) shop.getGoods(goodsID)
                            .getMoney());
        }

        // Cancel has a null listener, so it only dismisses the dialog.
        mDialog = new AlertDialog.Builder(this).setTitle("確認信息").setMessage(msg)
                .setPositiveButton("確認", new AlertDialog.OnClickListener() {

                    // pay is reached only if enterShop returns true and goodsID still resolves to
                    // goods; payment status comes back through mHandler.
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        /**
                         * 进入合作方充值环节
                         */
                        if (shop != null && shop.enterShop(PaymentOrderMyCardBillingType.this)) {
                            // Check goods id
                            if (shop.getGoods(goodsID) != null) {
                                Log.i(TAG, "进入支付环节");
                                shop.pay(PaymentOrderMyCardBillingType.this,
                                        goodsID, typeNameChosen,
                                        typeIDChosen, mHandler, 0, 0); // 尝试支付
                            } else {
                                Log.e(TAG, "商品信息获取失败");
                                Toast.makeText(
                                        PaymentOrderMyCardBillingType.this,
                                        "支付信息讀取錯誤，請稍後再試", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        } else {
                            Toast.makeText(PaymentOrderMyCardBillingType.this,
                                    "啟動失敗，請稍後再試", Toast.LENGTH_LONG).show();

                        }
                    }
                }).setNegativeButton("取消", null).show();
    }

    /**
     * Created when the activity is constructed, so its messages are handled on the main thread,
     * where showing a toast is allowed. msg.obj must be non-null whenever arg1 is not 2, because
     * toString is called on it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // arg1为2时不弹出任何东西
            if (msg.arg1 != 2) {
                Log.i(TAG, "收到支付状态信息:" + msg.obj);
                Toast.makeText(getApplicationContext(), msg.obj.toString(),
                        Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * With more than one shop, Back first switches the hosting group to the payment entry activity
     * and then still passes the event on to default handling; other keys go straight to the
     * default.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 若只有一个充值入口，则不拦截返回键按键事件
        if (ShopManager.getInstant().getShopMap().size() == 1) {
            return super.onKeyDown(keyCode, event);
        }

        // 否则，若点击了返回键，则启动Activity
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PaymentEntry
                    .startSubActivity((ActivityGroup) getParent(),
                            "com.telrelix.paymentui.PaymentuiActivity");
            return super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /*****************************************************************
     * 函数功能说明：
     *    获取支付数据
     *****************************************************************/
    private void getPayInfo() {
        // Expects info0 as a decimal goods ID and info1 as JSON such as
        // {"types_num":2,"type1":{"type_id":"a","type_name":"A"},"type2":{...}}, with type keys
        // numbered from 1 up to types_num.
        try {
            // 获取goodsID
            Intent intent = getIntent();
            // A missing or non-numeric info0 makes parseInt throw, which sends control to the
            // catch at the end.
            goodsID = Integer.parseInt(intent.getStringExtra("info0"));

            // 获取消息Json
            String jsonString = intent.getStringExtra("info1");

            // 正常返回充值界面
            if (goodsID != -1 && jsonString != null) {
                mPaycountList = new ArrayList<String>();
                typeIdList = new ArrayList<String>();
                JSONObject jsonObject = new JSONObject(jsonString);
                // A types_num of 0 or less skips the loop and leaves both lists empty without any
                // error message.
                int types_num = jsonObject.getInt("types_num");
                for (int i = 1; i <= types_num; i++) {
                    JSONObject typeObject = jsonObject.getJSONObject("type"
                            + i);
                    String type_id = typeObject.getString("type_id");
                    String type_name = typeObject.getString("type_name");
                    // An empty id or name stops the parse: entries already added stay in the
                    // lists, a toast is shown and the entry screen is started.
                    if (type_id == null || type_name == null
                            || type_id.equals("") || type_name.equals("")) {
                        Toast.makeText(PaymentOrderMyCardBillingType.this,
                                "訂單信息有誤，請重試", Toast.LENGTH_SHORT).show();
                        Log.e(TAG, "type data is error");
                        PaymentEntry.startSubActivity((ActivityGroup) getParent(),
                                "com.telrelix.paymentui.PaymentuiActivity");
                        return;
                    }
                    // Both lists grow by one in the same step, which keeps their indexes aligned
                    // for the spinner listener.
                    mPaycountList.add(type_name);
                    typeIdList.add(type_id);
                }
                
            }
            // 显示错误信息,回到充值入口界面
            else {
                Log.e(TAG, "cannot get goodsID and jsonString");
                Toast.makeText(PaymentOrderMyCardBillingType.this, "訂單信息有誤，請重試",
                        Toast.LENGTH_SHORT).show();

                PaymentEntry
                        .startSubActivity((ActivityGroup) getParent(),
                                "com.telrelix.paymentui.PaymentuiActivity");
            }
        } catch (Exception e) {
            // Malformed JSON, a missing typeN key or a missing type_id/type_name field also ends
            // here, with the same message as the validation failures.
            e.printStackTrace();
            Toast.makeText(PaymentOrderMyCardBillingType.this, "訂單信息有誤，請重試",
                    Toast.LENGTH_SHORT).show();

            PaymentEntry.startSubActivity((ActivityGroup) getParent(),
                    "com.telrelix.paymentui.PaymentuiActivity");
        }

    }

}
