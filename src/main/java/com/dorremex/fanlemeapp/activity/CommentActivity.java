/*
 * Shows two entry rows that both open ShopCommentActivity, differing only in the "type" extra they
 * pass.
 */
package com.dorremex.fanlemeapp.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.dorremex.fanlemeapp.R;

public class CommentActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout shop_comment_layout, commodity_comment_layout;
    @Override
    protected void initView() {
        setContentView(R.layout.activity_comment);
        shop_comment_layout = (LinearLayout) findViewById(R.id.ll_shop_comment);
        shop_comment_layout.setOnClickListener(this);
        commodity_comment_layout = (LinearLayout) findViewById(R.id.ll_commodity_comment);
        commodity_comment_layout.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }


    public void back(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // The shop-comment row passes type "2" and the commodity-comment row passes type "1";
        // clicks from any other id are ignored.
        switch (v.getId()) {
            case R.id.ll_shop_comment:
                intent = new Intent(this,ShopCommentActivity.class);
                intent.putExtra("type","2");
                startActivity(intent);
                break;
            case R.id.ll_commodity_comment:
                intent = new Intent(this,ShopCommentActivity.class);
                intent.putExtra("type","1");
                startActivity(intent);
                break;
        }
    }
}
