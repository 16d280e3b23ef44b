/*
 * Runs a paged keyword search that lists either goods or shops, chosen by a two-entry spinner.
 * performSearch reads the keyword and calls loadGoods(1) or loadShops(1), which post a JSON body
 * and rebuild the list adapter from the first page. onLoadMore raises pageIndex and calls the same
 * loader with mode 2 to append the next page, and each failure callback in mode 2 lowers pageIndex
 * again. The sort buttons change orderType and reload goods from page 1, while the scroll listener
 * shows or hides a back-to-top button.
 */
package com.dorremex.fanlemeapp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.adapter.SearchResultAdapter;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.model.GoodsSummary;
import com.dorremex.fanlemeapp.model.HomeGoods;
import com.dorremex.fanlemeapp.model.SearchProductPair;
import com.dorremex.fanlemeapp.view.LoadingDialog;
import com.dorremex.fanlemeapp.xutils.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Acts as the click listener for every button it wires up in initView and as the list's load-more
 * listener; onRefresh is left empty because pull-to-refresh is turned off in initData.
 */
public class SearchContentActivity extends BaseActivity implements View.OnClickListener, XListView.XListViewListener {

	private Spinner typeSpinner;
	private ArrayAdapter<String> typeAdapter;
	private LinearLayout sortLayout;
	private TextView defaultSortView, priceDownView, priceUpView,
			salesDownView, salesUpView;
	private LinearLayout priceDownLayout, priceUpLayout, salesDownLayout,
			salesUpLayout, searchLayout;
	private ImageView priceDownArrow, priceUpArrow, salesDownArrow,
			salesUpArrow, backTopButton;
	private ImageView clearButton;
	private TextView searchButton;
	private EditText searchInput;
	private TextView titleView;
	/**
	 * goodsList holds every goods row shown so far and is the list indexed by item clicks;
	 * pageGoods holds only the last page received.
	 */
	private List<GoodsSummary> goodsList, pageGoods;
	private List<HomeGoods> shops;
	/**
	 * Shop results shown two per row; a trailing odd shop fills only the left half.
	 */
	private List<SearchProductPair> shopRows;
	/**
	 * Replaced on each first-page load; its view type (0 for goods) is what onLoadMore and item
	 * clicks use to tell which mode is showing.
	 */
	private SearchResultAdapter adapter;
	private XListView listView;
	/**
	 * One-based page number shared by both loaders: reset to 1 for each new search or sort, raised
	 * before a load-more request and lowered again if that request fails.
	 */
	private int pageIndex = 1;
	/**
	 * Spinner position: 0 selects goods and 1 selects shops, matching the order of the entries
	 * added in initData.
	 */
	private int typeIndex = 0;
	private String goodsType = "0"; // 分类id
	private String requestType = "1"; // 服务类型
	private String merchantId = "0"; // 商户
	/**
	 * Set only in performSearch, so sort buttons and load-more reuse the last submitted text
	 * rather than what is now typed in the box.
	 */
	private String keyword = ""; // 搜索词语
	/**
	 * 排序方式： 0:默认排序,1:价格升序,2:价格降序,3:销量升序
	 * , 4:销量降序
	 */
	private String orderType = "0";
	/**
	 * Updated by the scroll listener while the list moves, but never read in this class.
	 */
	private int lastScrollPosition = 0;
	private boolean isScrolling = false;

	/**
	 * mode 1 replaces the list with the first page of results, and mode 2 appends the next page to
	 * goodsList.
	 */
	private void loadGoods(final int mode) {
		LoadingDialog.showProgress(this, "", true, null);
		HttpUtils client = new HttpUtils();
		// A zero cache expiry keeps a repeated request, such as page 1 again after a sort change,
		// from being answered by the xUtils HTTP cache.
		client.configCurrentHttpCacheExpiry(0L);
		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
		try {
			// Every filter goes into a single JSON object; goodsType and merchantId keep their
			// initial "0" because nothing in this class changes them.
			Map<String, String> map = new HashMap<String, String>();
			map.put("type", requestType);
			map.put("pageIndex", "" + pageIndex);
			map.put("goodsType", goodsType);
			map.put("mchId", merchantId);
			map.put("orderType", orderType);
			map.put("condition", keyword);
			// If building the body throws, the error is only printed and the request is still
			// sent.
			String jsonString = JsonUtils.toJson(map);
			params.setBodyEntity(new StringEntity(jsonString, "utf-8"));
			params.setContentType("application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Both callbacks call listView.stopLoadMore() after closing the dialog, so the list ends its loading
		// state whether the request fails or succeeds.
		client.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, "http://api.shop.example/goods/goodslist.html", params, new RequestCallBack<String>() {
					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException exception, String message) {
						LoadingDialog.dismissCurrent();
						listView.stopLoadMore();
						// Undoes the increment made in onLoadMore, so the next load-more asks for
						// the same page again.
						if (mode == 2)
							pageIndex--;
						Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> response) {
						LoadingDialog.dismissCurrent();
						listView.stopLoadMore();
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(response.result);
							String result = jsonObject.getString("result");
							// Only "10000" is handled as a result list, "10014" opens the login
							// flow, and any other code shows the server's resultDesc text.
							if ("10000".equals(result)) {
								pageGoods = GoodsSummary.parseGoodsSummaries(response.result);
								if (mode == 1) // 第一页加载
								{
									// A first page replaces the list outright and gets a fresh
									// adapter in goods mode (type 0), which drops any shop rows
									// shown before.
									goodsList = pageGoods;
									adapter = new SearchResultAdapter(
											SearchContentActivity.this,
											goodsList, null, 0);
									listView.setAdapter(adapter);
								} else if (mode == 2) {
									// Appends in place so the adapter keeps its current scroll
									// position; notifyDataSetChanged then redraws the list.
									goodsList.addAll(pageGoods);
									adapter.notifyDataSetChanged();
								}
								// A page is taken as full at 20 items: 20 keeps load-more on,
								// while 7, or an empty page, turns it off.
								if (pageGoods.size() < 20)
									listView.setPullLoadEnable(false);
								else
									listView.setPullLoadEnable(true);
							} else if ("10014".equals(result)) {
								LoginHelper.toLogin(SearchContentActivity.this);
							} else {
								Toast.makeText(AppContext.getContext(), jsonObject.getString("resultDesc"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				});
	}

	/**
	 * Like loadGoods, but it sends only the keyword and page, and it packs the shops two per row
	 * before display.
	 */
	private void loadShops(final int mode) {
		LoadingDialog.showProgress(this, "", true, null);
		HttpUtils client = new HttpUtils();
		client.configCurrentHttpCacheExpiry(0L);
		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("type", requestType);
			map.put("pageIndex", "" + pageIndex);
			map.put("condition", keyword);
			String jsonString = JsonUtils.toJson(map);
			params.setBodyEntity(new StringEntity(jsonString, "utf-8"));
			params.setContentType("application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, "http://api.shop.example/shop/getShopList.html", params, new RequestCallBack<String>() {
					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException exception, String message) {
						LoadingDialog.dismissCurrent();
						listView.stopLoadMore();
						if (mode == 2)
							pageIndex--;
						Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> response) {
						LoadingDialog.dismissCurrent();
						listView.stopLoadMore();
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(response.result);
							String result = jsonObject.getString("result");
							if ("10000".equals(result)) {
								// Each branch builds rows from this page's shops: mode 1 starts a
								// new row list, and mode 2 appends to the list the adapter was
								// built with.
								if (mode == 1) // 第一页加载
								{
									shops = HomeGoods.parseList(response.result);
									// This local list shadows the field until it is stored into
									// the field further down.
									List<SearchProductPair> shopRows = new ArrayList<SearchProductPair>();
									SearchProductPair row=null;
									for(int i=0;i<shops.size();i++)
									{
										// Even indexes open a new row with the shop on the left;
										// odd indexes fill the right half and add the row. For
										// example, five shops give full rows for shops 0-1 and
										// 2-3, while shop 4 is left in an unsaved half row.
										if(i%2==0)
										{ 
											row=new SearchProductPair();
											row.leftShopId=shops.get(i).shopId;
											row.leftMchId=shops.get(i).mchId;
											row.leftLogo=shops.get(i).logo;
											row.leftName=shops.get(i).name;
										}
										else
										{
											row.rightShopId=shops.get(i).shopId;
											row.rightMchId=shops.get(i).mchId;
											row.rightLogo=shops.get(i).logo;
											row.rightName=shops.get(i).name;
											shopRows.add(row);
										}
									}
									// With an odd count, a new row is built from the last shop
									// alone, which is the same shop as the unsaved half row, so
									// five shops end up as three rows.
									if(shops.size()%2==1)
									{
										int idx=shops.size();
										row=new SearchProductPair();
										row.leftShopId=shops.get(idx-1).shopId;
										row.leftMchId=shops.get(idx-1).mchId;
										row.leftLogo=shops.get(idx-1).logo;
										row.leftName=shops.get(idx-1).name;
										shopRows.add(row);
									}
									// Stored so that later pages (mode 2) append to this same
									// list.
									SearchContentActivity.this.shopRows=shopRows;
									// Passing null goods and type 2 puts the adapter in shop mode;
									// onLoadMore reads this back through getItemViewType(0).
									adapter = new SearchResultAdapter(SearchContentActivity.this,
											null, shopRows, 2);
									listView.setAdapter(adapter);
								} else if (mode == 2) {
									// Packs this page independently, so a page that follows an
									// odd-sized page starts a fresh row instead of filling the
									// earlier row's empty right half.
									shops = HomeGoods.parseList(response.result);
									{
										SearchProductPair row=null;
										for(int i=0;i<shops.size();i++)
										{
											if(i%2==0)
											{ 
												row=new SearchProductPair();
												row.leftShopId=shops.get(i).shopId;
												row.leftMchId=shops.get(i).mchId;
												row.leftLogo=shops.get(i).logo;
												row.leftName=shops.get(i).name;
											}
											else
											{
												row.rightShopId=shops.get(i).shopId;
												row.rightMchId=shops.get(i).mchId;
												row.rightLogo=shops.get(i).logo;
												row.rightName=shops.get(i).name;
												shopRows.add(row);
											}
										}
										// Here the half-filled row itself is added, with only its
										// left side set.
										if (shops.size() % 2 == 1)
											shopRows.add(row);
										adapter.notifyDataSetChanged();
									}
									
								}
								// The 20-item test counts shops, not rows, so 20 shops (10 rows)
								// still count as a full page.
								if (shops.size() < 20)
									listView.setPullLoadEnable(false);
								else
									listView.setPullLoadEnable(true);
							} else if ("10014".equals(result)) {
								LoginHelper.toLogin(SearchContentActivity.this);
							} else {
								Toast.makeText(AppContext.getContext(), jsonObject.getString("resultDesc"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				});
	}

	/**
	 * Both branches reset to page 1 and hide the keyboard before loading; any other spinner
	 * position does nothing.
	 */
	private void performSearch() {
		// Trimmed, so input made only of spaces searches with an empty condition.
		keyword = searchInput.getText().toString().trim();
		// Goods mode shows the sort bar because only loadGoods sends orderType.
		if (typeIndex == 0) {
			pageIndex = 1;
			hideKeyboard();
			sortLayout.setVisibility(View.VISIBLE);
			loadGoods(1);
		} else if (typeIndex == 1) {
			pageIndex = 1;
			hideKeyboard();
			sortLayout.setVisibility(View.GONE);
			// Re-enables load-more before the request; loadShops turns it off again if the first
			// page is short.
			listView.setPullLoadEnable(true);
			loadShops(1);
		}
	}

	private void hideKeyboard() {
		InputMethodManager manager = ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE));
		// Checks focus and its window token first, because hideSoftInputFromWindow needs a window
		// token to work with.
		if (manager.isActive() && getCurrentFocus() != null) {
			if (getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_search_content);
		defaultSortView = (TextView) findViewById(R.id.tv_default);
		priceDownView = (TextView) findViewById(R.id.tv_price_down);
		priceUpView = (TextView) findViewById(R.id.tv_price_up);
		salesDownView = (TextView) findViewById(R.id.tv_sales_down);
		salesUpView = (TextView) findViewById(R.id.tv_sales_up);
		titleView = (TextView) findViewById(R.id.tv_title);
		searchLayout = (LinearLayout) findViewById(R.id.ll_search);
		searchInput = ((EditText) findViewById(R.id.search_content));
		typeSpinner = (Spinner) findViewById(R.id.spinner);
		priceDownLayout = ((LinearLayout) findViewById(R.id.ll_price_down));
		priceUpLayout = ((LinearLayout) findViewById(R.id.ll_price_up));
		salesDownLayout = ((LinearLayout) findViewById(R.id.ll_sales_down));
		salesUpLayout = (LinearLayout) findViewById(R.id.ll_sales_up);
		priceDownArrow = ((ImageView) findViewById(R.id.iv_price_down));
		priceUpArrow = ((ImageView) findViewById(R.id.iv_price_up));
		salesDownArrow = ((ImageView) findViewById(R.id.iv_sales_down));
		salesUpArrow = ((ImageView) findViewById(R.id.iv_sales_up));
		backTopButton = (ImageView) findViewById(R.id.iv_back_top);
		backTopButton.setOnClickListener(this);
		clearButton = (ImageView) findViewById(R.id.clear_content);
		clearButton.setOnClickListener(this);
		sortLayout = (LinearLayout) findViewById(R.id.ll_sort);
		searchButton = (TextView) findViewById(R.id.tv_click_search);
		listView = (XListView) findViewById(R.id.xlistview);

		defaultSortView.setOnClickListener(this);
		priceDownLayout.setOnClickListener(this);
		priceUpLayout.setOnClickListener(this);
		salesDownLayout.setOnClickListener(this);
		salesUpLayout.setOnClickListener(this);
		searchButton.setOnClickListener(this);
	}

	/**
	 * Sets up the spinner and listeners, then loads the first goods page with an empty keyword and
	 * default order, so the screen opens with results before any search.
	 */
	@Override
	protected void initData() {
		// Moves focus to the title view, so the search field does not hold focus when the screen
		// opens.
		titleView.setFocusableInTouchMode(true);
		titleView.requestFocusFromTouch();
		List<String> types = new ArrayList<String>();
		types.add("商品");
		types.add("店铺");
		typeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, types);
		typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpinner.setAdapter(typeAdapter);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		loadGoods(1);
		// position is one greater than the matching index in goodsList, so the first goods row is
		// reached at position 1.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In shop mode the rows are shops, which their own halves open.
				if (adapter.getItemViewType(position - 1) != 0)
					return;
				Intent intent = new Intent(SearchContentActivity.this, GoodsDetailActivity.class);
				intent.putExtra("goodsId", goodsList.get(position - 1).id);
				startActivity(intent);
			}
		});

		typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Only records the choice. Nothing reloads until the next search.
				typeIndex = position;
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		// Treats the keyboard's send or done action, or a hardware Enter key press, as a search
		// and consumes the event; other actions go through.
		searchInput
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_SEND
								|| actionId == EditorInfo.IME_ACTION_DONE
								|| (event != null
										&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event
										.getAction() == KeyEvent.ACTION_DOWN)) {
							performSearch();
							return true;
						} else {
							return false;
						}
					}
				});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			// Records a new first-visible position only while a touch scroll or fling is in
			// progress.
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 滚动中记录首个可见项的位置
				if (isScrolling && (firstVisibleItem < lastScrollPosition
						|| firstVisibleItem > lastScrollPosition)) {
					lastScrollPosition = firstVisibleItem;
				}
			}

			// When the list comes to rest away from the top, the back-to-top button shows; at the
			// top it hides.
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					isScrolling = false;
					if (listView.getLastVisiblePosition() == (listView
							.getCount() - 1)) {
					}
					if (listView.getFirstVisiblePosition() != 0) {
						backTopButton.setVisibility(View.VISIBLE);
					} else {
						backTopButton.setVisibility(View.GONE);
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					isScrolling = true;
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					isScrolling = true;
					break;
				}
			}
		});
	}

	public void back(View view) {
		finish();
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Increased before the request so the loader sends the next page; the failure callbacks
		// undo it.
		pageIndex++;
		// The rows shown pick goods or shops, even if the spinner changed after the last search.
		if (adapter == null || adapter.getItemViewType(0) == 0) {
			loadGoods(2);
		} else {
			loadShops(2);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Hides the button at once instead of waiting for the scroll to settle at the top.
		case R.id.iv_back_top:
			backTopButton.setVisibility(View.GONE);
			listView.smoothScrollToPosition(0);
			break;

		case R.id.clear_content:
			searchInput.setText("");
			break;

		// Same path as the keyboard action in searchInput's listener.
		case R.id.tv_click_search:
			performSearch();
			break;

		// Each sort button resets to page 1, sets orderType, reloads goods, and then colours its
		// own label red and its arrow with the red image, while the others turn black.
		case R.id.tv_default:
			pageIndex = 1;
			orderType = "0";
			loadGoods(1);
			defaultSortView.setTextColor(Color.RED);
			priceDownView.setTextColor(Color.BLACK);
			priceUpView.setTextColor(Color.BLACK);
			salesDownView.setTextColor(Color.BLACK);
			salesUpView.setTextColor(Color.BLACK);
			priceDownArrow.setImageResource(R.drawable.arrow_down_b);
			priceUpArrow.setImageResource(R.drawable.arrow_up_b);
			salesDownArrow.setImageResource(R.drawable.arrow_down_b);
			salesUpArrow.setImageResource(R.drawable.arrow_up_b);
			break;

		// Price descending is sent as orderType "2", with the down arrow in red.
		case R.id.ll_price_down:
			pageIndex = 1;
			orderType = "2";
			loadGoods(1);
			defaultSortView.setTextColor(Color.BLACK);
			priceDownView.setTextColor(Color.RED);
			priceUpView.setTextColor(Color.BLACK);
			salesDownView.setTextColor(Color.BLACK);
			salesUpView.setTextColor(Color.BLACK);
			priceDownArrow.setImageResource(R.drawable.arrow_down_r);
			priceUpArrow.setImageResource(R.drawable.arrow_up_b);
			salesDownArrow.setImageResource(R.drawable.arrow_down_b);
			salesUpArrow.setImageResource(R.drawable.arrow_up_b);
			break;

		// Price ascending is orderType "1".
		case R.id.ll_price_up:
			pageIndex = 1;
			orderType = "1";
			loadGoods(1);
			defaultSortView.setTextColor(Color.BLACK);
			priceDownView.setTextColor(Color.BLACK);
			priceUpView.setTextColor(Color.RED);
			salesDownView.setTextColor(Color.BLACK);
			salesUpView.setTextColor(Color.BLACK);
			priceDownArrow.setImageResource(R.drawable.arrow_down_b);
			priceUpArrow.setImageResource(R.drawable.arrow_up_r);
			salesDownArrow.setImageResource(R.drawable.arrow_down_b);
			salesUpArrow.setImageResource(R.drawable.arrow_up_b);
			break;

		// Sales descending is orderType "4".
		case R.id.ll_sales_down:
			pageIndex = 1;
			orderType = "4";
			loadGoods(1);
			defaultSortView.setTextColor(Color.BLACK);
			priceDownView.setTextColor(Color.BLACK);
			priceUpView.setTextColor(Color.BLACK);
			salesDownView.setTextColor(Color.RED);
			salesUpView.setTextColor(Color.BLACK);
			priceDownArrow.setImageResource(R.drawable.arrow_down_b);
			priceUpArrow.setImageResource(R.drawable.arrow_up_b);
			salesDownArrow.setImageResource(R.drawable.arrow_down_r);
			salesUpArrow.setImageResource(R.drawable.arrow_up_b);
			break;

		// Sales ascending is orderType "3", with the up arrow in red.
		case R.id.ll_sales_up:
			pageIndex = 1;
			orderType = "3";
			loadGoods(1);
			defaultSortView.setTextColor(Color.BLACK);
			priceDownView.setTextColor(Color.BLACK);
			priceUpView.setTextColor(Color.BLACK);
			salesDownView.setTextColor(Color.BLACK);
			salesUpView.setTextColor(Color.RED);
			priceDownArrow.setImageResource(R.drawable.arrow_down_b);
			priceUpArrow.setImageResource(R.drawable.arrow_up_b);
			salesDownArrow.setImageResource(R.drawable.arrow_down_b);
			salesUpArrow.setImageResource(R.drawable.arrow_up_r);
			break;
		}

	}
}
