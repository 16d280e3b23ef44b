/*
 * Inflates the order-detail layout and closes on back; initData and onClick have empty bodies, so
 * no data loads and clicks do nothing.
 */
package com.dorremex.fanlemeapp.activity;

import android.view.View;

import com.dorremex.fanlemeapp.R;

public class LineOrderDetailActivity extends BaseActivity implements View.OnClickListener{


    @Override
    protected void initView() {
        setContentView(R.layout.activity_line_order_detail);

    }

    @Override
    protected void initData() {

    }

    public void back(View view){
        finish();
    }


    @Override
    public void onClick(View v) {

    }
}
