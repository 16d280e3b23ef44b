/*
 * Shows one row per RankEntry, with rank, name, phone and amount each going into its own text view
 * unchanged. Rows are inflated through AppContext once and reused through a ViewHolder stored in
 * the view's tag. The constructor keeps the caller's list, and a null list shows no rows.
 */
package com.dorremex.fanlemeapp.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.model.RankEntry;
import com.dorremex.fanlemeapp.util.AppContext;

import java.util.List;

/**
 * Ranking rows: rank, name, phone and amount as the server sent them.
 */
public class RankEntryAdapter extends BaseAdapter {

    private List<RankEntry> entries;

    public RankEntryAdapter(List<RankEntry> entries) {
        this.entries = entries;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView never reads it.
        return entries != null ? entries.size() : 0;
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
        if (convertView == null) {
            convertView = AppContext.inflate(R.layout.item_rank_entry);
            holder = new ViewHolder();
            holder.rank = (TextView) convertView.findViewById(R.id.tv_rank);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.phone = (TextView) convertView.findViewById(R.id.tv_phone);
            holder.amount = (TextView) convertView.findViewById(R.id.tv_amount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each field is set on every bind, so a reused row never keeps text from the entry it
        // showed before.
        RankEntry entry = entries.get(position);
        holder.rank.setText(entry.rank);
        holder.name.setText(entry.name);
        holder.phone.setText(entry.phone);
        holder.amount.setText(entry.amount);
        return convertView;
    }

    /**
     * Holds the four text views looked up once when the row is inflated.
     */
    class ViewHolder {
        public TextView rank;
        public TextView name;
        public TextView phone;
        public TextView amount;
    }
}
