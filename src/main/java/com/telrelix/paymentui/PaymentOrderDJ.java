/*
 * Shows a payment screen that runs inside a parent ActivityGroup, for a shop whose amount is
 * chosen on the partner's own payment page. onCreate resolves layouts and ids by name through R
 * and fills a spinner with the current shop's goods. A selection stores goodsID and updates the
 * hint text. The commit button opens a confirm dialog, and its positive button enters the shop and
 * calls pay with mHandler. mHandler then handles status messages by arg1: 0 shows a toast, 1 shows
 * progress and closes the parent, and 2 closes the parent. The Back key and any setup exception
 * switch the parent group to PaymentuiActivity.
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
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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

public class PaymentOrderDJ extends Activity implements View.OnClickListener
{
	private Resource layoutResource;
	private Resource idResource;
	private Resource colorResource;
	private Resource drawableResource;
	private Resource stringResource;
	private static final String TAG = "PaymentOrderDJ";
	private Button mBtnCommit;
	private TextView title;
	private TextView mCharge;
	private Spinner mSpinner;
	private List<String> mPaycountList;
	private ProgressDialog mProgress = null;
	private Dialog mDialog = null;
	private int totalGold = -1;
	private PayShop shop = null;
	/**
	 * Holds -1 until the spinner reports a selection, then the row id, which ArrayAdapter sets
	 * equal to the position, so it indexes the shop's goods list.
	 */
	private int goodsID = -1;

	/**
	 * The Handler has no Looper argument, so it binds to the thread that builds the activity, the
	 * main thread. pay posts its status here.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.arg1 == 0)
			{
				Log.i(TAG, "收到支付状态信息:" + msg.obj);
				Toast.makeText(getApplicationContext(), msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
			} else if (msg.arg1 == 1)
			{
				Log.i(TAG, "收到支付状态信息:" + msg.obj);
				final String message = msg.obj.toString();
				// Does nothing if the hosting group is already closing, so the progress dialog is
				// not shown over a window being torn down.
				if (!getParent().isFinishing())
				{
					mProgress.show();
					// Runs on a worker thread so the 1500 ms wait keeps the progress visible
					// without blocking the UI. Looper.prepare is needed because Toast requires a
					// Looper on the thread that creates it.
					new Thread()
					{
						public void run()
						{
							try
							{
								Looper.prepare();
								Thread.sleep(1500);
								getParent().finish();
								mProgress.dismiss();
								Toast.makeText(getApplicationContext(), message,
										Toast.LENGTH_SHORT).show();
								Looper.loop();
							} catch (InterruptedException e)
							{
								e.printStackTrace();
							}
						}
					}.start();
				}
			} else if (msg.arg1 == 2)
			{
				Log.i(TAG, "finish activity");
				if (!getParent().isFinishing())
				{
					getParent().finish();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			// Resources are looked up by type and name at runtime, so every later getResourceValue
			// call depends on these five fields being set first.
			layoutResource = R.getResource("layout");
			idResource = R.getResource("id");
			colorResource = R.getResource("color");
			drawableResource = R.getResource("drawable");
			stringResource = R.getResource("string");
			// Must come before setContentView, which Android otherwise rejects by throwing.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.getResourceValue(layoutResource,
					"order_egame_net"));
			
			mProgress = new ProgressDialog(this);
			mProgress.setCancelable(false);
			mProgress.setMessage("请稍后");

			mBtnCommit = (Button) findViewById(R.getResourceValue(idResource,
					"order_ui_payment"));
			mBtnCommit.setOnClickListener(this);
			title = (TextView) findViewById(R.getResourceValue(idResource,
					"order_ui_payment_title"));
			title.setText("请选择充值方式:");
			mCharge = (TextView) findViewById(R.getResourceValue(idResource,
					"order_ui_payment_charge"));

			// With no current shop the list stays empty, no selection is ever reported, and
			// goodsID stays -1.
			shop = ShopManager.getInstant().getCurShop();
			if (shop != null)
			{
				mPaycountList = shop.getGoodsShowList();
				ImageView vImage = (ImageView) findViewById(R.getResourceValue(
						idResource, "order_ui_payment_icon"));
				vImage.setBackgroundResource(shop.getShopIconID());
				TextView t = (TextView) findViewById(R.getResourceValue(
						idResource, "order_ui_payment_name"));
				t.setText(shop.getShopName(this));
			} else
			{
				mPaycountList = new ArrayList<String>();
			}

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, mPaycountList)
			{
				// Inflates a new row on every call and ignores convertView, so the highlight given
				// to the selected row never carries over to other rows.
				@Override
				public View getDropDownView(int position, View convertView,
						ViewGroup parent)
				{
					LayoutInflater inflater = getLayoutInflater();
					View view = inflater.inflate(R.getResourceValue(
							layoutResource, "payment_spinner_item"), parent,
							false);

					TextView label = (TextView) view
							.findViewById(R.getResourceValue(
									PaymentOrderDJ.this.idResource,
									"payment_spinner_label"));
					label.setText(getItem(position));

					// Reads mSpinner when the drop-down opens, which happens only after the field
					// is assigned.
					int select = PaymentOrderDJ.this.mSpinner
							.getSelectedItemPosition();
					if (position == select)
					{
						label.setTextColor(getResources()
								.getColor(R.getResourceValue(colorResource,
										"selector_button_text_wh")));
						view.setBackgroundDrawable(getResources()
								.getDrawable(
										R.getResourceValue(drawableResource,
												"selector_button_bg")));
						view.findViewById(R.getResourceValue(
								PaymentOrderDJ.this.idResource,
								"payment_spinner_icon")).setVisibility(
								View.VISIBLE);
					}
					return view;
				}
			};

			mSpinner = (Spinner) findViewById(R.getResourceValue(idResource,
					"order_ui_select_money"));
			mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id)
				{
					PaymentOrderDJ.this.goodsID = (int) id;
					String tips = getResources().getString(
							R.getResourceValue(stringResource, "err_net_retry"));
					UserData data = UserData.getInstant();
					// A named product is shown only when initialisation succeeded and there are at
					// least two options. Otherwise the hint tells the user to pick the amount on
					// the partner's page.
					if (shop != null && data.isInitOK()
							&& mPaycountList.size() > 1)
					{
						tips = "您选择使用"
								+ shop.getGoods((int) id).getName()
								+ "进行充值";
					} else
					{
						tips = "请点击支付后在合作方付费界面选择充值金额";
					}
					mCharge.setText(tips);
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0)
				{
				}
			});
			mSpinner.setAdapter(adapter);
		} catch (Exception e)
		{
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "您的客户端暂不支持该计费方式,请选择其他计费方式进行充值", Toast.LENGTH_SHORT).show();
			PaymentEntry.startSubActivity((ActivityGroup) getParent(),
					"com.telrelix.paymentui.PaymentuiActivity");
		}
	}

	@Override
	public void onClick(View v)
	{
		showConfirmPayDialog();
	}

	public void showConfirmPayDialog()
	{
		String msg = "点击确认进入合作方支付界面";

		mDialog = new AlertDialog.Builder(this)
				.setTitle("确认信息")
				.setMessage(msg)
				.setPositiveButton("确认", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// With no current shop from onCreate, entering the shop is treated as a
						// start failure.
						if (shop != null && shop.enterShop(PaymentOrderDJ.this))
						{
							// With no selection goodsID is -1 here, and a null goods result takes
							// the error-toast branch instead of paying.
							if (shop.getGoods(goodsID) != null)
							{
								Log.i(TAG, "进入支付环节");
								// No card number or password is passed, and both result codes are
								// 0. Results come back through mHandler's arg1 values.
								shop.pay(PaymentOrderDJ.this, goodsID, null,
										null, mHandler, 0, 0);
							} else
							{
								Log.e(TAG, "商品信息获取失败");
								Toast.makeText(getApplicationContext(),
										"支付信息读取错误，请退出后再试",
										Toast.LENGTH_SHORT).show();
							}
						} else
						{
							Toast.makeText(PaymentOrderDJ.this,
									"启动失败，请退出后再试", Toast.LENGTH_LONG)
									.show();
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Swaps the group back to the PaymentuiActivity list, then still passes the key to the
			// default handler.
			PaymentEntry.startSubActivity((ActivityGroup) getParent(),
					"com.telrelix.paymentui.PaymentuiActivity");
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}
}
