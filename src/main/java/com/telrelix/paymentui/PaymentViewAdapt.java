/*
 * Feeds a ListView with one row per PayShop, showing its icon and name in a row layout whose id is
 * looked up by name at runtime.
 */
package com.telrelix.paymentui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;
import com.telrelix.payshop.PayShop;

import java.util.List;

public class PaymentViewAdapt extends BaseAdapter
{
	Context mContext;
	private List<PayShop> mShopList;
	private LayoutInflater mLayoutInflater;

	private Resource layoutResource;
	private Resource idResource;

	public PaymentViewAdapt(Context context, List<PayShop> shopList)
	{
		layoutResource = R.getResource("layout");
		idResource = R.getResource("id");
		mContext = context;
		mShopList = shopList;
		mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount()
	{
		return mShopList.size();
	}

	/**
	 * Returns the position, not the PayShop, so callers index the shop list themselves, as
	 * PaymentuiActivity does.
	 */
	public Object getItem(int position)
	{
		return position;
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{

		// Recycled rows are reused; both icon and name are overwritten on every call, so content
		// from another shop never remains.
		if (convertView == null)
		{
			// Inflated with a null parent, so the layout parameters of the row's root are not
			// resolved against the ListView.
			convertView = mLayoutInflater.inflate(R.getResourceValue(layoutResource, "payment_list_view_item"), null);
		}

		setItemContext(convertView, mShopList.get(position).getShopIconID(), mShopList.get(position).getShopName(mContext));

		return convertView;
	}

	private void setItemContext(View convertView, int paymentIcon, String paymentName)
	{

		ImageView imageView = (ImageView)convertView.findViewById(R.getResourceValue(idResource, "net_game_payment_payment_icon"));
		imageView.setVisibility(View.VISIBLE);

		imageView.setBackgroundResource(paymentIcon);

		TextView payNameView = (TextView)convertView.findViewById(R.getResourceValue(idResource, "net_game_payment_payment_name"));
		payNameView.setText(paymentName);
	}

	public void resetList(List<PayShop> shopList)
	{
		// The new list replaces the reference rather than being copied, and notifyDataSetChanged
		// makes the ListView redraw from it.
		mShopList = shopList;
		notifyDataSetChanged();// 列表改变后刷新界面
	}

}
