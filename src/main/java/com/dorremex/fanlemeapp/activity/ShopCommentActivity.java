/*
 * Lists the user's collected goods (intent extra type "1") or collected shops (any other type)
 * page by page from collectionUrl. initData titles the screen, loads page 1 and makes each row
 * open GoodsDetailActivity with goodsId or ShopHomeActivity with shopId, both set to the row's
 * collectId. onLoadMore advances pageIndex before a type 2 load, and a failed type 2 load lowers
 * it again. A page under 20 rows turns pull-to-load off until reload runs.
 */
package com.dorremex.fanlemeapp.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.adapter.CommentAdapter;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.model.CollectGoods;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.view.LoadingDialog;
import com.dorremex.fanlemeapp.xutils.XListView;
import com.dorremex.fanlemeapp.xutils.XListView.XListViewListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class ShopCommentActivity extends BaseActivity implements
		XListViewListener {

	private XListView listView;
	private List<CollectGoods> comments;
	private List<CollectGoods> newComments;
	private CommentAdapter adapter;
	private TextView titleText;

	private int pageIndex = 1;
	/**
	 * Sent as the "type" field of every request and checked again on each row click.
	 */
	private String type = ""; // 1:表示商品   其他：表示店铺

	@Override
	protected void initView() {
		setContentView(R.layout.activity_shop_comment);
		listView = (XListView) findViewById(R.id.xlistview);
		titleText = (TextView) findViewById(R.id.tv_title);

	}

	@Override
	protected void initData() {
		// A missing extra gives null, which selects the shop title and shop rows.
		type = getIntent().getStringExtra("type");
		if ("1".equals(type)) {
			titleText.setText("商品收藏");
		} else {
			titleText.setText("店铺收藏");
		}

		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		loadComments(1);

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if ("1".equals(type)) {// 点击商品收藏的条目时所跳转的页面
					titleText.setText("商品收藏");
					Intent intent = new Intent(ShopCommentActivity.this,
							GoodsDetailActivity.class);
					// Rows are indexed one below position, so position 1 maps to comments.get(0).
					intent.putExtra("goodsId", comments.get(position - 1).collectId);
					startActivity(intent);
				} else {// 点击店铺收藏的条目时所跳转的页面
					titleText.setText("店铺收藏");
					Intent intent = new Intent(ShopCommentActivity.this,
							ShopHomeActivity.class);
					intent.putExtra("shopId", comments.get(position - 1).collectId);
					startActivity(intent);
				}

			}

		});
	}

	// 获取点击返回键的事件
	public void back(View view) {
		finish();
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Without a first page there is nothing to append to, so a pull restarts at page 1 through
		// reload.
		if (comments == null) {
			reload();
			return;
		}
		pageIndex++;
		loadComments(2);
	}

	// 刷新处理
	public void reload() {
		// Resets paging in full: page 1, pull-to-load back on, and a type 1 load that replaces
		// comments and the adapter.
		pageIndex = 1;
		listView.setPullLoadEnable(true);
		loadComments(1);
	}

	// 获取数据
	private void loadComments(final int loadType) {
		LoadingDialog.showProgress(this, "", true, null);

		HttpUtils client = new HttpUtils();
		client.configCurrentHttpCacheExpiry(0L);
		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();

		Map<String, String> map;
		String datas;
		try {
			map = new HashMap<String, String>();
			map.put("type", type);
			map.put("pageIndex", pageIndex + "");
			datas = JsonUtils.toJson(map);
			params.setBodyEntity(new StringEntity(datas, "utf-8"));
			params.setContentType("application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}

		client.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, ApiUrls.collectionUrl, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
						LoadingDialog.dismissCurrent();
						// Only type 2 moved pageIndex; for example, a failed page 2 returns it to
						// 1.
						if (loadType == 2) {
							pageIndex--;
						}
						listView.stopLoadMore();
						Toast.makeText(AppContext.getContext(),
								ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> response) {
						listView.stopLoadMore();
						LoadingDialog.dismissCurrent();
						try {
							JSONObject jsonObj = new JSONObject(response.result);
							String result = jsonObj.getString("result");

							if ("10000".equals(result)) {
								// Type 2 appends into the same list the adapter holds, so
								// notifyDataSetChanged shows the new rows; type 1 builds a fresh
								// adapter.
								if (loadType == 1) {
									comments = CollectGoods
											.parseCollectGoods(response.result);
									adapter = new CommentAdapter(
											ShopCommentActivity.this, comments);
									listView.setAdapter(adapter);
								} else if (loadType == 2) {
									newComments = CollectGoods
											.parseCollectGoods(response.result);
									comments.addAll(newComments);
									adapter.notifyDataSetChanged();
								}
								// The reply is parsed once more just to count rows: 20 keeps
								// paging on, 5 turns it off.
								if (CollectGoods.parseCollectGoods(response.result)
										.size() < 20) {
									listView.setPullLoadEnable(false);
								}

							} else if ("10014".equals(result)) {
								// "10014" opens login via LoginHelper.toLogin and leaves the list
								// untouched.
								LoginHelper.toLogin(ShopCommentActivity.this);

							} else {
								// A duration of 0 is Toast.LENGTH_SHORT.
								Toast.makeText(AppContext.getContext(),
										jsonObj.getString("resultDesc"), 0)
										.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
	}

}
