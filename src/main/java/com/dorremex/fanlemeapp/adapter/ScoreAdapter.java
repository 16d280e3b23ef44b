/*
 * Binds BalanceRecord2 entries to item_init_common rows, showing time, remark and a labelled
 * amount.
 */
package com.dorremex.fanlemeapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.model.BalanceRecord2;

import java.util.List;

public class ScoreAdapter extends BaseAdapter {
	
	/**
	 * Held by reference; a null list makes getCount return 0.
	 */
	private List<BalanceRecord2> scoreRecords;
	private Context context;
	
	public ScoreAdapter(Context context, List<BalanceRecord2> scoreRecords) {
		this.context = context;
		this.scoreRecords = scoreRecords;
	}

	@Override
	public int getCount() {
		return scoreRecords != null ? scoreRecords.size() : 0;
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
		// Reuses the recycled row and its tagged ViewHolder when available; the three text views
		// are looked up only for a newly inflated row.
		if(convertView == null) {
			convertView = AppContext.inflate(R.layout.item_init_common);
			holder = new ViewHolder();
			holder.timeView =(TextView) convertView.findViewById(R.id.tv_time);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.inteView = (TextView) convertView.findViewById(R.id.tv_inte);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BalanceRecord2 record = scoreRecords.get(position);
		holder.timeView.setText(record.optTime);
		holder.nameView.setText(record.remark);
		// The amount follows a fixed label, so amount 50 shows as the label then 50;
		// IntegralLogAdapter fills the same layout field without it.
		holder.inteView.setText("积分：" + record.amount);
		return convertView;
	}
	
	class ViewHolder {
		public TextView timeView;
		public TextView nameView;
		public TextView inteView;
	}

}
