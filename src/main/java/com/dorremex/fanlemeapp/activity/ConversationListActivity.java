/*
 * Shows the user's friend list. A POST request loads the friends, then each gets a section letter
 * and search key, and the list is sorted with the pinyin comparator and shown in
 * PersonListAdapter. The side bar jumps to a letter's section, and the search box filters the full
 * list on every keystroke. The text watcher is attached only after a successful load, so filtering
 * always has an adapter and pinyin helpers. The two tabs toggle friendsLayout. onStart reloads
 * when the static needRefresh flag is set, and onDestroy sends two broadcasts.
 */
package com.dorremex.fanlemeapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.RequestParams;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.adapter.PersonListAdapter;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.model.MemberInfo;
import com.dorremex.fanlemeapp.util.JsonUtils;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.LoginHelper;
import com.dorremex.fanlemeapp.view.LoadingDialog;
import com.dorremex.fanlemeapp.widget.PinyinComparator;
import com.dorremex.fanlemeapp.widget.PinyinConverter;
import com.dorremex.fanlemeapp.widget.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 融云，聊天列表界面
 *
 */
public class ConversationListActivity extends BaseActivity implements TextWatcher, View.OnClickListener, SideBar.OnTouchingLetterChangedListener {
    public static Activity activity;
    private TextView titleText;
    private ListView friendListView;
    private EditText searchInput;
    private TextView charTab, friendTab;
    private FrameLayout charListLayout, friendListLayout;
    private LinearLayout friendsLayout;
    private SideBar sideBar;
    private TextView dialogText;
    private PinyinConverter pinyinConverter;
    private PinyinComparator pinyinComparator;
    /**
     * Replaced as a whole on each successful load; the search always filters this list.
     */
    private List<MemberInfo> friends = new ArrayList<MemberInfo>();
    private PersonListAdapter adapter;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_im);

        activity = this;

        friendListView = (ListView) findViewById(R.id.school_friend_member);
        sideBar = (SideBar) findViewById(R.id.school_friend_sidrbar);
        friendsLayout = (LinearLayout) findViewById(R.id.ll_consumption);
        dialogText = (TextView) findViewById(R.id.school_friend_dialog);
        sideBar.setTextView(dialogText);

        charTab = (TextView) findViewById(R.id.tv_char_list);
        friendTab = (TextView) findViewById(R.id.tv_friend_list);
        searchInput = (EditText) findViewById(R.id.school_friend_member_search_input);
        charListLayout = (FrameLayout) findViewById(R.id.fl_char_list);
        charListLayout.setOnClickListener(this);
        friendListLayout = (FrameLayout) findViewById(R.id.fl_friend_list);
        friendListLayout.setOnClickListener(this);

        sideBar.setOnTouchingLetterChangedListener(this);
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        int position = 0;
        if (adapter != null) {
            // The section key is the letter's first character, so "B" looks up 'B'. Without an
            // adapter the position stays 0 and the list scrolls to the top.
            position = adapter.getPositionForSection(s.charAt(0));
        }
        if (position != -1) {
            friendListView.setSelection(position);
        }
    }

    @Override
    protected void initData() {
        titleText = (TextView) findViewById(R.id.tv_title);
        loadFriends();

        friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                Intent intent = new Intent(ConversationListActivity.this, FriendsActivity.class);
                // This list has no header row; the position indexes the list the adapter shows.
                MemberInfo friend = (MemberInfo) adapter.getItem(position);
                // The user id is joined to an empty string, so it is always passed on as text.
                intent.putExtra("userId", "" + friend.userId);
                intent.putExtra("name", friend.name);
                intent.putExtra("headUrl", friend.headUrl);
                intent.putExtra("sex", friend.sex);
                intent.putExtra("account", friend.account);
                intent.putExtra("levelName", friend.level);
                // Tells FriendsActivity which screen it was opened from.
                intent.putExtra("from", "ConversationListActivity");
                startActivity(intent);
            }
        });
    }

    public void back(View view) {
        finish();
    }

    /**
     * An empty query shows the full list and sorts it in place. Otherwise an entry matches on a
     * substring of its name, on its searchKey, or on a pinyin prefix. The match is case-sensitive,
     * and a null name or searchKey never matches.
     */
    private void filterFriends(String filterStr, List<MemberInfo> friendLists) {
        List<MemberInfo> filterDateList = new ArrayList<MemberInfo>();

        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = friendLists;
        } else {
            filterDateList.clear();
            for (MemberInfo sortModel : friendLists) {
                String name = sortModel.name;
                String memo = sortModel.searchKey;
                // An entry is kept when the query appears anywhere in its name or searchKey, or
                // when its name's pinyin starts with the query; for example "an" keeps a name that
                // contains "an".
                if ((name != null && name.indexOf(filterStr.toString()) != -1)
                        || (memo != null && memo.indexOf(filterStr.toString()) != -1)
                        || (name != null && pinyinConverter.toPinyin(name)
                        .startsWith(filterStr.toString()))) {
                    filterDateList.add(sortModel);
                }
            }
        }
        Collections.sort(filterDateList, pinyinComparator);
        // A non-empty query builds a new list for the adapter and leaves friends unchanged.
        adapter.updateList(filterDateList);
    }

    private void assignSectionLetters(List<MemberInfo> sourceList) {
        for (MemberInfo sortModel : sourceList) {
            // Null entries and unnamed members are skipped and keep whatever reserved2 they
            // already had.
            if (sortModel == null || sortModel.name == null) {
                continue;
            }
            String pinyin = pinyinConverter.toPinyin(sortModel.name);
            sortModel.searchKey = PinyinConverter.getSearchKey(sortModel.name);
            String sortString = pinyin.substring(0, 1).toUpperCase(Locale.US);
            // A starFlag of "1" gives the ☆ section whatever the name is. Otherwise the
            // upper-cased first pinyin character is used if it is A–Z, so pinyin "li" gives "L",
            // and anything else, such as a digit, falls into "#".
            if ("1".equals(sortModel.starFlag)) {
                sortModel.reserved2 = "☆";
            } else if (sortString.matches("[A-Z]")) {
                sortModel.reserved2 = sortString;
            } else {
                sortModel.reserved2 = "#";
            }
        }
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when the input method is active and a focused view with a window
        // token exists, so the call is skipped when nothing has focus.
        if (inputMethodManager.isActive() && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void loadFriends() {
        HttpUtils httpClient = new HttpUtils();
        // Cache expiry 0 means every load, including the one from onStart, asks the server again.
        httpClient.configCurrentHttpCacheExpiry(0L);

        RequestParams params = new RequestParams();
        try {
            Map<String, String> paramsMap = new HashMap<String, String>();
            // The request body holds a single field, type, set to "1".
            paramsMap.put("type", "1");
            String jsonParams = JsonUtils.toJson(paramsMap);
            StringEntity entity = new StringEntity(jsonParams, "utf-8");//解决中文乱码问题
            params.setBodyEntity(entity);
            params.setContentType("application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }

        httpClient.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, "https://api.app.example/immember/getFriendlist.html", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException e, String s) {
                LoadingDialog.dismissCurrent();
                Toast.makeText(AppContext.getContext(), ApiUrls.noticeMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> stringHttpResponse) {
                Log.d("哈哈哈", stringHttpResponse.result);
                LoadingDialog.dismissCurrent();
                try {
                    JSONObject jsonObject = new JSONObject(stringHttpResponse.result);
                    String result = jsonObject.getString("result");
                    if ("10000".equals(result)) {
                        // The pinyin helpers are created only on a successful load, and
                        // assignSectionLetters and filterFriends both depend on them.
                        pinyinConverter = PinyinConverter.getInstance();
                        pinyinComparator = new PinyinComparator();
                        friends = MemberInfo.parseMemberInfos(stringHttpResponse.result);
                        assignSectionLetters(friends);
                        // Sorting happens after section letters and search keys are assigned to
                        // every entry.
                        Collections.sort(friends, pinyinComparator);
                        adapter = new PersonListAdapter(ConversationListActivity.this, friends);
                        friendListView.setAdapter(adapter);

                        // The watcher is attached only here, once the adapter exists, so typing
                        // before the first successful load does not filter.
                        searchInput.addTextChangedListener(ConversationListActivity.this);
                    } else if ("10014".equals(result)) {
                        LoginHelper.toLogin(ConversationListActivity.this);
                    } else {
                        Toast.makeText(AppContext.getContext(), jsonObject.getString("resultDesc"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each keystroke filters the full friends list rather than the previous result, so
        // deleting characters widens the matches again.
        filterFriends(s.toString(), friends);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_char_list:
                hideKeyboard();
                // The character-list tab hides the keyboard and the friends layout, and marks
                // itself red.
                friendsLayout.setVisibility(View.GONE);
                charTab.setTextColor(Color.RED);
                friendTab.setTextColor(Color.BLACK);
                break;
            case R.id.fl_friend_list:
                friendsLayout.setVisibility(View.VISIBLE);
                charTab.setTextColor(Color.BLACK);
                friendTab.setTextColor(Color.RED);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Two broadcasts are sent when the screen is destroyed: "menber" set to "0" for the main
        // activity action and "chat" set to "0" for the fragment action.
        Intent intent = new Intent(ApiUrls.mainActivityBroadcast);
        intent.putExtra("menber", "0");
        sendBroadcast(intent);

        Intent intent1 = new Intent(ApiUrls.activityFragmentAction);
        intent1.putExtra("chat", "0");
        sendBroadcast(intent1);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The static flag is cleared once the reload has started, so later onStart calls do not
        // reload unless something sets it again.
        if (ApiUrls.needRefresh) {
            loadFriends();
            ApiUrls.needRefresh = false;
        }
    }
}
