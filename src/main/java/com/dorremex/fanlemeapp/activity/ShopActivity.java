/*
 * Screen that only inflates activity_shop; initData and onClick are empty, and back closes it
 * through finish.
 */
package com.dorremex.fanlemeapp.activity;

import android.view.View;
import android.view.View.OnClickListener;

import com.dorremex.fanlemeapp.R;

/**
 * 类名称:ShopActivity   
 * 类描述：   服务商
 */
public class ShopActivity extends BaseActivity implements OnClickListener {

	@Override
	protected void initView() {
		setContentView(R.layout.activity_shop);
		
	}

	@Override
	protected void initData() {
		
	}

	//获取点击返回键的事件
	public void back(View view){
		finish();
	}
	
	@Override
	public void onClick(View v) {
	}

}
