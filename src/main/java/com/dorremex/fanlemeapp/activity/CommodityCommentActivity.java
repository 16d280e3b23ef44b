/*
 * Shows a searchable, paged list of shops in an XListView, with the title chosen by the "type"
 * intent extra. loadComments posts type, pageIndex and the search condition as a JSON body.
 * Depending on its method argument, it then replaces the list (1) or appends to it (2). A search
 * resets paging and reloads page 1, while pull-up load-more advances pageIndex before asking for
 * the next page. A scroll listener shows a back-to-top button whenever scrolling stops away from
 * the first row.
 */
package com.dorremex.fanlemeapp.activity;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.adapter.IntegralAdapter;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.model.HomeGoods;
import com.dorremex.fanlemeapp.view.LoadingDialog;
import com.dorremex.fanlemeapp.xutils.XListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class CommodityCommentActivity extends BaseActivity implements View.OnClickListener, XListView.XListViewListener {
    private XListView listView;
    private List<HomeGoods> shops;
    private List<HomeGoods> shopsMore;
    private IntegralAdapter shopsAdapter;
    private EditText searchContent;
    private ImageView clearContent, iv_back_top;
    private TextView tvSearch;
    private TextView tvTitle;
    /**
     * One-based page number sent with every request. onLoadMore raises it, search resets it, and a
     * failed append request lowers it again.
     */
    private int pageIndex = 1;
    private String type = "";
    /**
     * Trimmed text from the last search; an empty string is sent until the user searches.
     */
    private String condition = "";
    /**
     * First visible position seen during the current scroll; it changes only while isScrolling is
     * true.
     */
    private int lastFirstVisible = 0;
    private boolean isScrolling = false;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_commodity_comment);
        listView = (XListView) findViewById(R.id.lv_commodity_comment);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        searchContent = (EditText) findViewById(R.id.search_content);
        clearContent = (ImageView) findViewById(R.id.clear_content);
        clearContent.setOnClickListener(this);
        tvSearch = (TextView) findViewById(R.id.tv_click_search);
        tvSearch.setOnClickListener(this);
        iv_back_top = (ImageView) findViewById(R.id.iv_back_top);
        iv_back_top.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Moves focus to the title, so the search field is not focused when the screen opens.
        tvTitle.setFocusableInTouchMode(true);
        tvTitle.requestFocusFromTouch();

        // Any type other than "1", including a missing extra, gets the second title.
        type = getIntent().getStringExtra("type");
        if ("1".equals(type)) {
            tvTitle.setText("优质店铺");
        } else {
            tvTitle.setText("新店开张");
        }
        listView.setXListViewListener(this);
        // Pull-up load-more starts enabled and pull-down refresh disabled; onRefresh does nothing.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);
        // Loads page 1 in replace mode as soon as the screen is set up.
        loadComments(1);
        searchContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Runs a search on the IME send or done action, or on an Enter key-down. Returning
                // true consumes the event; anything else returns false and is left to the editor.
                if (actionId == EditorInfo.IME_ACTION_SEND ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() &&
                                KeyEvent.ACTION_DOWN == event.getAction())) {
                    search();
                    return true;
                }

                return false;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // When scrolling stops, the back-to-top button is hidden at position 0 and
                    // shown anywhere else.
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        isScrolling = false;
                        if (listView.getLastVisiblePosition() == listView.getCount() - 1) {
                            //滚动到底部
                        }
                        if (listView.getFirstVisiblePosition() == 0) {
                            //滚动到顶部
                            iv_back_top.setVisibility(View.GONE);
                        } else {
                            iv_back_top.setVisibility(View.VISIBLE);
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        isScrolling = true;
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        isScrolling = true;
                        break;
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                if (isScrolling) {
                    if (firstVisibleItem < lastFirstVisible) {  //向上滚动
                    } else if (firstVisibleItem > lastFirstVisible) {    //向下滚动
                    }
                    lastFirstVisible = firstVisibleItem;
                }
            }
        });
    }


    public void back(View view) {
        finish();
    }


    /**
     * Method 1 replaces shops and installs a new adapter; method 2 appends the parsed page to
     * shops. Both show a loading dialog, and each callback dismisses it and stops the load-more
     * footer.
     */
    private void loadComments(final int method) {
        LoadingDialog.showProgress(CommodityCommentActivity.this, "", true, null);
        HttpUtils http = new HttpUtils();
        // Sets this HttpUtils instance's cache expiry to zero, so a response is not served from
        // its cache.
        http.configCurrentHttpCacheExpiry(0L);
        com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
        try {
            Map<String, String> content = new HashMap<>();
            content.put("type", type);
            content.put("pageIndex", "" + pageIndex);
            content.put("condition", condition);
            String cnt = JsonUtils.toJson(content);
            StringEntity entity = new StringEntity(cnt, "utf-8");
            params.setBodyEntity(entity);
            params.setContentType("application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }
        http.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, "http://api.shop.example/shop/getShopList.html", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException exception, String strMsg) {
                LoadingDialog.dismissCurrent();
                listView.stopLoadMore();
                // For example, onLoadMore raises pageIndex from 3 to 4; a failure brings it back
                // to 3, so the next pull asks for page 4 again.
                if (method == 2) {
                    pageIndex--;
                }
                Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> response) {
                LoadingDialog.dismissCurrent();
                listView.stopLoadMore();
                try {
                    JSONObject object = new JSONObject(response.result);
                    // Result "10000" parses the rows, "10014" sends the user to login, and any
                    // other value shows the server's resultDesc.
                    String result = object.getString("result");
                    if ("10000".equals(result)) {
                        if (method == 1) {  //刷新
                            shops = HomeGoods.parseList(response.result);
                            shopsAdapter = new IntegralAdapter(CommodityCommentActivity.this, shops);
                            listView.setAdapter(shopsAdapter);
                        } else if (method == 2) {  //加载更多
                            shopsMore = HomeGoods.parseList(response.result);
                            // Assumes an earlier method-1 load set shops; while shops is null,
                            // onLoadMore requests page 1 instead.
                            shops.addAll(shopsMore);
                            shopsAdapter.setData(shops);
                            shopsAdapter.notifyDataSetChanged();
                        }
                        // Fewer than 20 rows is treated as the last page and turns off load-more.
                        if (HomeGoods.parseList(response.result).size() < 20) {
                            listView.setPullLoadEnable(false);
                        }
                    } else if ("10014".equals(result)) {
                        LoginHelper.toLogin(CommodityCommentActivity.this);
                    } else {
                        String resultDesc = object.getString("resultDesc");
                        Toast.makeText(AppContext.getContext(), resultDesc, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_content:
                searchContent.setText("");
                break;
            case R.id.tv_click_search:
                search();
                break;
            case R.id.iv_back_top:
                // Hides the button at once instead of waiting for the scroll to settle at the top.
                iv_back_top.setVisibility(View.GONE);
                listView.smoothScrollToPosition(0);
                break;
        }
    }

    @Override
    public void onRefresh() {
    }

    /**
     * The page is incremented before the request and is rolled back if the request fails.
     */
    @Override
    public void onLoadMore() {
        if (shops == null) {
            loadComments(1);
            return;
        }
        pageIndex++;
        loadComments(2);
    }

    /**
     * Re-enables load-more, which an earlier short page may have turned off, then reloads from
     * page 1 in replace mode with the new condition.
     */
    private void search() {
        condition = searchContent.getText().toString().trim();
        pageIndex = 1;
        listView.setPullLoadEnable(true);
        hideKeyboard();
        loadComments(1);
    }

    /**
     * Hides the soft keyboard only when an input method is active and a focused view with a window
     * token exists.
     */
    private void hideKeyboard() {
        InputMethodManager manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        if (manager.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
