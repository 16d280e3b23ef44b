/*
 * Shows the shopping cart layout and nothing else: initData is empty, back closes the screen, and
 * clicks are ignored.
 */
package com.dorremex.fanlemeapp.activity;

import android.view.View;

import com.dorremex.fanlemeapp.R;

/**
 * 购物车
 */
public class CarActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void initView() {
		setContentView(R.layout.activity_car);
	}

	@Override
	protected void initData() {

	}

	public void back(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
	}
}
