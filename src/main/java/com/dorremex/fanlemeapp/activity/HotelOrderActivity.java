/*
 * Shows a user's orders as five ViewPager pages, kept in step with a RadioGroup and five indicator
 * views. FragmentFactory supplies each page. Checking a radio moves the pager, and selecting a
 * page checks the matching radio, colours its indicator red and reloads that page. The order_type
 * extra picks the first page: "2" gives page 1, "3" gives page 3, "4" gives page 4, and any other
 * value stays on page 0.
 */
package com.dorremex.fanlemeapp.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.fragment.FragmentFactory;
import com.dorremex.fanlemeapp.util.AppContext;

public class HotelOrderActivity extends BaseActivity implements OnCheckedChangeListener{
	/**
	 * Set in initView and held statically so other code can reach this screen.
	 */
	public static Activity instance;
	private ViewPager vp;
	private RadioGroup rdg_Order;
	private TextView view1,view2,view3,view4,view5,serviceView;
	private String orderType;
	@Override
	protected void initView() {
		setContentView(R.layout.activity_hotel_order);
		rdg_Order = (RadioGroup) findViewById(R.id.rdg_order);
		view1 = (TextView) findViewById(R.id.view1);
		view2 = (TextView) findViewById(R.id.view2);
		view3 = (TextView) findViewById(R.id.view3);
		view4 = (TextView) findViewById(R.id.view4);
		view5 = (TextView) findViewById(R.id.view5);
		serviceView = (TextView) findViewById(R.id.tv_service_order);
		instance = this;
		// This check happens before the change listener is registered, and vp is not set yet, so
		// it does not move any page.
		rdg_Order.check(R.id.rdb_order_all);
		orderType = getIntent().getStringExtra("order_type");
	}

	@Override
	protected void initData() {
		vp = (ViewPager) findViewById(R.id.vp);
		// Cleared before the adapter is set, so that no getMineTab call for this pager comes
		// before the clear.
		FragmentFactory.clearMineTabs();
		vp.setAdapter(new OrderPagerAdapter(getSupportFragmentManager()));
		// Registered after the initial check, so the order_type checks below are the first ones
		// that call setCurrentItem.
		rdg_Order.setOnCheckedChangeListener(this);
		vp.setOnPageChangeListener(new OrderPageListener());
		if ("2".equals(orderType)) {
			rdg_Order.check(R.id.rdb_order_not_pay);
		}
		else if ("3".equals(orderType)) {
			
			rdg_Order.check(R.id.rdb_order_not_send_goods);
		}
		else if ("4".equals(orderType)) {
			rdg_Order.check(R.id.rdb_order_not_receiver_goods);
		}
	}

	public void back(View v) {
		finish();
	}

	class OrderPagerAdapter extends FragmentStatePagerAdapter {
		public OrderPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Five pages, positions 0–4, matching the five radio ids and view1 to view5.
			return 5;
		}

		@Override
		public Fragment getItem(int position) {
			return FragmentFactory.getMineTab(position);
		}

	}
	
	class OrderPageListener extends ViewPager.SimpleOnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			// Page 2 maps to rdb_order_pay and page 3 to rdb_order_not_send_goods.
			// onCheckedChanged uses the same mapping in reverse. Each case colours exactly one
			// indicator red.
			switch (position) {
			case 0:
				// Checking a radio here calls onCheckedChanged, which points the pager back at the
				// page that is already shown.
				rdg_Order.check(R.id.rdb_order_all);
				view1.setBackgroundColor(AppContext.getColor(R.color.red));
				view2.setBackgroundColor(AppContext.getColor(R.color.grey_shallow));
				view3.setBackgroundColor(AppContext.getColor(R.color.grey_shallow));
				view4.setBackgroundColor(AppContext.getColor(R.color.grey_shallow));
				view5.setBackgroundColor(AppContext.getColor(R.color.grey_shallow));
				break;
			case 1:
				rdg_Order.check(R.id.rdb_order_not_pay);
				view1.setBackgroundColor(AppContext.getColor(R.color.grey_shallow));
				view2.setBackgroundColor(AppContext.getColor(R.color.red));
				view3.setBackgroundColor(AppContext.getColor(R.color.grey_shallow));
				view4.setBackgroundColor(AppContext.getColor(R.color.grey_shallow));
				view5.setBackgroundColor(AppContext.getColor(R.color.grey_shallow));
				break;
			case 2:
				rdg_Order.check(R.id.rdb_order_pay);
				view1.setBackgroundColor(AppContext.getColor(R.color.grey_shallow));
				view2.setBackgroundColor(AppContext.getColor(R.color.grey_shallow));
				view3.setBackgroundColor(AppContext.getColor(R.color.red));
				view4.setBackgroundColor(AppContext.getColor(R.color.grey_shallow));
				view5.setBackgroundColor(AppContext.getColor(R.color.grey_shallow));
				break;
			case 3:
				rdg_Order.check(R.id.rdb_order_not_send_goods);
				view1.setBackgroundColor(AppContext.getColor(R.color.grey_shallow));
				view2.setBackgroundColor(AppContext.getColor(R.color.grey_shallow));
				view3.setBackgroundColor(AppContext.getColor(R.color.grey_shallow));
				view4.setBackgroundColor(AppContext.getColor(R.color.red));
				view5.setBackgroundColor(AppContext.getColor(R.color.grey_shallow));
				break;
			case 4:
				rdg_Order.check(R.id.rdb_order_not_receiver_goods);
				view1.setBackgroundColor(AppContext.getColor(R.color.grey_shallow));
				view2.setBackgroundColor(AppContext.getColor(R.color.grey_shallow));
				view3.setBackgroundColor(AppContext.getColor(R.color.grey_shallow));
				view4.setBackgroundColor(AppContext.getColor(R.color.grey_shallow));
				view5.setBackgroundColor(AppContext.getColor(R.color.red));
				break;
			}
			// The selected page's fragment reloads its data every time it becomes current.
			FragmentFactory.getMineTab(position).reload();
			super.onPageSelected(position);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Radio ids map to the same positions onPageSelected uses. Ids not listed are ignored.
		switch (checkedId) {
		case R.id.rdb_order_all:
			vp.setCurrentItem(0, true);
			break;
		case R.id.rdb_order_not_pay:
			vp.setCurrentItem(1, true);
			break;
		case R.id.rdb_order_not_send_goods:
			vp.setCurrentItem(3, true);
			break;
		case R.id.rdb_order_pay:
			vp.setCurrentItem(2, true);
			break;
		case R.id.rdb_order_not_receiver_goods:
			vp.setCurrentItem(4, true);
			break;
		}
	}
}
