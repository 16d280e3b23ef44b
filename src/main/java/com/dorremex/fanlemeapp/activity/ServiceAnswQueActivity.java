/*
 * Screen that only inflates activity_service_answ_que; initData and onClick do nothing, and back
 * just calls finish.
 */
package com.dorremex.fanlemeapp.activity;

import android.view.View;
import android.view.View.OnClickListener;

import com.dorremex.fanlemeapp.R;

public class ServiceAnswQueActivity extends BaseActivity implements OnClickListener {

	@Override
	protected void initView() {
		setContentView(R.layout.activity_service_answ_que);
		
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
