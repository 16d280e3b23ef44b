/*
 * Drives the messaging tab. createView binds a set of menu entries to this fragment's onClick,
 * embeds the io.rong.imkit ConversationListFragment when a login token exists, and registers
 * friendsReceiver to show or hide two new-friend badges. onClick sends a user without a token to
 * the login screen; otherwise it opens the chosen screen or toggles a popup layout. onStart sends
 * ApiUrls.mainActivityBroadcast, matches the conversation container's visibility to the login
 * state, and adds a conversation list when the shared ApiUrls.conversationListNeeded flag asks for
 * one. The receiver is registered in createView and unregistered in onDestroy.
 */
package com.dorremex.fanlemeapp.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.activity.ConversationListActivity;
import com.dorremex.fanlemeapp.activity.CreateGroudsActivity;
import com.dorremex.fanlemeapp.activity.GroudsListActivity;
import com.dorremex.fanlemeapp.activity.ImSeetingActivity;
import com.dorremex.fanlemeapp.activity.LoginActivity;
import com.dorremex.fanlemeapp.activity.NewFrendsListActivity;
import com.dorremex.fanlemeapp.activity.RedpackeyActivity;
import com.dorremex.fanlemeapp.activity.SearchFriendsActivity;
import com.dorremex.fanlemeapp.config.ApiUrls;
import com.dorremex.fanlemeapp.view.ListData;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.UserSession;

import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Conversation;

public class ImFragment extends BaseFragment implements View.OnClickListener {

    /**
     * fl_con, the container the embedded conversation list fragments are added to.
     */
    private FrameLayout  conversationContainer;
    private Uri          conversationListUri;
    private String       tag="ActivityFragment";
    private LinearLayout mainLayout;
    private TextView myMessageText;
    private TextView imSettingText;
    private TextView addGroupText;
    private TextView addFriendsText;
    private TextView redPacketText;
    private TextView createGroupText;
    private TextView myGroupText;
    private TextView newFriendText;
    private TextView friendBadgeFirst;
    private TextView friendBadgeSecond;
    private FrameLayout showLayout;
    private ImageView refreshButton;
    private View rootView;
    /**
     * Listens for ApiUrls.activityFragmentAction. An extra "friends" equal to "1" shows both
     * badges; any other value, including a missing extra, hides them.
     */
    private BroadcastReceiver friendsReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String table=intent.getStringExtra("friends");
            if (friendBadgeFirst!=null&&friendBadgeSecond!=null){
                if ("1".equals(table)){
                    friendBadgeFirst.setVisibility(View.VISIBLE);
                    friendBadgeSecond.setVisibility(View.VISIBLE);
                }else{
                    friendBadgeFirst.setVisibility(View.GONE);
                    friendBadgeSecond.setVisibility(View.GONE);
                }
            }
        }
    };
    @Override
    protected View createView() {
        // Inflated fresh on each call, and all the lookups and click wiring below are redone each
        // time.
        rootView = AppContext.inflate(R.layout.ftagemnt_activity);
        // The two badge views always share one visibility.
        friendBadgeFirst=(TextView)rootView.findViewById(R.id.tv_view1);
        friendBadgeSecond=(TextView)rootView.findViewById(R.id.tv_view2);
        imSettingText=(TextView)rootView.findViewById(R.id.tv_im_setting);
        // Every clickable entry uses this fragment as its listener, so all routing happens in
        // onClick.
        imSettingText.setOnClickListener(this);
        addFriendsText=(TextView)rootView.findViewById(R.id.tv_add_frends);
        addFriendsText.setOnClickListener(this);
        createGroupText=(TextView)rootView.findViewById(R.id.tv_create_groud);
        createGroupText.setOnClickListener(this);
        redPacketText=(TextView)rootView.findViewById(R.id.tv_red_packey);
        redPacketText.setOnClickListener(this);
        addGroupText=(TextView)rootView.findViewById(R.id.tv_add_groud);
        addGroupText.setOnClickListener(this);
        refreshButton=(ImageView)rootView.findViewById(R.id.iv_refresh);
        refreshButton.setOnClickListener(this);
        newFriendText=(TextView)rootView.findViewById(R.id.tv_new_friend);
        newFriendText.setOnClickListener(this);
        mainLayout=(LinearLayout)rootView.findViewById(R.id.main);
        // main has no case in onClick, so its clicks only trigger the login check.
        mainLayout.setOnClickListener(this);
        myGroupText=(TextView)rootView.findViewById(R.id.tv_my_groud);
        myGroupText.setOnClickListener(this);
        myMessageText=(TextView)rootView.findViewById(R.id.tv_my_message);
        myMessageText.setOnClickListener(this);
        showLayout=(FrameLayout)rootView.findViewById(R.id.fl_show);
        showLayout.setOnClickListener(this);
        //conversationList的显示部分
        conversationContainer = (FrameLayout) rootView.findViewById(R.id.fl_con);
        conversationListUri = Uri.parse("rong://" + getActivity().getApplicationInfo().packageName).buildUpon()
                .appendPath("conversationlist")
                .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false")
                .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "false")
                .appendQueryParameter(Conversation.ConversationType.PUBLIC_SERVICE.getName(), "false")// 公共服务号
                .build();
        // An empty token means no login, so the embedded conversation list is added only for a
        // logged-in user; a login's conversationListNeeded then has its list already.
        if (!"".equals(UserSession.getToken())){
            // Clearing conversationListNeeded after adding keeps onStart's check from adding
            // another list while the flag stays false.
            ConversationListFragment fragment = new ConversationListFragment(); //融云自带的会话列表
            fragment.setUri(conversationListUri);
            // The fragment goes into the host activity's fragment manager, with fl_con as its
            // container and no tag.
            getActivity().getSupportFragmentManager().beginTransaction().add(R.id.fl_con,fragment,null).commit();
            ApiUrls.conversationListNeeded=false;
        }
        //圆点显示监听
        IntentFilter intentFilterFriend=new IntentFilter();
        intentFilterFriend.addAction(ApiUrls.activityFragmentAction);
        // Registered with the host activity, which is why onDestroy unregisters through
        // getActivity().
        getActivity().registerReceiver(friendsReceiver,intentFilterFriend);
        //刚进入的时候
        if ("1".equals(UserSession.getNewFriendFlag())){
            friendBadgeFirst.setVisibility(View.VISIBLE);
            friendBadgeSecond.setVisibility(View.VISIBLE);
        }else {
            friendBadgeFirst.setVisibility(View.GONE);
            friendBadgeSecond.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    protected ListData.ListItems getState() {
            // No data is loaded for this tab, so getState reports success at once.
            return ListData.ListItems.success;
    }

    @Override
    public void onClick(View v) {
        // Every click, including the popup toggles, first requires a non-empty token; without one
        // the login screen opens instead.
        if ("".equals(UserSession.getToken())){
            Intent intent=new Intent(getActivity(),LoginActivity.class);
            getActivity().startActivity(intent);
        }else {
            switch (v.getId()){
                case R.id.iv_refresh:
                    // iv_refresh toggles the popup layout fl_show; tapping fl_show itself or
                    // stopping the fragment closes it.
                    if (showLayout.getVisibility()==View.GONE){
                        showLayout.setVisibility(View.VISIBLE);
                    }else{
                        showLayout.setVisibility(View.GONE);
                    }
                    break;
                case R.id.tv_im_setting:
                    // These cases open their screen with no extras; only the search and new-friend
                    // cases do more.
                    Intent intent1=new Intent(getActivity(), ImSeetingActivity.class);
                    getActivity().startActivity(intent1);
                    break;
                case R.id.tv_add_frends:
                    Intent intent2=new Intent(getActivity(), SearchFriendsActivity.class);
                    // SearchFriendsActivity is shared: type "1" for adding friends and "2" for
                    // adding groups.
                    intent2.putExtra("type","1");
                    getActivity().startActivity(intent2);
                    break;
                case R.id.tv_add_groud:
                    Intent intent3=new Intent(getActivity(), SearchFriendsActivity.class);
                    intent3.putExtra("type","2");
                    getActivity().startActivity(intent3);
                    break;
                case R.id.tv_my_groud:
                    Intent intent4=new Intent(getActivity(), GroudsListActivity.class);
                    getActivity().startActivity(intent4);
                    break;
                case R.id.tv_my_message:
                    Intent intent5=new Intent(getActivity(), ConversationListActivity.class);
                    getActivity().startActivity(intent5);
                    break;
                case R.id.tv_create_groud:
                    Intent intent6=new Intent(getActivity(), CreateGroudsActivity.class);
                    getActivity().startActivity(intent6);
                    break;
                case R.id.tv_red_packey:
                    Intent intent7=new Intent(getActivity(), RedpackeyActivity.class);
                    getActivity().startActivity(intent7);
                    break;
                case R.id.fl_show:
                    showLayout.setVisibility(View.GONE);
                    break;
                case R.id.tv_new_friend:
                    Intent intent8=new Intent(getActivity(), NewFrendsListActivity.class);
                    getActivity().startActivity(intent8);
                    // Opening the new-friends list clears both badges and stores flag "0", so a
                    // later createView also starts with them hidden.
                    friendBadgeFirst.setVisibility(View.GONE);
                    friendBadgeSecond.setVisibility(View.GONE);
                    //新的好友页面进入就关闭
                    UserSession.setNewFriendFlag("0");
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in createView.
        getActivity().unregisterReceiver(friendsReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
        //进入的时候发送广播
        Intent intent=new Intent(ApiUrls.mainActivityBroadcast);
        intent.putExtra("menber","0");
        // Sent on every start, whether or not the user is logged in.
        getActivity().sendBroadcast(intent);
        // With an empty token the conversation container is hidden, otherwise it is shown; nothing
        // happens before createView has found it.
        if (conversationContainer!=null&&"".equals(UserSession.getToken())){
            conversationContainer.setVisibility(View.GONE);
        }else if (conversationContainer!=null){
            conversationContainer.setVisibility(View.VISIBLE);

        }
        // conversationListNeeded is a one-shot global: when set, a fresh conversation list
        // fragment is added once and the flag is cleared.
        if (conversationContainer !=null&& ApiUrls.conversationListNeeded){
            ConversationListFragment fragment = new ConversationListFragment(); //融云自带的会话列表
            fragment.setUri(conversationListUri);
            getActivity().getSupportFragmentManager().beginTransaction().add(R.id.fl_con,fragment,null).commit();
           ApiUrls.conversationListNeeded=false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the popup so it is closed when the tab is shown again; showLayout is null until
        // createView has run.
        if (showLayout!=null){
            showLayout.setVisibility(View.GONE);
        }
    }
}
