/*
 * Drives a shop's home page as a single list row: a header with banners, name, phone, rating and
 * logo, a three-tab sort bar, a favourite button and a goods grid. getView fills the row from the
 * ShopDetail and requests the first page of goods, and each tab change sets orderType and requests
 * again. requestGoods posts a JSON body to the goods list endpoint and replaces or extends the
 * grid adapter when the reply arrives. The favourite button either routes to login or posts to the
 * collection endpoint. The holder field set by getView is the shared state every callback and
 * listener writes into, so getView must run before any of them.
 */
package com.dorremex.fanlemeapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.activity.CommonWebViewActivity;
import com.dorremex.fanlemeapp.activity.GoodsDetailActivity;
import com.dorremex.fanlemeapp.activity.LoginActivity;
import com.dorremex.fanlemeapp.activity.SearchResultActivity;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.ImageLoader;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.util.UserSession;
import com.dorremex.fanlemeapp.model.Goods2;
import com.dorremex.fanlemeapp.model.GoodsPage;
import com.dorremex.fanlemeapp.model.ShopDetail;
import com.dorremex.fanlemeapp.view.ImageCycleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopHomeAdapter extends BaseAdapter implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private Context context;
    /**
     * The shop whose header fields, banners and mchId feed every bind and request; getView skips
     * all binding when it is null.
     */
    private ShopDetail shopInfo;

    /**
     * Goods behind the grid: replaced on each type-1 reply, extended on type-2 replies, and read
     * by the grid's click handler.
     */
    private List<Goods2> goodsList;
    private GoodsGridAdapter goodsAdapter;
    private List<Goods2> newGoods;
    private List<GoodsPage> banners;

    private ArrayList<String> imageUrlsBackup;
    private ArrayList<String> bannerTitles;
    private ArrayList<String> bannerImageUrls;

    /**
     * Sort type sent as "type" in the goods request; it stays empty until the first bind, then
     * holds "0", "1" or "2" from the checked tab.
     */
    private String orderType = "";
    /**
     * Page number sent with every goods request; nothing in this class changes it from "1".
     */
    private String pageIndex = "1";
    /**
     * Passed through unchanged to ImageCycleView.setImageResources along with the banner lists.
     */
    private int columns = 2;

    /**
     * Holder from the latest getView; network callbacks and listeners write into it, so they
     * depend on getView having run first.
     */
    ShopHomeViewHolder holder = null;

    public ShopHomeAdapter(Activity context, ShopDetail shopInfo, List<GoodsPage> banners) {
        this.context = context;
        this.shopInfo = shopInfo;
        this.banners = banners;
    }

    /**
     * Posts mchId, pageIndex, goodsType "0" and the current orderType as a JSON body to url, and
     * type selects how the reply is applied. For example, after the not-paid tab is tapped the
     * body carries type "1" and a type-1 reply replaces the grid.
     */
    private void requestGoods(String url, final int type) {
        final HttpUtils httpClient = new HttpUtils();
        httpClient.configCurrentHttpCacheExpiry(0L);
        com.lidroid.xutils.http.RequestParams requestParams = new com.lidroid.xutils.http.RequestParams("");
        try {
            Map<String, String> data = new HashMap<>();
            data.put("mchId", shopInfo.mchId);
            data.put("pageIndex", pageIndex);
            data.put("goodsType", "0");
            data.put("type", "" + orderType);
            String dataString = JsonUtils.toJson(data);
            StringEntity entity = new StringEntity(dataString, "utf-8");
            requestParams.setBodyEntity(entity);
            requestParams.setContentType("application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }

        httpClient.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, url, requestParams, new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                Toast.makeText(AppContext.getContext(), "服务器访问失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> httpResponse) {
                if (type == 1) {
                    // Type 1 parses the reply into a new list and a new grid adapter, replacing
                    // whatever the grid showed before.
                    goodsList = Goods2.parseList(httpResponse.result);
                    goodsAdapter = new GoodsGridAdapter(context, goodsList, 0);
                    holder.goodsGrid.setAdapter(goodsAdapter);
                } else if (type == 2) {
                    newGoods = Goods2.parseList(httpResponse.result);
                    // Type 2 appends to the existing list, so a type-1 reply must already have set
                    // goodsList and goodsAdapter; setting the same adapter again makes the grid
                    // redraw with the added items.
                    goodsList.addAll(newGoods);
                    holder.goodsGrid.setAdapter(goodsAdapter);
                } else if (type == 3) {

                }
            }
        });
    }

    /**
     * Posts type "2" with the shop id as collectId to the add-collection endpoint. The reply's
     * "result" code then decides between marking the button as collected, routing to login, or
     * showing the server's resultDesc.
     */
    private void collectShop() {
        HttpUtils httpClient = new HttpUtils();
        httpClient.configCurrentHttpCacheExpiry(0L);
        com.lidroid.xutils.http.RequestParams requestParams = new com.lidroid.xutils.http.RequestParams();
        try {
            Map<String, String> data = new HashMap<>();
            data.put("type", "2");
            data.put("collectId", shopInfo.shopId);
            String dataString = JsonUtils.toJson(data);
            StringEntity entity = new StringEntity(dataString, "utf-8");
            requestParams.setBodyEntity(entity);
            requestParams.setContentType("application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }
        httpClient.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, ApiUrls.addCollectionUrl, requestParams, new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                Toast.makeText(AppContext.getContext(), "服务器访问失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> httpResponse) {
                try {
                    JSONObject object = new JSONObject(httpResponse.result);
                    String result = object.getString("result");
                    // "10000" is treated as success: the star icon, text colour and background all
                    // switch to their red state on the current holder.
                    if ("10000".equals(result)) {
                        holder.collectionIcon.setImageResource(R.drawable.icon_xing_red);
                        holder.collectionText.setTextColor(AppContext.getColor(R.color.head_bg_1));
                        holder.collectionLayout.setBackgroundResource(R.drawable.shape_red);
                        Toast.makeText(AppContext.getContext(), "收藏成功", Toast.LENGTH_LONG).show();
                    } else if ("10014".equals(result)) {
                        // "10014" sends the user to LoginHelper.toLogin, even though onClick
                        // already checked the stored token before calling here.
                        LoginHelper.toLogin(context);
                    } else {
                        Toast.makeText(AppContext.getContext(), object.getString("resultDesc"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON or lacks "result" is only printed and nothing on
                    // screen changes; a missing "resultDesc" on the else path ends the same way.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Requests the first page with the current orderType and replaces the grid contents.
     */
    public void loadGoods() {
        requestGoods("http://api.shop.example/goods/goodslist.html", 1);
    }

    /**
     * Rebuilds the banner image and title lists from shopInfo.banners in order and hands them to
     * the view; when there are no banners the view is left untouched.
     */
    public void bindBanners(ImageCycleView banner) {
        imageUrlsBackup = new ArrayList<>();
        bannerTitles = new ArrayList<>();
        bannerImageUrls = new ArrayList<>();
        for (int i = 0; i < shopInfo.banners.size(); i++) {
            bannerImageUrls.add(shopInfo.banners.get(i).imgUrl);
            bannerTitles.add(shopInfo.banners.get(i).title);
            imageUrlsBackup.add(shopInfo.banners.get(i).imgUrl);
        }

        if (bannerImageUrls.size() > 0)
            banner.setImageResources(bannerImageUrls, bannerTitles, bannerClickListener, columns);
    }

    /**
     * Opens a web page for the tapped banner. The position indexes shopInfo.banners because
     * bindBanners built the image list in that same order.
     */
    private ImageCycleView.ImageClickListener bannerClickListener = new ImageCycleView.ImageClickListener() {

        @Override
        public void onImageClick(int position, View imageView) {
            Intent intent = new Intent(context, CommonWebViewActivity.class);
            intent.putExtra("title", shopInfo.banners.get(position).title);
            intent.putExtra("url", shopInfo.banners.get(position).linkUrl);
            context.startActivity(intent);
        }
    };

    @Override
    public int getCount() {
        // A single row holds the whole shop page, and the goods scroll inside its grid.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = AppContext.inflate(R.layout.item_shop_home);
            holder = new ShopHomeViewHolder();

            holder.banner = (ImageCycleView) convertView.findViewById(R.id.imagecycleview);
            holder.orderAllText = (TextView) convertView.findViewById(R.id.view1);
            holder.orderNotPayText = (TextView) convertView.findViewById(R.id.view2);
            holder.orderNotSendText = (TextView) convertView.findViewById(R.id.view3);
            holder.goodsGrid = (GridView) convertView.findViewById(R.id.gv_shop_home);
            holder.shopNameText = (TextView) convertView.findViewById(R.id.tv_shop_name);
            holder.ratingBar = (RatingBar) convertView.findViewById(R.id.item_rating);
            holder.collectionIcon = (ImageView) convertView.findViewById(R.id.iv_is_collection);
            holder.collectionText = (TextView) convertView.findViewById(R.id.tv_is_collection);
            holder.shopPhoneText = (TextView) convertView.findViewById(R.id.tv_shop_phone);
            holder.shopAllText = (TextView) convertView.findViewById(R.id.tv_shop_all);
            holder.shopLogo = (ImageView) convertView.findViewById(R.id.iv_shop_logo);

            holder.collectionLayout = (LinearLayout) convertView.findViewById(R.id.ll_shop_collection);
            holder.collectionLayout.setOnClickListener(this);

            holder.orderGroup = (RadioGroup) convertView.findViewById(R.id.rdg_order);
            // The default tab is checked before the listener is attached, so this initial check
            // does not reach onCheckedChanged or trigger an extra request.
            holder.orderGroup.check(R.id.rdb_order_all);
            holder.orderGroup.setOnCheckedChangeListener(this);

            convertView.setTag(holder);
        } else {
            holder = (ShopHomeViewHolder) convertView.getTag();
        }
        if (shopInfo != null) {
            // Every bind refills the header and banners from shopInfo, whether the row was just
            // inflated or recycled.
            bindBanners(holder.banner);
            holder.shopNameText.setText(shopInfo.name);
            holder.shopPhoneText.setText(shopInfo.mobile);
            // star must be a numeric string, because Float.parseFloat throws on null or
            // non-numeric text.
            holder.ratingBar.setRating(Float.parseFloat(shopInfo.star));
            ImageLoader.getInstance().display(holder.shopLogo, shopInfo.logo);

            holder.shopAllText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a search of this merchant's goods with goodsType "0" and type "1".
                    Intent intent = new Intent(context, SearchResultActivity.class);
                    intent.putExtra("goodsType", "0");
                    intent.putExtra("type", "1");
                    intent.putExtra("mchId", shopInfo.mchId);
                    context.startActivity(intent);
                }
            });
            // The first bind starts with sort type "2"; later binds reload with the sort type of
            // the currently checked tab.
            if ("".equals(orderType)) {
                orderType = "2";
            }
            // Each bind issues a fresh first-page request, so the grid reloads whenever the list
            // redraws this row.
            requestGoods("http://api.shop.example/goods/goodslist.html", 1);
            holder.goodsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(context, GoodsDetailActivity.class);
                    // Reads goodsList, which is the list behind the grid's current adapter once a
                    // type-1 reply has arrived.
                    intent.putExtra("goodsId", goodsList.get(position).id);
                    context.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each tab highlights its own label in red and greys the other two. It then sets orderType
        // ("0" for all, "1" for not paid, "2" for not sent) and reloads the first page with that
        // sort.
        switch (checkedId) {
            case R.id.rdb_order_all:
                holder.orderAllText.setBackgroundColor(AppContext.getColor(R.color.red));
                holder.orderNotPayText.setBackgroundColor(AppContext.getColor(R.color.grey_shallow));
                holder.orderNotSendText.setBackgroundColor(AppContext.getColor(R.color.grey_shallow));
                orderType = "0";
                requestGoods("http://api.shop.example/goods/goodslist.html", 1);
                break;
            case R.id.rdb_order_not_pay:
                holder.orderAllText.setBackgroundColor(AppContext.getColor(R.color.grey_shallow));
                holder.orderNotPayText.setBackgroundColor(AppContext.getColor(R.color.red));
                holder.orderNotSendText.setBackgroundColor(AppContext.getColor(R.color.grey_shallow));
                orderType = "1";
                requestGoods("http://api.shop.example/goods/goodslist.html", 1);
                break;
            case R.id.rdb_order_not_send_goods:
                holder.orderAllText.setBackgroundColor(AppContext.getColor(R.color.grey_shallow));
                holder.orderNotPayText.setBackgroundColor(AppContext.getColor(R.color.grey_shallow));
                holder.orderNotSendText.setBackgroundColor(AppContext.getColor(R.color.red));
                orderType = "2";
                requestGoods("http://api.shop.example/goods/goodslist.html", 1);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // getView registers the favourite layout with this listener; a tv_marquee click opens
        // CommonWebViewActivity with no title or url extras.
        switch (v.getId()) {
            case R.id.tv_marquee:
                Intent intent = new Intent(context, CommonWebViewActivity.class);
                context.startActivity(intent);
                break;
            // An empty token from UserSession counts as logged out and opens the login page with
            // type "other"; any other token posts the favourite through collectShop.
            case R.id.ll_shop_collection:
                //如果是未登录的话，先进入登录页面
                if ("".equals(UserSession.getToken())) {
                    Intent loginPage = new Intent(context, LoginActivity.class);
                    loginPage.putExtra("type", "other");
                    context.startActivity(loginPage);
                } else {
                    collectShop();
                }
                break;
        }
    }

    /**
     * Caches the views of the single shop-page row so that recycled binds skip findViewById.
     */
    class ShopHomeViewHolder {
        public ImageCycleView banner;
        public TextView orderAllText;
        public TextView orderNotPayText;
        public TextView orderNotSendText;
        public TextView shopNameText;
        public TextView shopPhoneText;
        public TextView shopAllText;
        public TextView collectionText;
        public RadioGroup orderGroup;
        public ImageView collectionIcon;
        public ImageView shopLogo;
        public LinearLayout collectionLayout;
        public GridView goodsGrid;
        public RatingBar ratingBar;
    }
}
