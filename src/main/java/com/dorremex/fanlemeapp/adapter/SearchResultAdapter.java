/*
 * Lists search results in one of two layouts, fixed at construction: one product per row, or two
 * shops side by side per row. The mode decides which of the two lists getCount reads and which
 * view type getItemViewType reports. getView then inflates or recycles the matching layout and
 * binds either a GoodsSummary or a SearchProductPair. In the pair layout, tapping either half
 * opens the shop home screen for that side. View holders kept in each row's tag avoid repeated
 * view lookups.
 */
package com.dorremex.fanlemeapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.activity.ShopHomeActivity;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.ImageLoader;
import com.dorremex.fanlemeapp.model.GoodsSummary;
import com.dorremex.fanlemeapp.model.SearchProductPair;

import java.util.List;

public class SearchResultAdapter extends BaseAdapter {
    /**
     * Two types are declared so the list view keeps separate recycling pools; a recycled view
     * handed to getView then always comes from the same type, which is what makes the holder casts
     * below hold.
     */
    final int VIEW_TYPE_COUNT = 2;

    final int TYPE_SINGLE = 0;
    final int TYPE_PAIR = 1;

    private Context context;
    private List<GoodsSummary> products;
    private List<SearchProductPair> pairs;
    /**
     * Any value other than TYPE_SINGLE selects the pair layout, since the checks below only test
     * for TYPE_SINGLE.
     */
    private int mode = TYPE_SINGLE;

    public SearchResultAdapter(Context context, List<GoodsSummary> products, List<SearchProductPair> pairs, int mode) {
        this.context = context;
        this.products = products;
        this.pairs = pairs;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        // Only the list that matches the mode is counted; a null list gives zero rows.
        int size = 0;

        if (mode == TYPE_SINGLE) {
            if (products != null)
                size = products.size();
        }
        else {
            if (pairs != null)
                size = pairs.size();
        }

        return size;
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
    public int getItemViewType(int position) {

        // Every row in one adapter gets the same type, because the type depends only on the mode,
        // not on the position.
        return mode == TYPE_SINGLE ? TYPE_SINGLE : TYPE_PAIR;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ProductViewHolder productViewHolder = null;
        ProductPairViewHolder pairViewHolder = null;

        int vt = getItemViewType(position);
        if (convertView == null) {
            switch (vt) {
                case TYPE_SINGLE:
                    convertView = AppContext.inflate(R.layout.item_search_result);
                    productViewHolder = new ProductViewHolder();
                    productViewHolder.image = (ImageView) convertView.findViewById(R.id.iv_img);
                    productViewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
                    productViewHolder.price = (TextView) convertView.findViewById(R.id.tv_price);
                    productViewHolder.sales = (TextView) convertView.findViewById(R.id.tv_sale);
                    convertView.setTag(productViewHolder);
                    break;
                case TYPE_PAIR:
                    convertView = AppContext.inflate(R.layout.item_search);
                    pairViewHolder = new ProductPairViewHolder();
                    pairViewHolder.leftImage = (ImageView) convertView.findViewById(R.id.iv_left);
                    pairViewHolder.rightImage = (ImageView) convertView.findViewById(R.id.iv_rigth);
                    pairViewHolder.leftLayout = (LinearLayout) convertView.findViewById(R.id.ll_left);
                    pairViewHolder.rightLayout = (LinearLayout) convertView.findViewById(R.id.ll_right);
                    pairViewHolder.leftName = (TextView) convertView.findViewById(R.id.tv_name_left);
                    pairViewHolder.rightName = (TextView) convertView.findViewById(R.id.tv_name_rigth);

                    // each image is half of the screen width minus the margins
                    pairViewHolder.leftImage.getLayoutParams().height = (AppContext.getScreenWidth() - AppContext.dip2px(25)) / 2;
                    // For example, on a 1080-pixel-wide screen where 25dp is 75 pixels, each image
                    // height becomes (1080 - 75) / 2 = 502 pixels; only the height is set here.
                    pairViewHolder.rightImage.getLayoutParams().height = (AppContext.getScreenWidth() - AppContext.dip2px(25)) / 2;
                    convertView.setTag(pairViewHolder);
                    break;
            }
        } else {
            // A reused view carries the holder created for its own type, so only the holder for vt
            // is read and the other one stays null.
            switch (vt) {
                case TYPE_SINGLE:
                    productViewHolder = (ProductViewHolder) convertView.getTag();
                    break;
                case TYPE_PAIR:
                    pairViewHolder = (ProductPairViewHolder) convertView.getTag();
                    break;
            }
        }

        // Binding runs for both new and reused rows, so every shown field is overwritten each
        // time.
        switch (vt) {
            case TYPE_SINGLE: {
                GoodsSummary product = products.get(position);
                ImageLoader.getInstance().display(productViewHolder.image, product.logo);
                productViewHolder.name.setText(product.name);
                productViewHolder.price.setText(product.price);
                productViewHolder.sales.setText("销量：" + product.sale);
            }
            break;
            case TYPE_PAIR: {
                // The pair is final so the click listeners below can capture it. Listeners are set
                // again on every bind, so a reused row opens the shop of its current pair, not an
                // earlier one.
                final SearchProductPair pair = pairs.get(position);
                ImageLoader.getInstance().display(pairViewHolder.leftImage, pair.leftLogo);
                ImageLoader.getInstance().display(pairViewHolder.rightImage, pair.rightLogo);

                pairViewHolder.leftName.setText(pair.leftName);
                pairViewHolder.rightName.setText(pair.rightName);

                pairViewHolder.leftLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The shop id travels to the shop home screen in the "shopId" extra,
                        // started from the adapter's context.
                        Intent intent = new Intent(context, ShopHomeActivity.class);
                        intent.putExtra("shopId", pair.leftShopId);
                        context.startActivity(intent);
                    }
                });
                pairViewHolder.rightLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A pair with no right shop id ignores taps on the right half, so no
                        // screen opens.
                        if (pair.rightShopId == null) {
                            return;
                        }

                        Intent intent = new Intent(context, ShopHomeActivity.class);
                        intent.putExtra("shopId", pair.rightShopId);
                        context.startActivity(intent);
                    }
                });
            }
            break;
        }

        return convertView;
    }

    class ProductViewHolder {
        ImageView image;
        TextView name;
        TextView price;
        TextView sales;
    }

    class ProductPairViewHolder {
        ImageView leftImage;
        ImageView rightImage;
        TextView leftName;
        TextView rightName;
        LinearLayout leftLayout;
        LinearLayout rightLayout;
    }
}
