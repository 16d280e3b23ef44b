/*
 * A menu screen whose five rows each open a separate activity from onClick. Nothing is loaded
 * here, so initData is empty and all content lives in the opened screens.
 */
package com.dorremex.fanlemeapp.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.dorremex.fanlemeapp.R;

public class NumberUseIntActivity extends BaseActivity implements View.OnClickListener {


	private LinearLayout frozenLl;

	private LinearLayout teamFrozenLl;

	private LinearLayout teamRewardReceiveLl;

	private LinearLayout teamRewardOverdueLl;

	private LinearLayout allIntegralLl;

	
	@Override
	protected void initView() {

		setContentView(R.layout.activity_number_use_int);
		frozenLl = (LinearLayout) findViewById(R.id.ll_frozen);
		// All five rows share this activity as click listener, and onClick tells them apart by
		// view id.
		frozenLl.setOnClickListener(this);
		
		teamFrozenLl = (LinearLayout) findViewById(R.id.ll_team_frozen);
		teamFrozenLl.setOnClickListener(this);
		
		teamRewardReceiveLl = (LinearLayout) findViewById(R.id.ll_team_reward_receive);
		teamRewardReceiveLl.setOnClickListener(this);
		
		teamRewardOverdueLl = (LinearLayout) findViewById(R.id.ll_team_reward_overdue);
		teamRewardOverdueLl.setOnClickListener(this);
		
		allIntegralLl = (LinearLayout) findViewById(R.id.ll_all_integral);
		allIntegralLl.setOnClickListener(this);
			

	}

	@Override
	protected void initData() {

	}

	public void back(View v) {


		finish();
	}

	@Override
	public void onClick(View v) {
		// Each case starts its activity without extras. This menu is not finished, so it stays on
		// the back stack.
		switch(v.getId()){
		case R.id.ll_frozen:
			Intent frozenIntent = new Intent(this, FrozenIntentActivity.class);
			startActivity(frozenIntent);
			break;
		case R.id.ll_team_frozen:
			Intent teamFrozenIntent = new Intent(this, TeamFrozenActivity.class);
			startActivity(teamFrozenIntent);
			break;
		case R.id.ll_team_reward_receive:
			Intent teamRewardReceiveIntent = new Intent(this, TeamRewardReceiveActivity.class);
			startActivity(teamRewardReceiveIntent);
			break;
		case R.id.ll_team_reward_overdue:
			Intent teamRewardOverdueIntent = new Intent(this, TeamRewardOverdueActivity.class);
			startActivity(teamRewardOverdueIntent );
			break;
		case R.id.ll_all_integral:
			Intent allIntegralIntent = new Intent(this, AllIntegralActivity.class);
			startActivity(allIntegralIntent);
			break;
		}
	}

}
