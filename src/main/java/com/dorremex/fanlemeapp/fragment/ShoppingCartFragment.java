/*
 * Shows the shopping cart as shops with expandable item lists. It keeps selection, totals and
 * quantities locally, and talks to the server for the list, batch removal and the badge count.
 * buildCartData copies cached or fetched ShopCart groups into cartShops and cartItemsByShop, the
 * two structures every other method reads. initCartList wraps them in a new adapter, and
 * updateTotals recomputes the footer after each change. A reload must clear both structures before
 * rebuilding, and static flags in ApiUrls decide in onStart whether to reload or to reset after
 * logout.
 */
package com.dorremex.fanlemeapp.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.adapter.CartExpandableAdapter;
import com.dorremex.fanlemeapp.adapter.GoodsGridAdapter;
import com.dorremex.fanlemeapp.activity.GoodsDetailActivity;
import com.dorremex.fanlemeapp.activity.LoginActivity;
import com.dorremex.fanlemeapp.activity.OrderDetailActivity;
import com.dorremex.fanlemeapp.cache.CartCache;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.model.CartItem;
import com.dorremex.fanlemeapp.model.CartItem2;
import com.dorremex.fanlemeapp.model.Goods2;
import com.dorremex.fanlemeapp.model.SelectableItem;
import com.dorremex.fanlemeapp.model.ShopCart;
import com.dorremex.fanlemeapp.view.ListData;
import com.dorremex.fanlemeapp.recycleview.SwipyRefreshLayout;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.util.UserSession;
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
 * 功能：购物车页面
 */
public class ShoppingCartFragment extends BaseFragment implements
        View.OnClickListener, CartExpandableAdapter.CartChildListener,
        CartExpandableAdapter.CartGroupListener,
        CartExpandableAdapter.CartQuantityListener, SwipyRefreshLayout.OnRefreshListener {
    LinearLayout topBar; // 顶部栏
    private  GridView  gridView; // 商品列表
    private List<Goods2> recommendGoods; // 商品集合
    ExpandableListView expandableList; // 可展开Item列表
    CheckBox selectAllBox; // 全选checkbox
    TextView totalPriceText; // 合计价格
    TextView deleteText; // 删除
    TextView cartCountText; // 购物车数量
    TextView goodsTitleText; // 推荐商品标题
    TextView payText; // 去支付
    TextView shareText; // 分享
    TextView saveText; // 保存
    private ImageView emptyImage; // 空购物车图片显示
    TextView editText; // 编辑标签

    LinearLayout shareLayout; // 编辑状态下的布局
    LinearLayout infoLayout; // 正常获取商品信息情况下的布局
    LinearLayout cartLayout; // 购物车列表
    LinearLayout emptyLayout; // 购物车为空Layout
    private Context context; // 上下文
    private CartExpandableAdapter cartAdapter; // 购物车Item适配器
    private double totalPrice = 0; // 商品的总价格
    private int selectedCount = 0; // 选中商品的数量
    /**
     * Raw groups from the cache in getState or from the list request; only buildCartData reads
     * them, and clearCartData leaves them in place.
     */
    private List<ShopCart> cartGroups; // 商店集合
    private GoodsGridAdapter goodsGridAdapter; // 商品显示Adapter
    /**
     * One entry per shop, in display order. Group positions from the adapter index into this list,
     * and each entry's name must have a list in cartItemsByShop, or the loops here fail on null.
     */
    private List<SelectableItem> cartShops = new ArrayList<SelectableItem>();
    // 各商店中的商品
    private Map<String, List<CartItem2>> cartItemsByShop = new HashMap<String, List<CartItem2>>();
    /**
     * Flips between 0 and 1 on each tap of the edit label; 0 means the normal pay footer is
     * showing.
     */
    private int editMode = 0; // 编辑模式
    /**
     * Cart ids of selected items, each followed by a comma, e.g. ids 5 and 9 give "5,9,". It is
     * non-empty whenever selectedCount is above zero.
     */
    private String selectedIds = ""; // 选中的商品id
    /**
     * Bracketed id list built from selectedIds just before paying or removing, e.g. "5,9," becomes
     * "[5,9]"; removeSelectedItems sends this value.
     */
    private String cartIdsParam = ""; // 购物车id集合
    private SwipyRefreshLayout refreshLayout; // 刷新控件
    private ImageView backTopImage; // 返回顶部图片
    private ListenedScrollView scrollView; // 可滑动ScrollView
    private int page=1;

    /**
     * 初始化购物车列表
     *
     */
    private void initCartList() {
        // A new adapter over the same two collections replaces any earlier one, so this must run
        // after buildCartData and after clearCartData has dropped the old adapter.
        cartAdapter = new CartExpandableAdapter(cartShops, cartItemsByShop,
                context);
        cartAdapter.setCartChildListener((CartExpandableAdapter.CartChildListener) this);
        cartAdapter.setCartQuantityListener((CartExpandableAdapter.CartQuantityListener) this);
        cartAdapter.setCartGroupListener((CartExpandableAdapter.CartGroupListener) this);
        expandableList.setAdapter(cartAdapter);
        // Every shop is expanded so its items are visible without a tap.
        for (int i = 0; i < cartAdapter.getGroupCount(); i++) {
            expandableList.expandGroup(i);
        }
    }

    /**
     * 刷新购物中的数量
     */
    private void refreshCartCount() {
        // Counts all items across shops, not just the selected ones; e.g. two shops holding 2 and
        // 1 items give "购物车(3)". It also sets each shop's own flag to the select-all box state.
        int number = 0;
        for (int i = 0; i < cartShops.size(); i++) {
            cartShops.get(i).selected = selectAllBox.isChecked();
            SelectableItem group = cartShops.get(i);
            for (CartItem2 item : cartItemsByShop
                    .get(group.name)) {
                number++;
            }
        }
        // With no items at all, the title drops to zero and the empty-cart image appears.
        if (number == 0) {
            showEmptyCart();
        } else {
            cartCountText.setText("购物车(" + number + ")");
            if (number == 0) {
                emptyImage.setVisibility(View.VISIBLE);
            } else {
                emptyImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 购物车为空的显示
     */
    private void showEmptyCart() {
        cartCountText.setText("购物车(0)");
        emptyImage.setVisibility(View.VISIBLE);
    }

    /**
     * 创建购物车中的列表
     *
     */
    private void buildCartData() {
        // Appends to cartShops and cartItemsByShop without clearing them, so a caller that reloads
        // the cart must call clearCartData first or every shop would appear twice.
        for (int i = 0; i < cartGroups.size(); i++) {
            ShopCart group = cartGroups.get(i);
            cartShops.add(new SelectableItem(group.shopId, group.shopName));
            List<CartItem> items = group.items;
            List<CartItem2> cartItemList = new ArrayList<CartItem2>();
            for (int j = 0; j < items.size(); j++) {
                CartItem item = items.get(j);
                // Each CartItem becomes a CartItem2 carrying goods id, cart id, name, price,
                // amount and picture text; the remaining slots get empty text or 0.0.
                cartItemList.add(new CartItem2(item.goodsId, item.cartId, item.name, "",
                        item.price, item.amount, "", "", item.picUrl + "", 0.0));
            }
            cartItemsByShop.put(cartShops.get(i).name, cartItemList);
        }
        // Once the local lists are rebuilt, both shared refresh flags are cleared so that onStart
        // does not reload again.
        ApiUrls.cartCountNeedsRefresh = false;
        ApiUrls.cartNeedsRefresh = false;
    }

    /**
     * 判断当前所有购物车的盒子是否都被选中了
     */
    private boolean areAllShopsChecked() {
        // An empty cart counts as all checked, since the loop never finds an unselected shop.
        boolean allChecked = true;
        for (SelectableItem group : cartShops) {
            if (!group.selected) {
                allChecked = false;
                break;
            }
        }
        return allChecked;
    }

    /**
     * 购物车总的多选按钮(全选按钮)的监听事件
     */
    private void toggleSelectAll() {
        // Copies the box's new state to every shop and every item, so one tap selects or clears
        // the whole cart before the footer is recomputed.
        for (int i = 0; i < cartShops.size(); i++) {
            cartShops.get(i).selected = selectAllBox.isChecked();
            SelectableItem group = cartShops.get(i);
            List<CartItem2> cartItems = cartItemsByShop
                    .get(group.name);
            for (int j = 0; j < cartItems.size(); j++) {
                cartItems.get(j).selected = selectAllBox.isChecked();
            }
        }
        cartAdapter.notifyDataSetChanged();
        updateTotals();
    }

    /**
     * 购物车底部总价格，选择商品数量的更新
     */
    private void updateTotals() {
        // Totals are rebuilt from scratch on every call, by scanning all items and summing price
        // times quantity for the selected ones.
        selectedCount = 0;
        totalPrice = 0;
        selectedIds = "";
        for (int i = 0; i < cartShops.size(); i++) {
            SelectableItem group = cartShops.get(i);
            List<CartItem2> cartItems = cartItemsByShop
                    .get(group.name);
            for (int j = 0; j < cartItems.size(); j++) {
                CartItem2 item = cartItems.get(j);
                if (item.selected) {
                    selectedCount++;
                    totalPrice += item.price * item.quantity;
                    selectedIds += item.cartId + ",";
                }
            }
        }
        // BigDecimal.valueOf keeps the double's shortest decimal text, and anything with more than
        // two decimals is rounded half-up. Example: items priced 0.1 and 0.2 with quantity 1 sum
        // to 0.30000000000000004, which becomes "0.30", while 12.5 stays "12.5".
        String priceText = BigDecimal.valueOf(totalPrice).toPlainString();
        String decimals = priceText.substring(priceText.indexOf(".") + 1);
        if (decimals.length() > 2) {
            String rounded = BigDecimal.valueOf(totalPrice).setScale(2, RoundingMode.HALF_UP).toPlainString();
            String twoDecimals = rounded.substring(0, rounded.indexOf(".") + 3);
            totalPriceText.setText(twoDecimals);
        } else {
            totalPriceText.setText(priceText);
        }
        payText.setText("去支付(" + selectedCount + ")");
        // With nothing selected, the title falls back to the full item count from
        // refreshCartCount. Otherwise it shows how many items are selected, e.g. 2 of 3 gives
        // "购物车(2)".
        if (selectedCount == 0) {
            refreshCartCount();
        } else {
            cartCountText.setText("购物车(" + selectedCount + ")");
            if (selectedCount == 0) {
                emptyImage.setVisibility(View.VISIBLE);
            } else {
                emptyImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 清空购物车的数据
     */
    private void clearCartData() {
        // Drops the adapter reference, so any adapter notify before the next initCartList would
        // hit null. cartGroups is kept, so a freshly parsed list survives the clear.
        cartAdapter = null;
        cartShops.clear();
        selectedIds = "";
        totalPrice = 0;
        selectedCount = 0;
        cartItemsByShop.clear();
    }

    /**
     * 移除选中的购物车中的项
     */
    private void removeSelectedItems() {
        HttpUtils httpPost = new HttpUtils();
        httpPost.configCurrentHttpCacheExpiry(0L);

        com.lidroid.xutils.http.RequestParams requestParams = new com.lidroid.xutils.http.RequestParams("");
        try {
            Map<String, Object> params = new HashMap<>();
            // cartIdsParam must already hold the bracketed ids; the dialog's confirm button sets
            // it right before calling here.
            params.put("cartId", cartIdsParam);
            String str = JsonUtils.buildRequestWithIds(params);
            requestParams.setBodyEntity(new StringEntity(str, "utf-8"));
            requestParams.setContentType("application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }

        httpPost.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, "http://api.mall.example/shopingcart/Batchremove.html", requestParams,
                new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException e, String s) {
                Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(responseInfo.result);
                    String result = jsonObject.getString("result");
                    // On success, the local lists are pruned to match rather than reloaded, and
                    // then the badge count is fetched again. Results other than 10000 and 10014
                    // change nothing.
                    if ("10000".equals(result)) {
                        selectAllBox.setChecked(false); // 第一步，checkbox不被选中
                        clearSelectedItems();
                        loadCartCount(); // 加载购物车数量
                    } else if ("10014".equals(result)) {
                        LoginHelper.toLogin(getActivity());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 在购物车中检索列表
     */
    private void loadCartList() {// 从购物车中取得商品
        HttpUtils httpPost = new HttpUtils();
        httpPost.configCurrentHttpCacheExpiry(0L);

        com.lidroid.xutils.http.RequestParams requestParams = new com.lidroid.xutils.http.RequestParams("");
        try {
            String str = JsonUtils.toJson(null);
            requestParams.setBodyEntity(new StringEntity(str, "utf-8"));
            requestParams.setContentType("application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }

        httpPost.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, "http://api.mall.example/shopingcart/shopCartList.html", requestParams,
                new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException e, String s) {
                // The pull-to-refresh spinner is stopped in both callbacks so it does not keep
                // spinning after any answer.
                refreshLayout.setRefreshing(false);
                Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
                refreshLayout.setRefreshing(false);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(responseInfo.result);
                    String result = jsonObject.getString("result");
                    if ("10000".equals(result)) {
                        // The response is parsed into cartGroups before clearCartData runs, which
                        // works because clearing leaves cartGroups alone.
                        cartGroups = ShopCart.parseShopCarts(responseInfo.result);
                        clearCartData(); // 第一步，清空其他购物车数据
                        selectAllBox.setChecked(false); // 第二步，checkbox不被选中
                        // totalPrice was just zeroed, so this shows "0.0" until updateTotals below
                        // writes the real sum.
                        String priceText = totalPrice + "";
                        String decimals = priceText.substring(priceText.indexOf(".") + 1);
                        if (decimals.length() > 2) {
                            String twoDecimals = priceText.substring(0, priceText.indexOf(".") + 3);
                            totalPriceText.setText(twoDecimals);
                        } else {
                            totalPriceText.setText(totalPrice + "");
                        }
                        payText.setText("去支付(" + selectedCount + ")"); // 第四步，选中商品的数量
                        // Build, adapter, totals and count must run in this order, because the
                        // adapter reads the rebuilt lists and updateTotals reads both the lists
                        // and the bound views.
                        buildCartData(); // 第五步，初始化购物车数据集合
                        initCartList(); // 第六步，初始化购物中的列表
                        updateTotals(); // 第七步，刷新购物中的数量
                        loadCartCount(); // 第八步，加载购物车数量
                    } else if ("10014".equals(result)) {
                        LoginHelper.toLogin(getActivity());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 加载购物车数量
     */
    private void loadCartCount() {
        HttpUtils httpPost = new HttpUtils();
        httpPost.configCurrentHttpCacheExpiry(0L);
        com.lidroid.xutils.http.RequestParams requestParams = new com.lidroid.xutils.http.RequestParams("");
        try {
            String str = JsonUtils.toJson(null);
            requestParams.setBodyEntity(new StringEntity(str, "utf-8"));
            requestParams.setContentType("application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }
        httpPost.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, "http://api.mall.example/shopingcart/getCartCount.html", requestParams,
                new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException e, String s) {
                Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(responseInfo.result);
                    String result = jsonObject.getString("result");
                    if ("10000".equals(result)) {
                        JSONObject content = jsonObject.getJSONObject("data");
                        // The count goes out as a broadcast carrying the server's amount string
                        // under "amount", for whichever receiver listens on
                        // ApiUrls.mainActivityBroadcast; the cart lists are not touched.
                        Intent intent = new Intent(ApiUrls.mainActivityBroadcast);
                        intent.putExtra("amount", content.getString("amount"));
                        AppContext.getContext().sendBroadcast(intent);
                        // Clearing both flags here means a successful count also stops the next
                        // onStart reload.
                        ApiUrls.cartCountNeedsRefresh = false;
                        ApiUrls.cartNeedsRefresh = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 设置推荐商品列表
     */
    private void setupRecommendGrid() {
        // recommendGoods refers to the shared ApiUrls.productList object itself, so it is null if
        // that list was never set; onRefresh tries again in that case.
        recommendGoods = ApiUrls.productList;
        goodsGridAdapter = new GoodsGridAdapter(getActivity(), recommendGoods, 0);
        gridView.setAdapter(goodsGridAdapter);
    }

    @Override
    protected View createView() {
        // Every view is bound before the data steps below, since updateTotals writes to the title,
        // price text, pay text and empty image.
        View view = AppContext.inflate(R.layout.activity_main_shopping);
        context = getActivity();
        cartCountText = (TextView) view.findViewById(R.id.title);
        emptyImage = (ImageView) view.findViewById(R.id.iv_empty);
        editText = (TextView) view.findViewById(R.id.subtitle);
        scrollView = (ListenedScrollView) view.findViewById(R.id.scrollview);
        goodsTitleText = (TextView) view.findViewById(R.id.tv_goods_title);
        editText.setOnClickListener(this);
        backTopImage = (ImageView) view.findViewById(R.id.iv_back_top);
        backTopImage.setOnClickListener(this);
        gridView = (GridView) view.findViewById(R.id.gv_shop_list);
        topBar = (LinearLayout) view.findViewById(R.id.top_bar);
        expandableList = (ExpandableListView) view.findViewById(R.id.exListView);
        totalPriceText = (TextView) view.findViewById(R.id.tv_total_price);
        selectAllBox = (CheckBox) view.findViewById(R.id.all_chekbox);
        selectAllBox.setOnClickListener(this);
        deleteText = (TextView) view.findViewById(R.id.tv_delete);
        deleteText.setOnClickListener(this);
        payText = (TextView) view.findViewById(R.id.tv_go_to_pay);
        payText.setOnClickListener(this);
        shareLayout = (LinearLayout) view.findViewById(R.id.ll_shar);
        infoLayout = (LinearLayout) view.findViewById(R.id.ll_info);
        shareText = (TextView) view.findViewById(R.id.tv_share);
        shareText.setOnClickListener(this);
        saveText = (TextView) view.findViewById(R.id.tv_save);
        saveText.setOnClickListener(this);
        cartLayout = (LinearLayout) view.findViewById(R.id.ll_cart);
        emptyLayout = (LinearLayout) view.findViewById(R.id.layout_cart_empty);
        refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipyrefreshlayout);
        refreshLayout.setOnRefreshListener(this);
        setupRecommendGrid();// 动态设置推荐商品，表格
        // buildCartData needs a non-null cartGroups; getState substitutes an empty list when the
        // cache returns null.
        buildCartData(); // 初始化购物车数据集合
        initCartList(); // 初始化购物车列表
        updateTotals(); // 刷新购物车数量，主要在下方刷新
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                intent.putExtra("goodsId", recommendGoods.get(position).id);
                getActivity().startActivity(intent);
            }
        });
        scrollView.setOnScrollListener(new ListenedScrollView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(ListenedScrollView view, int scrollState) {

            }

            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // The back-to-top button appears once the vertical scroll offset passes 500 and
                // hides again at or below it.
                if (t > 500) {
                    backTopImage.setVisibility(View.VISIBLE);
                } else {
                    backTopImage.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrollStop() {

            }
        });
        return view;
    }

    @Override
    public void onRefresh(int direction) {
        // A pull in either direction reloads the cart from the server; the recommendation grid is
        // set up again only if it had no list.
        loadCartList();
        if (recommendGoods == null) {
            setupRecommendGrid();
        }
    }

    @Override
    public void onChildRemoved(int groupPosition, int childPosition) {
        // Removes the item by position, then drops its shop when that leaves it empty, so the
        // positions of later groups shift down by one.
        cartItemsByShop.get(
                cartShops.get(groupPosition).name)
                .remove(childPosition);
        SelectableItem group = cartShops
                .get(groupPosition);
        if (cartItemsByShop
                .get(group.name).size() == 0) {
            cartShops.remove(groupPosition);
        }
        cartAdapter.notifyDataSetChanged();
        updateTotals();
    }

    @Override
    public void onIncrease(int groupPosition, int childPosition,
                                 View showCountView, boolean isChecked) {
        // Only the local quantity changes and no request is sent. The new count is written as text
        // to the passed view before the totals are recomputed.
        CartItem2 item = (CartItem2) cartAdapter.getChild(groupPosition,
                childPosition);
        int newQuantity = item.quantity + 1;
        item.quantity = newQuantity;
        ((TextView) showCountView).setText(newQuantity + "");
        cartAdapter.notifyDataSetChanged();
        updateTotals();
    }

    @Override
    public void onDecrease(int groupPosition, int childPosition,
                                 View showCountView, boolean isChecked) {
        CartItem2 item = (CartItem2) cartAdapter.getChild(groupPosition,
                childPosition);
        int newQuantity = item.quantity;
        // Quantity never goes below 1: at 1, the tap does nothing, not even a redraw.
        if (newQuantity != 1) {
            newQuantity = item.quantity - 1;
            item.quantity = newQuantity;
            ((TextView) showCountView).setText(newQuantity + "");
            cartAdapter.notifyDataSetChanged();
            updateTotals();
        }
    }

    @Override
    public void onChildChecked(int groupPosition, int childPosition,
                                      boolean isChecked) {
        SelectableItem group = cartShops.get(groupPosition);
        List<CartItem2> cartItems = cartItemsByShop
                .get(group.name);
        // The shop is marked selected only when every item in it already matches the new state.
        // For example, items true,true with isChecked true select the shop, while true,false leave
        // it unselected.
        boolean allChecked = true;
        for (int i = 0; i < cartItems.size(); i++) {
            if (cartItems.get(i).selected != isChecked) {
                allChecked = false;
                break;
            }
        }
        if (allChecked) {
            group.selected = isChecked;
        } else {
            group.selected = false;
        }
        // The select-all box mirrors whether every shop is selected, which is also true for an
        // empty cart.
        if (areAllShopsChecked()) {
            selectAllBox.setChecked(true);
        } else {
            selectAllBox.setChecked(false);
        }
        cartAdapter.notifyDataSetChanged();
        updateTotals();
    }

    @Override
    public void onGroupChecked(int groupPosition, boolean isChecked) {
        SelectableItem group = cartShops.get(groupPosition);
        List<CartItem2> cartItems = cartItemsByShop
                .get(group.name);
        // A shop tap sets all of its items to the new state; the shop's own flag is not written
        // here.
        for (int i = 0; i < cartItems.size(); i++) {
            CartItem2 cartItem = cartItems.get(i);
            cartItem.selected = isChecked;
        }
        if (areAllShopsChecked()) {
            selectAllBox.setChecked(true);
        } else {
            selectAllBox.setChecked(false);
        }
        cartAdapter.notifyDataSetChanged();
        updateTotals();
    }

    @Override
    protected ListData.ListItems getState() {
        // Cached groups from slot 0 of CartCache seed the list, and a null result becomes an empty
        // list so buildCartData has something to loop over. The reported state is always success.
        cartGroups = (List) new CartCache().load(0);
        if (cartGroups == null) {
            cartGroups = new ArrayList<ShopCart>();
        }
        return ListData.ListItems.success;
    }

    @Override
    public void onGroupClick(int groupPositon) {

    }

    /**
     * 在编辑模式下将所选择的商品移除
     */
    protected void clearSelectedItems() {
        // Removes selected shops and selected items from the local lists. Items are first
        // collected and then removed in one step, so the index loop does not skip entries.
        List<SelectableItem> emptyShops = new ArrayList<SelectableItem>();
        for (int i = 0; i < cartShops.size(); i++) {
            SelectableItem shop = cartShops.get(i);
            if (shop.selected) {
                emptyShops.add(shop);
            }
            List<CartItem2> emptyCartItems = new ArrayList<CartItem2>();
            List<CartItem2> cartItems = cartItemsByShop
                    .get(shop.name);
            for (int j = 0; j < cartItems.size(); j++) {
                if (cartItems.get(j).selected) {
                    emptyCartItems.add(cartItems.get(j));
                }
            }
            cartItems.removeAll(emptyCartItems);
        }
        cartShops.removeAll(emptyShops);
        selectedCount = 0;
        totalPrice = 0;
        // The footer returns to its normal pay layout, and the totals are reset to zero.
        infoLayout.setVisibility(View.VISIBLE);
        payText.setVisibility(View.VISIBLE);
        shareLayout.setVisibility(View.GONE);
        // With totalPrice just set to 0, the text is "0.0", which has one decimal and is shown as
        // it is.
        String priceText = totalPrice + "";
        String decimals = priceText.substring(priceText.indexOf(".") + 1);
        if (decimals.length() > 2) {
            String twoDecimals = priceText.substring(0, priceText.indexOf(".") + 3);
            totalPriceText.setText(twoDecimals);
        } else {
            totalPriceText.setText(totalPrice + "");
        }
        payText.setText("去支付(" + selectedCount + ")");
        // refreshCartCount updates the title from whatever remains and shows the empty image when
        // nothing is left.
        refreshCartCount();
        cartAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_back_top:
                scrollView.scrollTo(0, 0);
                break;
            case R.id.all_chekbox: // 多选框
                toggleSelectAll();
                break;
            case R.id.tv_go_to_pay: // 去支付
                // Both pay and delete first require at least one selected item. This also
                // guarantees that selectedIds ends in a comma, which the substring below strips.
                if (selectedCount == 0) {
                    Toast.makeText(context, "请选择要支付的商品", Toast.LENGTH_LONG).show();
                    break;
                }
                // When UserSession reports an empty token, the user is sent to LoginActivity and
                // the selection stays as it is.
                if ("".equals(UserSession.getToken())) { // 先登录
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);
                } else {
                    // Example: selectedIds "5,9," becomes "[5,9]", which is passed to
                    // OrderDetailActivity together with type "1".
                    cartIdsParam = "[" + selectedIds.substring(0, selectedIds.length()-1) + "]";
                    Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                    intent.putExtra("cartId", cartIdsParam);
                    intent.putExtra("type", "1");
                    startActivity(intent);
                }
                break;
            case R.id.tv_delete: // 删除
                if (selectedCount == 0) {
                    Toast.makeText(context, "请选择要移除的商品", Toast.LENGTH_LONG).show();
                    break;
                }
                // Removal happens only through the positive button; the negative button does
                // nothing beyond closing the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                AlertDialog dialog = builder.create();
                dialog.setTitle("操作提示");
                dialog.setMessage("您确定要将这些商品从购物车中移除吗？");
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                cartIdsParam = "[" + selectedIds.substring(0, selectedIds.length()-1) + "]";
                                removeSelectedItems();
                            }
                        });
                dialog.show();
                break;
            case R.id.subtitle: // 编辑标签
                // editMode 0 switches to the edit footer, showing the share layout and the label
                // "完成", while 1 switches back; the modulo below then flips between 0 and 1.
                if (editMode == 0) {
                    infoLayout.setVisibility(View.GONE);
                    payText.setVisibility(View.GONE);
                    shareLayout.setVisibility(View.VISIBLE);
                    editText.setText("完成");
                } else if (editMode == 1) {
                    infoLayout.setVisibility(View.VISIBLE);
                    payText.setVisibility(View.VISIBLE);
                    shareLayout.setVisibility(View.GONE);
                    editText.setText("编辑");
                }
                editMode = (editMode + 1) % 2;
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the fragment empties the shared lists and nulls the adapter.
        clearCartData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // cartLayout is only assigned in createView, so nothing here runs before the views exist.
        if (cartLayout != null) {
            if (ApiUrls.cartNeedsRefresh) {
                // The reload is asynchronous, so the logout reset below runs first, and a later
                // successful response rebuilds the lists again.
                loadCartList();
            }
            if (ApiUrls.loggedOut) {
                // After logout, the cart is rebuilt from an empty group list and the flag is
                // cleared, so this reset happens once per logout.
                cartGroups = new ArrayList<>();
                clearCartData();
                buildCartData(); // 初始化购物车数据集合
                initCartList(); // 初始化购物车列表
                updateTotals(); // 刷新购物车数量，主要在下方刷新
                ApiUrls.loggedOut = false;
            }
        }
    }
}
