/*
 * Shows a platform-dependent splash or choice screen, then hands control to StartupActivity.
 * onStart builds the handler first and then picks a path by GamePlatform. The paths are a timed
 * splash through logoThread, a portrait screen whose two buttons set the music flag, an immediate
 * jump, or no action for the platforms listed without work. Every path that moves on ends in
 * startgame, which posts one message that the handler turns into the activity switch.
 */
package org.cocos2dx.down;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.jalvaza.sdk.R;
import com.telrelix.Tools.Tools;
import com.veldeno.game.platform.GamePlatform;

import org.cocos2dx.lib.Cocos2dxActivity;

public class LogoActivity extends Activity {
	ImageView myImageLogo;

	private Handler handler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The platform that starts the game hands its user over in the launch extras, which the
		// platform shops read through Tools.getExtra.
		Tools.setExtra(getIntent().getExtras());

		if (GamePlatform.getPlatform() == GamePlatform.GAME_PLATFORM_JY) {

		} else if (GamePlatform.getPlatform() == GamePlatform.GAME_PLATFORM_GB) {

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Created here on the main thread, so its messages are handled on the UI thread. startgame
		// dereferences it, so nothing may call startgame before onStart has run.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case GAME_LOGO_ADVERTISEMENT_START:
					Intent intent = new Intent(LogoActivity.this,
							StartupActivity.class);
					// finish() below removes this screen, so Back from the startup screen does not
					// return to the logo.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					LogoActivity.this.finish();
					break;
				default:
					break;
				}
			}
		};

		switch (GamePlatform.getPlatform()) {
		case GamePlatform.GAME_PLATFORM_DX:
		case GamePlatform.GAME_PLATFORM_DL:
		case GamePlatform.GAME_PLATFORM_DW: {
			setContentView(R.layout.linkpay_yeepay);
			// The splash stays up for the three-second sleep in logoThread, after which the thread
			// calls startgame.
			new Thread(new logoThread()).start();
		}
			break;
		case GamePlatform.GAME_PLATFORM_YD: {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setContentView(R.layout.logo);

			// Confirm turns music on and cancel turns it off; both then continue to the game.
			Button confirm = (Button) findViewById(R.id.linkpay_shenzhoufu_account_edittext);
			confirm.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Cocos2dxActivity.setOpenmusic(true);
					startgame();
				}
			});

			Button cancel = (Button) findViewById(R.id.lewan_squauweb_wait_login);
			cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Cocos2dxActivity.setOpenmusic(false);
					startgame();
				}
			});
		}
			break;
		case GamePlatform.GAME_PLATFORM_91:
		case GamePlatform.GAME_PLATFORM_SINA:
		case GamePlatform.GAME_PLATFORM_SKY:
		case GamePlatform.GAME_PLATFORM_QQ:
		case GamePlatform.GAME_PLATFORM_OPPO:
		case GamePlatform.GAME_PLATFORM_JY:
		case GamePlatform.GAME_PLATFORM_TOM:
		case GamePlatform.GAME_PLATFORM_LED:
			// These platforms neither show a screen here nor call startgame, so this activity
			// moves on only if startLogoView or startgame is called later.
			break;
		default:
			// Any platform not named above goes straight to the startup screen.
			startgame();
			break;
		}
	}

	/**
	 * Shows the given drawable id in the splash layout and runs the same three-second timer.
	 */
	public void startLogoView(int id) {
		setContentView(R.layout.linkpay_yeepay);
		ImageView image_logo = (ImageView) findViewById(R.id.linkpay_shenzhoufu_cardmoney_100_radiobutton);
		image_logo.setImageResource(id);
		new Thread(new logoThread()).start();
	}

	private static final int GAME_LOGO_ADVERTISEMENT_CHANGE_1 = 101;
	private static final int GAME_LOGO_ADVERTISEMENT_CHANGE_2 = 102;
	private static final int GAME_LOGO_ADVERTISEMENT_START = 1;

	private boolean logostart = false;
	private boolean logogb = false;

	public static String gameBarUserId;

	public class logoThread implements Runnable {
		@Override
		public void run() {
			// The loop repeats only when the sleep is interrupted, which restarts the full
			// three-second wait. After a completed sleep the flag ends it, and a thread started
			// once logostart is already true returns at once without posting.
			while (!logostart) {
				try {
					Thread.sleep(3000);
					logostart = true;
					startgame();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void startgame() {// 通过 handler 跳转到启动界面
		Message msg = new Message();
		msg.what = GAME_LOGO_ADVERTISEMENT_START;
		// May be called from the timer thread; the handler runs the activity switch on the UI
		// thread.
		handler.sendMessage(msg);
	}

}
