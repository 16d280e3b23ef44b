/*
 * Lists product summaries, one row each showing logo, name, price and a sales line. Inflated rows
 * are reused through a holder kept in each view's tag, so lookups happen once per view. The list
 * is held by reference as passed in.
 */
package com.dorremex.fanlemeapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.ImageLoader;
import com.dorremex.fanlemeapp.model.GoodsSummary;

import java.util.List;

public class ProductListAdapter extends BaseAdapter {
    private Context context;
    private List<GoodsSummary> products;

    public ProductListAdapter(Context context, List<GoodsSummary> products) {
        this.context = context;
        this.products = products;
    }

    @Override
    public int getCount() {
        // A null list counts as empty rather than failing.
        return products==null?0:products.size();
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
        ProductListViewHolder holder = null;
        // Views are inflated and looked up only when no recycled view is given; otherwise the
        // holder is read back from the tag.
        if (convertView == null) {
            convertView = AppContext.inflate(R.layout.item_search_result);
            holder = new ProductListViewHolder();
            holder.image = (ImageView)convertView.findViewById(R.id.iv_img);
            holder.name = (TextView)convertView.findViewById(R.id.tv_name);
            holder.price = (TextView)convertView.findViewById(R.id.tv_price);
            holder.sales = (TextView)convertView.findViewById(R.id.tv_sale);
            convertView.setTag(holder);
        }
        else {
            holder = (ProductListViewHolder)convertView.getTag();
        }

        GoodsSummary product = products.get(position);
        // Every field is rebound on each call, so a reused row never keeps the content of an
        // earlier product.
        ImageLoader.getInstance().display(holder.image, product.logo);
        holder.name.setText(product.name);
        holder.price.setText(product.price);
        // The sale value is appended to a fixed label by string concatenation, whatever its type.
        holder.sales.setText("销量：" + product.sale);

        return convertView;
    }

    class ProductListViewHolder {
        ImageView image;
        TextView name;
        TextView price;
        TextView sales;
    }
}
