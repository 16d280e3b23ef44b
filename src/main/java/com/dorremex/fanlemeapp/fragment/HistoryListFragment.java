/*
 * Shows Winner records in an XListView with pull-up paging and pull-to-refresh turned off.
 * getState fetches the first page through ItemRequest into records. createView then inflates the
 * list, and setupList wraps that list in a ConsumptionAdapter. Each pull-up calls onLoadMore,
 * which advances pageIndex and posts it as JSON to ApiUrls.integralListUrl. A successful reply's
 * rows are appended to records, and the adapter is told to redraw.
 */
package com.dorremex.fanlemeapp.fragment;

import android.view.View;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.adapter.ConsumptionAdapter;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.model.Winner;
import com.dorremex.fanlemeapp.request.ItemRequest;
import com.dorremex.fanlemeapp.view.ListData.ListItems;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.xutils.XListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class HistoryListFragment extends BaseFragment implements XListView.XListViewListener{
	private XListView listView;
    private List<Winner> records;
    private List<Winner> newRecords;
    private ConsumptionAdapter adapter;
    private View rootView;
    /**
     * Holds the page number last requested. It starts at 1 for the page getState loads, is raised
     * before each load-more request, and is lowered again when the request fails at the HTTP
     * level.
     */
    private int pageIndex = 1;
	@Override
	protected View createView() {
		rootView = AppContext.inflate(R.layout.fragment_xlistview);
        listView = (XListView) rootView.findViewById(R.id.xlistview);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);
		// setupList reads records.size(), so getState must have filled records before createView
		// runs.
		setupList();
		return rootView;
	}

	@Override
	protected ListItems getState() {
        ItemRequest requester = new ItemRequest();
        records = (List<Winner>) requester.load(0);
        return stateFor(records);
	}

    private void loadPage() {
        HttpUtils client = new HttpUtils();
        client.configCurrentHttpCacheExpiry(0L);
        com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
        try {
            String baseStr = null;
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("pageIndex", "" + pageIndex);
            // 调用Json Util命令，转化成String
            baseStr = JsonUtils.toJson(map);
            //给params设置参数，设置charset
            params.setBodyEntity(new StringEntity(baseStr,"utf-8"));
            //设置请求头Content-Type内容，参考HTTP的协议
            params.setContentType("application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }
        client.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, ApiUrls.integralListUrl, params, new com.lidroid.xutils.http.callback.RequestCallBack<String>() {

            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                // Undoing the increment lets the next pull-up ask for the same page again.
                pageIndex--;
                listView.stopLoadMore();
                Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> response) {
                listView.stopLoadMore();
                try {
                    JSONObject json = new JSONObject(response.result);
                    String result = json.getString("result");
                    // A result of 10000 appends the parsed rows and redraws. A result of 10014
                    // hands the activity to LoginHelper.toLogin. Any other code shows the reply's
                    // resultDesc in a toast.
                    if (result.equals("10000")){
                        newRecords = Winner.parseList(response.result);
                        records.addAll(newRecords);
                        adapter.notifyDataSetChanged();

                        // A page of fewer than 25 rows ends paging: with 25 rows pull-up loading
                        // stays on, and with 12 rows it is switched off.
                        if (newRecords.size() < 25) {
                            listView.setPullLoadEnable(false);
                        }
                    }else if (result.equals("10014")) {
                        LoginHelper.toLogin(getActivity());
                    } else {
                        String resultDesc = json.getString("resultDesc");
                        Toast.makeText(AppContext.getContext(), resultDesc, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    protected void setupList() {
        // The first page follows the same 25-row rule, so a first page of 10 records never offers
        // pull-up loading.
        if (records.size() < 25) {
            listView.setPullLoadEnable(false);
        }
        adapter = new ConsumptionAdapter(getActivity(), records);
        listView.setAdapter(adapter);
    }
	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
        pageIndex++;
        loadPage();
	}

}
