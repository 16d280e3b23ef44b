/*
 * Binds EventItem records to item_init rows, showing start time and title and deriving the icon
 * visibility, state label and text colours from the status string.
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
import com.dorremex.fanlemeapp.model.EventItem;

import java.util.List;

public class ApplyStateAdapter extends BaseAdapter {

	private List<EventItem> applys;
	private Context context;
	
	public ApplyStateAdapter(Context context, List<EventItem> applys) {
		this.context = context;
		this.applys = applys;
	}
	
	@Override
	public int getCount() {
		return applys != null ? applys.size() : 0;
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
		// The ViewHolder kept in the row's tag lets a recycled row skip its findViewById calls.
		ViewHolder holder;
		if(convertView == null) {
			convertView = AppContext.inflate(R.layout.item_init);
			holder = new ViewHolder();
			holder.timeView =(TextView) convertView.findViewById(R.id.tv_time);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.stateView = (TextView) convertView.findViewById(R.id.tv_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only status 1, 2 and 3 change the icon, label and colours; any other value, null
		// included, leaves them as the reused row last had them.
		EventItem loan = applys.get(position);
		holder.timeView.setText(loan.startTime);
		holder.nameView.setText(loan.title);
		String status = loan.status;
		// Status 1 shows the icon and paints title and label red. Status 2 keeps the icon but
		// greys both. Status 3 hides the icon with View.GONE, so the icon takes no space, and
		// greys both.
		if("1".equals(status)){
			holder.iconView.setVisibility(View.VISIBLE);
			holder.stateView.setText("开放申请");
			holder.nameView.setTextColor(AppContext.getColor(R.color.red));
			holder.stateView.setTextColor(AppContext.getColor(R.color.red));
		} else if("2".equals(status)) {
			holder.iconView.setVisibility(View.VISIBLE);
			holder.stateView.setText("暂停申请");
			holder.nameView.setTextColor(AppContext.getColor(R.color.grey));
			holder.stateView.setTextColor(AppContext.getColor(R.color.grey));
		} else if("3".equals(status)) {
			holder.iconView.setVisibility(View.GONE);
			holder.stateView.setText("已过期");
			holder.nameView.setTextColor(AppContext.getColor(R.color.grey));
			holder.stateView.setTextColor(AppContext.getColor(R.color.grey));
		}
		return convertView;
	}

	class ViewHolder {
		public TextView timeView;
		public TextView nameView;
		public TextView stateView;
		public ImageView iconView;
	}
	
}
