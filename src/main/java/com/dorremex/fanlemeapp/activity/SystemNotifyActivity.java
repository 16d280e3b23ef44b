/*
 * Shows the system notification layout; initData loads nothing and onClick handles no view ids, so
 * back, which finishes the screen, is the only action.
 */
package com.dorremex.fanlemeapp.activity;

import android.view.View;

import com.dorremex.fanlemeapp.R;

public class SystemNotifyActivity extends BaseActivity implements
		View.OnClickListener {


	@Override
	protected void initView() {
		setContentView(R.layout.activity_system_notify);
	}

	@Override
	protected void initData() {
	}

	public void back(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}

}
