/*
 * Shows after-sales orders as four swipeable tabs kept in step with a RadioGroup. It is wired like
 * the order list screen, but uses FragmentFactory's cart tabs, which initData clears before
 * attaching the adapter. Checking a radio button jumps the pager without animation. Swiping checks
 * the matching button, recolors the tab backgrounds and reloads that page's fragment. The
 * order_type extra chooses the starting tab after the listeners are in place.
 */
package com.dorremex.fanlemeapp.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.fragment.FragmentFactory;
import com.dorremex.fanlemeapp.util.AppContext;

/**
 * 售后服务  订单分类Tab页面
 */
public class OrderServiceActivity extends BaseActivity implements  RadioGroup.OnCheckedChangeListener {

	/**
	 * Set to this instance in initView; public static so other code can reach the open after-sales
	 * screen.
	 */
	public static Activity current;

	//单选按钮组
	private RadioGroup tabGroup;

	//滑动类型
	private ViewPager viewPager;

	//全部
	private TextView tabAll;

	//待付款
	private TextView tabNotPay;
	//代发货
	private TextView tabNotSend;
	//待收货
	private TextView tabNotReceive;

	//跳转后查询的类型
	private String orderType;

	@Override
	protected void initView() {

		this.setContentView(R.layout.activity_order_service);
		tabGroup = (RadioGroup) this.findViewById(R.id.rdg_order);
		tabAll = (TextView) this.findViewById(R.id.view1);
		tabNotPay = (TextView) this.findViewById(R.id.view2);
		tabNotSend = (TextView) this.findViewById(R.id.view3);
		tabNotReceive = (TextView) this.findViewById(R.id.view4);

		current = this;
		// Checked before the listener is attached, so this does not move the pager, which starts
		// on page 0 in any case.
		tabGroup.check(R.id.rdb_order_all);
		orderType = getIntent().getStringExtra("order_type");
	}

	@Override
	protected void initData() {

		viewPager = (ViewPager) findViewById(R.id.vp);
		FragmentFactory.clearCartTabs();
		viewPager.setAdapter(new OrderPagerAdapter(getSupportFragmentManager()));
		tabGroup.setOnCheckedChangeListener(this);
		viewPager.setOnPageChangeListener(new PageChangeListener());

		// Values 2, 3 and 4 pick tabs 1, 2 and 3 through onCheckedChanged; null or any other value
		// leaves the all tab.
		if ("2".equals(orderType)) {
			tabGroup.check(R.id.rdb_order_not_pay);
		} else if ("3".equals(orderType)) {
			tabGroup.check(R.id.rdb_order_not_send_goods);
		} else if ("4".equals(orderType)) {
			tabGroup.check(R.id.rdb_order_not_receiver_goods);
		}

	}

	public void back(View view) {
		finish();
	}

	// 当单选按钮组的选中项改变时调用 跳转页签
	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		switch (checkedId) {
			case R.id.rdb_order_all:
				// Passing false switches pages at once without the scroll animation.
				// onPageSelected still runs and checks the same, already checked button.
				viewPager.setCurrentItem(0, false);
				break;
			case R.id.rdb_order_not_pay:
				viewPager.setCurrentItem(1, false);
				break;
			case R.id.rdb_order_not_send_goods:
				viewPager.setCurrentItem(2, false);
				break;

			case R.id.rdb_order_not_receiver_goods:
				viewPager.setCurrentItem(3, false);
				break;
		}
	}


	/**
	 * 页面切换监听器
	 * 描述：当页面滑动时切换页签
	 */
	class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			// Each case checks the button for this position and paints that tab red and the other
			// three grey. The reload below runs for every selected position.
			switch (position) {
				case 0:
					tabGroup.check(R.id.rdb_order_all);
					tabAll.setBackgroundColor(AppContext.getColor(R.color.red));
					tabNotPay.setBackgroundColor(AppContext.getColor(R.color.grey_shallow));
					tabNotSend.setBackgroundColor(AppContext.getColor(R.color.grey_shallow));
					tabNotReceive.setBackgroundColor(AppContext.getColor(R.color.grey_shallow));
					break;
				case 1:
					tabGroup.check(R.id.rdb_order_not_pay);
					tabAll.setBackgroundColor(AppContext.getColor(R.color.grey_shallow));
					tabNotPay.setBackgroundColor(AppContext.getColor(R.color.red));
					tabNotSend.setBackgroundColor(AppContext.getColor(R.color.grey_shallow));
					tabNotReceive.setBackgroundColor(AppContext.getColor(R.color.grey_shallow));
					break;
				case 2:
					tabGroup.check(R.id.rdb_order_not_send_goods);
					tabAll.setBackgroundColor(AppContext.getColor(R.color.grey_shallow));
					tabNotPay.setBackgroundColor(AppContext.getColor(R.color.grey_shallow));
					tabNotSend.setBackgroundColor(AppContext.getColor(R.color.red));
					tabNotReceive.setBackgroundColor(AppContext.getColor(R.color.grey_shallow));
					break;
				case 3:
					tabGroup.check(R.id.rdb_order_not_receiver_goods);
					tabAll.setBackgroundColor(AppContext.getColor(R.color.grey_shallow));
					tabNotPay.setBackgroundColor(AppContext.getColor(R.color.grey_shallow));
					tabNotSend.setBackgroundColor(AppContext.getColor(R.color.grey_shallow));
					tabNotReceive.setBackgroundColor(AppContext.getColor(R.color.red));
					break;
			}

			//刷新界面
			FragmentFactory.getCartTab(position).reload();
			super.onPageSelected(position);
		}
	}

	/**
	 * 滑动适配器
	 */
	class OrderPagerAdapter extends FragmentPagerAdapter {

		public OrderPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			//根据页卡索引返回数据
			return FragmentFactory.getCartTab(position);
		}

		@Override
		public int getCount() {
			// Four pages, one for each radio button and each case in onPageSelected.
			return 4;
		}
	}
}
