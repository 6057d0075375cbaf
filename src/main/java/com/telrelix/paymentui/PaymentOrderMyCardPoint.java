/*
 * Shows the current shop's goods list in a spinner, records the selected position as goodsID, and
 * after a confirmation dialog calls shop.pay for that goods item with no billing type. Unlike the
 * billing-type screen, it reads nothing from the Intent; all its data comes from ShopManager and
 * UserData. An amount preview is computed only when the list holds more than one item; otherwise
 * the user is told to choose the amount on the partner page. Setup failures return to the payment
 * entry activity, and pay results come back as toasts through mHandler.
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

/*****************************************************************
 * 类功能描述：
 *    选择点卡界面
 *****************************************************************/
public class PaymentOrderMyCardPoint extends Activity implements View.OnClickListener{

    // clazz name
    private static final String TAG = "PaymentOrderMyCardPoint";

    // resource
    private Resource layoutResource;
    /**
     * Resource tables passed with a name to R.getResourceValue to get the int IDs used for layout,
     * views, colors and drawables.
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
     * Current shop read once in onCreate; when null, the spinner is empty and the confirm callback
     * refuses to pay.
     */
    private PayShop shop = null;

    // 交易参数
    private int goodsID = -1;

    // UI组件
    private Spinner mSpinner;
    private TextView mCharge;
    private Button mBtnCommit;
    /**
     * Spinner contents: the shop's display list when a shop exists, else an empty list, so
     * position i is treated as goods ID i.
     */
    private List<String> mPaycountList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // 获取资源信息
            layoutResource = R.getResource("layout");
            idResource = R.getResource("id");
            colorResource = R.getResource("color");
            drawableResource = R.getResource("drawable");
            stringResource = R.getResource("string");

            // 控件初始化
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.getResourceValue(layoutResource, "order_mycardpoint"));

            mBtnCommit = (Button) findViewById(R.getResourceValue(idResource, "order_ui_payment"));
            mBtnCommit.setOnClickListener(this);

            mCharge = (TextView) findViewById(R.getResourceValue(idResource, "order_ui_payment_charge"));

            // get shop info
            shop = ShopManager.getInstant().getCurShop();
            if (shop != null) {
                // The list object from the shop is handed to the adapter directly.
                mPaycountList = shop.getGoodsShowList();
                // set shop icon and name
                ImageView viewShopIcon = (ImageView) findViewById(R.getResourceValue(idResource,
                        "order_ui_payment_icon"));
                viewShopIcon.setBackgroundResource(shop.getShopIconID());
                TextView textShopName = (TextView) findViewById(R.getResourceValue(idResource,
                        "order_ui_payment_name"));
                textShopName.setText(shop.getShopName(this));
            }
            else {
                // Empty list keeps the adapter valid when no current shop exists; the pay path
                // checks shop before use.
                mPaycountList = new ArrayList<String>();
            }

            // 初始化下拉列表，自定义Adapter
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, mPaycountList) {
                // Builds a fresh row for each dropdown entry without reusing convertView; only the
                // currently selected row gets the highlight color, background and visible icon.
                public View getDropDownView(int position, View convertView, ViewGroup parent) {

                    View view = getLayoutInflater().inflate(
                            R.getResourceValue(layoutResource, "payment_spinner_item"), parent,
                            false);
                    TextView priceLabel = (TextView) view.findViewById(R.getResourceValue(
                            idResource, "payment_spinner_label"));
                    priceLabel.setText(getItem(position));

                    // mSpinner is assigned further down in onCreate, before any dropdown can be
                    // opened.
                    if (position == mSpinner.getSelectedItemPosition()) {
                        priceLabel.setTextColor(getResources().getColor(
                                R.getResourceValue(colorResource, "selector_button_text_wh")));
                        view.setBackgroundDrawable(getResources().getDrawable(
                                R.getResourceValue(drawableResource, "selector_button_bg")));
                        view.findViewById(
                                R.getResourceValue(idResource, "payment_spinner_icon"))
                                .setVisibility(View.VISIBLE);
                    }

                    return view;
                }
            };

            mSpinner = (Spinner) findViewById(R.getResourceValue(idResource, "order_ui_select_money"));
            mSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // get the goodsID per selected item
                    goodsID = (int) id;
                    // Shown when no preview is computed: with a single item, no shop, or user data
                    // not initialized.
                    String tips = "请点击支付后在合作方付费界面选择充值金额";
                    UserData buyer = UserData.getInstant();
                    if (shop != null && buyer.isInitOK() && mPaycountList.size() > 1) {
                        float exchange = buyer.getExchange();
                        // For an ArrayAdapter the row id equals the position, so goods are looked
                        // up by list index. For example, money 30 at exchange 2.5 gives 75;
                        // fractions are truncated by the cast.
                        totalGold = (int) (shop.getGoods((int) id).getMoney()*exchange);
                        tips = String.format("您即將充值:%d%s", totalGold, buyer.getCurrencyName());
                    }
                    mCharge.setText(tips);
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });
            // Setting the adapter before applying the default lets setSelection work, and the
            // listener's first call after layout sets the initial goodsID.
            mSpinner.setAdapter(adapter);
            setDefaultMSpinner();

        } catch (Exception e) {
            e.printStackTrace();
            // Reached on any setup exception; the cast below requires an ActivityGroup parent.
            Toast.makeText(this, "您的客戶端暫不支持該方式，請使用其他方式進行充值", Toast.LENGTH_SHORT).show();
            PaymentEntry.startSubActivity((ActivityGroup) getParent(),
                    "com.telrelix.paymentui.PaymentuiActivity");
        }
    }

    /*****************************************************************
     * 函数功能说明： 
     *    设置默认充值金额
     *****************************************************************/
    private void setDefaultMSpinner() {
        // The default index is 1-based, so "2" selects position 1. Bad, missing or out-of-range
        // values, or a missing shop, are only logged.
        try {
            // 首先获取默认金额值,正常取值范围在[1, GoodsNumber]之间
            if (ShopManager.getInstant().getCurShop().getDefaultGoodsIndex() == null) {
                Log.e(TAG, "默认金额未设置或设置有误");
            } else {
                int defaultSelect = Integer.parseInt(ShopManager.getInstant().getCurShop()
                        .getDefaultGoodsIndex()) - 1;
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
        // Clicking the commit button always goes through the confirmation dialog first.
        showConfirmPayDialog();

    }

    // 确认支付,显示确认框
    public void showConfirmPayDialog() {
        String msg = "點擊確認進入合作方充值界面";
        // goodsID is whatever the last selection event set, and it is -1 until the first event.
        if (mPaycountList.size() > 1) {
            msg = String.format("您即將充值:%d%s\n資費：%d元\n點擊確認繼續", totalGold, UserData
                    .getInstant().getCurrencyName(), (int)shop.getGoods(goodsID).getMoney());
        }
        // The dialog is kept in mDialog; Cancel has no listener and only dismisses it.
        mDialog = new AlertDialog.Builder(this).setTitle("確認信息").setMessage(
                msg).setPositiveButton("確認",
                new AlertDialog.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        /**
                         * 进入合作方充值环节
                         */
                        if (shop != null && shop.enterShop(PaymentOrderMyCardPoint.this)) {
                            // Check goods id
                            if (shop.getGoods(goodsID) != null) {
                                Log.i(TAG, "进入支付环节");
                                // Type name and ID are passed as null, so the spinner's goods ID
                                // alone identifies the purchase; status messages arrive on
                                // mHandler.
                                shop.pay(PaymentOrderMyCardPoint.this, goodsID, null, null, mHandler, 0, 0); // 尝试支付
                            } else {
                                Log.e(TAG, "商品信息获取失败");
                                Toast.makeText(PaymentOrderMyCardPoint.this, "支付信息读取错误，请退出后再试",
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(PaymentOrderMyCardPoint.this, "启动失败，请退出后再试",
                                    Toast.LENGTH_LONG).show();

                        }
                    }
                }).setNegativeButton("取消", null).show();
    }

    /**
     * Built on the main thread during construction. When arg1 is not 2, msg.obj must be non-null
     * because its text becomes the toast.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // arg1为2时不弹出任何东西
            if (msg.arg1 != 2) {
                Log.i(TAG, "收到支付状态信息:" + msg.obj);
                Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_LONG)
                        .show();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * If several shops exist, Back switches the hosting group to the payment entry activity and
     * still passes the event on to default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 若只有一个充值入口，则不拦截返回键按键事件
        if (ShopManager.getInstant().getShopMap().size() == 1) {
            return super.onKeyDown(keyCode, event);
        }

        // 否则，若点击了返回键，则启动Activity
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PaymentEntry.startSubActivity((ActivityGroup) getParent(),
                    "com.telrelix.paymentui.PaymentuiActivity");
            return super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
