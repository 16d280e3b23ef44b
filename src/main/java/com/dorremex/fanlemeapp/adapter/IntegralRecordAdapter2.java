/*
 * Binds income records to rows of the item_self_inte layout, filling only the time, title and
 * income text of each; the adapter adds no click handling.
 */
package com.dorremex.fanlemeapp.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.model.IncomeRecord;
import com.dorremex.fanlemeapp.util.AppContext;

import java.util.List;

public class IntegralRecordAdapter2 extends BaseAdapter {

    private List<IncomeRecord> items;

    public IntegralRecordAdapter2(List<IncomeRecord> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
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

        // Views are looked up once per inflated row and kept in a ViewHolder tag, so recycled rows
        // skip findViewById.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = AppContext.inflate(R.layout.item_self_inte);
            holder = new ViewHolder();
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.inte = (TextView) convertView.findViewById(R.id.tv_inte);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // getCount returns 0 for a null list, so this get runs only when items holds at least
        // position + 1 records.
        final IncomeRecord item = items.get(position);

        holder.time.setText(item.time);
        holder.name.setText(item.title);
        // The income string is shown as given, with no formatting or sign added.
        holder.inte.setText(item.income);

        return convertView;
    }

    class ViewHolder {
        public TextView time;
        public TextView name;
        public TextView inte;
    }
}
