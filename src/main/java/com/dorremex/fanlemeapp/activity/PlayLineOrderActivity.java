/*
 * Shows the line order layout and closes on back; it loads no data, and its click handler does
 * nothing.
 */
package com.dorremex.fanlemeapp.activity;

import android.view.View;

import com.dorremex.fanlemeapp.R;

public class PlayLineOrderActivity extends BaseActivity implements View.OnClickListener{
    @Override
    protected void initView() {
        setContentView(R.layout.activity_play_line_order);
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
