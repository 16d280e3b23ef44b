/*
 * Shows orders in a ViewPager of three fragment pages taken from FragmentFactory, with a radio
 * group kept in step in both directions. Checking a radio moves the pager without animation.
 * Selecting a page checks the matching radio, colours the selected indicator red and the others
 * grey, and reloads that page's fragment. An "order_type" extra of "2" or "3" opens on page 1 or
 * page 2.
 */
package com.dorremex.fanlemeapp.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.fragment.FragmentFactory;
import com.dorremex.fanlemeapp.util.AppContext;

/**
 * 购物订单
 *
 */
public class ConsumptionActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	private RadioGroup radioGroup;
	/**
	 * Static reference set in initView, so other code can reach the running instance.
	 */
	public static Activity activity;
	private ViewPager viewPager;
	private TextView allTab, unpaidTab ,unshippedTab;
	private String orderType;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_consumption_1);
		
		radioGroup = (RadioGroup) findViewById(R.id.rdg_order);
		allTab = (TextView) findViewById(R.id.view1);
		unpaidTab = (TextView) findViewById(R.id.view2);
		unshippedTab = (TextView) findViewById(R.id.view3);
		activity = this;
		// Checked before any listener is attached, so this first check does not try to move the
		// pager, which is not found until initData.
		radioGroup.check(R.id.rdb_order_all);

		orderType = getIntent().getStringExtra("order_type");
	}

	@Override
	protected void initData() {
		viewPager = (ViewPager) findViewById(R.id.vp);
		// Called before the pager adapter is created, so every getItem call reaches the factory
		// after this reset.
		FragmentFactory.clearSettingsTabs();
		viewPager.setAdapter(new OrderPagerAdapter(getSupportFragmentManager()));
		radioGroup.setOnCheckedChangeListener(this);

		viewPager.setOnPageChangeListener(new PageChangeListener());

		// Runs after the checked-change listener is attached, so the check also moves the pager.
		// For example "2" checks not-pay and shows page 1, while any other value stays on page 0.
		if ("2".equals(orderType)) {
			radioGroup.check(R.id.rdb_order_not_pay);
		} else if ("3".equals(orderType)) {
			radioGroup.check(R.id.rdb_order_not_send_goods);
		}

	}

	public void back(View v){
		finish();
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
		case R.id.rdb_order_all:
			// The false argument switches a tab without the smooth scroll animation.
			viewPager.setCurrentItem(0,false);
			break;
		case R.id.rdb_order_not_pay:
			viewPager.setCurrentItem(1,false);
			break;
		case R.id.rdb_order_not_send_goods:
			viewPager.setCurrentItem(2,false);
			break;
		case R.id.rdb_order_not_receiver_goods:
			viewPager.setCurrentItem(3,false);
			break;
		}
	}
	class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			// For each of positions 0 to 2, the matching radio is checked, its indicator turns red
			// and the other two turn grey; position 3 changes nothing here.
			switch (position) {
			case 0:
				radioGroup.check(R.id.rdb_order_all);
				allTab.setBackgroundColor(AppContext.getColor(R.color.red));
				unpaidTab.setBackgroundColor(AppContext.getColor(R.color.grey_shallow));
				unshippedTab.setBackgroundColor(AppContext.getColor(R.color.grey_shallow));
				break;
			case 1:
				radioGroup.check(R.id.rdb_order_not_pay);
				allTab.setBackgroundColor(AppContext.getColor(R.color.grey_shallow));
				unpaidTab.setBackgroundColor(AppContext.getColor(R.color.red));
				unshippedTab.setBackgroundColor(AppContext.getColor(R.color.grey_shallow));
				break;
			case 2:
				radioGroup.check(R.id.rdb_order_not_send_goods);
				allTab.setBackgroundColor(AppContext.getColor(R.color.grey_shallow));
				unpaidTab.setBackgroundColor(AppContext.getColor(R.color.grey_shallow));
				unshippedTab.setBackgroundColor(AppContext.getColor(R.color.red));
				break;
			case 3:
				break;
			}
			// Reloads the chosen page's fragment on every selection, including a return to a page
			// that was already built.
			FragmentFactory.getSettingsTab(position).reload();
			super.onPageSelected(position);
		}
	}

	class OrderPagerAdapter extends FragmentStatePagerAdapter {

		public OrderPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return FragmentFactory.getSettingsTab(position);
		}

		@Override
		public int getCount() {
			// Three pages, so valid positions are 0, 1 and 2.
			return 3;
		}

	}
}
