/*
 * Shows one shop's page. initData reads the shopId extra and posts it as JSON to a fixed detail
 * address. On any reply it parses the whole text with ShopDetail.parseShopDetail and hands the
 * result to a new ShopHomeAdapter. Pull-up loading is passed straight to the adapter's loadGoods,
 * and no result code is checked before parsing.
 */
package com.dorremex.fanlemeapp.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.adapter.ShopHomeAdapter;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.model.ShopDetail;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.view.LoadingDialog;
import com.dorremex.fanlemeapp.xutils.XListView;
import com.dorremex.fanlemeapp.xutils.XListView.XListViewListener;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class ShopHomeActivity extends BaseActivity implements XListViewListener {

	private LinearLayout searchLayout;
	private XListView listView;
	
	private String shopId = "";
	private ShopDetail shopDetail;
	private ShopHomeAdapter adapter;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_shop_home);
		
		searchLayout = (LinearLayout) findViewById(R.id.ll_search);
		
		listView = (XListView) findViewById(R.id.lv_shop_home);
		listView.setXListViewListener(this);
		// Both pull gestures start off here, and nothing in this class turns them on.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		
	}

	@Override
	protected void initData() {
		shopId = getIntent().getStringExtra("shopId");
		// The address is a literal here, not taken from ApiUrls.
		String url = "http://api.shop.example/shop/getShopDetail.html";
		loadShopDetail(url, 1);
		
	}

	//获取点击返回键的事件
	public void back(View view){
		finish();
	}

	//获取商家信息
	private void loadShopDetail(String shopDetailUrl, final int loadType) {
		LoadingDialog.showProgress(this, "", true, null);
		
		HttpUtils client = new HttpUtils();
		client.configCurrentHttpCacheExpiry(0L);
		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams("");
		
		Map<String, String> map;
		String datas;
		try {
			map = new HashMap<String, String>();
			// The body is {"shopId": "<id>"}; for a missing extra the map holds null.
			map.put("shopId", shopId);
			datas = JsonUtils.toJson(map);
			params.setBodyEntity(new StringEntity(datas, "utf-8"));
			params.setContentType("application/json");

			// The URL and body are printed to standard output on every load.
			System.out.println("shophomeurl===="+shopDetailUrl);
			System.out.println("shophomedatas===="+ datas);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		client.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, shopDetailUrl, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
				LoadingDialog.dismissCurrent();
				Toast.makeText(AppContext.getContext(),
						ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> response) {
				// There is no login or error-code branch: whatever text arrives goes to
				// parseShopDetail.
				LoadingDialog.dismissCurrent();
				
				System.out.println("shophomesuccess===="+response.result);
				
				shopDetail = ShopDetail.parseShopDetail(response.result);
				// The third adapter argument is null, and each successful reply replaces any
				// earlier adapter.
				adapter = new ShopHomeAdapter(ShopHomeActivity.this,shopDetail, null);
				listView.setAdapter(adapter);
				
				
			}
		});
	}
	
	@Override
	public void onRefresh() {
		
		
	}

	@Override
	public void onLoadMore() {
		// adapter is only set by a successful loadShopDetail, so load-more relies on that reply
		// having arrived.
		adapter.loadGoods();
	}
	
	

}
