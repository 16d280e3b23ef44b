/*
 * Turns a list of GroupApply join requests into rows showing an icon, a name, an optional group
 * line, a remark, a status label and an action button. getView inflates each row once and caches
 * its views in a ViewHolder stored as the tag. Each bind then picks the icon and group line from
 * applyType, and the label and button visibility from status. A null list gives zero rows.
 */
package com.dorremex.fanlemeapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.model.GroupApply;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.ImageLoader;

import java.util.List;

/** 
 * 类说明: 请求列表adapter
 */
public class JoinRequestAdapter extends BaseAdapter
{
	private Context context;
	private List<GroupApply> requests;

	public JoinRequestAdapter(Context context, List<GroupApply> requests)
	{
		this.context = context;
		this.requests = requests;
	}
	
	@Override
	public int getCount()
	{
		// A null list reports 0 rows, so getView is never called and requests.get is not reached.
		return requests != null ? requests.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		// The row is inflated once and its six views are cached in the holder; recycled rows skip
		// findViewById.
		if (convertView == null)
		{
			convertView = AppContext.inflate(R.layout.item_requist);
			holder = new ViewHolder();
			holder.icon  = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.account =(TextView) convertView.findViewById(R.id.tv_account);
			holder.remark =(TextView) convertView.findViewById(R.id.tv_remark);
			holder.state = (TextView) convertView.findViewById(R.id.tv_state);
			holder.viewButton  = (TextView) convertView.findViewById(R.id.tv_view);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		GroupApply request = requests.get(position);
		// An applyType of "1" shows the sender's avatar and hides the account line. Any other
		// value, including null, shows the group image and a fixed prefix plus the group name.
		// Both branches set visibility because recycled rows keep the last state.
		if("1".equals(request.applyType)){
			ImageLoader.getInstance().display(holder.icon, request.sendHead);
			holder.name.setText(request.sendName);
			holder.account.setVisibility(View.GONE);
		}else{
			ImageLoader.getInstance().display(holder.icon, request.groupImg);
			holder.name.setText(request.sendName);
			holder.account.setVisibility(View.VISIBLE);
			holder.account.setText("\u8bf7\u6c42\u52a0\u7fa4:" + request.groupName);
		}
		// A status of "0" shows the first fixed label with the view button. "1" shows the second
		// label without the button. Any other value, null included, falls to the third label, also
		// without the button.
		if("0".equals(request.status)){
			holder.state.setText("\u672a\u5904\u7406");
			holder.viewButton.setVisibility(View.VISIBLE);
		}else if("1".equals(request.status)){
			holder.state.setText("\u5df2\u540c\u610f");
			holder.viewButton.setVisibility(View.GONE);
		}else{
			holder.state.setText("\u5df2\u62d2\u7edd");
			holder.viewButton.setVisibility(View.GONE);
		}
		// Only an exact empty string hides the remark. A null remark fails equals, so the view
		// stays visible.
		if("".equals(request.remark)){
			holder.remark.setVisibility(View.GONE);
		}else{
			holder.remark.setVisibility(View.VISIBLE);
		}
		holder.remark.setText(request.remark);
		
		return convertView;
	}
	
	class ViewHolder
	{
		public TextView name;
		public TextView account;
		public TextView remark;
		public TextView state;
		public TextView viewButton;

		public ImageView icon;
	}
}
