/*
 * Pairs a RadioGroup of tabs with a ViewPager whose pages come from FragmentFactory.getOrderTab.
 * Checking a radio button moves the pager to the matching page without animation. Selecting a page
 * checks the matching button, paints the chosen indicator view red and the others grey, and calls
 * reload on that page's fragment. initView checks the first button before any listener is
 * attached, and initData clears FragmentFactory's tabs before the adapter asks for pages.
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
 * 我的订单
 *
 */
public class ZxingActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener{

	private RadioGroup tabGroup;
	private TextView firstTab;
	private TextView secondTab;
	private TextView thirdTab;
	private ViewPager viewPager;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_zing);
		tabGroup = (RadioGroup) findViewById(R.id.rdg_order);
		firstTab = (TextView) findViewById(R.id.view1);
		secondTab = (TextView) findViewById(R.id.view2);
		thirdTab = (TextView) findViewById(R.id.view3);
		// Stores this in the public static instance field declared further down, so it refers to
		// the most recently created ZxingActivity.
		instance = this;
		// Checked before onCheckedChanged is registered, so it does not try to move the pager,
		// which has not been looked up yet.
		tabGroup.check(R.id.rdb_order_all);
	}

	@Override
	protected void initData() {
		viewPager = (ViewPager)findViewById(R.id.vp);
		// Cleared before the adapter is attached, so it takes effect before getItem first calls
		// FragmentFactory.getOrderTab.
		FragmentFactory.clearOrderTabs();
		viewPager.setAdapter(new OrderPagerAdapter(getSupportFragmentManager()));
		//两个联动
		tabGroup.setOnCheckedChangeListener(this);//一个联动一个
		viewPager.setOnPageChangeListener(new PageChangeListener());
	}
	
	public void back(View v){
		this.finish();
	}
	
	public static Activity instance;

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
		switch(checkedId){
		case R.id.rdb_order_all:
			// Passing false jumps straight to the page without a scroll animation.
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
		default:
			break;
		}
	}
	
	class OrderPagerAdapter extends FragmentStatePagerAdapter{

		public OrderPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return FragmentFactory.getOrderTab(position);
		}

		@Override
		public int getCount() {
			return 2;
		}
	}
	
	class PageChangeListener extends ViewPager.SimpleOnPageChangeListener{

		@Override
		public void onPageSelected(int position) {
			
			switch(position){
			
			case 0:
				// Checking the button fires onCheckedChanged, which asks the pager for the page it
				// already shows.
				tabGroup.check(R.id.rdb_order_all);
				firstTab.setBackgroundColor(AppContext.getColor(R.color.red));
				secondTab.setBackgroundColor(AppContext.getColor(R.color.grey_shallow));
				thirdTab.setBackgroundColor(AppContext.getColor(R.color.grey_shallow));
				break;
				
			case 1:
				tabGroup.check(R.id.rdb_order_not_pay);
				firstTab.setBackgroundColor(AppContext.getColor(R.color.grey_shallow));
				secondTab.setBackgroundColor(AppContext.getColor(R.color.red));
				thirdTab.setBackgroundColor(AppContext.getColor(R.color.grey_shallow));
				break;
				
			case 2:
				tabGroup.check(R.id.rdb_order_not_send_goods);
				firstTab.setBackgroundColor(AppContext.getColor(R.color.grey_shallow));
				secondTab.setBackgroundColor(AppContext.getColor(R.color.grey_shallow));
				thirdTab.setBackgroundColor(AppContext.getColor(R.color.red));
				break;
			}
			
			// Each selection calls reload on the fragment FragmentFactory returns for that
			// position, so coming back to a tab reloads it.
			FragmentFactory.getOrderTab(position).reload();
			super.onPageSelected(position);
		}
	}
	
}
