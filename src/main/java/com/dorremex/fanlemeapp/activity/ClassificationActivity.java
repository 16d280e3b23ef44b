/*
 * Shows a two-level category browser: a vertical tab strip of top-level categories beside a list
 * of titled sections, each holding a grid of goods. initView fetches the top-level categories on a
 * background executor and posts to categoryHandler. That handler builds the tabs and fetches the
 * first category's sections. A tab click fetches another category's sections the same way, and
 * listHandler installs a new CategoryAdapter on the UI thread. The background tasks and the
 * handlers share topCategories, subCategories and selectedCategoryId as plain fields. Tapping a
 * goods image opens either search results or a web page, depending on the selected category.
 */
package com.dorremex.fanlemeapp.activity;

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
import com.dorremex.fanlemeapp.config.WebUrls;
import com.dorremex.fanlemeapp.thread.BackgroundExecutor;
import com.dorremex.fanlemeapp.request.CategoryRequest;
import com.dorremex.fanlemeapp.request.GroupRequest;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.ImageLoader;
import com.dorremex.fanlemeapp.model.Goods;
import com.dorremex.fanlemeapp.model.KeyValue;
import com.dorremex.fanlemeapp.model.TitledSection;

import java.util.List;

public class ClassificationActivity extends BaseActivity {

    private ScrollView tabScroll;
    private ProgressBar progressBar;
    private ListView contentList;
    private CategoryAdapter adapter;

    private LayoutInflater inflater;
    /**
     * Parallel arrays built by initTabs and indexed by tab position: tabViews holds each inflated
     * tab and tabTexts its label. selectTab uses them for styling and scrollToTab for positions.
     */
    private TextView[] tabTexts;
    private View[] tabViews;
    /**
     * Cached pixel height of the tab ScrollView and half of it. Zero means not yet measured, so
     * the getters below recompute until layout gives a nonzero value.
     */
    private int tabHeight = 0;
    private int halfHeight = 0;
    //首页列表的一级分类
    private List<KeyValue> topCategories;
    //二级分类分组
    private List<TitledSection> subCategories;
    /**
     * Key of the top-level category whose sections were most recently requested. It is set before
     * each request starts, and goods click handlers read it at click time.
     */
    private String selectedCategoryId = "";

    @Override
    protected void initView() {
        setContentView(R.layout.ftagemnt_classification);
        tabScroll = (ScrollView) findViewById(R.id.tools_scrlllview);
        contentList = (ListView) findViewById(R.id.list_content);
        progressBar = (ProgressBar) findViewById(R.id.pbg_loading);
        inflater = LayoutInflater.from(AppContext.getContext());
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                CategoryRequest request = new CategoryRequest();
                // Runs off the UI thread; topCategories stays null when the request fails.
                topCategories = (List<KeyValue>) request.load(0);
                // Message 0 is sent whether or not the load succeeded; categoryHandler checks
                // topCategories for null before doing anything.
                categoryHandler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Both handlers are created with the activity and process messages on its thread. So
     * categoryHandler finishes creating the adapter below before listHandler can handle the
     * message its background task sends.
     */
    private Handler categoryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0 && topCategories != null) {
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (topCategories != null) {
                            // Selects the first top-level category by default, matching
                            // selectTab(0) in initTabs; this expects the list to hold at least one
                            // entry.
                            String id = topCategories.get(0).key;
                            selectedCategoryId = id;
                            GroupRequest request = new GroupRequest(id);
                            subCategories = (List<TitledSection>) request.load(0);
                            listHandler.sendEmptyMessage(0);
                        }
                    }
                });
                // The tabs and a first adapter are set up while the section request is still
                // running. subCategories may still be null here; CategoryAdapter.getCount returns
                // 0 in that case, so the list starts empty.
                initTabs();
                adapter = new CategoryAdapter(AppContext.getContext(), subCategories);
                contentList.setAdapter(adapter);
            }
        }
    };

    private Handler listHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Hides the spinner shown by a tab click, whatever the outcome of the load.
            progressBar.setVisibility(View.GONE);
            switch (msg.what) {
                case 0:
                    // A non-null result replaces the adapter. A null result from a failed load
                    // keeps the existing adapter and the list it already holds, so the previous
                    // category's sections stay on screen.
                    if (subCategories != null) {
                        adapter = new CategoryAdapter(AppContext.getContext(), subCategories);
                        contentList.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    @Override
    protected void initData() {
    }

    public void back(View view) {
        finish();
    }

    /**
     * Position of the highlighted tab. It starts at 0 to match the initial selectTab(0), so
     * tapping the first tab before any other does nothing.
     */
    private int selectedTabId = 0;

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //只有点击和选中不同的时候,才刷新.
            if (selectedTabId != view.getId()) {
                // Tab view ids equal their positions (set in initTabs), so the id indexes
                // tabTexts, tabViews and topCategories directly.
                selectedTabId = view.getId();
                selectTab(view.getId());
                scrollToTab(view.getId());
                progressBar.setVisibility(View.VISIBLE);
                loadSubCategories(view);
            }
        }
    };

    private void loadSubCategories(View view) {
        // The key is copied into a local, so the background task requests the category chosen by
        // this click even if selectedCategoryId changes before it runs.
        String id = topCategories.get(view.getId()).key;
        selectedCategoryId = id;
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                GroupRequest request = new GroupRequest(id);
                subCategories = (List<TitledSection>) request.load(0);
                listHandler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Height taken from the layout bounds; it is 0 before the view has been laid out.
     */
    private int getViewHeight(View view) {
        return view.getBottom() - view.getTop();
    }

    private void scrollToTab(int position) {
        /*点击一个后居中设置*/
        int scrollTo = tabViews[position].getTop() - getHalfScrollHeight() + getViewHeight(tabViews[position]) / 2;
        tabScroll.smoothScrollTo(0, scrollTo);
    }

    private void selectTab(int position) {
        // Resets every other tab to the unselected style and then styles the chosen one; position
        // must be within tabTexts.
        for (int i = 0; i < tabTexts.length; i++) {
            if (i != position) {
                /*未选中状态*/
                tabTexts[i].setBackgroundResource(R.color.white);
                tabTexts[i].setTextColor(Color.BLACK);
            }
        }
        /*选择状态*/
        tabTexts[position].setBackgroundResource(R.color.grey_shallow);
        tabTexts[position].setTextColor(Color.RED);
    }

    /*
    功能: 初始化tag,包括ScrollView
    参数: 列表数量应该是动态生成,一般对应一级分类的个数.
    样式: 焦点和非焦点样式
    */
    private void initTabs() {
        // Adds one tab per top-level category to the LinearLayout inside the ScrollView. The
        // container is not cleared first, so each call appends another full set of tabs.
        LinearLayout tabContainer = (LinearLayout) findViewById(R.id.tools);
        tabTexts = new TextView[topCategories.size()];
        tabViews = new View[topCategories.size()];
        for (int i = 0; i < topCategories.size(); i++) {
            //必须孩子节点空,缺省处理
            View view = inflater.inflate(R.layout.item_b_top_nav_layout, null);
            // The index doubles as the view id, so the shared click listener can map a tab back to
            // its category.
            view.setId(i);
            view.setOnClickListener(tabClickListener);

            TextView tabText = (TextView) view.findViewById(R.id.text);
            tabText.setText(topCategories.get(i).value);
            tabContainer.addView(view);
            tabTexts[i] = tabText;
            tabViews[i] = view;
        }
        /*初始选择第一个*/
        selectTab(0);
    }

    private int getHalfScrollHeight() {
        // Stores half the strip height once getScrollHeight returns a nonzero measurement. While
        // that is still 0, each call tries again.
        if (halfHeight == 0) {
            halfHeight = getScrollHeight() / 2;
        }
        return halfHeight;
    }

    private int getScrollHeight() {
        if (tabHeight == 0) {
            tabHeight = tabScroll.getBottom() - tabScroll.getTop();
        }
        return tabHeight;
    }

    /**
     * Adapter for the section list. Each row shows a section subtitle and a GridView of that
     * section's goods through its own GoodsAdapter.
     */
    public class CategoryAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<TitledSection> categories;
        private Context context;

        public CategoryAdapter(Context context, List<TitledSection> categories) {
            this.inflater = LayoutInflater.from(context);
            this.categories = categories;
            this.context = context;
        }

        @Override
        public int getCount() {
            // Returns 0 for a null or empty list, which lets the activity install the adapter
            // before any section data has arrived.
            return categories != null && categories.size() > 0 ? categories.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CategoryViewHolder holder;
            // Inflates the row and looks up its children once, then reuses the holder stored in
            // the view's tag when a row is recycled.
            if (convertView == null) {
                holder = new CategoryViewHolder();
                convertView = inflater.inflate(R.layout.list_pro_type_item, null);
                holder.title = (TextView) convertView.findViewById(R.id.typetext);
                holder.gridView = (GridView) convertView.findViewById(R.id.item_gv);
                convertView.setTag(holder);
            } else {
                holder = (CategoryViewHolder) convertView.getTag();
            }

            if (categories != null && categories.size() > 0) {
                final TitledSection item = categories.get(position);
                holder.title.setText(item.subtitle);
                holder.title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                // Each bind creates a new GoodsAdapter, so a recycled row never keeps another
                // section's goods.
                holder.gridView.setAdapter(new GoodsAdapter(AppContext.getContext(), item.items));
            }
            return convertView;
        }

        private class CategoryViewHolder {
            private TextView title;
            private GridView gridView;
        }

        class GoodsAdapter extends BaseAdapter {

            private List<Goods> goods;
            private Context context;

            public GoodsAdapter(Context context, List<Goods> goods) {
                // GoodsAdapter declares no inflater field, so this assigns the enclosing
                // CategoryAdapter's inflater, which getView below then uses.
                inflater = LayoutInflater.from(AppContext.getContext());
                this.goods = goods;
                this.context = context;
            }

            @Override
            public int getCount() {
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
                GoodsViewHolder holder;
                if (convertView == null) {
                    holder = new GoodsViewHolder();
                    convertView = inflater.inflate(R.layout.img, null);
                    holder.image = (ImageView) convertView.findViewById(R.id.img);
                    holder.desc = (TextView) convertView.findViewById(R.id.des);
                    holder.image.setBackgroundResource(R.color.white);
                    convertView.setTag(holder);
                } else {
                    holder = (GoodsViewHolder) convertView.getTag();
                }
                // Visibility and the 80dp image height are applied again on every bind, recycled
                // views included.
                holder.desc.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams params = holder.image.getLayoutParams();
                params.height = AppContext.dip2px(80);
                holder.image.setLayoutParams(params);

                if (goods != null && goods.size() > 0) {
                    final Goods good = goods.get(position);
                    holder.desc.setText(good.name);
                    ImageLoader.getInstance().display(holder.image, good.imageUrl);
                    holder.image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //分类143打开网页,其余打开搜索结果
                            if (!"143".equals(selectedCategoryId)) {
                                Intent intent = new Intent(ClassificationActivity.this, SearchResultActivity.class);
                                intent.putExtra("goodsType", good.id);
                                intent.putExtra("type", "1");
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(ClassificationActivity.this, AnswerQuestionActivity.class);
                                intent.putExtra("title", good.name);
                                intent.putExtra("url", WebUrls.specialUrl + good.id);
                                startActivity(intent);
                            }
                        }
                    });
                }
                return convertView;
            }

            private class GoodsViewHolder {
                private ImageView image;
                private TextView desc;
            }
        }

    }
}
