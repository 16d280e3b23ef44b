/*
 * Shows one goods item. The intent's "goodsId" extra drives a POST for details, and the parsed
 * result fills the header fields and loads an HTML description into a WebView. One click handler
 * covers scrolling to the top, a quantity stepper kept in quantity and shown in numsView, and four
 * actions gated on a non-empty session token: opening the cart tab, favoriting, adding to cart and
 * buying now. Without a token, each of these opens LoginActivity with type "other". Cart and
 * favorite requests post JSON and branch on result codes "10000" and "10014", showing resultDesc
 * for any other code.
 */
package com.dorremex.fanlemeapp.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.RequestParams;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.config.WebUrls;
import com.dorremex.fanlemeapp.model.GoodsDetail;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.ImageLoader;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.util.UserSession;
import com.dorremex.fanlemeapp.view.ListenedScrollView;
import com.dorremex.fanlemeapp.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情
 */
public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener {

	private ImageView headImage, collectButton, reduceButton, plusButton, shopButton, backTopButton, cartButton;
	private TextView nameView, priceView, salesView, shopNameView, numsView, stockView, purchaseView, joinPurchaseView, titleView;
	/**
	 * goodsId is overwritten in initData with the intent extra. shopId stays "" until showDetail
	 * copies it from the response, so the shop button sends an empty id before the details arrive.
	 */
	private String goodsId = "", shopId = "";
	/**
	 * numsView is written only by stepper clicks, so until the first click it shows the layout's
	 * own text, which is what addToCart and buy-now read.
	 */
	private int quantity = 1;
	private WebView webView;
	private ListenedScrollView scrollView;
	/**
	 * Set only when the detail response arrives; showDetail reads its fields.
	 */
	private GoodsDetail goods;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_goods_detail);

		headImage = (ImageView) findViewById(R.id.iv_head_img);
		headImage.setOnClickListener(this);
		scrollView = (ListenedScrollView) findViewById(R.id.scrollview);
		collectButton = (ImageView) findViewById(R.id.iv_is_collection);
		collectButton.setOnClickListener(this);
		reduceButton = (ImageView) findViewById(R.id.iv_reduce);
		reduceButton.setOnClickListener(this);
		cartButton = (ImageView) findViewById(R.id.iv_enter_shopping);
		cartButton.setOnClickListener(this);
		plusButton = (ImageView) findViewById(R.id.iv_plus);
		plusButton.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.wb_goods_detail);
		nameView = (TextView) findViewById(R.id.tv_name);
		priceView = (TextView) findViewById(R.id.tv_price);
		salesView = (TextView) findViewById(R.id.tv_sales);
		shopNameView = (TextView) findViewById(R.id.tv_shop_name);
		numsView = (TextView) findViewById(R.id.tv_nums);
		stockView = (TextView) findViewById(R.id.tv_stock);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setOnClickListener(this);
		purchaseView = (TextView) findViewById(R.id.tv_purchase);
		purchaseView.setOnClickListener(this);
		joinPurchaseView = (TextView) findViewById(R.id.tv_join_purchase);
		joinPurchaseView.setOnClickListener(this);
		shopButton = (ImageView) findViewById(R.id.iv_enter_shop);
		shopButton.setOnClickListener(this);
		backTopButton = (ImageView) findViewById(R.id.iv_back_top);
		backTopButton.setOnClickListener(this);

		ViewGroup.LayoutParams params = headImage.getLayoutParams();
		// Makes the header image square to the screen width, e.g. 1080 px tall on a screen 1080 px
		// wide.
		params.height = AppContext.getScreenWidth();
		headImage.setLayoutParams(params);
	}

	@Override
	protected void initData() {

		goodsId = getIntent().getStringExtra("goodsId");
		
		loadDetail();

		scrollView.setOnScrollListener(new ListenedScrollView.OnScrollListener() {

			@Override
			public void onScrollChanged(int arg0, int y, int arg2, int arg3) {
				// The back-to-top button appears once the vertical scroll offset passes 500 px and
				// hides again at or below it.
				if (y > 500) {
					backTopButton.setVisibility(View.VISIBLE);
				} else {
					backTopButton.setVisibility(View.GONE);
				}
			}

			@Override
			public void onScrollStateChanged(ListenedScrollView arg0, int arg1) {

			}

			@Override
			public void onScrollStop() {

			}
		});

	}

	private void loadDetail() {
		HttpUtils client = new HttpUtils();
		client.configCurrentHttpCacheExpiry(0L);
		RequestParams params = new RequestParams("");
		try {
			Map<String, String> map = new HashMap<String, String>();
			// The goods id is the only field of the JSON body.
			map.put("id", goodsId);
			String param = JsonUtils.toJson(map);
			StringEntity entity = new StringEntity(param,"utf-8");
			params.setBodyEntity(entity);
			params.setContentType("application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The detail endpoint is a fixed literal URL rather than an ApiUrls constant.
		client.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, "https://api.shop.example/goods/goodsDetail.html", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(com.lidroid.xutils.exception.HttpException arg0,String arg1) {
				Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> arg0) {
				
				// The response goes straight to the parser with no result-code branch and no
				// loading dialog; showDetail catches and logs any exception raised while reading
				// the parsed object.
				goods = GoodsDetail.parseGoodsDetail(arg0.result);
				
				showDetail();
				
			}
		});
	}
	
	private void showDetail(){
		try {
			// Everything sits in one try block, so an exception at an earlier field skips the
			// remaining fields and the WebView load.
			ImageLoader.getInstance().display(headImage, goods.logo);
			nameView.setText(goods.name);
			priceView.setText(goods.price+"");
			shopNameView.setText(goods.mchName);
			// Counts get fixed labels and a unit, e.g. sale 12 renders as 销量：12件.
			salesView.setText("销量：" + goods.sale + "件");
			stockView.setText("库存：" + goods.stock + "件");
			// Kept for the shop button, which passes it to ShopHomeActivity.
			shopId = goods.shopId;
			
			// The settings are applied before loadUrl so that they are in effect for the
			// description page.
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setAllowFileAccess(true);
			webSettings.setBuiltInZoomControls(true);
			webSettings.setSupportZoom(true);
			// 支持内容重新布局
			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			webSettings.setDefaultTextEncodingName("utf-8");
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
			webSettings.setGeolocationEnabled(true);
			webSettings.setAppCacheEnabled(true);
			webSettings.setDomStorageEnabled(true);
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setUseWideViewPort(true);
			webSettings.setLoadsImagesAutomatically(true);
			webView.setVerticalScrollBarEnabled(false);
			webView.setVerticalScrollbarOverlay(false);
			webView.setHorizontalScrollBarEnabled(false);
			webView.setHorizontalScrollbarOverlay(false);
			// The page URL is the base URL with goodsId appended, e.g. id "42" gives
			// goodsDetailUrl + "42".
			webView.loadUrl(WebUrls.goodsDetailUrl + goodsId);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void back(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The title and the back-to-top button both jump the scroll view to the top.
		case R.id.tv_title:
			scrollView.scrollTo(0, 0);
			break;
		case R.id.iv_back_top:
			scrollView.scrollTo(0, 0);
			break;
		case R.id.iv_reduce:
			// Keeps the quantity at 1 or more: a reduce at 1 returns without touching numsView.
			if (quantity == 1) {
				return;
			}
			quantity = quantity - 1;
			numsView.setText(quantity + "");
			break;
		case R.id.iv_plus:
			// e.g. quantity 3 becomes 4 and numsView shows "4".
			quantity = quantity + 1;
			numsView.setText(quantity + "");
			break;
		case R.id.iv_enter_shop:
			Intent in = new Intent(GoodsDetailActivity.this, ShopHomeActivity.class);
			in.putExtra("shopId", shopId);
			startActivity(in);
			break;
		case R.id.iv_enter_shopping:
			// A non-empty session token counts as logged in here and in the other gated cases
			// below.
			if (!"".equals(UserSession.getToken())) {
				// Sends tab "3" on the ApiUrls.mainActivityBroadcast action before bringing up
				// MainActivity.
				Intent intent = new Intent(ApiUrls.mainActivityBroadcast);
				intent.putExtra("tab", "3");
				GoodsDetailActivity.this.sendBroadcast(intent);
				startActivity(new Intent(GoodsDetailActivity.this, MainActivity.class));
			} else {
				// Not logged in: opens login with type "other", as the other gated actions also
				// do.
				Intent it = new Intent(GoodsDetailActivity.this, LoginActivity.class);
				it.putExtra("type", "other");
				startActivity(it);
			}
			break;
		case R.id.iv_is_collection:
			if (!"".equals(UserSession.getToken())) {
				collect();
			} else {
				Intent intent = new Intent(GoodsDetailActivity.this, LoginActivity.class);
				intent.putExtra("type", "other");
				startActivity(intent);
			}
			break;
		case R.id.tv_join_purchase:
			if (!"".equals(UserSession.getToken())) {
				addToCart();
			} else {
				Intent intent = new Intent(GoodsDetailActivity.this, LoginActivity.class);
				intent.putExtra("type", "other");
				startActivity(intent);
			}
			break;
		case R.id.tv_purchase:
			if (!"".equals(UserSession.getToken())) {
				Intent intent = new Intent(GoodsDetailActivity.this, OrderDetailActivity.class);
				// goodsId goes under the "cartId" key, together with type "2" and the trimmed
				// quantity text, e.g. "3".
				intent.putExtra("cartId", goodsId);
				intent.putExtra("type", "2");
				intent.putExtra("nums",numsView.getText().toString().trim());
				startActivity(intent);
			} else {
				Intent intent = new Intent(GoodsDetailActivity.this, LoginActivity.class);
				intent.putExtra("type", "other");
				startActivity(intent);
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Posts goodsId and the shown quantity as amount; on success sets cartNeedsRefresh so another screen can
	 * notice the cart changed.
	 */
	private void addToCart() {
		// The loading dialog is dismissed in both the failure and the success callback.
		LoadingDialog.showProgress(GoodsDetailActivity.this, "",true, null);
		HttpUtils client = new HttpUtils();
		client.configCurrentHttpCacheExpiry(0L);
		RequestParams params = new RequestParams("");
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("goodsId", goodsId);
			// amount is taken from numsView's text rather than the quantity field; the two match
			// once a stepper button has been pressed.
			map.put("amount", numsView.getText().toString());
			String param = JsonUtils.toJson(map);
			StringEntity entity = new StringEntity(param,"utf-8");
			params.setBodyEntity(entity);
			params.setContentType("application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, "https://api.shop.example/shopingcart/addShopCart.html", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(com.lidroid.xutils.exception.HttpException arg0,String arg1) {
				LoadingDialog.dismissCurrent();
				Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> arg0) {
				LoadingDialog.dismissCurrent();
				try {
					JSONObject obj = new JSONObject(arg0.result);
					String result = obj.getString("result");
					if ("10000".equals(result)) {
						Toast.makeText(AppContext.getContext(), "已加入购物车", Toast.LENGTH_SHORT).show();
						ApiUrls.cartNeedsRefresh = true;
					} else if ("10014".equals(result)) {
						LoginHelper.toLogin(GoodsDetailActivity.this);
					} else {
						Toast.makeText(AppContext.getContext(), obj.getString("resultDesc"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void collect() {
		LoadingDialog.showProgress(GoodsDetailActivity.this, "",true, null);
		HttpUtils client = new HttpUtils();
		client.configCurrentHttpCacheExpiry(0L);
		RequestParams params = new RequestParams();
		try {
			Map<String, String> map = new HashMap<String, String>();
			// The body pairs type "1" with this item's id as collectId.
			map.put("type", "1");
			map.put("collectId", goodsId);
			String param = JsonUtils.toJson(map);
			StringEntity entity = new StringEntity(param,"utf-8");
			params.setBodyEntity(entity);
			params.setContentType("application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, ApiUrls.addCollectionUrl, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(com.lidroid.xutils.exception.HttpException arg0,String arg1) {
				LoadingDialog.dismissCurrent();
				Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> arg0) {
				LoadingDialog.dismissCurrent();
				try {
					JSONObject obj = new JSONObject(arg0.result);
					String result = obj.getString("result");
					if ("10000".equals(result)) {
						// Success only sets the filled star icon; this screen sends no request
						// that undoes a favorite.
						collectButton.setImageResource(R.drawable.icon_xing_red);
						Toast.makeText(AppContext.getContext(), "收藏成功", Toast.LENGTH_SHORT).show();
					} else if ("10014".equals(result)) {
						LoginHelper.toLogin(GoodsDetailActivity.this);
					} else {
						Toast.makeText(AppContext.getContext(), obj.getString("resultDesc"), Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

}
