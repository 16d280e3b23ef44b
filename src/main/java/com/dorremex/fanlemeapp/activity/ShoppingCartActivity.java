/*
 * Shows a cart grouped by shop in an expandable list and keeps a checked-row count, a price total
 * and a comma-joined list of cart ids in step with checkbox and quantity changes. Data first comes
 * from a local cache read on a background thread, later from the server on pull-to-refresh or when
 * a shared flag asks for it. Either way it lands in cartGroupData, is rebuilt into groups and
 * groupChildren, bound to a new adapter and totalled. Adapter callbacks edit those shared
 * collections and recompute totals. Deletion asks the server first and drops checked rows locally
 * only on a success result.
 */
package com.dorremex.fanlemeapp.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.RequestParams;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.adapter.CartExpandableAdapter;
import com.dorremex.fanlemeapp.adapter.GoodsGridAdapter;
import com.dorremex.fanlemeapp.cache.CartCache;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.thread.BackgroundExecutor;
import com.dorremex.fanlemeapp.model.CartItem;
import com.dorremex.fanlemeapp.model.CartItem2;
import com.dorremex.fanlemeapp.model.Goods2;
import com.dorremex.fanlemeapp.model.SelectableItem;
import com.dorremex.fanlemeapp.model.ShopCart;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.util.UserSession;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.recycleview.SwipyRefreshLayout;
import com.dorremex.fanlemeapp.view.ListenedScrollView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车页面
 */
public class ShoppingCartActivity extends BaseActivity implements View.OnClickListener,CartExpandableAdapter.CartChildListener,CartExpandableAdapter.CartGroupListener,
		CartExpandableAdapter.CartQuantityListener, SwipyRefreshLayout.OnRefreshListener {

	//总选择 总计 去支付 Id
	CheckBox selectAllBox;
	TextView totalPriceText, deleteText,payText;

	TextView goodsTitleText;
	
	TextView shareText,saveText,titleText,subtitleText;

	/**
	 * shareLayout replaces infoLayout and payText while editing; cartLayout also serves in onStart
	 * as the check that initView has already run.
	 */
	LinearLayout shareLayout,infoLayout,cartLayout,emptyLayout,topBarLayout;

	private GoodsGridAdapter goodsAdapter;
	private GridView goodsGrid;
	/**
	 * Refers to the same list object as ApiUrls.productList once bindGoodsGrid runs; grid click
	 * positions index into it.
	 */
	private List<Goods2> goodsList;//商品列表
	private CartExpandableAdapter cartAdapter;

	private SwipyRefreshLayout refreshLayout;
	//购物车列表控件
	ExpandableListView expandableList;

	private Context context;
	private ImageView emptyIcon,backTopIcon;
	//滚动视图
	private ListenedScrollView scrollView;

	//分店
	private List<SelectableItem> groups = new ArrayList<SelectableItem>();
	//购物车中商品列表
	private Map<String, List<CartItem2>> groupChildren = new HashMap<String, List<CartItem2>>();
	//区分编辑或完成
	private int editMode = 0;

	/**
	 * Raw per-shop cart data from the cache or the server; buildCartData turns it into groups and
	 * groupChildren, and each load replaces the whole list.
	 */
	private List<ShopCart> cartGroupData;


	private void bindAdapter(){
		// A new adapter is made on every rebuild and this activity registers for its child,
		// quantity and group callbacks; every group is then expanded, so this must follow
		// buildCartData for the expansion to cover the new groups.
		cartAdapter = new CartExpandableAdapter(groups, groupChildren,context);
		cartAdapter.setCartChildListener(this);
		cartAdapter.setCartQuantityListener(this);
		cartAdapter.setCartGroupListener(this);
		expandableList.setAdapter(cartAdapter);
		for (int i = 0; i < cartAdapter.getGroupCount(); i++) {
			expandableList.expandGroup(i);
		}
	}

	/**
	 * Built with the no-argument constructor on the thread that creates the activity, so the
	 * background cache load in initView hands control back to that thread here. The message
	 * content is ignored and any message rebuilds everything; clearCart must precede
	 * buildCartData, which only appends.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			bindGoodsGrid();
			clearCart();
			buildCartData();
			bindAdapter();
			refreshTotals();
		}
	};

	@Override
	protected void initView() {
		setContentView(R.layout.activity_main_shopping);
		context = this;

		//标题
		titleText = (TextView) findViewById(R.id.title);
		emptyIcon = (ImageView) findViewById(R.id.iv_empty);

		//编辑
		subtitleText = (TextView) findViewById(R.id.subtitle);
		scrollView = (ListenedScrollView) findViewById(R.id.scrollview);
		goodsTitleText = (TextView) findViewById(R.id.tv_goods_title);
		subtitleText.setOnClickListener(this);

		backTopIcon = (ImageView)findViewById(R.id.iv_back_top);
		backTopIcon.setOnClickListener(this);

		//商品列表
		goodsGrid = (GridView)findViewById(R.id.gv_shop_list);

		//标题栏
		topBarLayout = (LinearLayout)findViewById(R.id.top_bar);
		
		expandableList = (ExpandableListView) findViewById(R.id.exListView);
		
		totalPriceText = (TextView) findViewById(R.id.tv_total_price);
		selectAllBox = (CheckBox) findViewById(R.id.all_chekbox);//全选
		selectAllBox.setOnClickListener(this);
		deleteText = (TextView) findViewById(R.id.tv_delete);//删除
		deleteText.setOnClickListener(this);
		payText = (TextView) findViewById(R.id.tv_go_to_pay);//去支付
		payText.setOnClickListener(this);
		
		shareLayout = (LinearLayout) findViewById(R.id.ll_shar);
		infoLayout = (LinearLayout) findViewById(R.id.ll_info);
		
		shareText = (TextView) findViewById(R.id.tv_share);
		shareText.setOnClickListener(this);
		saveText = (TextView) findViewById(R.id.tv_save);
		saveText.setOnClickListener(this);

		cartLayout = (LinearLayout)findViewById(R.id.ll_cart);
		emptyLayout = (LinearLayout)findViewById(R.id.layout_cart_empty);


		refreshLayout = (SwipyRefreshLayout)findViewById(R.id.swipyrefreshlayout);
		refreshLayout.setOnRefreshListener(this);


		// The cache is read off the calling thread; a null result becomes an empty list so
		// buildCartData can iterate it, and the message is sent only after the field is set.
		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				CartCache cartCache = new CartCache();
				cartGroupData = (List) cartCache.load(0);
				if(cartGroupData == null){
					cartGroupData = new ArrayList<>();
				}

				uiHandler.sendEmptyMessage(0);
			}
		});

		goodsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				Intent intent = new Intent(ShoppingCartActivity.this,GoodsDetailActivity.class);
				// Position i indexes goodsList, so it must be the list the grid adapter was built
				// from.
				intent.putExtra("goodsId", goodsList.get(i).id);
				startActivity(intent);
			}
		});

		scrollView.setOnScrollListener(new ListenedScrollView.OnScrollListener() {
			@Override
			public void onScrollStop() {

			}

			@Override
			public void onScrollChanged(int dx, int dy, int oldX, int oldY) {
				// The back-to-top icon appears when the value passed as dy exceeds 500 and hides
				// otherwise; tapping it scrolls to 0,0 in onClick.
				if(dy > 500){
					backTopIcon.setVisibility(View.VISIBLE);
				}else{
					backTopIcon.setVisibility(View.GONE);
				}
			}

			@Override
			public void onScrollStateChanged(ListenedScrollView view, int scrollState) {

			}
		});
	}

	// 下拉刷新
	@Override
	public void onRefresh(int direction) {
		// The direction argument is ignored: every pull reloads the cart from the server, and the
		// goods grid is bound only if it never was.
		loadCartList();
		if(goodsList ==null){
			bindGoodsGrid();
		}
	}

	@Override
	protected void initData() {
	}

	
	
	
	/**
	 * Number of checked rows, not the sum of their quantities; refreshTotals sets it, and the
	 * delete and pay buttons refuse to act while it is 0.
	 */
	private int selectedCount = 0 ;


	@Override
	public void onGroupClick(int groupPosition) {

	}

	/**
	 * Removal is by position, so both indexes must match what the adapter currently shows; a group
	 * left with no children is removed as well, which shifts later groups down by one.
	 */
	@Override
	public void onChildRemoved(int groupPosition, int childPosition) {
		// 移除一个child
		groupChildren.get(groups.get(groupPosition).name).remove(childPosition);
		SelectableItem selectGroup = groups.get(groupPosition);
		List<CartItem2> childs = groupChildren.get(selectGroup.name);
		if (childs.size() == 0) {
			groups.remove(groupPosition);
		}
		cartAdapter.notifyDataSetChanged();
		refreshTotals();
	}


	@Override
	public void onIncrease(int groupPosition, int childPosition, View showCountView, boolean isChecked) {
		// "+"
		CartItem2 cartItem = (CartItem2) cartAdapter.getChild(groupPosition, childPosition);
		int quantity = cartItem.quantity;
		// There is no upper bound; the label, adapter and totals are all refreshed after each
		// step.
		cartItem.quantity = ++quantity;
		// 改变当前的数字
		((TextView) showCountView).setText(quantity + "");
		cartAdapter.notifyDataSetChanged();
		refreshTotals();

	}

	@Override
	public void onDecrease(int groupPosition, int childPosition, View showCountView, boolean isChecked) {
		// "-".
		CartItem2 cartItem = (CartItem2) cartAdapter.getChild(groupPosition, childPosition);
		// At quantity 1 nothing at all runs, so the label and totals stay as they were.
		int quantity = cartItem.quantity;
		// 商品的数量，最少为1，所以判断当商品数量为1的时候就不-1了
		if (quantity != 1) {
			cartItem.quantity = --quantity;
			// 改变当前的数字
			((TextView) showCountView).setText(quantity + "");
			cartAdapter.notifyDataSetChanged();
			refreshTotals();
		}
	}

	// 返回键
	public void back(View view) {
		finish();
	}

	@Override
	public void onChildChecked(int groupPosition, int childPosition,
			boolean isChecked) {
		//子列表点击后，更新group的状态
		SelectableItem selectableDriving = groups.get(groupPosition);
		List<CartItem2> childrenList = groupChildren.get(selectableDriving.name);
		// isAllChecked stays true only if every child's flag equals isChecked. With three
		// children, checking the last while the other two are checked makes the group checked;
		// unchecking any child either finds a mismatch or sets false directly, so the group ends
		// up unchecked.
		boolean isAllChecked = true;
		for (int i = 0; i < childrenList.size(); i++) { // 判读所有字Item是否被全选
			if (childrenList.get(i).selected !=isChecked) {
				isAllChecked = false;
				break;
			}
		}
		if (isAllChecked) {
			selectableDriving.selected = isChecked;
		} else {
			selectableDriving.selected = false;
		}
		// 在判断所有group是否被选中，控制全选checkbox
		isAllChecked = isAllChecked();
		if (isAllChecked) {
			selectAllBox.setChecked(true);
		} else {
			selectAllBox.setChecked(false);
		}
		cartAdapter.notifyDataSetChanged();
		refreshTotals();

	}

	@Override
	public void onGroupChecked(int groupPosition, boolean isChecked) {
		SelectableItem selectableItem = groups.get(groupPosition);
		List<CartItem2> childrenList = groupChildren.get(selectableItem.name);
		// Every child of the group takes the new state; the select-all box then mirrors whether
		// all group flags are set.
		for (int i = 0; i < childrenList.size(); i++) {
			childrenList.get(i).selected = isChecked;
		}
		// 判断所有group是否被选中，控制全选checkbox
		boolean isAllChecked = isAllChecked();
		if (isAllChecked) {
			selectAllBox.setChecked(true);
		} else {
			selectAllBox.setChecked(false);
		}
		cartAdapter.notifyDataSetChanged(); // 刷新列表
		refreshTotals();
	}
	
	
	/**
	 * Holds each checked cart id followed by a comma, such as "12,15,"; the delete and pay
	 * handlers cut the last comma and wrap the rest as "[12,15]".
	 */
	private String selectedIds = "";// 到时到提交订单页面要用到
	private double totalPrice = 0.00;// 商品总价
	
	/**
	 * 判断group是否全选.
	 * @return true 全选; false 没有全选.
	 */
	private boolean isAllChecked() {
		// With no groups the loop never runs, so an empty cart counts as all checked.
		boolean isAllChecked = true;
		for (SelectableItem group : groups) {
			if (!group.selected) {
				isAllChecked = false;
				break;
			}
		}
		return isAllChecked;
	}

	private void updateCartState(){
		// Copies the select-all box state onto every group flag and counts child rows across all
		// groups; the title shows that row count, or the empty state when it is 0. refreshTotals
		// calls this only when nothing is checked.
		int cartSize = 0;
		int groupCount = groups.size();
		for (int i = 0; i < groupCount; i++) {
			groups.get(i).selected = selectAllBox.isChecked();// group比较special，要单独处理
			SelectableItem selectGroup = groups.get(i);
			List<CartItem2> childs = groupChildren.get(selectGroup.name);
			for (CartItem2 child : childs) {
				cartSize++;
			}
		}
		
		if(cartSize == 0){
			showEmptyCart();
		}else{
			titleText.setText("购物车("+ cartSize+")");
			if (cartSize == 0) {
				emptyIcon.setVisibility(View.VISIBLE);
			} else {
				emptyIcon.setVisibility(View.GONE);
			}
		}
	}

	private void showEmptyCart(){
		titleText.setText("购物车(0)");
		emptyIcon.setVisibility(View.VISIBLE);
	}
	
	private void buildCartData(){
		// Appends to groups and groupChildren, so callers run clearCart first; groups.get(i) below
		// is the group just added only because groups starts empty.
		for(int i = 0; i < cartGroupData.size(); i++){
			ShopCart shopCart = cartGroupData.get(i);
			SelectableItem group = new SelectableItem(shopCart.shopId,shopCart.shopName);
			groups.add(group);

			List<CartItem> schoolCartList = shopCart.items;
			List<CartItem2> cartItems = new ArrayList<CartItem2>();
			for(int j = 0; j < schoolCartList.size(); j ++){
				CartItem cartItem = schoolCartList.get(j);
				// Price becomes a double and amount becomes the quantity; the picture URL goes
				// through string concatenation, so a null picUrl becomes the text "null".
				CartItem2 cartItem2 = new CartItem2(cartItem.goodsId,cartItem.cartId,cartItem.name,"",cartItem.price.doubleValue(),cartItem.amount,"","","" + cartItem.picUrl,0.0);
				cartItems.add(cartItem2);
			}
			// Children are keyed by each group's name, so two shops with equal names both map to
			// the later shop's list.
			groupChildren.put(groups.get(i).name, cartItems);
		}
		// Clearing both shared flags keeps onStart from reloading data that was just built.
		ApiUrls.cartCountNeedsRefresh = false;
		ApiUrls.cartNeedsRefresh = false;
	}

	/**
	 * 点击全选按钮.
	 */
	private void toggleAllChecked() {
		for (int i = 0; i < groups.size(); i++) {
			// A CheckBox toggles before its click listener runs, so isChecked here is already the
			// new state, and it is copied to every group and child.
			groups.get(i).selected = selectAllBox.isChecked();// group比较special，要单独处理
			SelectableItem selectGroup = groups.get(i);
			List<CartItem2> childs = groupChildren.get(selectGroup.name);
			for (int j = 0; j < childs.size(); j++) {// 全选或者全不选
				CartItem2 childrenItem = childs.get(j);
				childrenItem.selected = selectAllBox.isChecked();
			}
		}
		cartAdapter.notifyDataSetChanged();
		refreshTotals();
	}

	/**
	 * 刷新总金额，选中数量等相关信息.
	 * 通常是在点击时时刻刻都要更新
	 */
	private void refreshTotals() {
		// Resets the three totals and sums quantity × price over checked children only. For
		// example, checked rows of 2 × 1.5 and 1 × 2.25 give a count of 2, a total of 5.25 and ids
		// such as "12,15,".
		selectedCount = 0;
		totalPrice = 0.00;
		selectedIds = "";
		int groupCount = groups.size();
		for (int i = 0; i < groupCount; i++) {
			SelectableItem selectGroup = groups.get(i);
			List<CartItem2> childs = groupChildren.get(selectGroup.name);
			int childrenCount = childs.size();
			for (int j = 0; j < childrenCount; j++) {
				CartItem2 child = childs.get(j);
				if (child.selected) {
					/********** 商品数量和总价的操作 **************/
					int quantity = child.quantity;// 获取每件商品的数量
					double itemPrice = child.price;// 获取每件商品的价格
					selectedIds += child.cartId+",";
					selectedCount++;
					totalPrice += quantity * itemPrice;
				}
			}
		}
		// BigDecimal.valueOf keeps Double.toString's shortest form, so 5.25 stays "5.25" and a
		// whole sum shows with one decimal, such as "5.0", taking the else branch.
		String subPrice = BigDecimal.valueOf(totalPrice).toPlainString();
		// Rounds to two decimals. For example, 8.256 shows as "8.26" and a sum such as
		// 3.4499999999999997 as "3.45".
		if (subPrice.substring(subPrice.indexOf(".") + 1).length() > 2) {
			subPrice = BigDecimal.valueOf(totalPrice).setScale(2, RoundingMode.HALF_UP).toPlainString();
			totalPriceText.setText(subPrice);
		}else{
			totalPriceText.setText(subPrice);
		}
		payText.setText("去支付(" + selectedCount + ")");
		// With nothing checked, the title falls back to the total row count through
		// updateCartState, which also resets every group flag to the select-all state; otherwise
		// the title shows the checked count.
		if(selectedCount == 0){
			updateCartState();
		}else{
			titleText.setText("购物车("+ selectedCount+")");
			if (selectedCount == 0) {
				emptyIcon.setVisibility(View.VISIBLE);
			} else {
				emptyIcon.setVisibility(View.GONE);
			}
		}

	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_back_top:
			scrollView.scrollTo(0,0);
			break;
			case R.id.tv_delete:// 删除
				// selectedCount above 0 means selectedIds ends with a comma, so cutting its last
				// character stays in range; the server request comes first, and local rows go only
				// on its success.
				if (selectedCount == 0) {
					Toast.makeText(context,"请选择要移除的商品", Toast.LENGTH_LONG).show();
				} else {
					AlertDialog alertDialog = new AlertDialog.Builder(context).create();
					alertDialog.setTitle("操作提示");
					alertDialog.setMessage("您确定要将这些商品从购物车中移除吗？");
					alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new AlertDialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new AlertDialog.OnClickListener() {
						public void onClick(DialogInterface d, int i) {
							cartIds = "["+selectedIds.substring(0, selectedIds.length() - 1)+"]";
							removeSelectedItems();
						}
					});
					alertDialog.show();

				}
				break;
			// editMode alternates between 0 and 1: at 0 the totals and pay button give way to the
			// share and save row, and at 1 they come back.
			case R.id.subtitle:
				// 编辑购物车
				if (editMode == 0) {   // 编辑
					infoLayout.setVisibility(View.GONE);
					payText.setVisibility(View.GONE);
					shareLayout.setVisibility(View.VISIBLE);
					subtitleText.setText("完成");// 更改标题啊 用完成来代替编辑
				} else if (editMode == 1) {// 完成
					infoLayout.setVisibility(View.VISIBLE);
					payText.setVisibility(View.VISIBLE);
					shareLayout.setVisibility(View.GONE);
					subtitleText.setText("编辑");
				}
				editMode = (editMode + 1) % 2;// 每变重复0,1,0,1;,0..
				break;
			case R.id.all_chekbox:// 根据参数改变所有CheckBox状态
				toggleAllChecked();
				break;
			case R.id.tv_go_to_pay:// 提交订单
				if (selectedCount == 0) {
					Toast.makeText(context,"请选择要支付的商品", Toast.LENGTH_LONG).show();
				} else {
					// An empty token opens login instead; otherwise the bracketed ids and type "1"
					// go to the order page.
					if("".equals(UserSession.getToken())){
						Intent intent = new Intent(ShoppingCartActivity.this, LoginActivity.class);
						startActivity(intent);
					}else{
						cartIds = "["+selectedIds.substring(0, selectedIds.length() - 1)+"]";
						Intent intent = new Intent(ShoppingCartActivity.this, OrderDetailActivity.class);
						intent.putExtra("cartId", cartIds);
						intent.putExtra("type", "1");
						startActivity(intent);
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Written by the delete and pay handlers just before use; removeSelectedItems sends it as the
	 * cartId value.
	 */
	private String cartIds = "";

	private int page = 1;

	private void clearCart(){
		// Drops the adapter reference and empties the shared collections and totals but keeps
		// cartGroupData, so a following buildCartData rebuilds from it; no view is touched, so
		// callers rebind afterwards.
		cartAdapter = null;
		groups.clear();
		selectedIds = "";
		totalPrice = 0.0;
		selectedCount = 0;
		groupChildren.clear();
	}

	
	/**
	 * 移除已选中的商品，并恢复显示"总计","结算"的布局
	 */
	protected void removeCheckedItems() {
		// Checked groups and children are gathered first and removed after each loop, so indexes
		// stay stable during iteration. Groups are dropped by their own flag and children by
		// theirs.
		List<SelectableItem> tempRemoveGroups = new ArrayList<SelectableItem>();

		for (int i = 0; i < groups.size(); i++) {
			SelectableItem group = groups.get(i);
			if (group.selected) {
				tempRemoveGroups.add(group);
			}
			List<CartItem2> removedChilds = new ArrayList<CartItem2>();
			List<CartItem2> childs = groupChildren.get(group.name);
			for (int j = 0; j < childs.size(); j++) {
				if (childs.get(j).selected) {
					removedChilds.add(childs.get(j));
				}
			}
			childs.removeAll(removedChilds);
		}
		groups.removeAll(tempRemoveGroups);

		// The edit layouts are restored, and the totals are zeroed without summing, so the label
		// below shows "0.0" through the else branch.
		selectedCount = 0;
		totalPrice = 0.00;

		infoLayout.setVisibility(View.VISIBLE);
		payText.setVisibility(View.VISIBLE);
		shareLayout.setVisibility(View.GONE);

		String subPrice = totalPrice+"";
		if (subPrice.substring(subPrice.indexOf(".") + 1).length() > 2) {
			subPrice = (totalPrice+"").substring(0, (totalPrice+"").indexOf(".") + 3);
			totalPriceText.setText(subPrice);
		}else{
			totalPriceText.setText("" + totalPrice);
		}
		payText.setText("去支付(" + selectedCount + ")");
		
		// updateCartState recomputes the title from the remaining rows and copies the select-all
		// state, unchecked just before this call, onto every group.
		updateCartState();
		
		cartAdapter.notifyDataSetChanged();
	}

	/**
	 * 向服务器提交要删除的购物车商品
	 */
	private void removeSelectedItems() {
		HttpUtils client = new HttpUtils();
		// A cache expiry of 0 keeps the response from being reused; the body is JSON built from a
		// map whose cartId holds the bracketed id string.
		client.configCurrentHttpCacheExpiry(0L);

		RequestParams params = new RequestParams("");

		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cartId",cartIds);

			String json = JsonUtils.buildRequestWithIds(map);
			params.setBodyEntity(new StringEntity(json, "utf-8"));
			params.setContentType("application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}

		client.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, "http://api.shop.example/shopingcart/Batchremove.html",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
						Toast.makeText(AppContext.getContext(),ApiUrls.noticeMessage, Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> response) {
						try {
							JSONObject top = new JSONObject(response.result);
							String result = top.getString("result");
							// Only result 10000 removes rows locally and refreshes the badge
							// count; 10014 opens login, and any other result or unparseable body
							// changes nothing on screen.
							if("10000".equals(result)){
								selectAllBox.setChecked(false);
								removeCheckedItems();
								loadCartCount();
							}else if("10014".equals(result)){
								LoginHelper.toLogin(ShoppingCartActivity.this);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}


	private void loadCartList(){
		// Fetches the whole cart; the refresh spinner stops on both outcomes.
		HttpUtils client = new HttpUtils();
		client.configCurrentHttpCacheExpiry(0L);

		RequestParams params = new RequestParams("");

		try {
			Map<String, Object> map = null;
			String json = JsonUtils.toJson(map);
			params.setBodyEntity(new StringEntity(json, "utf-8"));
			params.setContentType("application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}

		client.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, "http://api.shop.example/shopingcart/shopCartList.html",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
						refreshLayout.setRefreshing(false);
						Toast.makeText(AppContext.getContext(),ApiUrls.noticeMessage, Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> response) {
						refreshLayout.setRefreshing(false);
						try {
							JSONObject top = new JSONObject(response.result);
							String result = top.getString("result");
							if("10000".equals(result)){
								// On success the parsed list replaces cartGroupData and the screen
								// is rebuilt the same way as after the cache load; the labels set
								// just after clearCart read 0.0 and 0 until refreshTotals
								// overwrites them.
								cartGroupData = ShopCart.parseShopCarts(response.result);
								clearCart();
								selectAllBox.setChecked(false);
								String subPrice = totalPrice+"";
								if (subPrice.substring(subPrice.indexOf(".") + 1).length() > 2) {
									subPrice = (totalPrice+"").substring(0, (totalPrice+"").indexOf(".") + 3);
									totalPriceText.setText(subPrice);
								}else{
									totalPriceText.setText("" + totalPrice);
								}
								payText.setText("去支付(" + selectedCount + ")");
								buildCartData();
								bindAdapter();
								refreshTotals();
								loadCartCount();
							}else if("10014".equals(result)){
								LoginHelper.toLogin(ShoppingCartActivity.this);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}



	private void loadCartCount(){
		// Asks the server for the cart count, broadcasts its "amount" string under the action held
		// in ApiUrls.mainActivityBroadcast, and then clears both refresh flags.
		HttpUtils client = new HttpUtils();
		client.configCurrentHttpCacheExpiry(0L);

		RequestParams params = new RequestParams("");

		try {
			Map<String, Object> map = null;
			String json = JsonUtils.toJson(map);
			params.setBodyEntity(new StringEntity(json, "utf-8"));
			params.setContentType("application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}

		client.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, "http://api.shop.example/shopingcart/getCartCount.html",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
						Toast.makeText(AppContext.getContext(),ApiUrls.noticeMessage, Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> response) {
						try {
							JSONObject top = new JSONObject(response.result);
							String result = top.getString("result");
							if("10000".equals(result)){
								JSONObject dataObject = top.getJSONObject("data");
								Intent intent = new Intent(ApiUrls.mainActivityBroadcast);
								intent.putExtra("amount",dataObject.getString("amount"));
								sendBroadcast(intent);
								ApiUrls.cartCountNeedsRefresh = false;
								ApiUrls.cartNeedsRefresh = false;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void bindGoodsGrid(){
		// Takes the shared product list as it is; the grid click handler relies on this same list.
		goodsList = ApiUrls.productList;
		goodsAdapter = new GoodsGridAdapter(this,goodsList,0);
		goodsGrid.setAdapter(goodsAdapter);
	}



	@Override
	public void onDestroy() {
		super.onDestroy();
		clearCart();
	}

	@Override
	public void onStart() {
		super.onStart();
		// cartLayout is null until initView runs. A set refresh flag reloads from the server, and
		// a set logout flag rebuilds an empty cart locally and clears the flag.
		if(cartLayout != null){
			if(ApiUrls.cartNeedsRefresh){
				loadCartList();
			}

			if(ApiUrls.loggedOut){
				cartGroupData = new ArrayList<ShopCart>();
				clearCart();
				buildCartData();
				bindAdapter();
				refreshTotals();
				ApiUrls.loggedOut = false;
			}
		}
	}
}
