/*
 * Fills a list with one row per group, showing each group's name beside an icon. Every row loads
 * the same fixed image address whatever the group is. Row views are inflated once and then reused,
 * with their child views cached in a holder stored in the view's tag.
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
import com.dorremex.fanlemeapp.model.GroupInfo;

import java.util.List;

public class ImgTextAdapter extends BaseAdapter {
    private Context context;
    private List<GroupInfo> groups;

    public ImgTextAdapter(Context context, List<GroupInfo> groups) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows instead of failing.
        return groups==null?0:groups.size();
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
        ImgTextViewHolder holder = null;
        // Inflate and look up the child views only when there is no recycled view; a reused view
        // already carries its holder in the tag, which avoids repeated findViewById calls.
        if (convertView == null) {
            convertView = AppContext.inflate(R.layout.item_img_text);
            holder = new ImgTextViewHolder();
            holder.icon = (ImageView)convertView.findViewById(R.id.iv_icon);
            holder.name = (TextView)convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        }
        else {
            holder = (ImgTextViewHolder)convertView.getTag();
        }

        GroupInfo groupInfo = groups.get(position);

        // Only the name below comes from the group; the icon address does not depend on it.
        ImageLoader.getInstance().display(holder.icon,  "http://img-slave.example/im/groupChart.jpg");
        holder.name.setText(groupInfo.groupName);

        return convertView;
    }

    class ImgTextViewHolder {
        public ImageView icon;
        public TextView name;
    }
}
