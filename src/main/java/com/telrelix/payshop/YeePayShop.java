/*
 * Launches YeePayActivity with an order for the chosen item, signed with an HMAC over its main
 * fields, after passing the caller's handler to YeePayHelper.setmHandler; pay itself always
 * returns false.
 */
package com.telrelix.payshop;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;
import com.telrelix.paytype.yeepaylib.YeePayActivity;
import com.telrelix.paytype.yeepaylib.YeePayHelper;
import com.telrelix.paytype.yeepaylib.YeepayUtils;

import java.text.DecimalFormat;
import java.util.Random;

public class YeePayShop extends PayShop
{
	public YeePayShop()
	{
		Resource drawable=R.getResource("drawable");
		Resource string=R.getResource("string");
		shopIcon=R.getResourceValue(drawable, "payment_yeepay");
		shopNameId=R.getResourceValue(string, "yeepay_name");
	}
	@Override
	public boolean enterShop(Context context)
	{
		return true;
	}
	@Override
	public boolean pay(Context context, int goodsid, String cardID,
			String cardPassword, final Handler handler, int hanlerMsgID,
			int HanlerFailMsgID)
	{
		Goods goodItem=goodsList.get(goodsid);
		YeePayHelper.setmHandler(handler);
		Intent intent = new Intent(context, YeePayActivity.class);
		intent.putExtra("customerNumber", "");//易宝提供的
        Random ran=new Random();
        String timeStr= System.currentTimeMillis()+"";
        // nextInt can be negative, so the remainder ranges from -9999 to 9999 and the id may
        // contain a minus sign: time "1000" with a remainder of -42 gives "1000-42".
        String orderId=timeStr+(ran.nextInt()%10000);//商户订单号
        intent.putExtra("requestId", orderId); //订单号
        // The pattern always prints two decimals and at least one integer digit: 5 becomes "5.00"
        // and 0.5 becomes "0.50".
        DecimalFormat fnum = new DecimalFormat("##0.00");
        String amountValue=fnum.format(goodItem.getMoney());
        intent.putExtra("amount", amountValue);
        intent.putExtra("productName", UserData.getInstant().getCurrencyName()); //商品名
        intent.putExtra("time", timeStr);//商户订单号提交时间
        intent.putExtra("productDesc", goodItem.getDesc()==null?"":goodItem.getDesc()); 
        intent.putExtra("support", "");
        intent.putExtra("environment", "ENV_TEST"); 
        // The signed text joins fields with "$" in a fixed order: a leading empty field, then the
        // order id, amount, currency name and time, the same values placed in the extras above.
        StringBuilder srcmsg = new StringBuilder("");
        srcmsg.append("").append("$");
        srcmsg.append(orderId).append("$");
        srcmsg.append(amountValue).append("$");
        srcmsg.append(UserData.getInstant().getCurrencyName()).append("$");
        srcmsg.append(timeStr);
        String hmac = YeepayUtils.hmacSign(srcmsg.toString(),"");
        Log.e("YeepayExampleActivity", "hmac"+hmac);
        intent.putExtra("hmac", hmac); //易宝提供的
        context.startActivity(intent);
		return false;
	}

}
