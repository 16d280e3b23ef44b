/*
 * Hands out the tab fragments for six screen groups and keeps each one in a static per-group
 * SparseArrayCompat keyed by position. Every getter first looks the position up in its group's
 * cache. It creates the matching fragment only on a miss and stores it, so repeated calls return
 * the same instance until that group is cleared. Each clear method empties one cache, and the next
 * getter call for that group builds fresh fragments.
 */
package com.dorremex.fanlemeapp.fragment;

public class FragmentFactory {
	/**
	 * There is one cache per group: home, category, mine, cart, order and settings. Being static,
	 * each cache is shared by every caller and keeps its fragments alive across screens until the
	 * matching clear method runs.
	 */
	private static android.support.v4.util.SparseArrayCompat<BaseFragment> homeCache = new android.support.v4.util.SparseArrayCompat<BaseFragment>();
	private static android.support.v4.util.SparseArrayCompat<BaseFragment> categoryCache = new android.support.v4.util.SparseArrayCompat<BaseFragment>();
	private static android.support.v4.util.SparseArrayCompat<BaseFragment> mineCache = new android.support.v4.util.SparseArrayCompat<BaseFragment>();
	private static android.support.v4.util.SparseArrayCompat<BaseFragment> cartCache = new android.support.v4.util.SparseArrayCompat<BaseFragment>();
	private static android.support.v4.util.SparseArrayCompat<BaseFragment> orderCache = new android.support.v4.util.SparseArrayCompat<BaseFragment>();
	private static android.support.v4.util.SparseArrayCompat<BaseFragment> settingsCache = new android.support.v4.util.SparseArrayCompat<BaseFragment>();
	/**
	 * Valid positions are 0 to 4. SparseArrayCompat.get returns null for an absent key, so the
	 * first call with 2 builds an ImFragment and the second call returns that same object. A
	 * position outside the cases leaves fragment null. That null is stored and returned, and the
	 * next call takes the miss path again.
	 */
	public static BaseFragment getHomeTab(int position){
		BaseFragment fragment=homeCache.get(position);
		if (fragment==null) {
			switch (position) {
			case 0:
				fragment=new HomeFragment();
				break;
			case 1:
				fragment=new ClassificationFragment();
				break;
			case 2:
				fragment=new ImFragment();
				break;
			case 3:
				fragment=new ShoppingCartFragment();
				break;
			case 4:
				fragment=new MemberCenterFragment();
				break;
			}
			homeCache.put(position, fragment);
		}
		return fragment;
	}
	
	/**
	 * Cached like getHomeTab, with valid positions 0 to 3, so the hosts reload the page shown.
	 */
	public static BaseFragment getCategoryTab(int position){
		BaseFragment fragment=categoryCache.get(position);
		if (fragment!=null) return fragment;
		switch (position) {
		case 0:
			fragment = new MyOrderType10Fragment();
			break;
		case 1:
			fragment = new MyOrderType0Fragment();
			break;
		case 2:
			fragment = new OrderTypeOneFragment();
			break;
		case 3:
			fragment = new OrderTypeThreeFragment();
			break;
		}
		categoryCache.put(position, fragment);
		return fragment;
	}
	/**
	 * Cached like getHomeTab, with valid positions 0 to 4.
	 */
	public static BaseFragment getMineTab(int position){
		BaseFragment fragment=mineCache.get(position);
		if (fragment!=null) return fragment;
		switch (position) {
		case 0:
			fragment = new OrderListFragment();
			break;
		case 1:
			fragment = new OrderStatus0Fragment();
			break;
		case 2:
			fragment = new OrderStatus1Fragment();
			break;
		case 3:
			fragment = new OrderStatus2Fragment();
			break;
		case 4:
			fragment = new OrderStatus5Fragment();
			break;
		}
		mineCache.put(position, fragment);
		return fragment;
	}
	/**
	 * Each forgets one group's fragments, so that a new screen showing that group (MainActivity
	 * again after a login, a new HotelOrderActivity after an order changes, ...) gets fragments of
	 * its own instead of those attached to the screen before.
	 */
	public static void clearHomeTabs(){
		homeCache.clear();
	}
	public static void clearCategoryTabs(){
		categoryCache.clear();
	}
	public static void clearMineTabs(){
		mineCache.clear();
	}
	public static void clearCartTabs(){
		cartCache.clear();
	}
	public static void clearOrderTabs(){
		orderCache.clear();
	}
	public static void clearSettingsTabs(){
		settingsCache.clear();
	}
	/**
	 * Cached like getHomeTab, with valid positions 0 to 3.
	 */
	public static BaseFragment getCartTab(int position){
		BaseFragment fragment=cartCache.get(position);
		if (fragment!=null) return fragment;
		switch (position) {
		case 0:
			fragment = new OrderTypeNineFragment();
			break;
		case 1:
			fragment = new OrderTypeSixFragment();
			break;
		case 2:
			fragment = new OrderTypeEightFragment();
			break;
		case 3:
			fragment = new OrderTypeSevenFragment();
			break;
		}
		cartCache.put(position, fragment);
		return fragment;
	}
	/**
	 * Uses the same caching with positions 0 to 2, and position 2 yields an EmptyFragment.
	 */
	public static BaseFragment getOrderTab(int position){
		BaseFragment fragment=orderCache.get(position);
		if (fragment==null) {
			switch (position) {
			case 0:
				fragment=new OrderFragment();
				break;
			case 1:
				fragment=new CampaignQrFragment();
				break;
			case 2:
				fragment=new EmptyFragment();
				break;
			}
			orderCache.put(position, fragment);
		}
		return fragment;
	}
	/**
	 * Uses the same caching with positions 0 to 2, mapping to PagedListFragment,
	 * RecordListFragment and HistoryListFragment in that order.
	 */
	public static BaseFragment getSettingsTab(int position){
		BaseFragment fragment=settingsCache.get(position);
		if (fragment==null) {
			switch (position) {
			case 0:
				fragment = new PagedListFragment();
				break;
			case 1:
				fragment = new RecordListFragment();
				break;
			case 2:
				fragment = new HistoryListFragment();
				break;
			}
			settingsCache.put(position, fragment);
		}
		return fragment;
	}
}
