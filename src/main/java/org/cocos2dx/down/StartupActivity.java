/*
 * Chooses a texture format for the device, then moves on to UpdateActivity. If a resource type is
 * already stored, onStart forwards at once. Otherwise it shows a GL surface whose renderer, on the
 * GL thread, checks the driver's extension list for ATC compression, stores "dds" or "pvr", and
 * calls sendMsg(1) on the static context. mHandler then runs startUpdateActivty on the UI thread,
 * which launches UpdateActivity and finishes this activity.
 */
package org.cocos2dx.down;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.jalvaza.sdk.R;
import com.veldeno.game.VersionInfo;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.veldeno.update.UpdateActivity;

public class StartupActivity extends Activity {
	/**
	 * Set only on the GL-probe path; the renderer reaches the activity through it, and mHandler
	 * passes it to startUpdateActivty.
	 */
	public static StartupActivity context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returning true consumes every key, Back included, so keys cannot leave this screen.
		return true;
	}

	@Override
	public void onPause() {

		super.onPause();
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (ad == null) {
			// Any stored value other than the string "null" skips the GL probe.
			if (!VersionInfo.getResourceType(this).equals("null")) {

				startUpdateActivty(this);
			} else {

				// This layout is replaced at once by the GL container below.
				setContentView(R.layout.logo_sina);
				LinearLayout linear = new LinearLayout(this);
				linear.addView(new StartupGLView(this));
				setContentView(linear);
				context = this;
			}
		}

	}

	AlertDialog ad;

	/**
	 * Created during construction on the main thread, so its messages run on the UI thread even
	 * when sent from the GL thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				startUpdateActivty(context);
				break;
			default:
				break;
			}
		}
	};

	public void sendMsg(int what) {
		Message msg = new Message();
		msg.what = what;
		mHandler.sendMessage(msg);
	}

	void startUpdateActivty(Context context) {
		Intent i = new Intent(StartupActivity.this, UpdateActivity.class);
		startActivity(i);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The argument must be a StartupActivity, and that activity is the one finished.
		StartupActivity sa = (StartupActivity) context;
		sa.finish();
	}

	class StartupGLView extends GLSurfaceView {
		Context mContext = null;

		public StartupGLView(Context context, AttributeSet attrs) {
			super(context, attrs);
			mContext = context;
			initView();
		}

		public StartupGLView(Context context) {
			super(context);
			mContext = context;
			initView();
		}

		protected void initView() {
			Render render = new Render();
			this.setFocusableInTouchMode(true);
			this.setRenderer(render);
		}

		class Render implements GLSurfaceView.Renderer {
			@Override
			public void onDrawFrame(GL10 gl) {

			}

			@Override
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {

				String text = gl.glGetString(GL10.GL_EXTENSIONS);
				// An ATC extension in any of its three spellings selects "dds"; every other device
				// gets "pvr".
				boolean isSupport = text.contains("GL_AMD_compressed_ATC_texture")
						|| text.contains("GL_ATI_compressed_texture_atitc")
						|| text.contains("GL_ATI_texture_compression_atitc");
				if (isSupport)
					VersionInfo.setResourceType(mContext, "dds");
				else
					VersionInfo.setResourceType(mContext, "pvr");
				// Hands the result back from the GL thread; starting the next activity is left to
				// mHandler on the UI thread.
				context.sendMsg(1);
			}

			@Override
			public void onSurfaceChanged(GL10 gl, int width, int height) {

			}
		}
	}
}
