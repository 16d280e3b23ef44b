/*
 * Builds the home screen list out of three row types. Row 0 carries the banner carousel, category
 * grid, marquee, middle banners, shop grid, shop gallery and shortcut buttons. Row 1 carries the
 * new-goods grid, and each later row shows one GoodsItem as a left and right product pair. The
 * four data sources arrive through the constructor and any of them may be null, which leaves the
 * matching parts unbound. getView inflates a layout and stores a holder in its tag only for a new
 * view, then binds data and click listeners on every call.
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
import android.widget.TextView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.activity.AnswerQuestionActivity;
import com.dorremex.fanlemeapp.activity.ClassificationActivity;
import com.dorremex.fanlemeapp.activity.CommodityCommentActivity;
import com.dorremex.fanlemeapp.activity.CommonWebViewActivity;
import com.dorremex.fanlemeapp.activity.GoodsDetailActivity;
import com.dorremex.fanlemeapp.activity.HotelDetailActivity;
import com.dorremex.fanlemeapp.activity.SearchResultActivity;
import com.dorremex.fanlemeapp.activity.ShopHomeActivity;
import com.dorremex.fanlemeapp.activity.ShoppingCartActivity;
import com.dorremex.fanlemeapp.config.WebUrls;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.ImageLoader;
import com.dorremex.fanlemeapp.model.GoodsItem;
import com.dorremex.fanlemeapp.model.GoodsPage;
import com.dorremex.fanlemeapp.model.HomeGoodsPage;
import com.dorremex.fanlemeapp.model.HomePage;
import com.dorremex.fanlemeapp.view.ImageCycleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页列表 Adapter
 */

public class HomeAdapter extends BaseAdapter {

    /**
     * Each entry fills one pair row, with entry k at list position k + 2; null means only the two
     * header rows are shown.
     */
    private List<GoodsItem> goodsItems;
    /**
     * Feeds the top carousel, the marquee and the four middle banners of row 0, and is read again
     * inside their click listeners.
     */
    private HomePage homeData;
    /**
     * Feeds row 0's six-cell shop grid and its horizontal shop gallery; gridClickListener reads it
     * again at click time.
     */
    private HomeGoodsPage shopData;
    /**
     * Feeds the six-cell new-goods grid of row 1.
     */
    private GoodsPage goodsData;
    private Context context;

    /**
     * The three type values must stay distinct and below typeCount, since ListView picks recycled
     * views by them; because they are final constants, they can also serve as switch labels in
     * getView.
     */
    final int typeCount = 3;
    final int typeBanner = 0;
    final int typeGrid = 1;
    final int typeGoods = 2;
    /**
     * Handed to the carousel as the last argument of setImageResources, alongside the image and
     * title lists.
     */
    private int cycleInterval=2;

    private ShopAdapter shopAdapter;
    private GoodsGridAdapter goodsAdapter;

    private ArrayList<String> imageUrls;
    private ArrayList<String> bannerTitles;
    private ArrayList<String> bannerImageUrls;

    /**
     * Search codes for category cells 1 to 9: cell i sends goodsTypeCodes[i - 1], because cell 0
     * opens a web page instead, so ten category cells need exactly nine codes.
     */
    private String[] goodsTypeCodes = {"65", "9", "104", "6", "57", "60", "10", "62", "8"};

    /**
     * Stores the references as given; the Activity serves as the Context that every listener in
     * this adapter uses to start activities.
     */
    public HomeAdapter(Activity context, HomePage homeData, HomeGoodsPage shopData, GoodsPage goodsData, List<GoodsItem> goodsItems) {
        this.context = context;
        this.homeData = homeData;
        this.shopData = shopData;
        this.goodsData = goodsData;
        this.goodsItems = goodsItems;
    }

    /**
     * Rebuilds the banner lists from scratch on each call, so rebinding row 0 doesn't stack old
     * entries; topBanner entry i gives image slot4 and title slot2 at index i. The carousel is
     * only set when at least one banner exists, and homeData.topBanner must not be null when
     * homeData is set.
     */
    public void setupBanner(ImageCycleView banner) {

        imageUrls = new ArrayList<String>();
        bannerTitles = new ArrayList<String>();
        bannerImageUrls = new ArrayList<String>();

        if(homeData !=null){
            for (int i = 0; i < homeData.topBanner.size(); i++) {
                bannerImageUrls.add(homeData.topBanner.get(i).slot4);
                bannerTitles.add(homeData.topBanner.get(i).slot2);
                imageUrls.add(homeData.topBanner.get(i).slot4);
            }

            if(bannerImageUrls.size()>0){
                banner.setImageResources(bannerImageUrls, bannerTitles, bannerListener,cycleInterval);
            }
        }

    }

    /**
     * The click position indexes topBanner directly, which lines up because setupBanner added the
     * images in topBanner order; the web page gets slot2 as its title and slot5 as its url.
     */
    private ImageCycleView.ImageClickListener bannerListener = new ImageCycleView.ImageClickListener() {
        @Override
        public void onImageClick(int position, View imageView) {
            Intent intent = new Intent(context, CommonWebViewActivity.class);
            intent.putExtra("title", homeData.topBanner.get(position).slot2);
            intent.putExtra("url", homeData.topBanner.get(position).slot5);
            context.startActivity(intent);
        }
    };


    @Override
    public int getCount() {
        // Two header rows come before the goods pairs, so 5 items give 7 rows.
        return goodsItems != null ? goodsItems.size() + 2 : 2;
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the banner row, 1 is the new-goods grid, and every position from 2 on is a
        // goods pair.
        if (position == 0) {
            return typeBanner;
        } else if (position == 1) {
            return typeGrid;
        }
        return typeGoods;
    }


    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns, or a recycled view of
        // another layout could reach getView and its tag cast would fail.
        return typeCount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        BannerHolder bannerholder = null;
        NewGoodsHolder gridHolder = null;
        GoodsPairHolder pairHolder = null;
        // Only the holder that matches this type is set below; the bind switch uses the same type,
        // so it reads that holder and never a null one.
        int type = getItemViewType(position);
        // ListView only recycles a view into a row of the same type, so a non-null convertView
        // already holds this type's holder in its tag; only new views inflate a layout and look up
        // children.
        if (convertView == null) {
            switch (type) {
                case typeBanner:
                    // 推荐操作
                    convertView = AppContext.inflate(R.layout.item_home_recyc);

                    bannerholder = new BannerHolder();
                    bannerholder.cycleView = (ImageCycleView) convertView.findViewById(R.id.imagecycleview);
                    bannerholder.homeGrid = (GridView) convertView.findViewById(R.id.gv_home);
                    bannerholder.marqueeText = (TextView) convertView.findViewById(R.id.tv_marquee);
                    bannerholder.banner1 = (ImageView) convertView.findViewById(R.id.iv_banner1);
                    bannerholder.banner2 = (ImageView) convertView.findViewById(R.id.iv_banner2);
                    bannerholder.banner3 = (ImageView) convertView.findViewById(R.id.iv_banner3);
                    bannerholder.banner4 = (ImageView) convertView.findViewById(R.id.iv_banner4);
                    bannerholder.shopGoodName = (TextView) convertView.findViewById(R.id.tv_shop_good_name);
                    bannerholder.goodsShopLayout = (LinearLayout) convertView.findViewById(R.id.ll_goods_shop);
                    bannerholder.galleryLayout = (LinearLayout) convertView.findViewById(R.id.id_gallery);
                    bannerholder.shopListGrid = (GridView) convertView.findViewById(R.id.gv_home_shop_list);
                    bannerholder.newShopLayout = (LinearLayout) convertView.findViewById(R.id.ll_new_shop);
                    bannerholder.shoppingCartLayout = (LinearLayout) convertView.findViewById(R.id.ll_shoppingcart);
                    bannerholder.linePlayLayout = (LinearLayout) convertView.findViewById(R.id.ll_line_play);
                    bannerholder.classificationLayout = (LinearLayout) convertView.findViewById(R.id.ll_classification);
                    convertView.setTag(bannerholder);
                    break;
                case typeGrid:
                    // GridView
                    convertView = AppContext.inflate(R.layout.item_home_grid2);
                    gridHolder = new NewGoodsHolder();
                    gridHolder.newShopGrid = (GridView) convertView.findViewById(R.id.gv_home_shop_new);
                    gridHolder.newGoodsLayout = (LinearLayout) convertView.findViewById(R.id.ll_new_goods);
                    gridHolder.hotGoodsLayout = (LinearLayout) convertView.findViewById(R.id.ll_hot_goods);
                    convertView.setTag(gridHolder);
                    break;
                case typeGoods:
                    convertView = AppContext.inflate(R.layout.item_home_gride);
                    pairHolder = new GoodsPairHolder();
                    pairHolder.leftImage = (ImageView) convertView.findViewById(R.id.iv_left);
                    pairHolder.rightImage = (ImageView) convertView.findViewById(R.id.iv_rigth);
                    pairHolder.leftName = (TextView) convertView.findViewById(R.id.tv_name_left);
                    pairHolder.rightName = (TextView) convertView.findViewById(R.id.tv_name_rigth);
                    pairHolder.leftPrice = (TextView) convertView.findViewById(R.id.tv_price_left);
                    pairHolder.leftSales = (TextView) convertView.findViewById(R.id.tv_sales_left);
                    pairHolder.rightPrice = (TextView) convertView.findViewById(R.id.tv_price_right);
                    pairHolder.rightSales = (TextView) convertView.findViewById(R.id.tv_sales_right);
                    pairHolder.leftLayout = (LinearLayout) convertView.findViewById(R.id.ll_left);
                    pairHolder.rightLayout = (LinearLayout) convertView.findViewById(R.id.ll_right);
                    // Both pair images get a height of half the screen width minus dip2px(25),
                    // e.g. (1080 - 75) / 2 = 502 px if dip2px(25) is 75; the height is set once
                    // here and kept when the view is reused.
                    pairHolder.leftImage.getLayoutParams().height = (AppContext.getScreenWidth() - AppContext.dip2px(25)) / 2;
                    pairHolder.rightImage.getLayoutParams().height = (AppContext.getScreenWidth() - AppContext.dip2px(25)) / 2;
                    convertView.setTag(pairHolder);
                    break;
                default:
                    break;
            }
        } else {
            switch (type) {
                case typeBanner:
                    bannerholder = (BannerHolder) convertView.getTag();
                    break;
                case typeGrid:
                    gridHolder = (NewGoodsHolder) convertView.getTag();
                    break;
                case typeGoods:
                    pairHolder = (GoodsPairHolder) convertView.getTag();
                    break;
                default:
                    break;
            }
        }

        // This switch runs for new and recycled views alike, so adapters and listeners are
        // replaced on every bind and always close over the current data fields.
        switch (type) {
            case typeBanner:
                // The shopping cart, linePlayLayout and classification shortcuts need no data, so
                // they are wired even when every data source is null.
                bannerholder.shoppingCartLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ShoppingCartActivity.class);
                        context.startActivity(intent);
                    }
                });
                bannerholder.linePlayLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, HotelDetailActivity.class);
                        context.startActivity(intent);
                    }
                });
                bannerholder.classificationLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 分类
                        Intent intent = new Intent(context, ClassificationActivity.class);
                        context.startActivity(intent);
                    }
                });

                // ImageCycleView
                if (homeData != null) {
                    setupBanner(bannerholder.cycleView);
                    bannerholder.homeGrid.setAdapter(new CategoryAdapter());
                    // Any exception from a missing or empty message list is caught, and the
                    // marquee keeps its previous text; otherwise the first message's slot2 is
                    // shown three times with spaces between.
                    try {
                        String text = homeData.message.get(0).slot2;
                        bannerholder.marqueeText.setText(text + "    " + text + "    " + text);
                    } catch (Exception e) {

                    }
                    // banner
                    ImageLoader.getInstance().display(bannerholder.banner1, homeData.middleBanner1.get(0).slot4);
                    ImageLoader.getInstance().display(bannerholder.banner2, homeData.middleBanner1.get(1).slot4);
                    ImageLoader.getInstance().display(bannerholder.banner3, homeData.middleBanner1.get(2).slot4);
                    // The fourth banner is optional: any exception from reading or showing
                    // middleBanner2's first entry hides it. The three middleBanner1 entries above
                    // are read without a guard, so that list needs at least three entries.
                    try {
                        ImageLoader.getInstance().display(bannerholder.banner4, homeData.middleBanner2.get(0).slot4);
                    } catch (Exception e) {
                        bannerholder.banner4.setVisibility(View.GONE);
                    }


                    bannerholder.homeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {

                            // Cell 0 opens a web page with a fixed title and the special-list url
                            // plus an activity parameter; any other cell opens search with the
                            // code at position - 1 and type 1, e.g. cell 3 sends
                            // goodsTypeCodes[2].
                            if(position != 0) {
                                Intent intent = new Intent(context, SearchResultActivity.class);
                                intent.putExtra("goodsType", goodsTypeCodes[position - 1]);
                                intent.putExtra("type", "1");
                                context.startActivity(intent);
                            } else {
                                Intent intent = new Intent(context, AnswerQuestionActivity.class);
                                intent.putExtra("title", "年货街");
                                intent.putExtra("url", WebUrls.specialListUrl + "&activity=143");
                                context.startActivity(intent);
                            }
                        }
                    });
                    bannerholder.marqueeText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
                    // Each middle banner opens the slot5 url of the same entry whose slot4 image
                    // it shows, with slot2 as the title, and reads homeData at click time.
                    bannerholder.banner1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, CommonWebViewActivity.class);
                            intent.putExtra("title", homeData.middleBanner1.get(0).slot2);
                            intent.putExtra("url", homeData.middleBanner1.get(0).slot5);
                            context.startActivity(intent);
                        }
                    });

                    bannerholder.banner2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, CommonWebViewActivity.class);
                            intent.putExtra("title", homeData.middleBanner1.get(1).slot2);
                            intent.putExtra("url", homeData.middleBanner1.get(1).slot5);
                            context.startActivity(intent);
                        }
                    });
                    bannerholder.banner3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, CommonWebViewActivity.class);
                            intent.putExtra("title", homeData.middleBanner1.get(2).slot2);
                            intent.putExtra("url", homeData.middleBanner1.get(2).slot5);
                            context.startActivity(intent);
                        }
                    });
                    bannerholder.banner4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, CommonWebViewActivity.class);
                            intent.putExtra("title", homeData.middleBanner2.get(0).slot2);
                            intent.putExtra("url", homeData.middleBanner2.get(0).slot5);
                            context.startActivity(intent);
                        }
                    });
                }
                // shopData
                if (shopData != null) {
                    // GridView
                    final int itemCount = 6;
                    // Count 6 fixes the shop grid at six cells and switches ShopAdapter to
                    // width-based image height, so gridShops needs at least six entries; a click
                    // at position p opens the shop of gridShops entry p.
                    shopAdapter = new ShopAdapter(context, shopData.gridShops, itemCount);
                    bannerholder.shopListGrid.setAdapter(shopAdapter);
                    bannerholder.shopListGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                            Intent intent = new Intent(context, ShopHomeActivity.class);
                            intent.putExtra("shopId", shopData.gridShops.get(position).shopId);
                            context.startActivity(intent);
                        }
                    });
                    // The new-shop and goods-shop links open the same activity and differ only in
                    // the type extra, 2 here and 1 further down.
                    bannerholder.newShopLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, CommodityCommentActivity.class);
                            intent.putExtra("type", "2");
                            context.startActivity(intent);
                        }
                    });

                    // 小图标
                    bannerholder.galleryLayout.removeAllViews();
                    // Cells are appended in galleryShops order into a layout that was just
                    // emptied, so rebinding never duplicates them, and every cell shares
                    // gridClickListener.
                    for (int i = 0; i < shopData.galleryShops.size(); i++) {
                        View view = AppContext.inflate(R.layout.home_hscrov_item);
                        ImageView imageview = (ImageView) view.findViewById(R.id.img);
                        TextView textview = (TextView) view.findViewById(R.id.title);
                        ImageLoader.getInstance().display(imageview, shopData.galleryShops.get(i).logo);
                        textview.setText(shopData.galleryShops.get(i).name);
                        // 用位置作为 id，点击时据此取店铺
                        view.setId(i);
                        view.setOnClickListener(gridClickListener);
                        bannerholder.galleryLayout.addView(view);
                    }

                    bannerholder.goodsShopLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, CommodityCommentActivity.class);
                            intent.putExtra("type", "1");
                            context.startActivity(intent);
                        }
                    });
                }
                break;
            case typeGrid:
                // goodsData
                if (goodsData != null) {
                    int itemCount = 6;
                    // Count 6 fixes six cells and selects GoodsGridAdapter's third-width sizing
                    // with smaller text, so newGoods needs at least six entries; position p opens
                    // the goods of newGoods entry p.
                    goodsAdapter = new GoodsGridAdapter(context, goodsData.newGoods, itemCount);
                    gridHolder.newShopGrid.setAdapter(goodsAdapter);
                    gridHolder.newShopGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                            Intent intent = new Intent(context, GoodsDetailActivity.class);
                            intent.putExtra("goodsId", goodsData.newGoods.get(position).id);
                            context.startActivity(intent);
                        }
                    });
                    // The new and hot shortcuts both search with goods type 0 and differ only in
                    // type, 2 for new and 1 for hot.
                    gridHolder.newGoodsLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 新品
                            Intent intent = new Intent(context, SearchResultActivity.class);
                            intent.putExtra("goodsType", "0");
                            intent.putExtra("type", "2");
                            context.startActivity(intent);
                        }
                    });
                    gridHolder.hotGoodsLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 热卖
                            Intent intent = new Intent(context, SearchResultActivity.class);
                            intent.putExtra("goodsType", "0");
                            intent.putExtra("type", "1");
                            context.startActivity(intent);
                        }
                    });
                }
                break;
            case typeGoods:
                if (goodsItems != null) {
                    // Row position 2 reads item 0, since the two header rows come first; e.g.
                    // position 5 shows item 3.
                    final GoodsItem item = goodsItems.get(position - 2);
                    pairHolder.leftName.setText(item.name);
                    pairHolder.rightName.setText(item.secondName);
                    // A GoodsItem holds two products. A null secondId marks a lone left product,
                    // and INVISIBLE still keeps the right half's space in the layout.
                    pairHolder.rightLayout.setVisibility(item.secondId == null ? View.INVISIBLE : View.VISIBLE);
                    ImageLoader.getInstance().display(pairHolder.leftImage, item.logo);
                    ImageLoader.getInstance().display(pairHolder.rightImage, item.secondLogo);
                    pairHolder.leftPrice.setText("" + item.price);
                    pairHolder.leftSales.setText("销量:" + item.sale);
                    pairHolder.rightPrice.setText("" + item.secondPrice);
                    pairHolder.rightSales.setText("销量:" + item.secondSale);
                    // Both listeners capture the final item, so a clicked half opens the goods
                    // this row showed at its last bind: the left half by id and the right half by
                    // secondId.
                    pairHolder.leftLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            Intent intent = new Intent(context, GoodsDetailActivity.class);
                            intent.putExtra("goodsId", item.id);
                            context.startActivity(intent);
                        }
                    });
                    pairHolder.rightLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, GoodsDetailActivity.class);
                            intent.putExtra("goodsId", item.secondId);
                            context.startActivity(intent);
                        }
                    });
                }
                break;
            default:
                break;
        }

        // Returns the same view it bound, whether it was inflated here or recycled.
        return convertView;
    }

    /**
     * Row 0 child views, found once when the layout is inflated and kept in its tag for reuse.
     */
    class BannerHolder {
        ImageCycleView cycleView;
        TextView marqueeText;
        GridView homeGrid;
        ImageView banner1, banner2, banner3, banner4;
        TextView shopGoodName;
        LinearLayout goodsShopLayout;
        LinearLayout galleryLayout;
        GridView shopListGrid;
        LinearLayout newShopLayout;
        LinearLayout shoppingCartLayout, linePlayLayout, classificationLayout;
    }

    /**
     * Row 1 child views for the new-goods grid and its two shortcuts.
     */
    class NewGoodsHolder {
        GridView newShopGrid;
        LinearLayout newGoodsLayout, hotGoodsLayout;
    }

    /**
     * Row views for the left and right products of one GoodsItem.
     */
    class GoodsPairHolder {
        ImageView leftImage, rightImage;
        TextView leftName, rightName;
        TextView leftPrice, rightPrice;
        TextView leftSales, rightSales;
        LinearLayout leftLayout, rightLayout;
    }

    /**
     * Shared by all gallery cells: the view id set when a cell was built is its galleryShops
     * index, read at click time, so the list must not shrink between bind and click.
     */
    private android.view.View.OnClickListener gridClickListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, ShopHomeActivity.class);
            intent.putExtra("shopId", shopData.galleryShops.get(v.getId()).shopId);
            context.startActivity(intent);
        }
    };

}
