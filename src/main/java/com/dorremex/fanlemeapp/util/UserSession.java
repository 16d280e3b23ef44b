/*
 * Stores the signed-in user's identity, token, profile, points figures and chat settings as
 * strings in the private SharedPreferences file "config", reached through AppContext.getContext().
 * Each getter reads one key with its own default, and each setter opens an editor, puts one string
 * and commits synchronously before returning. Getters and setters pair by key, not always by name:
 * getUserLevel reads what setUserRankId writes, and getBalance and setBalance share "setHeart".
 * clear resets most keys on logout, and JsonUtils reads getUserId and getToken when building every
 * request.
 */
package com.dorremex.fanlemeapp.util;

import android.content.Context;
import android.content.SharedPreferences;

public class UserSession {

    public static String getUserId() {
        // An empty result comes both from a key never written and from clear, which stores an
        // empty id.
        return AppContext.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).getString("user_id", "");
    }

    public static void setUserId(String userId) {
        SharedPreferences.Editor edit = AppContext.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).edit();
        edit.putString("user_id", userId);
        // commit writes to disk before returning and its boolean result is ignored; every setter
        // here works the same way, so calls on the main thread block on storage.
        edit.commit();
    }

    public static String getName() {
        // Unlike most getters the default is the text 未登录, and clear stores that same text, so it
        // is returned both before any login and after logout.
        return AppContext.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).getString("user_name", "未登录");
    }

    public static void setName(String userId) {
        // Only the four-letter text "null" is turned into an empty string; a real null reference
        // goes on to putString, which removes the key, so the getter then returns its default.
        if("null".equals(userId))
            userId = "";
        SharedPreferences.Editor edit = AppContext.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).edit();
        edit.putString("user_name", userId);
        edit.commit();
    }
    public static String getNewFriendFlag() {
        // Reads "IMFriends" with the 未登录 default; setNewFriendFlag writes it and clear leaves it
        // untouched.
        return AppContext.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).getString("IMFriends", "未登录");
    }

    public static void setNewFriendFlag(String userId) {
        if("null".equals(userId))
            userId = "";
        SharedPreferences.Editor edit = AppContext.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).edit();
        edit.putString("IMFriends", userId);
        edit.commit();
    }

    public static String getNickname() {
        // The key is spelled user_nikeName, and setUserNikeName writes the same spelling, so both
        // must change together.
        return AppContext.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).getString("user_nikeName", "未登录");
    }

    public static void setUserNikeName(String userId) {
        if("null".equals(userId))
            userId = "";
        SharedPreferences.Editor edit = AppContext.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).edit();
        edit.putString("user_nikeName", userId);
        edit.commit();
    }

    public static String getHeadImg() {
        // The 未登录 default shows only before the key is first written: clear stores an empty
        // string, so after logout this returns empty.
        return AppContext.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).getString("user_headImg", "未登录");
    }

    public static void setHeadImg(String userId) {
        if("null".equals(userId))
            userId = "";
        SharedPreferences.Editor edit = AppContext.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).edit();
        edit.putString("user_headImg", userId);
        edit.commit();
    }

    public static String getMobile() {
        // The mobile number is not reset by clear and survives logout.
        return AppContext.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).getString("user_phone", "");
    }

    public static void saveMobile(String userId) {
        SharedPreferences.Editor edit = AppContext.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).edit();
        edit.putString("user_phone", userId);
        edit.commit();
    }

    public static String getToken() {
        // JsonUtils puts this value, escaped, into every request envelope; it is empty after
        // clear.
        return AppContext.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).getString("user_token", "");
    }

    public static void setUserToken(String userId) {
        SharedPreferences.Editor edit = AppContext.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).edit();
        edit.putString("user_token", userId);
        edit.commit();
    }

    public static String getUserVipNo() {
        return AppContext.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).getString("user_vipNo", "");
    }

    public static void setUserVipNo(String userId) {
        SharedPreferences.Editor edit = AppContext.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).edit();
        edit.putString("user_vipNo", userId);
        edit.commit();
    }

    public static String getUserLevel() {
        // Reads user_rankId, the key setUserRankId writes.
        return AppContext.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).getString("user_rankId", "");
    }

    public static void setUserRankId(String userId) {
        SharedPreferences.Editor edit = AppContext.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).edit();
        edit.putString("user_rankId", userId);
        edit.commit();
    }

    public static String getRankName() {
        return AppContext.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).getString("user_rankName", "");
    }
    /**
     * Writes UserImId, a key clear does not reset.
     */
    public static void setImUserId(String userId){
        SharedPreferences.Editor edit = AppContext.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).edit();
        edit.putString("UserImId", userId);
        edit.commit();
    }

    public static String getRealNameStatus() {
        // Defaults to -1 when never written, but clear stores an empty string, so after logout the
        // result is empty, not -1.
        return AppContext.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).getString("user_realNameTag", "-1");
    }

    public static void setUserRankName(String userId) {
        SharedPreferences.Editor edit = AppContext.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).edit();
        edit.putString("user_rankName", userId);
        edit.commit();
    }

    public static String getUserBankTag() {
        // Pairs with setUserBankTag on user_bankTag; after clear it is empty.
        return AppContext.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).getString("user_bankTag", "");
    }

    public static void setUserOriginalStock(String userId) {
        SharedPreferences.Editor edit = AppContext.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).edit();
        edit.putString("user_originalStock", userId);
        edit.commit();
    }

    public static String getUserAvailableIntegral() {
        // Pairs with setUserAvailableIntegral; both the default and the value after clear are
        // empty.
        return AppContext.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).getString("user_availableIntegral", "");
    }
    //是否升级
    public static void setUserUpgradeTag(String userId) {
        SharedPreferences.Editor edit = AppContext.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).edit();
        edit.putString("user_upgradeTag", userId);
        edit.commit();
    }

    public static String getConsumptionIntegral() {
        // Pairs with setConsumptionIntegral on user_consumptionIntegral.
        return AppContext.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).getString("user_consumptionIntegral", "");
    }

    public static void setUserAddTag(String userId) {
        SharedPreferences.Editor edit = AppContext.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).edit();
        edit.putString("user_AddTag", userId);
        edit.commit();
    }

    public static String getFixedFntegral() {
        // Reads fixedFntegral, written by setFixedFntegral; clear resets neither this key nor
        // MachIntegral.
        return AppContext.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).getString("fixedFntegral", "");
    }

    public static void setUserRealNameTag(String userId) {
        SharedPreferences.Editor edit = AppContext.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).edit();
        edit.putString("user_realNameTag", userId);
        edit.commit();
    }

    public static String getMachIntegral() {
        return AppContext.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).getString("MachIntegral", "");
    }
    //银行
    public static void setUserBankTag(String userId) {
        SharedPreferences.Editor edit = AppContext.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).edit();
        edit.putString("user_bankTag", userId);
        edit.commit();
    }
    //接收心跳
    public static String getBalance() {
        // Reads setHeart, the key setBalance writes and clear empties.
        return AppContext.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).getString("setHeart", "");
    }


    public static void setUserAvailableIntegral(String userId) {
        SharedPreferences.Editor edit = AppContext.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).edit();
        edit.putString("user_availableIntegral", userId);
        edit.commit();
    }

    //获取IM的Token
    public static String getIMToken() {
        return AppContext.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).getString("IMToken", "");
    }
    public static void setConsumptionIntegral(String userId) {
        SharedPreferences.Editor edit = AppContext.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).edit();
        edit.putString("user_consumptionIntegral", userId);
        edit.commit();
    }

    //获取IM是否第一次打开
    public static String getGroupRefreshFlag() {
        // Reads IMFresh, written by setGroupRefreshFlag and left alone by clear.
        return AppContext.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).getString("IMFresh", "");
    }


    public static void setFixedFntegral(String userId) {
        SharedPreferences.Editor edit = AppContext.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).edit();
        edit.putString("fixedFntegral", userId);
        edit.commit();
    }

    //清空数据
    public static void clear(){
        // Eighteen separate setters run, each with its own commit, so the reset is not one atomic
        // write; mobile, IMFriends, UserImId, IMID, IMFresh, the three chat sound and vibration
        // keys, fixedFntegral and MachIntegral are kept.
        setIMToken("");
        setGetCouponTag("");
        setUserAddTag("");
        setUserBankTag("");
        setUserRealNameTag("");
        setUserUpgradeTag("");
        setUserId("");
        // The name is reset to 未登录, the same text getName uses as its default, rather than to an
        // empty string.
        setName("未登录");
        setUserRankName("");
        setUserToken("");
        setUserVipNo("");
        setUserRankId("");
        setHeadImg("");
        setUserNikeName("");
        setUserOriginalStock("");
        setUserAvailableIntegral("");
        setConsumptionIntegral("");
        setBalance("");
    }


    public static void setMachIntegral(String userId) {
        SharedPreferences.Editor edit = AppContext.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).edit();
        edit.putString("MachIntegral", userId);
        edit.commit();
    }

    //声音
    public static String getSoundSetting() {
        // Reads IMSound, which setVoiceSetting writes.
        return AppContext.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).getString("IMSound", "");
    }

    public static void setGetCouponTag(String userId) {
        SharedPreferences.Editor edit = AppContext.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).edit();
        edit.putString("getCouponTag", userId);
        edit.commit();
    }

    //是否打开
    public static String getVibrateSetting() {
        // Reads IMVibrate, which setShockSetting writes.
        return AppContext.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).getString("IMVibrate", "");
    }


    //接收心跳
    public static void setBalance(String userId) {
        SharedPreferences.Editor edit = AppContext.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).edit();
        edit.putString("setHeart", userId);
        edit.commit();
    }

    //是否打开
    public static String getMessageSetting() {
        // Reads IMSoundVibrate, which setMessageSetting writes.
        return AppContext.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).getString("IMSoundVibrate", "");
    }

    //保存IM的Token
    public static void setIMToken(String s) {
        SharedPreferences.Editor edit = AppContext.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).edit();
        edit.putString("IMToken", s);
        edit.commit();
    }

    //保存IM的ID
    public static void setChatUserId(String s) {
        SharedPreferences.Editor edit = AppContext.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).edit();
        // Writes IMID; clear does not reset it.
        edit.putString("IMID", s);
        edit.commit();
    }
    //保存IM是否第一次打开
    public static void setGroupRefreshFlag(String s) {
        SharedPreferences.Editor edit = AppContext.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).edit();
        edit.putString("IMFresh", s);
        edit.commit();
    }

    //保存IM声音是否打开
    public static void setVoiceSetting(String s) {
        SharedPreferences.Editor edit = AppContext.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).edit();
        edit.putString("IMSound", s);
        edit.commit();
    }

    //保存IM震动
    public static void setShockSetting(String s) {
        SharedPreferences.Editor edit = AppContext.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).edit();
        edit.putString("IMVibrate", s);
        edit.commit();
    }

    //保存IM响声是否震动
    public static void setMessageSetting(String s) {
        SharedPreferences.Editor edit = AppContext.getContext().getSharedPreferences("config", Context.MODE_PRIVATE).edit();
        edit.putString("IMSoundVibrate", s);
        edit.commit();
    }

}
