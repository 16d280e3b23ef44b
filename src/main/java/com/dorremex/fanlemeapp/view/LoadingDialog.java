/*
 * Shows a centered progress dialog without dimming, through a static factory. The last dialog
 * shown is kept in a static field, so it can be dismissed without holding a reference.
 */
package com.dorremex.fanlemeapp.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;

import com.dorremex.fanlemeapp.R;

/**
 * 
 * 数据载入进度对话框
 */
public class LoadingDialog extends Dialog{
	
	public LoadingDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Holds only the most recent dialog; each showProgress call replaces it, so dismissCurrent
	 * reaches just that one.
	 */
	private static LoadingDialog currentDialog;
	
	public static LoadingDialog showProgress(Context context, CharSequence message, boolean cancelable, OnCancelListener cancelListener) {
		currentDialog = new LoadingDialog(context, R.style.Dialog);
		currentDialog.setTitle("");
		currentDialog.setContentView(R.layout.progress);
		currentDialog.setCancelable(cancelable);
		currentDialog.setOnCancelListener(cancelListener);
		currentDialog.setCanceledOnTouchOutside(false);
		currentDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		WindowManager.LayoutParams lp = currentDialog.getWindow().getAttributes();
		// A dimAmount of 0 leaves the content behind the dialog undimmed.
		lp.dimAmount=0.0f;
		currentDialog.getWindow().setAttributes(lp);
		currentDialog.show();
		return currentDialog;
	}
	
	public static void dismissCurrent() {
		if(currentDialog != null) {
			currentDialog.dismiss();
		}
	}
	
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		
	}

}
