package cn.selnorex.pedometer.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import cn.lbb.w00x.R;

/**
 * Plain dialogs used all over the app.
 */
public class DialogUtil {

	/** shows a message with an OK button */
	public static void commonDialog(Context context, String title, String message) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	/** a progress dialog, not shown yet */
	public static ProgressDialog comProDialog(Context context, String title, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(true);
		return dialog;
	}

	/** the "logging in" progress dialog, not shown yet */
	public static ProgressDialog logining(Context context) {
		return comProDialog(context, context.getString(R.string.app_name), context.getString(R.string.login_loading));
	}
}
