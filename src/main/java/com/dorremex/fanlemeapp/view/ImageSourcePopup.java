/*
 * Offers album, camera and cancel in a bottom popup and routes the choice back to the activity
 * that opened it. The type given at construction decides which activity class the Activity is cast
 * to and which of its methods runs. The two must agree, or the cast throws ClassCastException when
 * the user picks album or camera.
 */
package com.dorremex.fanlemeapp.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.activity.AuthenticationActivity;
import com.dorremex.fanlemeapp.activity.ResetGroupInfoActivity;
import com.dorremex.fanlemeapp.activity.SetUserIconActivity;

/**
 * 选择图片来源（相册、拍照）的popup
 * 
 * type names the calling activity: 1 SetUserIconActivity, 2 AuthenticationActivity, 4
 * ResetGroupInfoActivity. Each button calls that activity's own album or camera method.
 */
public class ImageSourcePopup extends PopupWindow implements OnClickListener {

	private Activity activity;
	private int type;

	public ImageSourcePopup(Activity activity, int type) {
		super(activity);
		this.activity = activity;
		this.type = type;
		View contentView = View.inflate(activity, R.layout.popup_image_source, null);
		contentView.findViewById(R.id.tv_album).setOnClickListener(this);
		contentView.findViewById(R.id.tv_camera).setOnClickListener(this);
		contentView.findViewById(R.id.tv_cancel).setOnClickListener(this);
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		// A transparent background is set, so outside touches and the back key can dismiss the
		// focusable popup.
		setBackgroundDrawable(new ColorDrawable(0));
	}

	@Override
	public void onClick(View v) {
		// The popup is dismissed before the switch, so every button closes it; cancel needs no
		// case of its own.
		dismiss();
		switch (v.getId()) {
		case R.id.tv_album:
			// A type other than 1, 2 or 4 does nothing beyond closing the popup.
			if (type == 1) {
				((SetUserIconActivity) activity).pickFromGallery();
			} else if (type == 2) {
				((AuthenticationActivity) activity).pickImage();
			} else if (type == 4) {
				((ResetGroupInfoActivity) activity).pickImage();
			}
			break;
		case R.id.tv_camera:
			// ResetGroupInfoActivity's camera method is captureImage, unlike the other two.
			if (type == 1) {
				((SetUserIconActivity) activity).takePhoto();
			} else if (type == 2) {
				((AuthenticationActivity) activity).takePhoto();
			} else if (type == 4) {
				((ResetGroupInfoActivity) activity).captureImage();
			}
			break;
		}
	}
}
