/*
 * Runs the game's startup update screen: it checks the app and resource versions with a server,
 * downloads and unpacks any update, and meanwhile shows a progress bar, a web page, a scrolling
 * text view and an egg mini-game view. A MainThread kept in the Application steps through a state
 * machine (wait, check app, unpack app, check resources, download, unpack resources, end). It
 * reports each step by posting message codes to a handler from GeneralHandler, which runs on the
 * UI thread. Server replies fill static URLs and flags and pick the next state. Egg view state is
 * copied into activity fields on pause or destroy and copied back on resume.
 */
package org.veldeno.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvaza.sdk.R;
import com.telrelix.util.SysCaller;
import com.telrelix.xbox.appmanager.AppManagerActivity;
import com.telrelix.xbox.filemanager.JMExplorerActivity;
import com.veldeno.game.NetConstant;
import com.veldeno.game.VersionInfo;
import com.veldeno.version.service.VersionService;
import com.veldeno.version.thread.DownThread;
import com.veldeno.version.util.Ad;
import com.veldeno.version.util.DeviceUtil;
import com.veldeno.version.util.JoyConstants;
import com.veldeno.version.util.JoyFileUtil;
import com.veldeno.version.util.LogUtils;
import com.veldeno.version.util.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.cocos2dx.down.LtZipCurVersion;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.veldeno.wigte.view.AutoScrollTextView;
import org.veldeno.wigte.view.nameText;

public class UpdateActivity extends Activity {
	/**
	 * Initial state given to each new MainThread.
	 */
	public static int msg_state = 0;
	/**
	 * Last code sent through the one-argument postMsg; -1 until then.
	 */
	private int curmsgcode = -1;
	private static String officeUrl = null;
	private static String forumUrl = null;
	public static String forumHomeUrl = null;
	public static String isNewUser = null;
	public static String musicFlag = null;
	public static String noticeUrl = null;
	public static String qqUrl = null;
	public static String metalsEggsView = null;

	private static Boolean isActive = false;
	private static String AndroidId = null;
	private static String imei = null;
	private static String channelId = null;

	/**
	 * Retry counter shared by the version checks; each check state resets it to 0 before its first
	 * request.
	 */
	public static int  connectionAgainTime=0;

	Handler mHandler;
	private boolean finsh = false;
	
	    static {
		// Native libraries must be loaded before onCreate calls the native storage-path setter, or
		// that call fails with an UnsatisfiedLinkError.
		System.loadLibrary("cocosdenshion");
		System.loadLibrary("helloworld");

	}
	
	
	 /**
	  * Only this overload records the code in curmsgcode; the others send data in a "ltmessage"
	  * string array.
	  */
	 public void postMsg(int msgCode) {
			Message msg  = new Message();
			msg.what=msgCode;
			Bundle bundle = new Bundle();
			
			curmsgcode=msgCode;
			mHandler.sendMessage(msg);
			
		}
		
		/**
		 * A null message sends the code with no data bundle.
		 */
		public void postMsg(int msgCode, String message) {
			Message msg  = new Message();
			msg.what=msgCode;
			Bundle bundle = new Bundle();
			if(message!=null){
				String[] res = new String[1];
				res[0] = message;				
				bundle.putStringArray("ltmessage", res);
				msg.setData(bundle);
				
				}
			mHandler.sendMessage(msg);
			
		}
		public void postMsg(int msgCode, String[] message) {
			Message msg  = new Message();
			msg.what=msgCode;
			Bundle bundle = new Bundle();
			if(message!=null){
				
				bundle.putStringArray("ltmessage", message);
				msg.setData(bundle);
				
				}
			mHandler.sendMessage(msg);
			
		}
		/**
		 * Sets the finish flag of the thread held by the Application; run checks it each pass and
		 * the download loop checks it after each read.
		 */
		void stopLogic(){
			MainThread th = getMainloop();
			if(th!=null){
				th.setIsFinish(true);
			}
		}
		void checkThreadState(){
			
		}
		
		/**
		 * Only dismisses; mDialog keeps its reference, so the notify methods, which build a dialog
		 * only when mDialog is null, still show nothing new.
		 */
		void clearAllDialog() {
			if (mDialog != null) {
				mDialog.dismiss();
				}			
		}
		
		boolean isOpenMetalsEggView = false;
		byte[] metalsEggFlag =  new byte[3];
		int openMetalsEggCount = 0;//砸碎的金蛋（eggView中的）数目
		boolean alreadyOpenEggsView = false;
		int countDownTimes = 0;
		int openEggsIndex = 0;
		int goldNumber = 0;
		/**
		 * Saves the egg view state into the activity fields so openFrameByEggsLogic can restore
		 * it. The byte array is shared by reference, not copied. The countdown, gold and index
		 * values are saved only while the egg view is open.
		 */
		public void closeFrameByEggsLogic(){
			Log.e("UpdateActivity","closeFrameByEggsLogic  000000 ");
			metalsEggFlag = myEggsView.metalsEggFlag;
			isOpenMetalsEggView = myEggsView.isOpenMetalsEggView;
			openMetalsEggCount = myEggsView.openMetalsEggCount;
			alreadyOpenEggsView = myEggsView.alreadyOpenEggsView;
			if(isOpenMetalsEggView){
				countDownTimes = myEggsView.countDownTimes;
				goldNumber = myEggsView.goldNumber;
				openEggsIndex = myEggsView.openEggsIndex;
			}
		}
		
		private static final String PREFIX_MARKET = "market://";

		/**
		 * Case-insensitive match anywhere in the URL, not only at the start.
		 */
		private boolean isMarketUrl(final String url) {
			return url.toLowerCase().indexOf(PREFIX_MARKET) != -1;
		}

		private void openWithMarket(final String url) {

		}

		private class MyWebViewClient extends WebViewClient {
			/**
			 * Returning true stops the WebView from loading market links; other links return false
			 * and load here, with the progress bar shown until onPageFinished hides it.
			 */
			@Override
			// 非应用市场的链接交给本 WebView 继续加载
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				mProgressBar.setVisibility(View.VISIBLE);
				mProgressBar.bringToFront();

				boolean isOk = false;
				if (isMarketUrl(url)) {
					openWithMarket(url);
					mProgressBar.setVisibility(View.GONE);
					isOk = true;
				}
				return isOk;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				mProgressBar.setVisibility(View.VISIBLE);
				mProgressBar.bringToFront();

			}

			@Override
			public void onPageFinished(WebView view, String url) {

				mProgressBar.setVisibility(View.GONE);
			}
		}

		private WebView mWebView;
		private ProgressBar mProgressBar;
		MyEggsView myEggsView = null;
		private ImageButton imgbtn = null;

		public void setOpenWebEnable(boolean value) {
			// INVISIBLE, unlike GONE, keeps the button's space in the layout.
			imgbtn.setVisibility(value == true ? View.VISIBLE : View.INVISIBLE);
		}

		private boolean isopenweb = false;

		Display display;

		/**
		 * Scales only the width by screen width over 800, raising any factor under 0.8 to 0.85;
		 * height is kept. Example: a 480-pixel screen gives 0.6, so 0.85 is used and a 200-pixel
		 * width becomes 170; a 720-pixel screen gives 0.9 and 180.
		 */
		private void changeView(View v) { // 修改 部分要素distance
			int w = v.getLayoutParams().width;
			int h = v.getLayoutParams().height;

			float f = (float) display.getWidth() / 800;
			if (f < 0.8) {
				f = (float) 0.85;
			}
			int ww = (int) (w * f);
			ViewGroup.LayoutParams  lp= v.getLayoutParams();
			lp.width = ww;
			lp.height = h;
			v.setLayoutParams(lp);

		}

		ProgressBar pBar;

		TextView titleView;
		TextView progressView;
		
		/**
		 * Stops VersionService and marks it finished before this screen takes over updating.
		 * Storage paths are set before the native storage path is passed, since setPicSaveDir
		 * fills RESOURCES_PATH. A firstStage extra of false clears the Application's first-stage
		 * flag; a missing extra leaves it as it is. The update thread starts last, after all views
		 * exist.
		 */
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			Log.e("UpdateActivity","onCreate");
			super.onCreate(savedInstanceState);
			
			stopService(new Intent(this, VersionService.class));
			VersionService.setFinish(true);
			mHandler=GeneralHandler.getHandler(this);
			if(getIntent().getBooleanExtra("firstStage", true)){
			}
			else{
				((MyApplication)getApplication()).setFirstStage(false);
			}
			AndroidId = DeviceUtil.getAndroidId(this);
			imei = DeviceUtil.getIMEI(this);
			channelId = DeviceUtil.getChannelId(this);
			setPicSaveDir(this);
			Cocos2dxActivity.nativeSetStoragePath(PathAndUrl.RESOURCES_PATH);

			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			display = getWindowManager().getDefaultDisplay();

			setContentView(R.layout.logo_sina);
			
			pBar=(ProgressBar)findViewById(R.id.button3);
			pBar.setMax(100);
			
			titleView=(TextView)findViewById(R.id.textView1);
			progressView=(TextView)findViewById(R.id.button2);
			
			View centerV = findViewById(R.id.linkpay_shenzhoufu_password_edittext); // 中心子控件
			imgbtn = (ImageButton) findViewById(R.id.view1); // 中心子控件
			// Narrow screens shrink these three views; wider screens keep the layout widths.
			if (display.getWidth() < 800) {

				changeView(pBar);
				changeView(centerV);
				changeView(imgbtn);
			}

			mWebView = (WebView) findViewById(R.id.imageView1);
			mWebView.setWebViewClient(new MyWebViewClient());
			mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			// webview增加javascript支持
			mWebView.getSettings().setJavaScriptEnabled(true);
			mProgressBar = (ProgressBar) findViewById(R.id.music_yes);

			myEggsView = (MyEggsView) findViewById(R.id.button6);
			myEggsView.displayWidth = display.getWidth();
			myEggsView.displayHeight = display.getHeight();

			ImageButton eggsStartBtn = (ImageButton) findViewById(R.id.webview);
			// Example: a 1280x720 screen gives an egg start button of 1280*270/800 = 432 by
			// 720*250/480 = 375.
			if (display.getWidth() > 800) {
				int width = display.getWidth() * 270 / 800;
				int height =  display.getHeight() * 250 /480;
				LinearLayout.LayoutParams eggsStartLayoutParams = new LinearLayout.LayoutParams(
						width, height);
				eggsStartBtn.setLayoutParams(eggsStartLayoutParams);
			}
			eggsStartBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				
					// The egg view opens only for new users ("1" from the server) and only when it
					// is not already open. On 1280x720 it is sized to 1123 by 526.
					if (isNewUser != null && isNewUser.equals("1")
							&& !myEggsView.isOpenMetalsEggView) {
						myEggsView.initMap();
						myEggsView.isOpenMetalsEggView = true;

						int width = display.getWidth() * 702 / 800;
						int height = display.getHeight() * 351 /480;
						FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
								width, height);
						lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
						myEggsView.setLayoutParams(lp);
						myEggsView.setVisibility(View.VISIBLE);
					}

				}
			});
			AutoScrollTextView scrollTextView = (AutoScrollTextView) findViewById(R.id.imageView2);
			// Transparent text and background leave only the scrolling effect of the custom view.
			scrollTextView.setTextColor(Color.TRANSPARENT);
			scrollTextView.init(getWindowManager());
			scrollTextView.startScroll();
			String a[]=(new nameText()).data;
			List<String> list = Arrays.asList(a); 
			scrollTextView.setTextlist(list);
			scrollTextView.setBackgroundColor(Color.TRANSPARENT);
			startLogic();

		}
		
		boolean configurationChangedFlag = false;

		@Override
		protected void onDestroy() {
			Log.e("UpdateActivity","onDestroy");
			// Egg state is saved only once the egg view has been opened.
			if(myEggsView.alreadyOpenEggsView){
				closeFrameByEggsLogic();
			}
			super.onDestroy();
			setActive(false);

		}

		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
			// The flag is set here and does nothing else in this class.
			configurationChangedFlag = true;
			Log.e("UpdateActivity","onConfigurationChanged");
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if ((keyCode == KeyEvent.KEYCODE_BACK)&&isopenweb) {

				if (mWebView.canGoBack()) {
					mWebView.goBack(); // goBack()表示返回WebView的上一页面
					return true;
				}
			}
			return true;
		}

		@Override
		protected void onStart() {
			Log.e("UpdateActivity","onStart");
			super.onStart();
			setActive(true);
		}

		@Override
		protected void onPause() {
			Log.e("UpdateActivity","onPause");
			if(myEggsView.alreadyOpenEggsView){
				closeFrameByEggsLogic();
			}
			
			super.onPause();
			
		}

		@Override
		protected void onRestart() {
			super.onRestart();
			Log.e("UpdateActivity", "start onRestart~~~");
		}

		@Override
		protected void onResume() {
			Log.e("UpdateActivity", "onResume");
	
			super.onResume();
			setActive(true);
			if (getMainloop() == null) {
				startLogic();
			} else {
				if (!getMainloop().isAlive()) {
					setMainloop(null);
					startLogic();
				}
			}
			openFrameByEggsLogic();
			if (mDialog != null) {
				if (!mDialog.isShowing()) {

					mDialog.dismiss();
					mDialog = null;
				}

			}
			if (curmsgcode != -1) {
			}
		}

		
		
		/**
		 * Reverses closeFrameByEggsLogic, writing the saved fields back into the egg view.
		 */
		public void openFrameByEggsLogic(){
			Log.e("UpdateActivity","1111111 openFrameByEggsLogic"); 
			if(myEggsView == null){
				System.out.println("myEggsView is null!");
			}else{
				myEggsView.isOpenMetalsEggView = isOpenMetalsEggView;
				myEggsView.metalsEggFlag = metalsEggFlag;
				myEggsView.openMetalsEggCount = openMetalsEggCount;
				myEggsView.alreadyOpenEggsView = alreadyOpenEggsView;
				if(myEggsView.isOpenMetalsEggView){
					myEggsView.countDownTimes = countDownTimes;
					myEggsView.goldNumber = goldNumber;
					myEggsView.openEggsIndex = openEggsIndex;
				}
			}
		}

		@Override
		public boolean onSearchRequested() {

			return super.onSearchRequested();
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {

			return false;
		}

	
		/**
		 * Shown once: it is built only while mDialog is null. The dialog can't be cancelled and
		 * swallows the search key. OK opens general settings on API levels above 10 and wireless
		 * settings otherwise, and the other button ends the process. The two branches differ only
		 * in the title's script, chosen by isTaiWanVersions.
		 */
		void notifyNoNetwork() {
			if (mDialog == null) {
				if(NetConstant.isTaiWanVersions){
					mDialog = new AlertDialog.Builder(UpdateActivity.this)
					.setTitle("沒有網絡連接 點擊設置打開網絡 ")
					.setPositiveButton("OK", new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							int version = Build.VERSION.SDK_INT;
							if (version > 10) {
								Intent intent = new Intent(
										Settings.ACTION_SETTINGS);

								startActivity(intent);
							} else {
								Intent intent = new Intent(
										Settings.ACTION_WIRELESS_SETTINGS);

								startActivity(intent);
							}
						}

					})
					.setNegativeButton("退出", new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							System.exit(0);
						}

					}).setCancelable(false).setOnKeyListener(new OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
							if (arg1 == KeyEvent.KEYCODE_SEARCH) {
								return true;
							}
							return false;
						}
					}).show();
				}else{
					mDialog = new AlertDialog.Builder(UpdateActivity.this)
					.setTitle("没有网络连接 点击设置打开网络 ")
					.setPositiveButton("OK", new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							int version = Build.VERSION.SDK_INT;
							if (version > 10) {
								Intent intent = new Intent(
										Settings.ACTION_SETTINGS);

								startActivity(intent);
							} else {
								Intent intent = new Intent(
										Settings.ACTION_WIRELESS_SETTINGS);

								startActivity(intent);
							}
						}

					})
					.setNegativeButton("退出", new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							System.exit(0);
						}

					}).setCancelable(false).setOnKeyListener(new OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
							if (arg1 == KeyEvent.KEYCODE_SEARCH) {
								return true;
							}
							return false;
						}
					}).show();
				}
			}
		}
		
		/**
		 * Offers a single help button that opens forumHomeUrl, or a built-in forum address when
		 * that is null or empty, and then ends the process.
		 */
		void notifyNetworkError() {
			if (mDialog == null) {
				if(NetConstant.isTaiWanVersions){
					mDialog = new AlertDialog.Builder(UpdateActivity.this)
					.setTitle("網絡狀況較差 下載中斷 請點擊查看解決方案後重新進入")
					.setPositiveButton("幫助", new OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							Uri uri;
							// forumHomeUrl is filled by processCommand from a cmd 1 reply.
							if (forumHomeUrl == null || forumHomeUrl.equals("")) {
								uri = Uri.parse("http://www.gameforum.example/forum.php?mod=forumdisplay&fid=130");
							} else {
								uri = Uri.parse(forumHomeUrl);
							}
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(it);
							System.exit(0);
						}
						
					})
					.setCancelable(false).setOnKeyListener(new OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
							if (arg1 == KeyEvent.KEYCODE_SEARCH) {
								return true;
							}
							return false;
						}
					}).show();
				}else{
					mDialog = new AlertDialog.Builder(UpdateActivity.this)
					.setTitle("网络状况较差 下载中断 请点击查看解决方案后重新进入")
					.setPositiveButton("帮助", new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							Uri uri;
							if (forumHomeUrl == null || forumHomeUrl.equals("")) {
								uri = Uri.parse("http://www.gameforum.example/forum.php?mod=forumdisplay&fid=130");
							} else {
								uri = Uri.parse(forumHomeUrl);
							}
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(it);
							System.exit(0);
						}
						
					})
					.setCancelable(false).setOnKeyListener(new OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
							if (arg1 == KeyEvent.KEYCODE_SEARCH) {
								return true;
							}
							return false;
						}
					}).show();
				}
			}
		}
		

		/**
		 * Flow through the states: WAIT to CHECK_APK. processCommand then picks EXTRACT_APK when
		 * there is no update, or DOWNLOAD_RES. EXTRACT_APK goes to CHECK_RES on success and back
		 * to CHECK_APK on failure. CHECK_RES leads to EXTRACT_RES or DOWNLOAD_RES. A downloaded
		 * apk ends at END, a zip goes to EXTRACT_RES, and any other result goes back to WAIT.
		 * EXTRACT_RES always ends at END. PAUSE has no case, so that state just loops.
		 */
		public class MainThread extends Thread {
			public final static int WAIT = 0;
			public final static int CHECK_APK=1;
			public final static int EXTRACT_APK=2;
			public final static int CHECK_RES=3;
			public final static int DOWNLOAD_RES=4;
			public final static int EXTRACT_RES=5;
			public final static int END = 6;
			public final static int PAUSE = 7;
			
			private Boolean isFinish=false;
			private boolean isFirstStage = true;
			MainThread(boolean isFirstStage){
				this.isFirstStage=isFirstStage;
			}
			/**
			 * The starting state is read from the static msg_state when the thread object is
			 * created.
			 */
			int state = UpdateActivity.msg_state;
			synchronized void setState(int state){
				this.state=state;
			}
			public Boolean getIsFinish(){
				synchronized (isFinish) {	
					return isFinish;
				}
			}
			public  void setIsFinish(Boolean isFinish){
				synchronized (isFinish) {	
					this.isFinish= isFinish;
				}
			}
			Ad downloadInfo=null;
			
			
			@Override
			public void run() {

				// Network is checked at the top of every pass. Without it the thread posts
				// NoNetWork, unregisters itself and returns without the cleanup below.
				while (!getIsFinish() && state!=END) {
					if (!Utils
							.IsNetworkAvailable(UpdateActivity.this)) {
						postMsg(GeneralHandler.NoNetWork);
						setMainloop(null);
						return;
					}
					try {
						switch (state) {
						case WAIT:
							setState(CHECK_APK);
							break;
						case CHECK_APK:
							connectionAgainTime=0;
							postMsg(GeneralHandler.CheckApkVersion);
							
							doCheckApk();
							break;
						case CHECK_RES:
							connectionAgainTime=0;
							postMsg(GeneralHandler.CheckResource);
							doCheckRes();
							break;
						case EXTRACT_APK:
							postMsg(GeneralHandler.ReleaseAssets);
							doExtractApk();
							break;
						case DOWNLOAD_RES:
							postMsg(GeneralHandler.Downloading);
							doDownloadRes();
							break;
						case EXTRACT_RES:
							postMsg(GeneralHandler.ReleaseResource);
							doExtractres();
							
							MyApplication ma = (MyApplication)getApplication();
							ma.setNeedUpdateRes(false);
							break;
						default:
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
						setIsFinish(true);

					}
				}
				// Normal exit stops egg drawing and unregisters the thread so onResume or
				// startLogic can start a new one.
				myEggsView.setDrawing(false);
				setIsFinish(true);
				setMainloop(null);
				return;
			}

			List<NameValuePair> apkReq(Context context) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				Utils.combineBasicInfo(context, "0", params);
				
				params.add(new BasicNameValuePair("apkVersion", VersionInfo.getInstance().getApkVersion(context)));
				return params;
			}

			/**
			 * A failed request is retried while the counter is below 3, so at most 4 requests are
			 * made before NetworkError. The state stays CHECK_APK, so the next loop pass starts
			 * again with the counter reset.
			 */
			void doCheckApk() {
				List<NameValuePair> p = apkReq(UpdateActivity.this);
				boolean ret=doRequest(p, UpdateActivity.this, mHandler);
				if(ret==false){
					if(connectionAgainTime < 3){
						connectionAgainTime=connectionAgainTime+1;
						doCheckApk(); // 再次重试
						
					}else{
						postMsg(GeneralHandler.NetworkError);
					}
				}
			}

			/**
			 * Same retry rule as doCheckApk: up to 4 requests, then NetworkError.
			 */
			void doCheckRes() {
				List<NameValuePair> p = resReq(UpdateActivity.this);
				boolean ret=doRequest(p, UpdateActivity.this, mHandler);
				if(ret==false){
					if(connectionAgainTime < 3){
						connectionAgainTime=connectionAgainTime+1; // 再次重试
						doCheckRes(); 
						
					}else{
						postMsg(GeneralHandler.NetworkError);
					}
				}
			}
			
			/**
			 * Uses the download info set by processCommand, or else the one stored in the
			 * Application. With neither, it goes straight to unpacking resources.
			 */
			void doDownloadRes() {
				if(downloadInfo==null){
					downloadInfo = ((MyApplication)getApplication()).getDownInfo();
				}
				if(downloadInfo==null){
					setState(EXTRACT_RES);
					return;
				}
				if(downloadInfo.getFileName().toLowerCase().endsWith(".apk")){
					DownThread.logToServer("apkdownstart", downloadInfo.getFileName(), UpdateActivity.this);
				}
				// The last argument allows resuming from a partial cache file.
				boolean ret = downGameFromNet(downloadInfo.getDownloadAddress(),
						PathAndUrl.RESOURCES_PATH, downloadInfo.getFileName(),
						downloadInfo, true);
				if (ret) {
					if(downloadInfo.getFileName().toLowerCase().endsWith(".apk")){
						postMsg(GeneralHandler.Install, downloadInfo.getFileName());
						setState(END);
						DownThread.logToServer("apkdownend", downloadInfo.getFileName(), UpdateActivity.this);
					}else if(downloadInfo.getFileName().toLowerCase().endsWith(".zip")){
						// The version from the reply's newVer is recorded before the zip is
						// unpacked.
						LtZipCurVersion.writeZipName(downloadInfo.getDetail()); 
						LtZipCurVersion.setZipName(downloadInfo.getFileName());
						setState(EXTRACT_RES);
						if(downloadInfo.getFileName().toLowerCase().startsWith("update")){
							
						}else{
							DownThread.logToServer("downresend", downloadInfo.getFileName(), UpdateActivity.this);
						}
					}else{
						setState(WAIT);
					}

				} else {
					setState(WAIT);
				}
			}
				
			
			/**
			 * resReleasePre is reset to -1 before release; the boolean result alone picks the next
			 * state.
			 */
			void doExtractApk() {
				UpdateApkProc uap = new UpdateApkProc(UpdateActivity.this);
				
				Cocos2dxUnpackApkMgr unpackMgr = new Cocos2dxUnpackApkMgr(UpdateActivity.this);
				
				File dir = new File(PathAndUrl.RESOURCES_PATH);
				if(!dir.exists()){
					dir.mkdirs();
				}
				uap.resReleasePre = -1; 
				boolean releaseResult = uap.UpdateReleaseApk();
				if(releaseResult){
					setState(CHECK_RES);
				}else{
					setState(CHECK_APK);
				}
			}

			/**
			 * The file count is read before unzip. The state becomes END whatever unzip does.
			 */
			void doExtractres() { 
				UpdateReleaseZip uszip  = new UpdateReleaseZip(UpdateActivity.this);
				uszip.resReleasePre = -1;
				uszip.resReleaseFileNums = uszip.getAllFileLen();
				uszip.unzip();
				setState(END);
			}

			/**
			 * Request parameters: the basic device info from combineBasicInfo, then the current
			 * resource version, the apk version and the resource type.
			 */
			List<NameValuePair> resReq(Context context) {
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						Utils.combineBasicInfo(context, "0", params);
						LtZipCurVersion curVersionZip = new LtZipCurVersion(PathAndUrl.RESOURCES_PATH);
					   
						 params.add(new BasicNameValuePair("resVersion",LtZipCurVersion.getCurIniVersion()));
						 
						 params.add(new BasicNameValuePair("apkVersion", VersionInfo.getInstance().getApkVersion(context)));
					   String strVersion = LtZipCurVersion.getCurIniVersion();
					params.add(new BasicNameValuePair("resType", VersionInfo.getResourceType(context)));
					return params;
			}

			/**
			 * cmd 1 answers the app check and cmd 2 the resource check; other values are ignored.
			 * Any missing required key throws, which posts NetworkError and sets END. noticeUrl
			 * alone may be missing, leaving it null.
			 */
			void processCommand(JSONObject jo, Context context) {
				try {
					int cmd = jo.getInt("cmd");
					/**
					 * 0： 无更新 <br>
					 * 1： 有更新
					 */
					int updateFlag = jo.getInt("updateFlag");
					Log.e("QQTrouble","000");
					Log.e("QQTrouble",Integer.toString(cmd));
					switch (cmd) {
					case 1:
						forumUrl = jo.getString("forumUrl"); // 论坛
						officeUrl = jo.getString("officialUrl"); // 官网
						if (officeUrl != null && !officeUrl.equals("")) {
							postMsg(GeneralHandler.OpenWebsiteVisiable);
						}
						forumHomeUrl = jo.getString("forumHomeUrl"); // 论坛首页
						isNewUser = jo.getString("new_user"); // 是否为新用户
						musicFlag = jo.getString("musicFlag"); // 是否暂无音乐
						try{
							noticeUrl = jo.getString("noticeUrl"); // 公告地址
						}catch (Exception e){
							noticeUrl=null;
							e.printStackTrace();
						}
						// 继续处理更新信息
					case 2:
						if (updateFlag == 1) {
							String title = jo.getString("title");
							String content = jo.getString("content");
							String url = jo.getString("url");
							// The file name is the text after the last '/', e.g. ".../res/a.zip"
							// gives "a.zip"; only this name decides the resource-update flag.
							String urlFileName = url.substring(
									url.lastIndexOf('/') + 1, url.length());
							
							String ident = jo.getString("ident");
							String fileSize = jo.getString("fileSize");
							String newVer = jo.getString("newVer");  
							String zipName = jo.getString("zipName");
							String downUrl = jo.getString("downUrl");
							// The download is saved under zipName but fetched from url; the new
							// version goes in the detail field.
							downloadInfo=new Ad();
							
							downloadInfo.setIdent(Utils.String2Int(ident));
							downloadInfo.setTitle(title);
							downloadInfo.setFileName(zipName);
							downloadInfo.setDownloadAddress(url);
							downloadInfo.setSize(fileSize);   
							downloadInfo.setDetail(newVer);  
							((MyApplication)getApplication()).setDownInfo(downloadInfo);
							
							LtZipCurVersion.checkDownUrl(downUrl);
							// END is set and then replaced by DOWNLOAD_RES on the next line, so a
							// pending update always ends in DOWNLOAD_RES.
							if(urlFileName.toLowerCase().endsWith(".zip")){
								MyApplication.setNeedUpdateRes(true);
								setState(END);
							}
							setState(DOWNLOAD_RES);
						} else {
							// No update: a resource reply moves to unpacking resources and an app
							// reply to unpacking the app.
							if (cmd == 2) {
								setState(EXTRACT_RES);
							}
							if (cmd == 1) {
								setState(EXTRACT_APK);
							}
						}
						break;
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					postMsg(GeneralHandler.NetworkError);
					setState(END);
				}
			}
			
			/**
			 * A null reply, an empty reply or the text "ConnectTimeoutException" counts as
			 * failure. Otherwise each entry of the "file" array goes through processCommand in
			 * order, so a later entry can replace the state set by an earlier one. A JSON error
			 * gives false.
			 */
			boolean doRequest(List<NameValuePair> params,
					Context context, Handler handler) {
				String download = null;
				String result = "";
				download = DownThread.postFirstReqToNet(NetConstant.APK_URL, params);
				if (download != null && !download.equals("ConnectTimeoutException")
						&& download.length() > 0) {
					result = download;
					try {
						JSONObject jObject = new JSONObject(result);
						JSONArray jsonArray = jObject.getJSONArray("file");
						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								processCommand(jsonArray.getJSONObject(i),
										context);
							}
						}
						return true;

					} catch (Exception e) {
						
					}
				}
				return false;
			}		


			/**
			 * 下载文件到指定文件夹，支持断点续传
			 * @param path 下载地址
			 * @param saveDirPath 保存目录
			 * @param fileName 文件名
			 * @param ad 下载信息
			 * @param continueFileFlag 是否从缓存文件断点续传
			 * @return 下载是否成功
			 */
			public  synchronized boolean downGameFromNet(String path,
					String saveDirPath, String fileName,
					Ad ad,
					boolean continueFileFlag) {
				// Data is read in 10 KB chunks.
				long BufferSize = 1024 * 10;
				HttpURLConnection conn = null;
				InputStream is = null;
				BufferedInputStream bis = null;
				RandomAccessFile fos = null;
				boolean isOk = false;
				try {
					long readLen = 0;

					File dirFile = new File(saveDirPath);
					if (!dirFile.exists()) {
						dirFile.mkdirs();
					}
					File dirCacheFile = new File(JoyConstants.JOY_CACHE_PATH);
					if (!dirCacheFile.exists())
						dirCacheFile.mkdirs();

					// Downloads go to a cache file and are renamed into the target directory only
					// when complete; a file already present in the resource directory counts as
					// done.
					File checkExistFile = new File(PathAndUrl.RESOURCES_PATH
							+ fileName);
					File downFile = new File(JoyConstants.JOY_CACHE_PATH
							+ fileName);
					// Each path must resolve inside its directory, so a file name such as "../x"
					// is refused with NetworkError before any file is touched.
					if (!isWithinDir(PathAndUrl.RESOURCES_PATH, checkExistFile)
							|| !isWithinDir(JoyConstants.JOY_CACHE_PATH, downFile)
							|| !isWithinDir(saveDirPath, new File(saveDirPath, fileName))) {
						postMsg(GeneralHandler.NetworkError);
						return false;
					}
					if (checkExistFile.exists()) {
						return true;
					}

					String[] config= new String[5];
					config[0]=String.valueOf(ad.getIdent());
					config[1]=ad.getTitle();
					config[2]=ad.getFileName();
					config[3]=ad.getDownloadAddress();
					config[4]=ad.getSize();
					
					// A config file is written next to the cache file; if it is deleted during the
					// download, the loop stops.
					JoyFileUtil.createCacheConfigFile(fileName+JoyConstants.ConfigAppend, config);
					File configFile = new File(JoyConstants.JOY_CACHE_PATH+fileName+JoyConstants.ConfigAppend);
									
					// A cache file changed within the last second is taken as being written by
					// another download, and this call returns false.
					if (downFile.exists() && continueFileFlag) {
						readLen = downFile.length();// 得到当前下载的大小
						if (downFile.lastModified() > System.currentTimeMillis() - 1000) {
							LogUtils.Debug("netconnect", " others thread is running:--"+fileName+":"+String.valueOf(readLen));
							return false;
						}
					}					
							
					byte[] buf = new byte[(int) BufferSize];
					// The Range header asks the server to start at the bytes already cached.
					URL u = new URL(path);
					conn = (HttpURLConnection) u.openConnection();
					conn.setAllowUserInteraction(true);
					// 设置User-Agent
					conn.setRequestProperty("User-Agent", "NetFox");
					// 设置断点续传的开始位置
					conn.setRequestProperty("RANGE", "bytes=" + readLen
							+ "-");
					// 设置接受类型
					conn.setRequestProperty("Content-Type",
							"application/octet-stream");
					// 设置传递方式
					conn.setRequestMethod("GET");
					conn.setRequestProperty("Accept",
							"application/octet-stream, */*");
					// 设置接收方式
					conn.setRequestProperty("Connection", "Keep-Alive");

					// 连接超时
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);

					// 文件长度
					long total_len_long = conn.getContentLength();

					// Only 200 and 206 are accepted; any other code posts NetworkError.
					if (conn.getResponseCode() != 200
							&& conn.getResponseCode() != 206) {
						postMsg(GeneralHandler.NetworkError);
						return false;
					}
					fos = new RandomAccessFile(downFile, "rw");
					// A 200 reply is the whole file, so the cache is cleared and writing starts at
					// 0. A 206 reply is appended at the cached length.
					if (conn.getResponseCode() == 200) {
						// 服务器不支持断点续传时从头写入
						readLen = 0;
						fos.setLength(0);
					}
					fos.seek(readLen);
					is = conn.getInputStream();
					bis = new BufferedInputStream(is);

					// 文件最终长度
					long file_length_end = readLen + total_len_long;
					// The expected total is the cached length plus this reply's length. Example:
					// 4096 bytes cached and a 206 reply of 6144 give 10240, so the percent starts
					// at 40.
					int pro_b = (int) (100 * readLen / file_length_end);
					boolean run = true;
					// The loop ends at the expected total, at end of stream, on an error or when
					// the thread is told to finish.
					while (run && readLen < file_length_end) {
						try{
							int read_size= bis.read(buf);
							if(read_size==-1){
								postMsg(GeneralHandler.NetworkError);
								break;
							}
							if (read_size <= 0) {
								postMsg(GeneralHandler.NetworkError);
							}
							
							if (getIsFinish()) {
								break;
							}
							fos.write(buf,0,read_size);
							readLen += read_size;
							// Progress carries size text, percent and "2". For 4096 of 10240 bytes
							// that is "4K/10K" and "40".
							String[] msg = new String[3];
							msg[0] = String
									.valueOf(readLen / 1024)
									+ "K/"
									+ String.valueOf(file_length_end / 1024)
									+ "K";
							msg[1] = Long.toString(100*readLen/file_length_end);
							msg[2] = "2";
							postMsg(GeneralHandler.Progress, msg);							
							
							pushDownloadInfo(file_length_end, readLen);
							// The config file is checked only when the percent reaches pro_b + 2,
							// with pro_b then rising by one, so it is checked about once per
							// percent point. When pro_b starts at 0, the first chunk checks it.
							if ((pro_b != 0)
									&& ((int) (100 * readLen / file_length_end) - 1) <= pro_b) {
								continue;
							}
							pro_b += 1;

							if (!configFile.exists()) {
								// 配置文件被删除时停止下载
								run = false;
							}
						}
						catch (SocketException e) {
							postMsg(GeneralHandler.NetworkError);
							break;
						}
						catch (SocketTimeoutException e) {
							
							postMsg(GeneralHandler.NetworkError); 
							break;
						}catch (IOException e) {
							postMsg(GeneralHandler.DiskFull);
							break;
						}catch (Exception e) {
							
							postMsg(GeneralHandler.NetworkError); 
							break;
						}
					}

					try {
						conn.disconnect();
						conn = null;
						is.close();
						is = null;
						bis.close();
						bis = null;
						fos.close();
						fos = null;
					} catch (Exception e) {
						e.printStackTrace();
						return false;
					}

					// A short file keeps its cache for a later resume. A file longer than expected
					// has its cache, config and suspend files deleted so the next try starts
					// fresh. Both cases post NetworkError.
					if (downFile.length() != file_length_end) {
						isOk=false;
						if(downFile.length()>file_length_end){
							JoyFileUtil.deleteCacheFile(fileName+JoyConstants.SuspendAppend);
							JoyFileUtil.deleteCacheFile(fileName+JoyConstants.ConfigAppend);
							JoyFileUtil.deleteCacheFile(fileName);
						}
						postMsg(GeneralHandler.NetworkError); 
					}
					else{
						isOk=true;
						// On success the cache file is moved into saveDirPath, its side files are
						// removed and the final size is stored in the download info.
						JoyFileUtil.renameCacheToFile(fileName,saveDirPath, fileName);
						JoyFileUtil.deleteCacheFile(fileName+JoyConstants.SuspendAppend);
						JoyFileUtil.deleteCacheFile(fileName+JoyConstants.ConfigAppend);
						if(ad!=null){
							ad.setSize(String.valueOf(file_length_end));
						}
					}
				} catch (Exception e) {
					postMsg(GeneralHandler.NetworkError);
					isOk = false;
				}
				finally {
					try {
						if (conn != null) {
							conn.disconnect();
						}
						if (is != null) {
							is.close();
						}
						if (bis != null) {
							bis.close();
						}
						if (fos != null) {
							fos.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return isOk;
			}

		}
		
		
		/**
		 * Same one-dialog rule as notifyNoNetwork. "Clean" opens the file explorer when there is
		 * an SD card and the app manager otherwise; the other button ends the process.
		 */
		void notifyDiskFull() {
			if (mDialog == null) {
				if(NetConstant.isTaiWanVersions){
				mDialog = new AlertDialog.Builder(this)
				.setTitle("存儲空間不足 ")
				.setPositiveButton("清理", new OnClickListener() {
									
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
								if(SysCaller.hasSDCard()){
									Intent intent = new Intent();
									intent.setClass(UpdateActivity.this, JMExplorerActivity.class);
									startActivity(intent);
								}
								else{
									Intent intent = new Intent();
									intent.setClass(UpdateActivity.this, AppManagerActivity.class);
									startActivity(intent);								}
							}
								
						})
					.setNegativeButton("退出", new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							System.exit(0);
						}
					}).setCancelable(false).setOnKeyListener(new OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
							if (arg1 == KeyEvent.KEYCODE_SEARCH) {
								return true;
							}
							return false;
						}
					}).show();
				}else{
					mDialog = new AlertDialog.Builder(this)
					.setTitle("存储空间不足 ")
					.setPositiveButton("清理", new OnClickListener() {
										
								@Override
								public void onClick(DialogInterface dialog, int which) {
									
									if(SysCaller.hasSDCard()){
										Intent intent = new Intent();
										intent.setClass(UpdateActivity.this, JMExplorerActivity.class);
										startActivity(intent);
									}
									else{
										Intent intent = new Intent();
										intent.setClass(UpdateActivity.this, AppManagerActivity.class);
										startActivity(intent);								}
								}
									
							})
						.setNegativeButton("退出", new OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								System.exit(0);
							}
						}).setCancelable(false).setOnKeyListener(new OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
								if (arg1 == KeyEvent.KEYCODE_SEARCH) {
									return true;
								}
								return false;
							}
						}).show();
				
				}
			}
		}

		void killAllBackGroundService() {
			stopService(new Intent());
		}

		/**
		 * Compares canonical paths, so ".." and links are resolved first. A separator is added to
		 * the base so "/data/res2/x" is not taken as inside "/data/res".
		 */
		private static boolean isWithinDir(String dirPath, File file) throws IOException {
			String base = new File(dirPath).getCanonicalPath();
			String target = file.getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		}

		void pushDownloadInfo(long all,long current){
			
		}
		
		/**
		 * Must run before any download, since it sets RESOURCES_PATH and the cache path they use.
		 * The root is external storage when the SD card flag is set and the app data directory
		 * otherwise. Directories are created if missing, and errors are only printed.
		 */
		public static void setPicSaveDir(Context context) {
			String picPath = null;
			try {
				PathAndUrl.SDCARD_PATH = JoyConstants.is_exists_sdCard ? Environment
						.getExternalStorageDirectory().getPath() : context
						.getApplicationInfo().dataDir;
				PathAndUrl.RESOURCES_PATH = PathAndUrl.SDCARD_PATH + "/"
						+ "tlbbgame/";
				if(JoyConstants.is_exists_sdCard){
					picPath = JoyConstants.JOY_CACHE_SDCARD_PATH;
				}else{
					picPath =  context.getApplicationInfo().dataDir + "/"
					+ "tlbbgame/"+"Cache/";
				}
				File dirFile = new File(PathAndUrl.RESOURCES_PATH);
				if (!dirFile.exists()) {
					dirFile.mkdirs();
				}
				File cacheFile = new File(picPath);
				if (!cacheFile.exists()) {
					cacheFile.mkdirs();
				}
				JoyConstants.JOY_CACHE_PATH = picPath;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public static String getQQUrl(){
			// Returns the part before the first ':', e.g. "12345:abc" gives "12345". qqUrl must be
			// set first.
			String ret=qqUrl.split(":")[0];
			return ret;  
		}
	 
		public static void setQQUrl(String qqUrl) {
			UpdateActivity.qqUrl = qqUrl;
		}
		
		/**
		 * Set in onStart and onResume, cleared in onDestroy.
		 */
		public static Boolean isActive() {
			synchronized (isActive) {
				return isActive;
			}
		}

		public static void setActive(Boolean isActive) {
			synchronized (isActive) {
				UpdateActivity.isActive = isActive;
			}
		}
		Dialog mDialog = null;
		public static int getIsNewUser() {
			// Any value but "0" counts as a new user; isNewUser must be set by a server reply
			// first.
			return isNewUser.equals("0") ? 0 : 1;
		}
		public static int getMusicFlag() {
			// "1" gives 1, "2" gives 2 and anything else 0; musicFlag must not be null.
			return musicFlag.equals("1") ? 1: (musicFlag.equals("2")?2:0);
		}
		
		private MainThread mth=null;
		/**
		 * The thread is kept in the Application, so it outlives this activity instance and a
		 * recreated activity finds it.
		 */
		MainThread getMainloop(){
			return ((MyApplication) UpdateActivity.this.getApplication()).getLoop();
		}
		
		void setMainloop(MainThread th){
			 ((MyApplication) UpdateActivity.this.getApplication()).setLoop(th);
		}
		
		public MainThread mainloop=null;
		
		 
		   
		/**
		 * Starts a thread only when none is registered, so repeated calls from onCreate and
		 * onResume don't create a second one.
		 */
		void startLogic(){
			if(getMainloop()==null){
				MyApplication ma = (MyApplication)getApplication();
				MainThread t=new MainThread(ma.isFirstStage());
				mth=t;
				mth.setName("Updating Thread");
				mth.isFinish= false;
				mth.start();
				setMainloop(t);
			}
		}
		/**
		 * Returns the file's first line, "" when the file is missing or can't be read, and null
		 * when the file is empty.
		 */
		public String ReadCheckRelease(String zipName){
			String ret="";
			File  f = new File(zipName);
			if(f.exists()){
			    try {
					FileInputStream inStream = new FileInputStream(zipName);
					
					BufferedReader bis = new BufferedReader(new InputStreamReader(inStream));
					ret = bis.readLine();
					bis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return ret;
		}
		

		
		/**
		 * Confirm moves the update thread to DOWNLOAD_RES; cancel finishes the activity and ends
		 * the process. The cancel listener shows the dialog again, so Back can't dismiss it.
		 */
		public void downLoadResDialog() {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			final Activity activity = this;
			builder.setMessage(R.string.isDownLoadRes);
			// Uses the thread held by the Application when this activity did not start one itself.
			if(mth==null){
				mth= ((MyApplication)getApplication()).getLoop();
			}
			builder.setPositiveButton(R.string.str_confirm,
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							mth.setState(MainThread.DOWNLOAD_RES);
						}
					});
			builder.setNegativeButton(R.string.str_cancel,
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							activity.finish();
							System.exit(0);
						}
					});
			final AlertDialog ad = builder.create();
			ad.setCanceledOnTouchOutside(false);

			ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					ad.show();
				}
			});
			ad.show();
		}
}
