/*
 * Withdrawal screen. loadBalance POSTs to ApiUrls.withdrawalsInfoUrl and fills the balance, holder
 * name and card views from the response's data object. The submit button checks that the trimmed
 * amount parses as an int of at least 1000, then opens TransactionPasswordActivity with the
 * amount; the record button opens WithdrawalsRecodeActivity. Result codes follow the same pattern
 * as the app's other screens: "10000" is success, "10014" leads to login through LoginHelper, and
 * anything else shows resultDesc in a toast.
 */
package com.dorremex.fanlemeapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.RequestParams;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.view.LoadingDialog;

import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 提现界面
 */
public class WithdrawalsActivity extends BaseActivity implements View.OnClickListener {

	private TextView balanceText;
	private TextView nameText;
	private TextView cardNameText;
	private TextView cardNumberText;
	private TextView submitButton;
	private TextView recordButton;
	private EditText priceInput;
	private String priceText;
	/**
	 * Public static handle that initView sets to the most recently created instance.
	 */
	public static Activity instance;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_withdrawals);
		instance = this;
		balanceText = (TextView) findViewById(R.id.tv_balance);
		nameText = (TextView) findViewById(R.id.tv_name);
		cardNameText = (TextView) findViewById(R.id.tv_card_name);
		recordButton = (TextView) findViewById(R.id.tv_record);
		recordButton.setOnClickListener(this);
		cardNumberText = (TextView) findViewById(R.id.tv_number);
		submitButton = (TextView) findViewById(R.id.tv_submit);
		priceInput = (EditText) findViewById(R.id.edt_price);
		submitButton.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		loadBalance();
	}

	private void loadBalance(){
		
		LoadingDialog.showProgress(this, "", true, null);
		HttpUtils client = new HttpUtils();
		RequestParams params = new RequestParams();

		try {
			
			// No request fields are built; the body is whatever JsonUtils.toJson produces for a
			// null map.
			String param = JsonUtils.toJson((Map) null);
			params.setBodyEntity( new StringEntity(param, "utf-8"));
			params.setContentType("application/json");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		client.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, ApiUrls.withdrawalsInfoUrl, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(com.lidroid.xutils.exception.HttpException exception, String msg) {
				LoadingDialog.dismissCurrent();
				Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
				LoadingDialog.dismissCurrent();
				try{
					
					JSONObject object = new JSONObject(responseInfo.result);
					String result = object.getString("result");
					
					if( "10000".equals(result)){
						// Fields are read in order. If a later key such as "cardNumber" is
						// missing, the views already set keep their new text and the exception is
						// only printed.
						JSONObject balance = object.getJSONObject("data");
						balanceText.setText(balance.getString("amount"));
						
						nameText.setText(balance.getString("name") + "  ");
						cardNameText.setText(balance.getString("cardName"));
						cardNumberText.setText(balance.getString("cardNumber"));
					}else if( "10014".equals(result)){
						LoginHelper.toLogin(WithdrawalsActivity.this);
					}else{
						Toast.makeText(AppContext.getContext(), object.getString("resultDesc"), Toast.LENGTH_SHORT).show();
					}
					
				}catch(Exception e){
					e.printStackTrace();
				}
				
			}
		});
	}
	
	public void back(View view){
		finish();
	}

	/**
	 * Turns the amount text into an int and returns -1 when it does not parse, so the caller's
	 * check against 1000 rejects it. For example, "1500" gives 1500 and "abc" gives -1.
	 */
	private int parsePrice(String text){
		try{
			return Integer.parseInt(text);
		}catch(NumberFormatException e){
			return -1;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_submit:
			// Trimming makes input made only of spaces count as empty, so it gets the enter-amount
			// prompt.
			priceText = priceInput.getText().toString().trim();
			if( !"".equals(priceText)){
				// Input such as "1000.5" or values above Integer.MAX_VALUE do not parse as an int
				// and get the same prompt as an amount below 1000.
				if(parsePrice(priceText) >= 1000 ){
					Intent intent = new Intent(this, TransactionPasswordActivity.class);
					// The trimmed text is passed on, not the parsed int, so "01500" passes the
					// check as 1500 but is sent as "01500". The same text goes once with a display
					// prefix under "price" and once bare under "type".
					intent.putExtra("price", "提现金额：¥"+priceText);
					intent.putExtra("type", priceText);
					intent.putExtra("resource", "Withdrawals");
					startActivity(intent);
				}else{
					Toast.makeText(AppContext.getContext(), "提现金额需1000以上", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(AppContext.getContext(), "请输入提现金额", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.tv_record:
			startActivity(new Intent(this, WithdrawalsRecodeActivity.class));
			break;
		}
	}
	
}
