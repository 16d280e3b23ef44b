/*
 * Fills grid cells from a list of ThreeSlotRecord cities, showing only slot2 in one text view per
 * cell. Cell views are reused through a ViewHolder kept in the tag, and a null list gives an empty
 * grid.
 */
package com.dorremex.fanlemeapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.model.ThreeSlotRecord;

import java.util.List;

/**
 * Hot cities as grid cells showing the name (slot2; slot1 is the city id).
 */
public class CityAdapter extends BaseAdapter {
    private Context context;
    private List<ThreeSlotRecord> cities;

    public CityAdapter(Context context, List<ThreeSlotRecord> cities) {
        this.context = context;
        this.cities = cities;
    }

    @Override
    public int getCount() {
        // Null is treated as empty, so the grid can be attached before the cities load.
        return cities == null ? 0 : cities.size();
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
            convertView = View.inflate(context, R.layout.item_city, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_city);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // getItem returns null and getItemId returns 0, so code handling a tapped cell has to take
        // the record from the list by position.
        holder.name.setText(cities.get(position).slot2);
        return convertView;
    }

    /**
     * Keeps the single text view so a reused cell skips findViewById.
     */
    class ViewHolder {
        public TextView name;
    }
}
