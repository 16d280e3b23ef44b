/*
 * Shows the user's consumption-integral balance and opens ConIntDetailActivity when the balance
 * row is tapped.
 */
package com.dorremex.fanlemeapp.activity;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.util.UserSession;

/**
 * 消费积分
 *
 */
public class ConsumptionIntActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout integralLayout;
	private TextView integralText;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_consumption_int);
		
		integralLayout = (RelativeLayout) findViewById(R.id.rl_consumption_integral);
		integralLayout.setOnClickListener(this);

		integralText = (TextView) findViewById(R.id.tv_inte);
	}

	@Override
	protected void initData() {
	}


	public void back(View v){
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.rl_consumption_integral:
				startActivity(new Intent(this, ConIntDetailActivity.class));
				break;
		}
	}


	@Override
	protected void onStart() {
		super.onStart();

		// The text is set in onStart rather than initView, so coming back from the detail screen
		// shows the value UserSession holds at that moment.
		integralText.setText(UserSession.getConsumptionIntegral());
	}
}
