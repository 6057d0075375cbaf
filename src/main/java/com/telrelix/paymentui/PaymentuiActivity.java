/*
 * Lists every registered shop from ShopManager and, when one is tapped, asks ShopManager to enter
 * it and hands that shop's order activity name to PaymentEntry.startSubActivity with the parent
 * ActivityGroup. It runs as a child of an ActivityGroup, since the click handler casts getParent()
 * to one.
 */
package com.telrelix.paymentui;

import android.app.Activity;
import android.app.ActivityGroup;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;
import com.telrelix.payshop.PayShop;
import com.telrelix.payshop.ShopManager;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class PaymentuiActivity extends Activity
{


	private ListView mListView = null;
	private ArrayList<PayShop> shopList;
	private final static int HandlerMsg_BuyerDataOK = 0x0001;
	
	ImageView jmIcon;
	TextView jmName;
	View jmshop = null;
	private Resource layoutResource;
	private Resource idResource;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		layoutResource = R.getResource("layout");
	    idResource = R.getResource("id");
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.getResourceValue(layoutResource, "payment_payuimain"));
		jmIcon = (ImageView)findViewById(R.getResourceValue(idResource, "jmicon"));
		jmName = (TextView) findViewById(R.getResourceValue(idResource, "jmname"));
		mListView = (ListView)findViewById(R.getResourceValue(idResource,"listView"));
		shopList = new ArrayList<PayShop>();
		try {
			Map<Integer, PayShop> allShop = ShopManager.getInstant().getShopMap();
			Set<Integer> keySet = allShop.keySet();
			// Rows follow the map's key-set iteration order, which fixes the positions the click
			// listener uses.
			for (int key : keySet) {
				shopList.add(allShop.get(key));
			}
		} catch (Exception e) {
			// finish() does not end onCreate, so the adapter below is still attached with whatever
			// shops were collected.
			e.printStackTrace();
			finish();
		}
		mListView.setAdapter(new PaymentViewAdapt(this, shopList));
		mListView.setOnItemClickListener(new PaymentListClickListener());
	}

	class PaymentListClickListener implements AdapterView.OnItemClickListener
	{
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
		{
			// position indexes shopList directly, matching PaymentViewAdapt, whose rows come from
			// the same list.
			PayShop payShop = shopList.get(position);
			// When enterShop returns false, the toast asks the user to install the secure payment
			// service and the list stays open.
			boolean canEnter = ShopManager.getInstant().enterShop(payShop.getShopID(), PaymentuiActivity.this);
			if(canEnter) {
				PaymentEntry.startSubActivity((ActivityGroup)PaymentuiActivity.this.getParent(), payShop.getOrderName());
			} else {
				Toast.makeText(PaymentuiActivity.this, "未检测到安全支付服务，请安装后再试", Toast.LENGTH_LONG).show();
			}
		}
	}
}
