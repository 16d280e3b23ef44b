/*
 * Shows a paged list of goods from one POST endpoint and lets the user re-sort it, filter it by
 * typed text, page through it and open an item. Every change goes through loadGoods: searchGoods
 * sets condition, the sort headers set orderType, and each of them resets pageIndex to 1 and calls
 * loadGoods(1), which replaces the list. onLoadMore raises pageIndex and calls loadGoods(2), which
 * appends to it. goodsType, listType and mchId come from the intent once in initData and are sent
 * with every request. A scroll listener shows a back-to-top button whenever the list comes to rest
 * away from the first row.
 */
package com.dorremex.fanlemeapp.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.adapter.ProductListAdapter;
import com.dorremex.fanlemeapp.model.GoodsSummary;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.view.LoadingDialog;
import com.dorremex.fanlemeapp.xutils.XListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 搜索结果页
 * 
 */
public class SearchResultActivity extends BaseActivity implements View.OnClickListener, XListView.XListViewListener {

	private TextView tvDefault;

	private TextView tvPriceDown;

	private TextView tvPriceUp;

	private TextView tvSalesDown;

	private TextView tvSalesUp;

	private TextView tvTitle;

	private TextView tvClickSearch;

	private ImageView ivPriceDown;

	private ImageView ivPriceUp;

	private ImageView ivSalesDown;

	private ImageView ivSalesUp;

	private ImageView ivClearContent;

	private ImageView ivBackTop;

	private LinearLayout llPriceDown;

	private LinearLayout llPriceUp;

	private LinearLayout llSalesDown;

	private LinearLayout llSalesUp;

	private LinearLayout llSearch;

	private EditText etSearchContent;

	private XListView xListView;

	private int pageIndex = 1; // 默认为第一页

	private List<GoodsSummary> goodsList;

	private List<GoodsSummary> newGoodsList;

	private ProductListAdapter adapter;

	private String goodsType = ""; // 商品类型

	private String listType = "1"; // 默认为1

	private String mchId = "0"; // 默认为0

	/**
	 * Starts empty, so the load in initData sends no search text; only searchGoods replaces it,
	 * and later sorting and paging keep sending that value.
	 */
	private String condition = "";

	private String orderType = "0"; // 默认值,0为默认排序,1为价格升序,2为价格降序,3为销量升序,4为销量降序

	private int lastFirstVisibleItem = 0;

	/**
	 * True while the list is being dragged or flung and false once it comes to rest; onScroll only
	 * records lastFirstVisibleItem while this is true.
	 */
	private boolean isScrolling = false;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_search_result);

		tvPriceDown = (TextView) findViewById(R.id.tv_price_down);
		tvPriceUp = (TextView) findViewById(R.id.tv_price_up);
		tvSalesDown = (TextView) findViewById(R.id.tv_sales_down);
		tvSalesUp = (TextView) findViewById(R.id.tv_sales_up);
		tvTitle = (TextView) findViewById(R.id.tv_title);

		llSearch = (LinearLayout) findViewById(R.id.ll_search);
		etSearchContent = (EditText) findViewById(R.id.search_content);
		etSearchContent.setOnClickListener(this);

		ivBackTop = (ImageView) findViewById(R.id.iv_back_top);
		ivBackTop.setOnClickListener(this);

		ivPriceDown = (ImageView) findViewById(R.id.iv_price_down);
		ivPriceUp = (ImageView) findViewById(R.id.iv_price_up);
		ivSalesDown = (ImageView) findViewById(R.id.iv_sales_down);
		ivSalesUp = (ImageView) findViewById(R.id.iv_sales_up);

		tvClickSearch = (TextView) findViewById(R.id.tv_click_search);
		tvClickSearch.setOnClickListener(this);
		ivClearContent = (ImageView) findViewById(R.id.clear_content);
		ivClearContent.setOnClickListener(this);

		tvDefault = (TextView) findViewById(R.id.tv_default);
		tvDefault.setOnClickListener(this);
		llPriceDown = (LinearLayout) findViewById(R.id.ll_price_down);
		llPriceDown.setOnClickListener(this);
		llPriceUp = (LinearLayout) findViewById(R.id.ll_price_up);
		llPriceUp.setOnClickListener(this);
		llSalesDown = (LinearLayout) findViewById(R.id.ll_sales_down);
		llSalesDown.setOnClickListener(this);
		llSalesUp = (LinearLayout) findViewById(R.id.ll_sales_up);
		llSalesUp.setOnClickListener(this);

		xListView = (XListView) findViewById(R.id.xlistview);
	}

	@Override
	protected void initData() {
		// Moves focus to the title so the search field does not start out focused.
		tvTitle.setFocusableInTouchMode(true);
		tvTitle.requestFocusFromTouch();

		xListView.setXListViewListener(this);
		xListView.setPullLoadEnable(true);
		xListView.setPullRefreshEnable(false);

		// goodsType and listType take the extras as they are, even if null; mchId keeps its
		// default "0" unless its extra is non-empty.
		goodsType = getIntent().getStringExtra("goodsType"); // 商品类型
		listType = getIntent().getStringExtra("type");
		if (!TextUtils.isEmpty(getIntent().getStringExtra("mchId"))) {
			mchId = getIntent().getStringExtra("mchId");
		}

		// The first page is requested as soon as the screen opens, before the user types anything.
		loadGoods(1);

		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SearchResultActivity.this, GoodsDetailActivity.class);
				// Position minus one maps the list's tapped row onto goodsList, so row 1 opens
				// goodsList.get(0).
				intent.putExtra("goodsId", goodsList.get(position - 1).id);
				startActivity(intent);
			}
		});
		etSearchContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				// Starts a search on the keyboard's send (4) or done (6) action, or on an Enter
				// key (66) down event (0); returning true marks the event as handled.
				if (actionId == 4 || actionId == 6 || (event != null && 66 == event.getKeyCode() && event.getAction() == 0)) {
					searchGoods();
					return true;
				}
				return false;
			}

		});
		xListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// 空闲状态
					isScrolling = false;
					if (xListView.getLastVisiblePosition() == (xListView.getCount() - 1)) {
					}
					// Checked only when scrolling stops, so the button appears after the list
					// settles anywhere but at its first row and is hidden again at the top.
					if (xListView.getFirstVisiblePosition() != 0) {
						ivBackTop.setVisibility(View.VISIBLE);
					} else {
						ivBackTop.setVisibility(View.GONE);
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					// 滚动状态
					isScrolling = true;
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					// 触摸后滚动
					isScrolling = true;
					break;
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int count, int totalItemCount) {
				if (isScrolling) {
					if ((firstVisibleItem < lastFirstVisibleItem) || (firstVisibleItem > lastFirstVisibleItem)) {
						lastFirstVisibleItem = firstVisibleItem;
					}
				}
			}
		});
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear_content:
			etSearchContent.setText("");
			break;

		case R.id.tv_click_search:
			searchGoods();
			break;

		case R.id.iv_back_top:
			ivBackTop.setVisibility(View.GONE);
			// Hides the button at once, since the idle check above will not run again until the
			// scroll ends.
			xListView.smoothScrollToPosition(0);
			break;

		case R.id.tv_default:
			// Each sort header repeats this pattern: back to page 1, set orderType to the code
			// listed on the field, reload, then make only its own label red and only its own arrow
			// the red drawable. A new header needs all five labels and four arrows set.
			pageIndex = 1;
			orderType = "0";
			loadGoods(1);

			tvDefault.setTextColor(Color.RED);
			tvPriceDown.setTextColor(Color.BLACK);
			tvPriceUp.setTextColor(Color.BLACK);
			tvSalesDown.setTextColor(Color.BLACK);
			tvSalesUp.setTextColor(Color.BLACK);

			ivPriceDown.setImageResource(R.drawable.arrow_down_b);
			ivPriceUp.setImageResource(R.drawable.arrow_up_b);
			ivSalesDown.setImageResource(R.drawable.arrow_down_b);
			ivSalesUp.setImageResource(R.drawable.arrow_up_b);
			break;

		case R.id.ll_price_down:
			pageIndex = 1;
			orderType = "2";
			loadGoods(1);

			tvDefault.setTextColor(Color.BLACK);
			tvPriceDown.setTextColor(Color.RED);
			tvPriceUp.setTextColor(Color.BLACK);
			tvSalesDown.setTextColor(Color.BLACK);
			tvSalesUp.setTextColor(Color.BLACK);

			ivPriceDown.setImageResource(R.drawable.arrow_down_r);
			ivPriceUp.setImageResource(R.drawable.arrow_up_b);
			ivSalesDown.setImageResource(R.drawable.arrow_down_b);
			ivSalesUp.setImageResource(R.drawable.arrow_up_b);
			break;

		case R.id.ll_price_up:
			pageIndex = 1;
			orderType = "1";
			loadGoods(1);

			tvDefault.setTextColor(Color.BLACK);
			tvPriceDown.setTextColor(Color.BLACK);
			tvPriceUp.setTextColor(Color.RED);
			tvSalesDown.setTextColor(Color.BLACK);
			tvSalesUp.setTextColor(Color.BLACK);

			ivPriceDown.setImageResource(R.drawable.arrow_down_b);
			ivPriceUp.setImageResource(R.drawable.arrow_up_r);
			ivSalesDown.setImageResource(R.drawable.arrow_down_b);
			ivSalesUp.setImageResource(R.drawable.arrow_up_b);
			break;

		case R.id.ll_sales_down:
			pageIndex = 1;
			orderType = "4";
			loadGoods(1);

			tvDefault.setTextColor(Color.BLACK);
			tvPriceDown.setTextColor(Color.BLACK);
			tvPriceUp.setTextColor(Color.BLACK);
			tvSalesDown.setTextColor(Color.RED);
			tvSalesUp.setTextColor(Color.BLACK);

			ivPriceDown.setImageResource(R.drawable.arrow_down_b);
			ivPriceUp.setImageResource(R.drawable.arrow_up_b);
			ivSalesDown.setImageResource(R.drawable.arrow_down_r);
			ivSalesUp.setImageResource(R.drawable.arrow_up_b);
			break;

		case R.id.ll_sales_up:
			pageIndex = 1;
			orderType = "3";
			loadGoods(1);
			tvDefault.setTextColor(Color.BLACK);
			tvPriceDown.setTextColor(Color.BLACK);
			tvPriceUp.setTextColor(Color.BLACK);
			tvSalesDown.setTextColor(Color.BLACK);
			tvSalesUp.setTextColor(Color.RED);

			ivPriceDown.setImageResource(R.drawable.arrow_down_b);
			ivPriceUp.setImageResource(R.drawable.arrow_up_b);
			ivSalesDown.setImageResource(R.drawable.arrow_down_b);
			ivSalesUp.setImageResource(R.drawable.arrow_up_r);

			break;

		default:
			break;
		}
	}

	/**
	 * 返回键,点击后反回到上一个界面
	 * 
	 * @param v
	 */
	public void back(View v) {
		finish();
	}

	/**
	 * 根据搜索排序规则加载数据
	 * 
	 * @param type
	 */
	private void loadGoods(final int type) {
		// Type 1 replaces goodsList and builds a new adapter; type 2 appends to the existing list.
		// The JSON body always carries all six filter fields from the activity's current state.
		LoadingDialog.showProgress(this, "", true, null);

		HttpUtils http_utils = new HttpUtils();
		// A cache expiry of 0 means the same filters are not answered from the xUtils response
		// cache after the data changes.
		http_utils.configCurrentHttpCacheExpiry(0);

		RequestParams params = new RequestParams();
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("type", listType);
			map.put("pageIndex", pageIndex + "");
			map.put("goodsType", goodsType);
			map.put("mchId", mchId);
			map.put("orderType", orderType);
			map.put("condition", condition);
			String json = JsonUtils.toJson(map);
			params.setBodyEntity(new StringEntity(json, "utf-8"));
			params.setContentType("application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		http_utils.send(HttpMethod.POST, "http://api.app.example/goods/goodslist.html", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(final HttpException error, final String msg) {
				// Undoes onLoadMore's increment, so the failed page number is asked for again on
				// the next pull.
				if (type == 2) {
					pageIndex--;
				}
				xListView.stopLoadMore();
				LoadingDialog.dismissCurrent();
				Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(final ResponseInfo<String> responseInfo) {
				xListView.stopLoadMore();
				LoadingDialog.dismissCurrent();
				try {
					final JSONObject object = new JSONObject(responseInfo.result);
					final String code = object.getString("result");

					// "10000" means the payload holds goods; "10014" hands off to
					// LoginHelper.toLogin and any other code shows resultDesc. Parse errors are
					// only printed, so the list stays as it was.
					if ("10000".equals(code)) {
						newGoodsList = GoodsSummary.parseGoodsSummaries(responseInfo.result);

						if (type == 1) {
							goodsList = newGoodsList;
							adapter = new ProductListAdapter(SearchResultActivity.this, goodsList);
							xListView.setAdapter(adapter);
						} else if (type == 2) {
							goodsList.addAll(newGoodsList);
							adapter.notifyDataSetChanged();
						}

						// Fewer than 20 goods in a page turns pull-to-load off: 20 keeps it on, 12
						// ends paging.
						if (newGoodsList.size() < 20) {
							xListView.setPullLoadEnable(false);
						} else {
							xListView.setPullLoadEnable(true);
						}
					} else if ("10014".equals(code)) {
						LoginHelper.toLogin(SearchResultActivity.this);
					} else {
						Toast.makeText(AppContext.getContext(), object.getString("resultDesc"), Toast.LENGTH_SHORT).show();
					}
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// If no first page has been loaded yet, for example because the opening request failed, it
		// loads page 1 again instead of appending to a null list.
		if (goodsList == null) {
			loadGoods(1);
			return;
		}
		pageIndex++;
		loadGoods(2);
	}

	/**
	 * 搜索商品
	 */
	private void searchGoods() {
		// Keeps the current orderType, so a new search stays in the chosen sort order while
		// restarting at page 1.
		condition = etSearchContent.getText().toString().trim();
		pageIndex = 1;
		hideSoftInput();
		loadGoods(1);
	}

	private void hideSoftInput() {
		InputMethodManager manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
		// Runs only when something holds focus with a window token; flag 2 is
		// InputMethodManager.HIDE_NOT_ALWAYS.
		if (manager.isActive() && (getCurrentFocus() != null) && (getCurrentFocus().getWindowToken() != null)) {
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
		}
	}
}
