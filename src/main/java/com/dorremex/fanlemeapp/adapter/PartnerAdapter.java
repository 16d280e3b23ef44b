/*
 * Binds partner summaries to rows that show an avatar, a name, a masked mobile number and a detail
 * link. Each bind falls back to a default avatar when the image URL is empty, and to the account
 * when the name is empty. The detail link opens GradeDetailInfoActivity with the partner's userId.
 */
package com.dorremex.fanlemeapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.activity.GradeDetailInfoActivity;
import com.dorremex.fanlemeapp.model.UserBrief;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.ImageLoader;

import java.util.List;

public class PartnerAdapter extends BaseAdapter {

    private Context context;
    /**
     * The list is kept as passed, and getCount treats null as empty.
     */
    private List<UserBrief> Partners;

    public PartnerAdapter(Context context, List<UserBrief> Partners) {
        this.context = context;
        this.Partners = Partners;
    }

    @Override
    public int getCount() {
        return Partners != null ? Partners.size() : 0;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = AppContext.inflate(R.layout.item_partner);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.mobile = (TextView) convertView.findViewById(R.id.tv_mobile);
            holder.detail = (TextView) convertView.findViewById(R.id.tv_detail);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final UserBrief Partner = Partners.get(position);
        Log.d("image", Partner.picImage);
        // An empty image string shows the bundled user_bg drawable instead. Setting it every time
        // also replaces any image left on a recycled row.
        if (!"".equals(Partner.picImage)) {
            ImageLoader.getInstance().display(holder.icon, Partner.picImage);
        } else {
            holder.icon.setImageResource(R.drawable.user_bg);
        }
        // An empty name falls back to the account, so name "" with account "a01" shows 姓名：a01.
        if (!"".equals(Partner.name)) {
            holder.name.setText("姓名：" + Partner.name);
        } else {
            holder.name.setText("姓名：" + Partner.account);
        }

        //隐藏手机号码中间部分
        String mobile = Partner.mobile;
        // Keeps the first 3 and the digits at index 7 to 10 of an 11-digit number, e.g.
        // 13812345678 becomes 138****5678; a shorter or null number throws, is caught, and the row
        // shows the label with no number.
        try {
            holder.mobile.setText("手机号：" + mobile.subSequence(0, 3) + "****" + mobile.subSequence(7, 11));
        } catch (Exception e) {
            e.printStackTrace();
            holder.mobile.setText("手机号：");
        }

        // The listener is set on every bind, so a recycled row opens the detail of the partner it
        // shows now, not the one it was created for.
        holder.detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent toDetail = new Intent(context, GradeDetailInfoActivity.class);
                // Only the userId is passed to the detail screen.
                toDetail.putExtra("userId", Partner.userId);
                context.startActivity(toDetail);
            }
        });

        return convertView;
    }


    class ViewHolder {
        ImageView icon;
        TextView name;
        TextView mobile;
        TextView detail;
    }
}
