/*
 * Account balance screen that routes to the recharge, withdrawal, transfer and points-change
 * screens. The balance text comes from UserSession and is rewritten in onStart, so it is current
 * each time the screen comes to the front; initData does nothing. Withdrawal is gated twice, on
 * real-name status 1 and then bank tag 1, and otherwise LoginHelper offers a dialog leading to the
 * matching setup screen.
 */
package com.dorremex.fanlemeapp.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.config.WebUrls;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.util.UserSession;

/*
*	账户余额界面
*/
public class HandCardActivity extends BaseActivity implements View.OnClickListener {
	private TextView balanceView;
	private LinearLayout rechargeLayout, withdrawalsLayout, transferLayout, integralLayout;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_hand_card);
		balanceView = (TextView) findViewById(R.id.tv_show_price);
		rechargeLayout = (LinearLayout) findViewById(R.id.ll_recharge);
		rechargeLayout.setOnClickListener(this);
		withdrawalsLayout = (LinearLayout) findViewById(R.id.ll_withdrawals);
		withdrawalsLayout.setOnClickListener(this);
		transferLayout = (LinearLayout) findViewById(R.id.ll_transfer_accounts);
		transferLayout.setOnClickListener(this);
		integralLayout = (LinearLayout) findViewById(R.id.ll_integtal_change);
		integralLayout.setOnClickListener(this);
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
		case R.id.ll_recharge:	//充值
			// Recharge opens the shared web view, passing the title and WebUrls.rechargeUrl as
			// extras.
			Intent intent = new Intent(this, CommonWebViewActivity.class);
			intent.putExtra("title", "充值");
			intent.putExtra("url", WebUrls.rechargeUrl);
			startActivity(intent);
			break;
		// Identity is checked first, so a user who has neither real-name status nor a bank card is
		// offered AuthenticationActivity before BandBankCarActivity.
		case R.id.ll_withdrawals:	//提现
			// 是否实名认证
			if ("1".equals(UserSession.getRealNameStatus())) {
				// 是否绑定银行卡
				if ("1".equals(UserSession.getUserBankTag())) {
					startActivity(new Intent(this, WithdrawalsActivity.class));					
				} else {
					LoginHelper.showDialogWithNavigation(this, "尊敬的用户，您好，成功绑定银行卡后即可提现，是否进行绑定银行卡？", "暂时不用", "绑定银行卡", BandBankCarActivity.class);
				}
			} else {
				LoginHelper.showDialogWithNavigation(this, "尊敬的用户，您好，本功能需要通过实名认证后方可进行操作，是否进行实名认证？", "暂时不用", "实名认证", AuthenticationActivity.class);
			}
			break;
		case R.id.ll_transfer_accounts:	//转账
			startActivity(new Intent(this, TransferAccountsActivity.class));
			break;
		case R.id.ll_integtal_change:	//积分变更
			startActivity(new Intent(this, IntegralChangeActivity.class));
			break;
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// No server call is made: the text is whatever UserSession holds when the screen starts,
		// so a stored 150 shows as 余额:150.
		balanceView.setText("余额:" + UserSession.getUserAvailableIntegral());
	}

}
