/*
 * Builds the web page addresses the app opens from one base address, and most of them append the
 * query that marks the request as coming from the Android app. The derived strings are
 * concatenated once, when the class loads. Reassigning baseUrl or appQuery afterwards does not
 * change them.
 */
package com.dorremex.fanlemeapp.config;

public class WebUrls {
    public static String baseUrl = "http://www.mallapp.example";
    public static String appQuery="?app=android";
    public static String licenceUrl=baseUrl + "/licence.html"+appQuery;
    public static String memberRequireUrl=baseUrl + "/member_require.html"+appQuery;
    public static String memberTreeUrl=baseUrl + "/member_tree.html"+appQuery;
    public static String memberNoteUrl=baseUrl + "/passport/member_note.html"+appQuery;
    public static String rechargeUrl=baseUrl + "/recharge.html"+appQuery;
    public static String memberLevelUrl=baseUrl + "/member_level.html";
    /**
     * Ends at an open goodsId parameter, so callers must append the id. Like the other entries
     * ending in an equals sign, it carries no app query.
     */
    public static String goodsDetailUrl=baseUrl + "/goods/app_goods.html?goodsId=" ;
    public static String customerServiceUrl=baseUrl + "/customer_service.html"+appQuery;
    public static String memberPrivilegeUrl=baseUrl + "/member_privilege.html"+appQuery ;
    public static String integralDetailsUrl = baseUrl + "/app_integral_details.html?id=";
    public static String specialListUrl = baseUrl + "/goods/special_list.html"+appQuery+"&activity=143";
    public static String specialUrl = baseUrl + "/goods/special.html"+appQuery+"&goodslist=";
    public static String ruleUrl = baseUrl + "/app_rule.html";
}
