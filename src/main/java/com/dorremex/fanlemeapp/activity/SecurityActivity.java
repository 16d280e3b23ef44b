/*
 * Offers two rows that both open CheckPhoneActivity to verify the phone before a password change.
 * The extras tell that screen which case it is: "from" is "2" for both, while "title" and "type"
 * ("0" for the login password, "1" for the pay password) tell them apart.
 */
package com.dorremex.fanlemeapp.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.dorremex.fanlemeapp.R;

/**
 * 安全
 * 
 */
public class SecurityActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout llChangePassword;

	private LinearLayout llChangePayPassword;

	@Override
	protected void initView() {
		setContentView(R.layout.acitivity_security);

		llChangePassword = (LinearLayout) findViewById(R.id.ll_change_password);
		llChangePassword.setOnClickListener(this);
		llChangePayPassword = (LinearLayout) findViewById(R.id.ll_change_pay_password);
		llChangePayPassword.setOnClickListener(this);
	}

	@Override
	protected void initData() {

	}

	/**
	 * 返回键,点击后反回到上一个界面
	 * 
	 * @param v
	 */
	public void back(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_change_password:
			// Extras are plain strings, so CheckPhoneActivity must read "type" as the string "0"
			// or "1", not as an int.
			Intent reg = new Intent(this, CheckPhoneActivity.class);
			reg.putExtra("from", "2");
			reg.putExtra("title", "修改登录密码");
			reg.putExtra("type", "0");
			startActivity(reg);
			break;
		case R.id.ll_change_pay_password:
			Intent reg1 = new Intent(this, CheckPhoneActivity.class);
			reg1.putExtra("from", "2");
			reg1.putExtra("title", "设置支付密码");
			reg1.putExtra("type", "1");
			startActivity(reg1);
			break;
		}
	}

}
