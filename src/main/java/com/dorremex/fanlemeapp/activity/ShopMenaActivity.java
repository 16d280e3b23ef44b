/*
 * Screen that, on opening, POSTs a request to the merchant endpoint and shows the URL and code
 * from the reply in two text views. Tapping either row opens a yes/no dialog, and "yes" copies
 * that row's current text to the clipboard. initData relies on the views that initView looks up,
 * and the response callback writes the same text views the copy dialogs later read.
 */
package com.dorremex.fanlemeapp.activity;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.view.LoadingDialog;

import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class ShopMenaActivity extends BaseActivity {

	/**
	 * These text views are written only by the response callback; until a reply arrives they hold
	 * whatever the layout gives them.
	 */
	private TextView urlText,codeText;
	private LinearLayout urlLayout,codeLayout;

	/**
	 * Must run before initData, because the listeners and the response callback dereference these
	 * fields.
	 */
	@Override
	protected void initView() {
		setContentView(R.layout.activity_shop_mena);

		urlText = (TextView) findViewById(R.id.tv_url);
		codeText = (TextView) findViewById(R.id.tv_code);

		urlLayout = (LinearLayout) findViewById(R.id.ll_url);
		codeLayout = (LinearLayout) findViewById(R.id.ll_code);
	}

	@Override
	protected void initData() {
		// The request is asynchronous and starts before the listeners attach, so a tap before the
		// reply arrives copies the layout's initial text.
		applyForMerchant();

		urlLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(ShopMenaActivity.this)
						.setMessage("是否复制申请网址？")
						.setTitle("温馨提示：")
						.setPositiveButton("是", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								ClipboardManager clipboard = (ClipboardManager)
										getSystemService(Context.CLIPBOARD_SERVICE);
								// Reads the text at the moment "yes" is pressed, not when the
								// dialog opened.
								clipboard.setText(urlText.getText());
							}
						})
						.setNegativeButton("否", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
			}
		});

		// Same confirm-then-copy pattern as the URL row, but copies the code view.
		codeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(ShopMenaActivity.this)
						.setMessage("是否复制申请码？")
						.setTitle("温馨提示：")
						.setPositiveButton("是", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								ClipboardManager clipboard = (ClipboardManager)
										getSystemService(Context.CLIPBOARD_SERVICE);
								clipboard.setText(codeText.getText());
							}
						})
						.setNegativeButton("否", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
			}
		});
	}

	/**
	 * 返回点击事件
	 * @param view 传入的view
	 */
	public void back(View view){
		finish();
	}


	/**
	 * 申请商户
	 */
	private void applyForMerchant(){
		// Both callbacks close this dialog with dismissCurrent, so every outcome that reaches a
		// callback hides it.
		LoadingDialog.showProgress(this,"",true,null);
		HttpUtils httpClient =  new HttpUtils();
		// An expiry of zero keeps this reply out of the xUtils HTTP cache, so each visit fetches
		// fresh values.
		httpClient.configCurrentHttpCacheExpiry(0L);
		RequestParams requestParams = new RequestParams();
		try {
			// The body is built from a null map, so the request carries only what toJson
			// adds by itself. If this throws, the POST still goes out without a body.
			String data = JsonUtils.toJson((Map) null);
			requestParams.setBodyEntity(new StringEntity(data,"utf-8"));
			requestParams.setContentType("application/json");
			System.out.println("数据："+data);
		}catch (Exception e){
			e.printStackTrace();
		}
		httpClient.send(HttpRequest.HttpMethod.POST,
				"https://api.merchant.example/sales/becomeMch.html",
				requestParams, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException e, String s) {
						// On a network or HTTP failure, only the shared notice text is shown; the
						// views keep their current values.
						LoadingDialog.dismissCurrent();
						Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> httpResponse) {
						LoadingDialog.dismissCurrent();
						System.out.println("结果："+httpResponse.result);
						try {
							// A non-JSON body or a missing key throws and lands in the catch
							// below, which only prints the stack trace: no toast, and no view
							// changes.
							JSONObject jsonObject = new JSONObject(httpResponse.result);
							String rt= jsonObject.getString("result");
							// Result "10000" copies data.mchUrl and data.mchCode into the two
							// views; "10014" hands the screen to LoginHelper.toLogin; any other
							// value toasts the server's resultDesc.
							if ("10000".equals(rt)){
								JSONObject dataObject = jsonObject.getJSONObject("data");
								urlText.setText(dataObject.getString("mchUrl"));
								codeText.setText(dataObject.getString("mchCode"));
							}else if ("10014".equals(rt)){
								LoginHelper.toLogin(ShopMenaActivity.this);
							}else {
								Toast.makeText(AppContext.getContext(), jsonObject.getString("resultDesc"), Toast.LENGTH_SHORT).show();
							}
						}catch (Exception e){
							e.printStackTrace();
						}
					}
				});
	}
}
