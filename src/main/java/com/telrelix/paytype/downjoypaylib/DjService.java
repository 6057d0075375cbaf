/*
 * Background service that keeps a saved login token fresh. Each start reads appId and appKey from
 * the Intent and schedules a task. Whenever the network is up, the task calls Downjoy.refreshToken
 * with no listener, so the results are only saved to preferences. Destroying the service cancels
 * the timer and every task on it.
 */
package com.telrelix.paytype.downjoypaylib;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class DjService extends Service {
	private Timer timer = new Timer();
	private DjTimerTask task;
	private String appId;
	private String appKey;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

   @Override
   public void onCreate() {
	   super.onCreate();
   }

   @Override
   public void onStart(Intent intent, int startId) {
      // A null Intent carries no credentials, so nothing is scheduled.
      if (intent == null) {
         return;
      }
	  appId = intent.getStringExtra("appId");
	  appKey = intent.getStringExtra("appKey");
      task = new DjTimerTask(new Downjoy(appId,appKey));
      // Runs at once and then every 72 * 100 * 1000 = 7,200,000 ms, which is two hours. Each start
      // adds one more task to the same timer.
      timer.schedule(task, 0, 72 * 100 * 1000);
   }

   @Override
   public void onDestroy() {
	   super.onDestroy();
	   timer.cancel();
   }
   
   private class DjTimerTask extends TimerTask {
	    private Downjoy downjoy;	
		public DjTimerTask(Downjoy downjoy) {
			this.downjoy = downjoy;
		}

		@Override
		public void run() {
			Context context = getApplicationContext();
			boolean isNetworkAvailable = Util.isNetworkAvailable(context);
			if(isNetworkAvailable){
				 try {
					 downjoy.refreshToken(getApplicationContext(), null);
			     } catch (Exception e) {
				     Log.d("djservice", e.getMessage());
			     }
			}
		}
	}
}
