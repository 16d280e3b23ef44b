/*
 * Binds UserProfile records to item_img_text rows, loading each head image through the ImageLoader
 * singleton and showing the name beside it.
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
import com.dorremex.fanlemeapp.model.UserProfile;

import java.util.List;

public class ImageTextAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied here; a null list makes getCount return 0.
     */
    private List<UserProfile> imageTexts;
    private Context context;

    public ImageTextAdapter(Context context, List<UserProfile> imageTexts) {
        this.context = context;
        this.imageTexts = imageTexts;
    }

    @Override
    public int getCount() {
        return imageTexts != null ? imageTexts.size() : 0;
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
        ViewHolder holder;
        // Rows are inflated once and then recycled; the ViewHolder in the tag holds the icon and
        // name views, so rebinding needs no findViewById.
        if (convertView == null) {
            convertView = AppContext.inflate(R.layout.item_img_text);
            holder = new ViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UserProfile imageText = imageTexts.get(position);
        // headUrl is handed to the loader on every bind so that a recycled row is pointed at this
        // profile's image.
        ImageLoader.getInstance().display(holder.iconView, imageText.headUrl);
        holder.nameView.setText(imageText.name);

        return convertView;
    }

    class ViewHolder {
        public TextView nameView;
        public ImageView iconView;
    }

}
