/*
 * Shows one order's details. initData reads the order number and status from the launching intent,
 * sets the return button's visibility from the status and starts loadOrderDetail. The response is
 * parsed into a ShopOrderDetail kept in the order field, which fills the text views and backs the
 * goods list. Item clicks and the shop row both read from that field. The return button opens
 * ReturnBackActivity for this order, and onStart hides the button once ApiUrls.returnApplied is
 * raised, clearing the flag so it acts only once.
 */
package com.dorremex.fanlemeapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.adapter.OrderGoodsAdapter;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.model.ShopOrderDetail;
import com.dorremex.fanlemeapp.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class MyOrderDetailActivity extends BaseActivity implements OnClickListener {
	private TextView orderIdView, returnBackButton, orderStateView,remarkView, postageView, priceView,
			sendTimeView, shopNameView,postageNameView,postageNumberView,
			nameView, mobileView, addressView;
	private LinearLayout shopLayout,expressLayout;
	/**
	 * Null until a successful load. The shop click checks for null, and goods items can only be
	 * clicked after the adapter is built from this order.
	 */
	private ShopOrderDetail order;
	private OrderGoodsAdapter goodsAdapter;
	private ListView listView;
	private TextView timeView;
	private String orderNo = "";
	/**
	 * Static reference to the latest instance, set in initView; this class never resets it.
	 */
	public static Activity instance = null;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_my_order_detail);
		instance = this;
		remarkView = (TextView) findViewById(R.id.tv_remark);
		orderIdView = (TextView) findViewById(R.id.tv_order_id);
		orderStateView = (TextView) findViewById(R.id.tv_order_state);
		sendTimeView = (TextView) findViewById(R.id.tv_send_time);
		postageNumberView =(TextView) findViewById(R.id.tv_postage_number);
		postageNameView =(TextView) findViewById(R.id.tv_postage_name);
		nameView = (TextView) findViewById(R.id.tv_name);
		mobileView = (TextView) findViewById(R.id.tv_mobile);
		addressView = (TextView) findViewById(R.id.tv_address);
		expressLayout = (LinearLayout) findViewById(R.id.ll_express);
		shopNameView = (TextView) findViewById(R.id.tv_shop_name);
		returnBackButton = (TextView) findViewById(R.id.tv_returnback);
		postageView = (TextView) findViewById(R.id.tv_postage);
		priceView = (TextView) findViewById(R.id.tv_price);
		timeView = (TextView) findViewById(R.id.tv_time);
		listView = (ListView) findViewById(R.id.listview);
		returnBackButton.setOnClickListener(this);
		shopLayout = (LinearLayout) findViewById(R.id.ll_shop);
		shopLayout.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// orderNo is read once here and reused both for the detail request and for the return
		// screen.
		orderNo = getIntent().getStringExtra("orderNo");
		String status = getIntent().getStringExtra("status");
		// Only statuses "1", "3" and "8" show the return button. Any other value, including a
		// missing extra, hides it.
		if ("1".equals(status) || "3".equals(status) || "8".equals(status)) {
			returnBackButton.setVisibility(View.VISIBLE);
		} else {
			returnBackButton.setVisibility(View.GONE);
		}
		loadOrderDetail();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MyOrderDetailActivity.this, GoodsDetailActivity.class);
				// The position maps straight to order.goodsList because the adapter is built from
				// that same list.
				intent.putExtra("goodsId", order.goodsList.get(position).goodsId);
				startActivity(intent);
			}
		});
	}

	private void loadOrderDetail() {
		LoadingDialog.showProgress(MyOrderDetailActivity.this, "", true, null);
		HttpUtils httpClient = new HttpUtils();
		httpClient.configCurrentHttpCacheExpiry(0L);
		RequestParams params = new RequestParams();
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("orderNo", orderNo);
			String object = JsonUtils.toJson(map);
			StringEntity entity = new StringEntity(object, "utf-8");
			params.setBodyEntity(entity);
			params.setContentType("application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpClient.send(HttpRequest.HttpMethod.POST, ApiUrls.myOrderDetailUrl, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d("商品详情数据：", responseInfo.result);
				LoadingDialog.dismissCurrent();
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					String result = jsonObject.getString("result");
					// On success, ShopOrderDetail.parseDetail parses the whole response text
					// again. The JSONObject here is used only for the result code and resultDesc.
					if ("10000".equals(result)) {
						order = ShopOrderDetail.parseDetail(responseInfo.result);
						orderIdView.setText("订单号：" + order.orderId);
						nameView.setText(order.recvName);
						mobileView.setText(order.mobile);
						addressView.setText(order.recvAddress);
						shopNameView.setText(order.shopName);

						postageView.setText(order.postage);
						priceView.setText(order.price);
						orderStateView.setText(order.statusText);
						timeView.setText(order.createTime);
						sendTimeView.setText(order.sendTime);
						postageNameView.setText(order.expressName);
						postageNumberView.setText(order.expressNo);

						goodsAdapter = new OrderGoodsAdapter(MyOrderDetailActivity.this, order.goodsList);
						listView.setAdapter(goodsAdapter);
						// The remark line is only ever made visible here, never hidden again. With
						// an empty remark it keeps the visibility set by the layout.
						if(!"".equals(order.remark)) {
							remarkView.setVisibility(View.VISIBLE);
							remarkView.setText("备注："+order.remark);
						}
						// The express block follows the express name: it is shown when a name is
						// present and hidden when the name is empty.
						if(!"".equals(order.expressName)) {
							expressLayout.setVisibility(View.VISIBLE);
						}else {
							expressLayout.setVisibility(View.GONE);
						}
					}else if ("10014".equals(result)) {
						LoginHelper.toLogin(MyOrderDetailActivity.this);
					}else {
						Toast.makeText(AppContext.getContext(), jsonObject.getString("resultDesc"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LoadingDialog.dismissCurrent();
				Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
			}
		});
	}

	// 返回按钮
	public void back(View v) {
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_returnback: // 退货
			Intent returnBackIntent = new Intent(this, ReturnBackActivity.class);
			returnBackIntent.putExtra("orderNo", orderNo);
			// ReturnBackActivity receives the order number and a type of 1.
			returnBackIntent.putExtra("type", 1);
			startActivity(returnBackIntent);

			break;
		case R.id.ll_shop:// 进入店铺
			// A tap before the detail has loaded does nothing, because the shop id comes from the
			// parsed order.
			if (order == null) {
				break;
			}
			Intent intent = new Intent(this, ShopHomeActivity.class);
			intent.putExtra("shopId", order.shopId);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// When the shared flag is raised, the return button is hidden and the flag is cleared.
		// Later starts leave the button as it is.
		if (ApiUrls.returnApplied) {
			returnBackButton.setVisibility(View.GONE);
			ApiUrls.returnApplied = false;
		}
	}
}
