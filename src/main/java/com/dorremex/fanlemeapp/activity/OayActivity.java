/*
 * Shows the merchant's payment QR code and offers an entry to pay and an entry to the payment
 * records. On load, requestQrCode posts to the QR endpoint; on result 10000 it loads the returned
 * image into qrCodeView and stores orderNo. Tapping the pay entry runs submitPay, which posts that
 * orderNo to isLinePayUrl and, on success, opens TransactionPasswordActivity with a summary text,
 * the order number and the source tag LinePay. Both requests follow one pattern: show a progress
 * dialog, dismiss it in either callback, send the user to login on 10014 and toast resultDesc for
 * any other code.
 */
package com.dorremex.fanlemeapp.activity;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.ImageLoader;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.view.LoadingDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 商户二维码页面：展示收款二维码，提供支付入口和付款记录入口
 */
public class OayActivity extends BaseActivity implements View.OnClickListener {

	private FrameLayout payEnterLayout; //支付入口

	private FrameLayout payRecordLayout; //付款单入口

	private ImageView qrCodeView;  //二维码展示区

	/**
	 * Order number taken from the QR response; submitPay sends it and then overwrites it with the
	 * number the pay response returns. It is null until the QR request succeeds, so tapping the
	 * pay entry before then puts null into the request map.
	 */
	private String orderNo;

	@Override
	protected void initView() {

		this.setContentView(R.layout.activity_oay);


		payEnterLayout = (FrameLayout) this.findViewById(R.id.fl_pay_enter);
		payEnterLayout.setOnClickListener(this);

		payRecordLayout = (FrameLayout) this.findViewById(R.id.fl_pay_record);
		payRecordLayout.setOnClickListener(this);

		qrCodeView = (ImageView) this.findViewById(R.id.tv_zxing_show);

	}

	@Override
	protected void initData() {

		//获取二维码
		requestQrCode();
	}

	//返回键
	public void back(View view) {
		finish();
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

			//支付入口
			case R.id.fl_pay_enter:
				submitPay();
				break;
			case R.id.fl_pay_record:
				Intent intentrecord=new Intent(OayActivity.this,PayRecordActivity.class);
				startActivity(intentrecord);
				break;
			default:
				break;
		}
	}

	/**
	 * 请求商户二维码
	 */
	private void requestQrCode() {
		//显示进度条
		LoadingDialog.showProgress(this, "", true, null);
		HttpUtils httpClient = new HttpUtils();
		RequestParams params = new RequestParams();
		try {
			//将map转换成JSONObject字符串
			String content = JsonUtils.toJson(null);
		
			params.setBodyEntity(new StringEntity(content, "utf-8"));
			//设置参数类型为json类型
			params.setContentType("application/json");
		} catch (Exception e) {
			// If building the body fails, the error is only printed and the request below is still
			// sent with params as they stand.
			e.printStackTrace();
		}

		httpClient.send(HttpRequest.HttpMethod.POST, ApiUrls.qrCodeUrl, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException e, String s) {
				LoadingDialog.dismissCurrent();
				Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println("访问二维码提交结果："+responseInfo.result);
				LoadingDialog.dismissCurrent();
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String statusCode = json.getString("result");
					// 10000 is the success code: data carries QRCodeUrl for the image and orderNo
					// for the later pay request. A missing key throws a JSONException, which the
					// catch only prints, so the image stays blank.
					if ("10000".equals(statusCode)) {
						JSONObject data = json.getJSONObject("data");
						ImageLoader.getInstance().display(qrCodeView, data.getString("QRCodeUrl"));
						orderNo = data.getString("orderNo");
					}else if ("10014".equals(statusCode)) {
						//登录失效
						LoginHelper.toLogin(OayActivity.this); //去登录页面
					} else {
						Toast.makeText(AppContext.getContext(), json.getString("resultDesc"), Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 提交线下支付订单，成功后跳转到交易密码页面
	 */
	private void submitPay() {
		//显示进度条
		LoadingDialog.showProgress(this, "", true, null);
		HttpUtils httpClient = new HttpUtils();
		RequestParams params = new RequestParams();
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("orderNo", orderNo);

			//将map转换成JSONObject字符串
			String content = JsonUtils.toJson(map);
			params.setBodyEntity(new StringEntity(content, "utf-8"));
			//设置参数类型为json类型
			params.setContentType("application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}

		httpClient.send(HttpRequest.HttpMethod.POST, ApiUrls.isLinePayUrl, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException e, String s) {
				LoadingDialog.dismissCurrent();
				Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				LoadingDialog.dismissCurrent();
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String statusCode = json.getString("result");
					if ("10000".equals(statusCode)) {
						JSONObject data = json.getJSONObject("data");
						orderNo=data.getString("orderNo");
						Intent intent = new Intent(OayActivity.this, TransactionPasswordActivity.class);
						// The price extra is a three-line display text built from mchName,
						// orderNoName and amount, the type extra carries the order number, and
						// resource marks this flow as LinePay.
						intent.putExtra("price", "商家名称："+data.getString("mchName")+"\n订单名称："+data.getString("orderNoName")+"\n支付积分："+data.getString("amount"));
						intent.putExtra("type", orderNo);
						intent.putExtra("resource", "LinePay");
						startActivity(intent);

					}else if ("10014".equals(statusCode)) {
						//登录失效
						LoginHelper.toLogin(OayActivity.this); //去登录页面
					} else {
						Toast.makeText(AppContext.getContext(), json.getString("resultDesc"), Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	

}
