/*
 * Shows short toasts from any thread by posting them to the activity's UI thread, and closes a
 * static progress dialog shared by all callers if one is still showing.
 */
package com.ixvebex.android.utils;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Toast;

/**
 * 第三方登录用的提示工具
 */
public class Util {

	private static Dialog mProgressDialog;

	/** 在界面线程显示提示 */
	public static void toastMessage(final Activity activity, final String message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** 关闭正在显示的进度框 */
	public static void dismissDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// The field is cleared even when nothing was showing, so a later call starts from no
		// dialog.
		mProgressDialog = null;
	}
}
