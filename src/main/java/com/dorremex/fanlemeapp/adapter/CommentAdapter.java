/*
 * Shows favourite goods, each row with an image loaded through ImageLoader, a name and a delete
 * action. Delete asks for confirmation, then deleteCollect POSTs the id to
 * ApiUrls.deleteCollectionUrl. On success it casts the context to ShopCommentActivity and calls
 * reload, so the adapter must be created with that activity. Other result codes either send the
 * user to login or show the server's message.
 */
package com.dorremex.fanlemeapp.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.activity.ShopCommentActivity;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.ImageLoader;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.model.CollectGoods;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentAdapter extends BaseAdapter {

    /**
     * Held by reference; getCount treats a null list as empty.
     */
    private List<CollectGoods> comments;
    private Context context;

    public CommentAdapter(Context context, List<CollectGoods> comments) {
        this.context = context;
        this.comments = comments;
    }

    @Override
    public int getCount() {
        return comments != null ? comments.size() : 0;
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
            convertView = AppContext.inflate(R.layout.item_comment);
            holder = new ViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.deleteView = (TextView) convertView.findViewById(R.id.tv_delect);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Final so the dialog listeners can capture it; the id used at click time is this row's,
        // even after the view is later recycled.
        final CollectGoods comment = comments.get(position);
        // picUrl is handed to the ImageLoader singleton on every bind, recycled rows included.
        ImageLoader.getInstance().display(holder.iconView, comment.picUrl);
        holder.nameView.setText(comment.name);
        // Set on every bind so the listener follows the item now at this position, replacing the
        // one from the row's previous use.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(context).setMessage("确定删除该收藏吗？").setTitle("提示：")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                deleteCollect(comment.id);
                                dialog.dismiss();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });

        return convertView;
    }

    /**
     * Caches the three child views of an item_comment row; stored as the row's tag.
     */
    class ViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView deleteView;
    }

    /**
     * Asynchronous: builds a JSON body holding the id and POSTs it as UTF-8 application/json. The
     * outcome is handled in the callback rather than returned.
     */
    private void deleteCollect(String collectId) {
        final HttpUtils client = new HttpUtils();
        client.configCurrentHttpCacheExpiry(0L);
        com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
        try {
            Map map = new HashMap();
            // The id is wrapped in brackets, so 42 is sent as the JSON array [42], and the map
            // goes through buildRequestWithIds instead of toJson.
            map.put("id", "[" + collectId + "]");
            String data = JsonUtils.buildRequestWithIds(map);
            StringEntity entity = new StringEntity(data, "utf-8");
            params.setBodyEntity(entity);
            params.setContentType("application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }
        client.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, ApiUrls.deleteCollectionUrl, params, new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                // A failed request only shows a toast; the list stays as it is.
                Toast.makeText(AppContext.getContext(), "服务器访问失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> response) {
                try {
                    JSONObject json = new JSONObject(response.result);
                    String result = json.getString("result");
                    // 10000 reloads the list through ShopCommentActivity, 10014 goes to
                    // LoginHelper.toLogin, and any other code shows resultDesc. A missing result
                    // or resultDesc field throws JSONException, which is only printed.
                    if ("10000".equals(result)) {
                        ((ShopCommentActivity) context).reload();
                    } else if ("10014".equals(result)) {
                        LoginHelper.toLogin(context);
                    } else {
                        Toast.makeText(AppContext.getContext(), json.getString("resultDesc"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
