/*
 * Wraps IabHelper in-app billing and CheckOutPayActivity. enterShop shows a blocking progress
 * dialog, sets up IabHelper on a background thread, queries the inventory and consumes any owned
 * purchase whose SKU equals a goods charge point. canPay records whether that sequence ended
 * without an open purchase. pay refuses while canPay is false. Otherwise it hands the public key
 * (reserve1), the SKU and a request code to CheckOutPayActivity, with the context and handler
 * stored in CheckOutHelper. The listeners share mContext, enterDialog, mAlert and canPay with
 * these methods, so pay can only go ahead after enterShop's checks succeed.
 */
package com.telrelix.payshop;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;
import com.telrelix.paytype.checkoutpaylib.CheckOutHelper;
import com.telrelix.paytype.checkoutpaylib.CheckOutPayActivity;
import com.telrelix.paytype.checkoutpaylib.IabHelper;
import com.telrelix.paytype.checkoutpaylib.IabResult;
import com.telrelix.paytype.checkoutpaylib.Inventory;
import com.telrelix.paytype.checkoutpaylib.Purchase;

/**CO（卡迪欧）支付*/
public class CheckOutShop extends PayShop {

	private static final String TAG = "CheckOutShop";
	
	private Context mContext;
	private Handler mHandler;
	private Goods goods;
	
	private IabHelper mHelper;
	/**
	 * Starts false. Set true by a clean inventory query or a successful consume. Set false by a
	 * failure or while a consume is pending.
	 */
	private boolean canPay = false;
	private AlertDialog mAlert;
	
	/**
	 * Not cancelable. Closed by a setup failure, a query failure, a query with no pending
	 * purchase, or a consume result.
	 */
	private ProgressDialog enterDialog;
	
	public CheckOutShop() {
		Resource drawable = R.getResource("drawable");
		Resource string = R.getResource("string");
		shopIcon = R.getResourceValue(drawable, "payment_checkout");
		shopNameId = R.getResourceValue(string, "checkout_name");
	}

	@Override
	public boolean enterShop(final Context context) {
		this.mContext = context;
		// The context must be an Activity, because the listeners cast it to call runOnUiThread.
		enterDialog = new ProgressDialog(context);
		enterDialog.setMessage("Querying whether there are outstanding transactions, please wait...");
		enterDialog.setCancelable(false);
		enterDialog.show();
		CheckOutHelper.setmContext(context);
		CheckOutHelper.setPublicKey(reserve1);
		// reserve1 serves as the billing public key here and again in pay.
		mHelper = new IabHelper(context, reserve1);
		new Thread() {
			@Override
			public void run() {
				try {
					// Waits one second before setup starts on this thread.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
		            public void onIabSetupFinished(final IabResult result) {
		            	try {
			                Log.d(TAG, "Setup finished.");
	
			                // The dialog and alert change inside runOnUiThread. The return leaves
			                // canPay false, so pay will refuse.
			                if (!result.isSuccess()) {
			                	((Activity)context).runOnUiThread(new Runnable() {
			    		            public void run() {
			    		            	enterDialog.dismiss();
			    		                mAlert = new android.app.AlertDialog.Builder(mContext).create(); 
			    		                mAlert.setTitle("Warning");
			    		                mAlert.setMessage(result.getMessage());
			    		                mAlert.show();     	
			    		            }
			    		        });  
			                    return;
			                }
	
	                        // Hooray, IAB is fully set up. Now, let's get an inventory of stuff we own.
			                Log.d(TAG, "Setup successful. Querying inventory.");
			                // Asynchronous; the result arrives in mGotInventoryListener.
			                mHelper.queryInventoryAsync(mGotInventoryListener);
	            		} catch (Exception e) {
	            			e.printStackTrace();
	            		} 
		            }
				});
		}
	}.start();
	return true;
}

	//Query inventory
		IabHelper.QueryInventoryFinishedListener mGotInventoryListener
	                = new IabHelper.QueryInventoryFinishedListener() {
	        public void onQueryInventoryFinished(IabResult result,
	                Inventory inventory) {
	        	Log.d(TAG, "Query inventory finished.");
	            // On failure the alert shows CheckOutHelper.getReturnMsg() instead of the
	            // IabResult message, and pay stays blocked.
	            if (result.isFailure()) {
	            	enterDialog.dismiss();
	            	mAlert = new android.app.AlertDialog.Builder(mContext).create(); 
	                mAlert.setTitle("Warning");
	                mAlert.setMessage(CheckOutHelper.getReturnMsg());
	                mAlert.show();   
	                canPay = false;
	                return;
	            }
	            Log.d(TAG, "Query inventory was successful.");
	            canPay = true;
	            // Each goods entry whose charge point is an owned SKU starts its own consume and
	            // clears canPay, so two pending items start two consumes. The dialog then stays
	            // open until a consume finishes.
	            for (Goods tg : goodsList) {
	                if (inventory.hasPurchase(tg.getChargePt())) {
	                	((Activity)mContext).runOnUiThread(new Runnable() {
		    		            public void run() {
		    		            	enterDialog.setMessage("Found a outstanding transaction,please wait for checking...");
		    		            }
	                	});  
	            	//consume it
	            		mHelper.consumeAsync(inventory.getPurchase(tg.getChargePt()), mConsumeFinishedListener);
	            		canPay = false;
	                }
	            }
	            // The dialog closes here only when no pending purchase was found.
	            if (canPay) enterDialog.dismiss();
	        }
	    };
	    
	    // Callback for when a consumption is finished
	    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
	        new IabHelper.OnConsumeFinishedListener() {
	        public void onConsumeFinished(Purchase purchase, IabResult result) {
	            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

	            // A successful consume closes the dialog, shows a toast on the UI thread and
	            // allows purchases again.
	            if (result.isSuccess()) {
	            	((Activity)mContext).runOnUiThread(new Runnable() {
	    		            public void run() {
	    		            	enterDialog.dismiss();
	    		            	Toast.makeText(mContext,CheckOutHelper.getReturnMsg(), Toast.LENGTH_LONG).show();
	    		            }
	    		        });   
	            	canPay = true;
	                Log.d(TAG, "Consumption successful. Provisioning.");
	            }
	            else {
	            	enterDialog.dismiss();
	            	mAlert = new android.app.AlertDialog.Builder(mContext).create(); 
	            	mAlert.setTitle("Warning");
	            	mAlert.setMessage(CheckOutHelper.getReturnMsg());
	            	mAlert.show();   
	            	canPay = false;
	            }
	            Log.d(TAG, "End consumption flow.");
	        }
	    };
	
	@Override
	public boolean pay(Context context, int index, String inputNumber,
			String inputCode, final Handler handler, int WaitMsg, int HanlerMsg) {
		
		try{
		    mContext = context;
			mHandler = handler;
			// Checked before the null guard; the refusal goes to the handler just stored.
			if (!canPay) {
				callBack("Can not make purchases.", 0);
				return false;
			}
			if (context == null || handler == null || index < 0) {
				callBack("Can not make purchases.", 0);
			} else {
				//传递参数给CheckOutPayActivity
				CheckOutHelper.setmContext(context);
				CheckOutHelper.setmHandler(handler);
				goods = goodsList.get(index);
				
				System.out.println(goods.getChargePt()+goods.getReserve1());

				Intent newPay = new Intent(mContext,CheckOutPayActivity.class);
				newPay.putExtra("PublicKey", reserve1);
				newPay.putExtra("SKU", goods.getChargePt());
				// reserve1 of the goods must hold an integer. A non-numeric value throws, and the
				// catch reports code 0.
				newPay.putExtra("RequestCode",Integer.parseInt(goods.getReserve1()));
				
				mContext.startActivity(newPay);
			}
		}catch (Exception e) {
			callBack("Can not make purchases.", 0);
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 错误回调
	 */
	private void callBack(String msg, int result) {

		// arg1 carries the code and obj the text. Nothing is sent when no handler has been stored
		// or the text is null.
		if (mHandler != null && msg != null) {

			Message m = new Message();

			m.arg1 = result;
			m.obj = msg;
			m.setTarget(mHandler);
			m.sendToTarget();
		}
	}
	
}
