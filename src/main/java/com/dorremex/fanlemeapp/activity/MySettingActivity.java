/*
 * Builds the account settings screen. initView binds the views and sends every row click to
 * onClick. initData masks the stored mobile number once. onStart refreshes the name, member
 * number, head image, bank-card label and verification label from UserSession each time the screen
 * becomes visible, so edits made in the screens it opens show on return. Most rows in onClick
 * start one activity; the bank-card row branches on verification and binding state, and the exit
 * text ends the session.
 */
package com.dorremex.fanlemeapp.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.config.WebUrls;
import com.dorremex.fanlemeapp.util.ImageLoader;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.util.UserSession;

public class MySettingActivity extends BaseActivity implements View.OnClickListener {


	private LinearLayout userIconLl;
	private LinearLayout messageLl;
	private LinearLayout addressLl;
	private LinearLayout authenticationLl;
	private LinearLayout bandBankCardLl;
	private LinearLayout gradeLl;
	private LinearLayout accountSecurityLl;
	private LinearLayout answeringQuestionLl;
	private LinearLayout adviceLl;

	private TextView mobileTv;
	private TextView numberNameTv;
	private TextView numberTv;
	private TextView realNameStatusTv;
	private TextView bankCardStatusTv;

	private TextView existTv;

	private ImageView userIconIv;

	@Override
	protected void initView() {


		// setContentView must run before any findViewById here, or every lookup returns null.
		setContentView(R.layout.activity_my_setting);

		userIconIv = (ImageView) findViewById(R.id.user_icon);

		mobileTv = (TextView) findViewById(R.id.tv_mobile);
		numberNameTv = (TextView) findViewById(R.id.tv_number_name);
		numberTv = (TextView) findViewById(R.id.tv_number);
		realNameStatusTv = (TextView) findViewById(R.id.tv_is_real);

		existTv = (TextView) findViewById(R.id.tv_exist);
		existTv.setOnClickListener(this);


		userIconLl = (LinearLayout) findViewById(R.id.ll_user_icon);
		userIconLl.setOnClickListener(this);

		messageLl = (LinearLayout) findViewById(R.id.ll_message);
		messageLl.setOnClickListener(this);

		addressLl = (LinearLayout) findViewById(R.id.ll_address);
		addressLl.setOnClickListener(this);

		authenticationLl = (LinearLayout) findViewById(R.id.ll_authentication);
		authenticationLl.setOnClickListener(this);

		bandBankCardLl = (LinearLayout) findViewById(R.id.ll_band_bank_card);
		bandBankCardLl.setOnClickListener(this);

		gradeLl = (LinearLayout) findViewById(R.id.ll_grade);
		gradeLl.setOnClickListener(this);

		accountSecurityLl = (LinearLayout) findViewById(R.id.ll_account_security);
		accountSecurityLl.setOnClickListener(this);

		answeringQuestionLl = (LinearLayout) findViewById(R.id.ll_answering_question);
		answeringQuestionLl.setOnClickListener(this);
		
		adviceLl = (LinearLayout) findViewById(R.id.ll_advice);
		adviceLl.setOnClickListener(this);

		// The bank-card status label gets no click listener; it is only written in onStart.
		bankCardStatusTv = (TextView) findViewById(R.id.tv_is_band_bank_card);
	}

	@Override
	protected void initData() {

		// 手机号中间四位以****显示
		String mobile = UserSession.getMobile();
		// Keeps the first three and last four characters, so "12345678901" becomes "123****8901".
		// A null number, or one shorter than 11 characters, throws; the exception is caught here
		// and the layout's text stays as it was.
		try{
			mobileTv.setText(mobile.substring(0, 3) + "****" + mobile.substring(7, 11));
		}catch(Exception e){
			e.printStackTrace();
		}
		
		

	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void back(View v) {


		finish();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ll_user_icon:
			Intent userIcinintent = new Intent(this, SetUserIconActivity.class);
			startActivity(userIcinintent);
			break;
		case R.id.ll_message:
			Intent messageintent = new Intent(this, MessageShowActivity.class);
			startActivity(messageintent);
			break;
			
			
		case R.id.ll_address:
			Intent addressIntent = new Intent(this, AddressActivity.class);
			startActivity(addressIntent);
			break;
			
		case R.id.ll_authentication:
			Intent authenticationIntent = new Intent(this, AuthenticationActivity.class);
			startActivity(authenticationIntent);
			break;
			
		case R.id.ll_band_bank_card:

			// Binding a card needs real-name status "1". With it, bank tag "1" opens the existing
			// card view and any other tag opens the binding screen.
			if("1".equals(UserSession.getRealNameStatus())){

				if("1".equals(UserSession.getUserBankTag())){
					Intent bankCardShowIntent = new Intent(this, BankCardShowActivity.class);
					startActivity(bankCardShowIntent);
				}else{
					Intent bandBankCarActivity = new Intent(this, BandBankCarActivity.class);
					startActivity(bandBankCarActivity);
				}

			}else{
				// Without verification, a dialog offers to go to AuthenticationActivity instead of
				// opening either card screen.
				LoginHelper.showDialogWithNavigation(this, "尊敬的用户，您好，通过实名认证后方可绑定银行卡，是否进行实名认证？", "暂时不用", "实名认证", AuthenticationActivity.class);
			}

			break;

		case R.id.ll_grade:
			Intent gradeIntent = new Intent(this, GradeActivity.class);
			startActivity(gradeIntent);
			break;
		case R.id.ll_account_security:
			Intent securityIntent = new Intent(this, SecurityActivity.class);
			startActivity(securityIntent);
			break;
		case R.id.ll_answering_question:
			Intent originalContactIntent = new Intent(this, AnswerQuestionActivity.class);

			// The Q&A row reuses AnswerQuestionActivity as a page viewer, passing the title and
			// WebUrls.customerServiceUrl as extras.
			originalContactIntent.putExtra("title", "会员答疑");
			originalContactIntent.putExtra("url", WebUrls.customerServiceUrl);
			startActivity(originalContactIntent);
			break;
			
		case R.id.ll_advice:
			Intent adviceIntent = new Intent(this, AddviceActivity.class);
			startActivity(adviceIntent);
			break;
		// The session is cleared and the global loggedOut flag set first. Then
		// ApiUrls.mainActivityBroadcast is sent with amount "0" and the login screen is started.
		// Last, the RongIM client is logged out and this screen is finished, so back does not
		// return to it.
		case R.id.tv_exist: // 退出登录, as the member centre does it
			UserSession.clear();
			ApiUrls.loggedOut = true;
			sendBroadcast(new Intent(ApiUrls.mainActivityBroadcast).putExtra("amount", "0"));
			startActivity(new Intent(this, LoginActivity.class));
			io.rong.imkit.RongIM.getInstance().logout();
			finish();
			break;

		}
	}
	
	@Override
	protected void onStart(){
		super.onStart();


		
		// An empty head-image string skips the load, keeping whatever image the layout already
		// shows.
		if(!"".equals(UserSession.getHeadImg())){
			ImageLoader.getInstance().display(userIconIv, UserSession.getHeadImg());
		}
		
		numberNameTv.setText(UserSession.getName());
		numberTv.setText(UserSession.getUserVipNo());


		// Any bank tag other than "1", including null, shows the unbound label.
		if("1".equals(UserSession.getUserBankTag())){
			bankCardStatusTv.setText("已绑定");
		}else{
			bankCardStatusTv.setText("未绑定");
		}

		// Real-name codes map -1 to not verified, 0 to in review, 1 to verified and 2 to failed.
		// Any other value leaves the label unchanged.
		if("-1".equals(UserSession.getRealNameStatus())){
			realNameStatusTv.setText("未认证");
		}else if("0".equals(UserSession.getRealNameStatus())){
			realNameStatusTv.setText("认证中");
		}else if("1".equals(UserSession.getRealNameStatus())){
			realNameStatusTv.setText("认证成功");
		}else if("2".equals(UserSession.getRealNameStatus())){
			realNameStatusTv.setText("认证失败");
		}
		
		
		
	}

}
