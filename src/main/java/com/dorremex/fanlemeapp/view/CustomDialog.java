package com.dorremex.fanlemeapp.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorremex.fanlemeapp.R;

/**
 * 自定义的对话框
 * 
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Helper class for creating a custom dialog
	 */
	public static class CustomDialogBuilder {
		private Context context;
		private boolean cancelable;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private View customView;
		private OnClickListener positiveListener;
		private OnClickListener negativeListener;

		public CustomDialogBuilder(Context context, boolean cancelable) {
			this.context = context;
			this.cancelable=cancelable;
		}

		/**
		 * Set the Dialog message from String
		 * 
		 * @param message
		 * @return
		 */
		public CustomDialogBuilder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Set the positive button text and its listener
		 * 
		 * @param positiveText
		 * @param listener
		 * @return
		 */
		public CustomDialogBuilder setPositiveButton(
				String positiveText, OnClickListener listener) {
			this.positiveText=positiveText;
			this.positiveListener = listener;
			return this;
		}

		/**
		 * Create the custom dialog
		 */
		public CustomDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final CustomDialog dialog = new CustomDialog(context,
					R.style.Dialog);
			View layout = inflater.inflate(R.layout.dialog_normal_layout,
					null);

			dialog.addContentView(layout, new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			
			((TextView) layout.findViewById(R.id.title)).setText(title);
			
			// set the confirm button
			if (positiveText != null) {
				((TextView) layout.findViewById(R.id.positiveButton))
						.setText(positiveText);
				if (positiveListener != null) {
					((TextView)layout.findViewById(R.id.positiveButton))
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									positiveListener.onClick(dialog,
											DialogInterface.BUTTON_POSITIVE);
								}
							});
				}
			} else {
				// if no confirm button just set the visibility to GONE
				layout.findViewById(R.id.positiveButton).setVisibility(
						View.GONE);
				
			}
			
			// When not cancelable, outside touches are ignored and the back key is consumed below,
			// so only the buttons can close the dialog.
			if(cancelable){
				dialog.setCanceledOnTouchOutside(true); 
			}else{
				dialog.setCanceledOnTouchOutside(false);
			}
			dialog.setOnKeyListener(new OnKeyListener(){
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if(keyCode==KeyEvent.KEYCODE_BACK&&!cancelable){
						return true;
					}
					return false;
				}
				
			});
			
			// set the cancel button
			if (negativeText != null) {
				((TextView)layout.findViewById(R.id.negativeButton)).setText(negativeText);
				if (negativeListener != null) {
					((TextView)layout.findViewById(R.id.negativeButton)).setOnClickListener(
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
										}
									});
				}
			} else {
				// if no cancel button just set the visibility to GONE
				layout.findViewById(R.id.view_divide).setVisibility(
						View.GONE);
				layout.findViewById(R.id.negativeButton).setVisibility(
						View.GONE);
			}
			// set the content message
			if (message != null) {
				((TextView)layout.findViewById(R.id.message)).setText(message);
			} else if (customView != null) {
				// if no message set
				((LinearLayout)layout.findViewById(R.id.ll_message)).removeAllViews();
				((LinearLayout)layout.findViewById(R.id.ll_message)).addView(customView, new LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT));
			}
			// setContentView replaces the view added by addContentView above with the same layout.
			dialog.setContentView(layout);
			return dialog;
		}

		public CustomDialogBuilder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * Set the cancel button text and its listener
		 * 
		 * @param negativeText
		 * @param listener
		 * @return
		 */
		public CustomDialogBuilder setNegativeButton(
				String negativeText, OnClickListener listener) {
			this.negativeText = negativeText;
			this.negativeListener = listener;
			return this;
		}

	}

}
