/*
 * Shows the open-shop layout with a back button that finishes the screen; it loads no data and its
 * click handler does nothing.
 */
package com.dorremex.fanlemeapp.activity;

import android.view.View;

import com.dorremex.fanlemeapp.R;

/**
 * 开店页面
 */
public class OpenShopActivity extends BaseActivity implements View.OnClickListener {



	@Override
	protected void initView() {
		this.setContentView(R.layout.activity_open_shop);
	}

	@Override
	protected void initData() {

	}

	//返回键
	public void back(View view) {
		finish();
	}

	@Override
	public void onClick(View view) {

	}

}
