/*
 * Builds the home screen as one XListView whose HomeAdapter combines banner, shop, hot-goods and
 * paged-goods sections. requestData posts to a given URL, and its type argument, 1 to 4, picks the
 * request body and where the reply goes. Types 1 to 3 each replace one section and install a new
 * adapter over all four sections, while type 4 appends rows to combinedGoods and only notifies the
 * adapter. Pull-to-refresh clears the goods rows and asks for types 1 to 3 again, and pull-up asks
 * for the next type 4 page. A scroll listener shows a back-to-top button while the list is away
 * from its top.
 */
package com.dorremex.fanlemeapp.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.adapter.HomeAdapter;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.model.Goods2;
import com.dorremex.fanlemeapp.model.GoodsItem;
import com.dorremex.fanlemeapp.model.GoodsPage;
import com.dorremex.fanlemeapp.model.HomeGoodsPage;
import com.dorremex.fanlemeapp.model.HomePage;
import com.dorremex.fanlemeapp.protocol.HomeSource;
import com.dorremex.fanlemeapp.view.ListData.ListItems;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.xutils.XListView;
import com.dorremex.fanlemeapp.xutils.XListView.XListViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class HomeFragment extends BaseFragment implements OnClickListener,
		XListViewListener {

	private View rootView;
	private XListView listView;
	private HomePage bannerData;
	private HomeGoodsPage shopData;
	private GoodsPage goodsData;
	private List<Goods2> goodsList;
	private HomeAdapter adapter;
	private ImageView backToTopButton;
	private List<GoodsItem> combinedGoods;
	/**
	 * Page number sent as pageCode by type 3 and as pageIndex by type 4. Refresh sets it back to
	 * 1, and each pull-up raises it before requesting.
	 */
	private int pageIndex = 1;
	/**
	 * Holds the first visible item index from the last scroll callback, not a pixel offset.
	 */
	private int lastScrollY=0;
	/**
	 * True while the user drags or flings the list; onScroll records positions only while it is
	 * set.
	 */
	private boolean isScrolling = false;

	private void requestData(String url, final int type) {
		HttpUtils client = new HttpUtils();
		client.configCurrentHttpCacheExpiry(0L);
		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
		try {
			String baseStr = null;
			Map<String, Object> map = null;
			// Types 1 and 2 leave map null. Type 3 sends only pageCode. Type 4 sends four string
			// fields, for example {type: "1", pageIndex: "2", goodsType: "0", mchId: "0"} after
			// one pull-up.
			if (type >= 3) {
				map = new HashMap<String, Object>();

				if (type == 4) {
					map.put("type", "1");
					map.put("pageIndex", "" + pageIndex);
					map.put("goodsType","0");
					map.put("mchId","0");
				} else {
					map.put("pageCode", "" + pageIndex);
				}

			}
			// 调用Json Util命令，转化成String
			baseStr = JsonUtils.toJson(map);
			params.setBodyEntity(new StringEntity(baseStr, "utf-8"));
			// 设置请求头Content-Type内容，参考HTTP的协议
			params.setContentType("application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, url, params,
				new com.lidroid.xutils.http.callback.RequestCallBack<String>() {

					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException arg0, String arg1) {
						// Only a type 4 request follows a pageIndex increment (from onLoadMore),
						// so only type 4 undoes one, and the next pull-up then retries that page.
						if (type == 4) {
							pageIndex--;
						}
						// Both are stopped because this callback serves refresh requests and
						// pull-up requests alike.
						listView.stopRefresh();
						listView.stopLoadMore();
						Toast.makeText(getActivity(), ApiUrls.noticeMessage,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> arg0) {
						listView.stopRefresh();
						listView.stopLoadMore();
						String result = arg0.result;
						// Each of types 1 to 3 stores its section and builds a new HomeAdapter
						// from all four current sections, so sections whose replies have not
						// arrived yet are passed as they stand.
						if (type == 1) {
							bannerData = HomePage.parse(result);
							adapter = new HomeAdapter(getActivity(),
									bannerData, shopData, goodsData,
									combinedGoods);
							listView.setAdapter(adapter);
						} else if (type == 2) {
							shopData = HomeGoodsPage.parse(result);
							adapter = new HomeAdapter(getActivity(),
									bannerData, shopData, goodsData,
									combinedGoods);
							listView.setAdapter(adapter);
						} else if (type == 3) {
							goodsData = GoodsPage.parse(result);
							// The hot goods list is also stored globally in ApiUrls.productList.
							ApiUrls.productList = goodsData.hotGoods;
								List<Goods2> hotGoods = goodsData.hotGoods;
								// goods points at the row being filled. With 5 hot goods the loop
								// adds rows (0,1), (2,3) and (4), three rows in all, after any
								// rows already in combinedGoods.
								GoodsItem goods = null;
								// pair consecutive goods into one two-column row
								for (int i = 0; i < hotGoods.size(); i++) {
									// Even indexes start and add a new row, and odd indexes fill
									// its second column; a last odd item has a row of its own.
									if (i % 2 == 0 ) {
										goods = new GoodsItem();
										combinedGoods.add(goods);
										goods.id=hotGoods.get(i).id;
										goods.sale=hotGoods.get(i).sale;
										goods.stock=hotGoods.get(i).stock;
										goods.logo=hotGoods.get(i).logo;
										goods.price=hotGoods.get(i).price;
										goods.name=hotGoods.get(i).name;
										}else{
											goods.secondId=hotGoods.get(i).id;
											goods.secondSale=hotGoods.get(i).sale;
											goods.secondStock=hotGoods.get(i).stock;
											goods.secondLogo=hotGoods.get(i).logo;
											goods.secondPrice=hotGoods.get(i).price;
											goods.secondName=hotGoods.get(i).name;
									}
										
								}

							adapter = new HomeAdapter(getActivity(),
									bannerData, shopData, goodsData,
									combinedGoods);
							listView.setAdapter(adapter);
						} else if (type == 4) {
							// Uses the same pairing as type 3 and appends the pairs to
							// combinedGoods, which the shown adapter lists.
							goodsList = Goods2.parseList(result);
							GoodsItem goods = null;
							for (int i = 0; i < goodsList.size(); i++) {
								if (i % 2 == 0 ) {
									goods = new GoodsItem();
									combinedGoods.add(goods);
									goods.id=goodsList.get(i).id;
									goods.sale=goodsList.get(i).sale;
									goods.stock=goodsList.get(i).stock;
									goods.logo=goodsList.get(i).logo;
									goods.price=goodsList.get(i).price;
									goods.name=goodsList.get(i).name;
									}else{
										goods.secondId=goodsList.get(i).id;
										goods.secondSale=goodsList.get(i).sale;
										goods.secondStock=goodsList.get(i).stock;
										goods.secondLogo=goodsList.get(i).logo;
										goods.secondPrice=goodsList.get(i).price;
										goods.secondName=goodsList.get(i).name;
								}
									
							}
							// Unlike types 1 to 3, no new adapter is built here; the existing
							// adapter is only told that the data changed.
							adapter.notifyDataSetChanged();

						}
					}
				});
	}

	// 初始化视图、控件
	private void initViews() {
		backToTopButton = (ImageView) rootView.findViewById(R.id.iv_back_top);
		backToTopButton.setOnClickListener(this);
		listView = (XListView) rootView.findViewById(R.id.lv_home);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setRefreshTime("刚刚");
		listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_FLING:
					isScrolling = true;
					break;
				case OnScrollListener.SCROLL_STATE_IDLE:
					isScrolling = false;
					if (listView.getLastVisiblePosition() == listView.getCount() - 1) {
					}
					// When scrolling stops, the button is shown if the first visible row is past 0
					// and hidden again at the top.
					if (listView.getFirstVisiblePosition() != 0) {
						backToTopButton.setVisibility(View.VISIBLE);
					} else {
						backToTopButton.setVisibility(View.GONE);
					}
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					isScrolling = true;
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (isScrolling) {
					if (firstVisibleItem < lastScrollY){
					}

					else if (firstVisibleItem > lastScrollY){
					}
					lastScrollY = firstVisibleItem;
				}
			}
		});
	}

	@Override
	protected View createView() {
		rootView = AppContext.inflate(R.layout.ftagemnt_home);
		initViews();
		// This first adapter sees bannerData as getState left it and the other sections possibly
		// still unset. The two requests below then fill the shop section (type 2) and the hot
		// goods section (type 3).
		adapter = new HomeAdapter(getActivity(), bannerData, shopData,
				goodsData, combinedGoods);
		listView.setAdapter(adapter);

		requestData("http://api.shop.example/index/getIndexShop.html", 2);
		requestData("http://api.shop.example/index/getIndexGoods.html", 3);
		combinedGoods = new ArrayList<GoodsItem>();

		return rootView;
	}

	@Override
	protected ListItems getState() {
		HomeSource source = new HomeSource();
		bannerData = (HomePage) source.load(0);

		// A null banner page marks the load as failed; the shop and goods sections are fetched
		// separately in createView.
		return bannerData != null ? ListItems.success : ListItems.error;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		reload();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_top:
			backToTopButton.setVisibility(View.GONE);
			listView.setSelection(0);
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Clearing the rows first keeps the type 3 reply from appending onto the old rows, and
		// pageIndex goes back to 1 for the next pull-up sequence.
		combinedGoods.clear();
		pageIndex = 1;
		requestData("http://api.shop.example/index/getBannner.html", 1);
		requestData("http://api.shop.example/index/getIndexShop.html", 2);
		requestData("http://api.shop.example/index/getIndexGoods.html", 3);
	}

	@Override
	public void onLoadMore() {
		// Raised before the request, so type 4 asks for page 2 on the first pull-up; onFailure
		// lowers it again.
		pageIndex ++;
		requestData("http://api.shop.example/goods/goodslist.html", 4);
	}
}
