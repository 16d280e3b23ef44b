/*
 * Screen that only sets activity_service_contact as its layout; initData and onClick are empty,
 * and back simply finishes the activity.
 */
package com.dorremex.fanlemeapp.activity;

import android.view.View;
import android.view.View.OnClickListener;

import com.dorremex.fanlemeapp.R;

/**
 * 联系客服
 */
public class ServiceContactActivity extends BaseActivity implements OnClickListener {

	@Override
	protected void initView() {
		setContentView(R.layout.activity_service_contact);
		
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
