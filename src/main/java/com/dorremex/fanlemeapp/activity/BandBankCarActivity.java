/*
 * Lets the user bind a bank card to the account. On start it fetches the bank names into a
 * spinner. The bind button checks the branch and card number fields and then posts bank, branch
 * and card number as JSON. Each request shows a progress dialog that every callback closes. Result
 * code 10000 means success, 10014 sends the user to login, and any other code toasts the server's
 * resultDesc. A successful bind opens the card display screen, sets the session bank tag to "1"
 * and closes this screen.
 */
package com.dorremex.fanlemeapp.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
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
import com.dorremex.fanlemeapp.util.UserSession;
import com.dorremex.fanlemeapp.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定银行卡
 */
public class BandBankCarActivity extends BaseActivity implements View.OnClickListener {

	private Spinner bankSpinner;
	/**
	 * Backs bankAdapter and is rebuilt from scratch on each successful bank-list response.
	 */
	private List<String> bankList;
	private ArrayAdapter<String> bankAdapter;
	private TextView bandButton;
	private EditText dotEdit;
	private EditText cardNumberEdit;
	/**
	 * Hold the trimmed text that onClick reads from the two fields; bindCard sends them, so
	 * onClick must set them before it calls bindCard.
	 */
	private String dot;
	private String cardNumber;

	/**
	 * Posts an empty-parameter request for the bank list and, on code 10000, fills the spinner
	 * with one item per entry, in server order.
	 */
	private void loadBanks() {
		LoadingDialog.showProgress(BandBankCarActivity.this, "", true, null);
		HttpUtils httpClient = new HttpUtils();
		final RequestParams params = new RequestParams();
		try {
			// The body is JsonUtils' JSON for a null map, since this endpoint takes no parameters.
			String jsonParams = JsonUtils.toJson((Map) null);
			StringEntity entity = new StringEntity(jsonParams, "utf-8");
			params.setBodyEntity(entity);
			params.setContentType("application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpClient.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, ApiUrls.bankListUrl, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException e, String s) {
						LoadingDialog.dismissCurrent();
						Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> httpResponse) {
						LoadingDialog.dismissCurrent();
						try {
							JSONObject jsonObject = new JSONObject(
									httpResponse.result);
							String code = jsonObject.getString("result");
							if ("10000".equals(code)) {
								JSONArray dataArray = jsonObject.getJSONArray("data");
								bankList = new ArrayList<>();
								// A missing "name" throws mid-loop, and the catch below logs it;
								// the spinner keeps its old adapter because the new one is only
								// built after the whole loop.
								for (int i = 0; i < dataArray.length(); i++) {
									JSONObject bankObject = dataArray.getJSONObject(i);
									String name = bankObject.getString("name");
									bankList.add(name);
								}
								
								// The spinner uses the platform's simple item layouts, so each
								// item shows the bank name as plain text.
								bankAdapter = new ArrayAdapter<String>(BandBankCarActivity.this, android.R.layout.simple_spinner_item, bankList);
								bankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								bankSpinner.setAdapter(bankAdapter);
							} else if ("10014".equals(code)) {
								LoginHelper.toLogin(BandBankCarActivity.this);
							} else {
								String desc = jsonObject
										.getString("resultDesc");
								Toast.makeText(AppContext.getContext(), desc, Toast.LENGTH_SHORT)
										.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Sends the selected bank name with the dot and cardNumber fields captured by onClick.
	 */
	private void bindCard() {
		LoadingDialog.showProgress(BandBankCarActivity.this, "", true, null);
		HttpUtils httpClient = new HttpUtils();
		final RequestParams params = new RequestParams();
		try {
			Map<String, String> map = new HashMap<>();
			// A null selection throws here; the catch logs it, closes the dialog and sends nothing.
			map.put("bank", bankSpinner.getSelectedItem().toString());
			map.put("dot", dot);
			map.put("cardNo", cardNumber);
			String jsonParams = JsonUtils.toJson(map);
			StringEntity entity = new StringEntity(jsonParams, "utf-8");
			params.setBodyEntity(entity);
			params.setContentType("application/json");
		} catch (Exception e) {
			e.printStackTrace();
			// No callback will run after this return, so the dialog has to be closed here.
			LoadingDialog.dismissCurrent();
			return;
		}
		httpClient.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, ApiUrls.bindBankUrl, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException e, String s) {
						LoadingDialog.dismissCurrent();
						Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> httpResponse) {
						LoadingDialog.dismissCurrent();
						try {
							JSONObject jsonObject = new JSONObject(
									httpResponse.result);
							String code = jsonObject.getString("result");
							if ("10000".equals(code)) {
								// The bank tag is set only on success; finish() removes this
								// screen, so going back from the card display screen does not land
								// here.
								Intent intent=new Intent(BandBankCarActivity.this, BankCardShowActivity.class);
								startActivity(intent);
								UserSession.setUserBankTag("1");
								finish();
							} else if ("10014".equals(code)) {
								LoginHelper.toLogin(BandBankCarActivity.this);
							} else {
								String desc = jsonObject
										.getString("resultDesc");
								Toast.makeText(AppContext.getContext(), desc, Toast.LENGTH_SHORT)
										.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_band_bank_card);
		bankSpinner=(Spinner)findViewById(R.id.spinner);
		bandButton=(TextView)findViewById(R.id.tv_band);
		bandButton.setOnClickListener(this);
		dotEdit=(EditText)findViewById(R.id.edt_dot);
		cardNumberEdit=(EditText)findViewById(R.id.edt_card_number);
	}

	@Override
	protected void initData() {
		loadBanks();
	}

	public void back(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_band:
			// Both values are trimmed, so input that is only spaces counts as empty.
			dot=dotEdit.getText().toString().trim();
			cardNumber=cardNumberEdit.getText().toString().trim();
			// The branch is checked first, so with both fields empty only the branch message
			// appears and no request is sent.
			if (!"".equals(dot)) {
				if (!"".equals(cardNumber)) {
					bindCard();
				} else {
					Toast.makeText(AppContext.getContext(), "银行卡号不能为空", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(AppContext.getContext(), "分行网点不能为空", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}
}
