/*
 * Static helpers for Android UI and I/O: a shared Bundle slot, a progress dialog whose cancel acts
 * as a Back key press, toasts, an alert dialog whose button text comes from R by reflection,
 * null-safe debug logging, and reading a stream into a string.
 */
package com.telrelix.Tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Tools {
	private static Bundle extra;
	/**
	 * Looked up once when the class loads and reused by showDialog.
	 */
	private static Resource stringResource = R.getResource("string");

	public static void setExtra(Bundle ex) {
		extra = ex;
	}

	public static Bundle getExtra() {
		return extra;
	}

	/**
	 * The context must be an Activity, since the cancel listener casts it.
	 */
	public static ProgressDialog showProgress(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable) {

		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(indeterminate);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(new ToolsProgressOnCancelListener((Activity) context));
		dialog.show();
		return dialog;
	}

	static class ToolsProgressOnCancelListener implements DialogInterface.OnCancelListener {
		Activity mcontext;

		ToolsProgressOnCancelListener(Activity context) {
			mcontext = context;
		}

		public void onCancel(DialogInterface dialog) {
			try {
				// Sends a Back key-down to the activity's onKeyDown, so cancelling the dialog is
				// handled like pressing Back.
				mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			} catch (Throwable e) {
				Log.i("lephone", e.getMessage());
			}
		}
	}

	public static void Toast(Context c, String msg) {
		Toast.makeText(c, msg, Toast.LENGTH_LONG).show();
	}

	public static void Toast(Context c, int msgID) {
		Toast.makeText(c, msgID, Toast.LENGTH_LONG).show();
	}

	public static Dialog showDialog(Activity context, String strTitle, String strText, int icon) {

		AlertDialog.Builder tDialog = new AlertDialog.Builder(context);
		tDialog.setIcon(icon);
		tDialog.setTitle(strTitle);
		tDialog.setMessage(strText);
		// With a null listener, the button only dismisses the dialog.
		tDialog.setPositiveButton(R.getResourceValue(stringResource, "Ensure"), null);
		return tDialog.show();
	}

	public static void log(String tag, String info) {
		Log.d(tag, info == null ? "!!! this String is NULL" : info);
	}

	public static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder builder = new StringBuilder();
		String lineContent = null;
		try {
			// readLine strips line breaks and nothing adds them back, so "a\nb" becomes "ab".
			while((lineContent = reader.readLine()) != null) {
				builder.append(lineContent);
			}
		} catch (IOException ioError) {
			ioError.printStackTrace();
		} finally {
			try {
				// The stream is closed in finally even after a read error, and whatever was read
				// before the error is still returned.
				is.close();
			} catch (IOException ioError) {
				ioError.printStackTrace();
			}
		}
		return builder.toString();
	}
}
