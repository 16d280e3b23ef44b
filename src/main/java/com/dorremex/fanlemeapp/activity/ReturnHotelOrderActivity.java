/*
 * Shows the hotel order return layout with only a back handler; initData and the click listener do
 * nothing.
 */
package com.dorremex.fanlemeapp.activity;

import android.view.View;
import android.view.View.OnClickListener;

import com.dorremex.fanlemeapp.R;

public class ReturnHotelOrderActivity extends BaseActivity implements OnClickListener {

	@Override
	protected void initView() {
		setContentView(R.layout.activity_return_hotel_order);
	}

	@Override
	protected void initData() {

	}

	public void back(View v){
		finish();
	}
	@Override
	public void onClick(View v) {
		
	}
}
