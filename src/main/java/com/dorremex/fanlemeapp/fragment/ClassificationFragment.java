/*
 * Shows a vertical navigation bar of categories beside a list of titled groups, each group holding
 * a grid of goods. getState fetches the categories, and createView builds one nav item per
 * category and starts a background fetch of the first category's groups. Each nav tap fetches that
 * category's groups the same way. Background results reach the UI through the handler's message 0,
 * which installs a new CategoryAdapter, while selectedCode lets through only the result for the
 * most recently chosen category. Tapping a goods image opens either search results or a web page,
 * chosen by the selected category.
 */
package com.dorremex.fanlemeapp.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.activity.AnswerQuestionActivity;
import com.dorremex.fanlemeapp.activity.SearchResultActivity;
import com.dorremex.fanlemeapp.config.WebUrls;
import com.dorremex.fanlemeapp.thread.BackgroundExecutor;
import com.dorremex.fanlemeapp.request.CategoryRequest;
import com.dorremex.fanlemeapp.request.GroupRequest;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.ImageLoader;
import com.dorremex.fanlemeapp.view.ListData;
import com.dorremex.fanlemeapp.model.Goods;
import com.dorremex.fanlemeapp.model.KeyValue;
import com.dorremex.fanlemeapp.model.TitledSection;

import java.util.List;

public class ClassificationFragment extends BaseFragment {
	/**
	 * Category code and label pairs from getState; a nav item's view id is its index in this list.
	 */
	private List<KeyValue> categories;
	private List<TitledSection> categoryGroups;
	private LayoutInflater inflater;
	private View rootView;
	/**
	 * Filled in buildNav with one slot per category, in category order.
	 */
	private TextView[] navTexts;
	private View[] navViews;
	private ScrollView navScroll;
	/**
	 * Both values are cached once measured; 0 means not measured yet, so the getters keep
	 * re-measuring until layout has given the scroll view a height.
	 */
	private int scrollHeight = 0;
	private int scrollMidOffset = 0;
	private ListView contentList;
	private ProgressBar loadingBar;
	private CategoryAdapter categoryAdapter;

	/**
	 * Resets every other item to white background and black text, then marks index with
	 * grey_shallow and red; index must be within navTexts.
	 */
	private void highlightNav(int index) {
		for (int i = 0; i < navTexts.length; i++) {
			if (i != index) {
				navTexts[i].setBackgroundResource(R.color.white);
				navTexts[i].setTextColor(Color.BLACK);
			}
		}
		navTexts[index].setBackgroundResource(R.color.grey_shallow);
		navTexts[index].setTextColor(Color.RED);
	}

	/**
	 * Code of the category whose groups should be shown; background loads compare against it
	 * before publishing.
	 */
	private String selectedCode = "";

	/**
	 * Always hides the loading bar first, whatever the message; a null groups result keeps the
	 * existing adapter and only notifies it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			loadingBar.setVisibility(View.GONE);
			switch (msg.what) {
			case 0:
				if (categoryGroups != null) {
					categoryAdapter = new CategoryAdapter(AppContext.getContext(),
                            categoryGroups);
					contentList.setAdapter(categoryAdapter);
				} else {
					categoryAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	};

	private void loadCategory(View v) {
		// Works because buildNav gave each nav view its category index as id.
		final String code = categories.get(v.getId()).key;
		selectedCode = code;
		BackgroundExecutor.getInstance().execute(new Runnable() {
			public void run() {
				GroupRequest groupRequest = new GroupRequest(code);
				List<TitledSection> groups = (List<TitledSection>) groupRequest.load(0);
				// Written from a background thread and read by the handler on the main thread; a
				// category tapped since then keeps its own groups.
				if (code.equals(selectedCode)) {
					categoryGroups = groups;
					handler.sendEmptyMessage(0);
				}
			}
		});
	}

	/**
	 * Starts at 0 to match buildNav's initial highlightNav(0), so tapping the already selected
	 * item, including the first one at start, does nothing.
	 */
	private int selectedId = 0;
	private View.OnClickListener navClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (selectedId != v.getId()) {
				selectedId = v.getId();
				highlightNav(v.getId());
				scrollToNav(v.getId());
				loadingBar.setVisibility(View.VISIBLE);
				loadCategory(v);
			}
		}
	};

	private int viewHeight(View v) {
		return v.getBottom() - v.getTop();
	}

	private void scrollToNav(int id) {
		// Centers the item by taking its top, subtracting half the scroll view's height and adding
		// half its own height. With top 300, item height 60 and scroll height 400, 300 - 200 + 30
		// = 130.
		int scrollTop = navViews[id].getTop() - getMidOffset()
				+ viewHeight(navViews[id]) / 2;
		navScroll.smoothScrollTo(0, scrollTop);
	}

	private void buildNav() {
		LinearLayout tools = (LinearLayout) rootView.findViewById(R.id.tools);

		navTexts = new TextView[categories.size()];
		navViews = new View[categories.size()];

		for (int i = 0; i < categories.size(); i++) {
			View view = inflater.inflate(R.layout.item_b_top_nav_layout, null);
			// The id doubles as the category index that the click listener and loadCategory use.
			view.setId(i);
			view.setOnClickListener(navClickListener);

			TextView text = (TextView) view.findViewById(R.id.text);
			text.setText(categories.get(i).value);

			tools.addView(view);

			navTexts[i] = text;
			navViews[i] = view;
		}
		highlightNav(0);
	}

	private int getMidOffset() {
		if (scrollMidOffset == 0) {
			scrollMidOffset = getScrollHeight() / 2;
		}
		return scrollMidOffset;
	}

	private int getScrollHeight() {
		if (scrollHeight == 0) {
			scrollHeight = navScroll.getBottom() - navScroll.getTop();
		}
		return scrollHeight;
	}

	@Override
	protected View createView() {
		rootView = AppContext.inflate(R.layout.ftagemnt_classification);

		navScroll = (ScrollView) rootView.findViewById(R.id.tools_scrlllview);
		contentList = (ListView) rootView.findViewById(R.id.list_content);
		loadingBar = (ProgressBar) rootView.findViewById(R.id.pbg_loading);
		inflater = LayoutInflater.from(AppContext.getContext());

		// Set before the background load starts so its equality check passes, unless a nav tap has
		// changed the code meanwhile.
		if (categories != null)
			selectedCode = categories.get(0).key;
		BackgroundExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				if(categories!=null){
					String code = categories.get(0).key;
					GroupRequest groupRequest = new GroupRequest(code);
					List<TitledSection> groups = (List<TitledSection>) groupRequest.load(0);
					// A category tapped meanwhile keeps its own groups.
					if (code.equals(selectedCode)) {
						categoryGroups = groups;
						handler.sendEmptyMessage(0);
					}
				}
			}

		});

		buildNav();
		// categoryGroups may still be null here, in which case this adapter shows no rows until
		// the handler installs one with the loaded groups.
		categoryAdapter = new CategoryAdapter(AppContext.getContext(),
                categoryGroups);
		contentList.setAdapter(categoryAdapter);
		return rootView;
	}

	/**
	 * Outer list adapter: one row per group, showing its subtitle and a grid of that group's
	 * goods.
	 */
	public class CategoryAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<TitledSection> groups;
		private Context context;

		public CategoryAdapter(Context context, List<TitledSection> groups) {
			inflater = LayoutInflater.from(context);
			this.groups = groups;
			this.context = context;
		}

		@Override
		public int getCount() {
			// A null or empty list counts as 0 rows.
			if (groups != null && groups.size() > 0) {
				return groups.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return groups.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView's holder when given one, so row views are inflated only when none
			// is recycled.
			GroupHolder holder = null;
			if (convertView == null) {
				holder = new GroupHolder();
				convertView = inflater.inflate(R.layout.list_pro_type_item,
						null);
				holder.titleText = (TextView) convertView.findViewById(R.id.typetext);
				holder.goodsGrid = (GridView) convertView.findViewById(R.id.item_gv);
				convertView.setTag(holder);
			} else {
				holder = (GroupHolder) convertView.getTag();
			}
			if (groups != null && groups.size() > 0) {
				final TitledSection group = groups.get(position);
				holder.titleText.setText(group.subtitle);
				holder.titleText.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
				// A fresh GoodsAdapter is attached on every bind, so a recycled grid always shows
				// this row's goods.
				holder.goodsGrid.setAdapter(new GoodsAdapter(AppContext.getContext(),
                        group.items));
			}
			return convertView;
		}

		class GoodsAdapter extends BaseAdapter {
			private List<Goods> goods;
			private Context context;

			public GoodsAdapter(Context context, List<Goods> goods) {
				// replaces the enclosing adapter's inflater, which is used below
				CategoryAdapter.this.inflater = LayoutInflater.from(AppContext.getContext());
				this.goods = goods;
				this.context = context;
			}

			@Override
			public int getCount() {
				// Expects a non-null goods list; an empty one gives an empty grid.
				return goods.size();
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
				GoodsHolder holder = null;
				if (convertView == null) {
					holder = new GoodsHolder();
					convertView = inflater
							.inflate(R.layout.img, null);
					holder.image = (ImageView) convertView
							.findViewById(R.id.img);
					holder.description = (TextView) convertView
							.findViewById(R.id.des);
					holder.image.setBackgroundResource(R.color.white);
					convertView.setTag(holder);
				} else {
					holder = (GoodsHolder) convertView.getTag();
				}
				holder.description.setVisibility(View.VISIBLE);
				android.view.ViewGroup.LayoutParams layoutParams = holder.image
						.getLayoutParams();
				// Image height is set to 80 dp, converted to pixels by AppContext.dip2px, on every
				// bind.
				layoutParams.height = AppContext.dip2px(80);
				holder.image.setLayoutParams(layoutParams);
				if (goods != null && goods.size() > 0) {
					final Goods item = goods.get(position);
					holder.description.setText(item.name);
					ImageLoader.getInstance().display(holder.image, item.imageUrl);
					holder.image.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// category "143" opens a web page instead of the search results
							if (!"143".equals(selectedCode)) {
								Intent intent = new Intent(getActivity(),
                                        SearchResultActivity.class);
								intent.putExtra("goodsType", item.id);
								intent.putExtra("type", "1");
								getActivity().startActivity(intent);
							} else {
								Intent intent = new Intent(getActivity(),
                                        AnswerQuestionActivity.class);
								intent.putExtra("title", item.name);
								intent.putExtra("url", WebUrls.specialUrl
										+ item.id);
								getActivity().startActivity(intent);
							}
						}
					});
				}
				return convertView;
			}

			private class GoodsHolder {
				private ImageView image;
				private TextView description;
			}
		}

		private class GroupHolder {
			private TextView titleText;
			private GridView goodsGrid;
		}
	}

	@Override
	protected ListData.ListItems getState() {
		// Loads the category list that buildNav and loadCategory index into; its result decides
		// the container's state through stateFor.
		categories = (List<KeyValue>) new CategoryRequest().load(0);
		return stateFor(categories);
	}
}
