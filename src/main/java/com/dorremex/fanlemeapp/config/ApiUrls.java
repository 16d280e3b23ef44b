/*
 * Holds the server endpoint addresses the app calls, followed by app-wide mutable state: broadcast
 * action names, flags one screen sets for another to check, a shared product list, cached strings
 * and withdrawal settings. Every member is a public static field without final, so any class can
 * read or reassign it at any time. The values live only as long as the process. When the process
 * is recreated every field returns to the initializer written here, so a flag set before that is
 * lost.
 */
package com.dorremex.fanlemeapp.config;

import com.dorremex.fanlemeapp.model.Goods2;

import java.util.List;

/**
 * Has only static members, so code uses it by class name and never needs an instance.
 */
public class ApiUrls {
 /**
  * Each endpoint is a full literal with the same host and prefix. None is built from a shared base
  * as in WebUrls, so moving the server means editing every string below.
  */
 public static String registerUrl="http://api.mallapp.example/common/register.html";//注册
 public static String loginUrl="http://api.mallapp.example/common/login.html";//登录
 public static String validateCodeUrl="http://api.mallapp.example/common/getvolidateCode.html";//获取验证码
 public static String memberInfoUrl="http://api.mallapp.example/member/memberInfo.html";//获取会员信息
 public static String bindMemberCardUrl="http://api.mallapp.example/membercard/bindMemberCard.html";//绑会员卡
 public static String applyMemberCardUrl="http://api.mallapp.example/membercard/applyMemberCard.html";//申领卡
 public static String receiveMemberCardUrl="http://api.mallapp.example/membercard/receiveMemberCard.html";//接受转赠
 public static String memberCardApplyUrl="http://api.mallapp.example/membercard/getMemberCardApply.html";//我的分发
 public static String memberCardPayListUrl="http://api.mallapp.example/membercard/getMemberCardPayList.html";//我的转赠
 public static String applyConsumptionIntegralUrl="http://api.mallapp.example/consumptionintegral/applyConsumptionIntegral.html";//申领消费券
 public static String salesInfoUrl="http://api.mallapp.example/sales/getSalesInfo.html";//获取会员相关销售信息
 public static String teamUserDetailUrl="http://api.mallapp.example/sales/getTeamUserDetail.html";//获取指定团队列表下一级会员信息
 public static String teamListUrl="http://api.mallapp.example/sales/getTeamList.html";//获取指定会员的团队列表
 public static String memberAccountUrl="http://api.mallapp.example/member/getMemberAccount.html";//会员积分钱包信息
 public static String memberBaseInfoUrl="http://api.mallapp.example/member/memberBaseInfo.html";//会员基础信息
 public static String updateUserInfoUrl="http://api.mallapp.example/member/updateUserInfo.html";//修改会员信息
 public static String resetPasswordUrl="http://api.mallapp.example/common/resetpassword.html";//重置会员密码
 public static String bankListUrl="http://api.mallapp.example/common/getBankList.html";//获取银行卡列表
 public static String bindBankUrl="http://api.mallapp.example/member/bindBank.html";//绑定银行卡
 public static String userBankUrl="http://api.mallapp.example/member/getUserBank.html";//获取用户绑定方式
 /**
  * Path segments mix letter cases, as in Settlement and PaymentForOrder, and are sent exactly as
  * written here.
  */
 public static String settlementUrl="http://api.mallapp.example/order/Settlement.html";//获取商品下单信息
 /**
  * The two commit endpoints differ by where the order starts, cart or goods detail, so the caller
  * must pick the matching field.
  */
 public static String commitOrderUrl="http://api.mallapp.example/order/commitOrder.html";//从购物车下单提交
 public static String commitOrderByGoodsIdUrl="http://api.mallapp.example/order/commitOrderByGoodsId.html";//从商品详情下单提交
 public static String appUpdateUrl="http://api.mallapp.example/index/appUpdate.html";//检查app更新
 public static String updateRecpAddressUrl="http://api.mallapp.example/member/updateRecpAddress.html";//修改/添加收货地址
 public static String recpAddressUrl="http://api.mallapp.example/member/getRecpAddress.html";//获取指定会员ID的收货地址信息
 public static String deleteRecpAddressUrl="http://api.mallapp.example/member/deleteRecpAddress.html";//删除收货地址信息
 public static String authenticationUrl="http://api.mallapp.example/member/authentication.html";//提交会员认证信息
 public static String updateHeadimgUrl="http://api.mallapp.example/member/updateHeadimg.html";//修改头像
 public static String authenticationDetailUrl="http://api.mallapp.example/member/authenticationDetail.html";//获取会员认证信息
 /**
  * Carries no label. It sits with the two partner upgrade endpoints that follow under the same
  * member path.
  */
 public static String upgradeDetailUrl="http://api.mallapp.example/member/upgradeDetail.html";
 public static String upgradeValidateUrl="http://api.mallapp.example/member/upgradeVolidate.html";//申请合伙人验证
 public static String upgradeUrl="http://api.mallapp.example/member/upgrade.html";//申请合伙人
 public static String fixIntegralUrl="http://api.mallapp.example/integral/getFixIntegral.html";//获取固分积分信息
 public static String integralListUrl="http://api.mallapp.example/integral/getIntegralList.html";//获取审核完成会员的固分积分列表
 public static String myOrderUrl="http://api.mallapp.example/order/getMyOrder.html";//我的订单
 public static String myOrderDetailUrl="http://api.mallapp.example/order/getMyOrderDetail.html";//我的订单详情
 public static String setFixIntegralPriorityUrl="http://api.mallapp.example/integral/setFixIntegralPriority.html";//优先积分设置
 public static String consumptionIntegralUrl="http://api.mallapp.example/consumptionintegral/getConsumptionIntegral.html";//获取消费积分信息
 public static String consumptionIntegralListUrl="http://api.mallapp.example/consumptionintegral/getConsumptionIntegralList.html";//获取指定会员的消费积分明细列表
 public static String consumptionIntegralDetailUrl="http://api.mallapp.example/consumptionintegral/getConsumptionIntegralDetail.html";//消费积分明细
 public static String consumptionIntegralChangeIntoUrl="http://api.mallapp.example/consumptionintegral/consumptionIntegralChangeInto.html";//消费积分充值
 public static String consumptionIntegralChangeOutUrl="http://api.mallapp.example/consumptionintegral/consumptionIntegralChangeOut.html";//消费积分提取
 public static String applyMchWithdrawalsUrl="http://api.mallapp.example/mchintegral/applyMchWithdrawals.html";//申请商家提领
 public static String transferAvailableIntegralUrl="http://api.mallapp.example/mchintegral/transferAvailableIntegral.html";//商家领取可售积分
 public static String consumptionIntegralInfoUrl="http://api.mallapp.example/consumptionintegral/getConsumptionIntegralInfo.html";//获取指定会员的消费积分信息
 public static String mchIntegralListUrl="http://api.mallapp.example/mchintegral/getMchIntegralList.html";//获取指定会员的可售积分列表
 public static String availableIntegralDetailUrl="http://api.mallapp.example/availableIntegral/availableIntegralDetail.html";//获取可售积分明细
 public static String rebateIntegralUrl="http://api.mallapp.example/availableIntegral/getrebateintegral.html";//获取返利积分
 public static String rebateIntegralListUrl="http://api.mallapp.example/availableIntegral/getrebateintegralList.html";//获取返利积分详情
 public static String availableIntegralOfTeamUrl="http://api.mallapp.example/availableIntegral/getAvailableIntegralOfTeam.html";//获取某团队可售积分剩余
 public static String originalStockDetailUrl="http://api.mallapp.example/originalStock/originalStockDetail.html";//获取原始股明细
 public static String originalStockPriceUrl="http://api.mallapp.example/originalStock/getOriginalStockPrice.html";//获取当前原始股价格
 public static String buyOriginalStockUrl="http://api.mallapp.example/originalStock/buyOriginalStock.html";//购买原始股
 public static String qrCodeUrl="http://api.mallapp.example/offlinepay/getQRCode.html";//提取会员昵称和头像和二维码
 public static String buyerInfoUrl="http://api.mallapp.example/offlinepay/getBuyerInfo.html";//提取会员昵称和头像
 /**
  * Ends in commitOrder like commitOrderUrl but sits under the offline pay path, so the two are
  * different endpoints despite the shared file name.
  */
 public static String offlinePayCommitOrderUrl="http://api.mallapp.example/offlinepay/commitOrder.html";//提交订单
 public static String isLinePayUrl="http://api.mallapp.example/offlinepay/getIsLinePay.html";//提取是否线下支付
 public static String offlinePaymentUrl="http://api.mallapp.example/offlinepay/offlinepayment.html";//付款
 public static String isLinePayListUrl="http://api.mallapp.example/offlinepay/getIsLinePayList.html";//提取指定会员的线下支付明细
 public static String withdrawalsInfoUrl="http://api.mallapp.example/prepaidTransfer/getWithdrawalsInfo.html";//获取提现信息
 public static String applyWithdrawalsUrl="http://api.mallapp.example/prepaidTransfer/applyWithdrawals.html";//申请提现
 public static String withdrawalsListUrl="http://api.mallapp.example/prepaidTransfer/getWithdrawalsList.html";//提取指定会员的预存款提现明细列表
 public static String transferAccountsListUrl="http://api.mallapp.example/prepaidTransfer/getTransferAccounts.html";//预存款转账明细列表
 public static String transferAccountsUrl="http://api.mallapp.example/prepaidTransfer/transferAccounts.html";//预存款转账
 public static String integralTransactionInfoUrl="http://api.mallapp.example/prepaidTransfer/getIntegralTransactionInfo.html";//提取指定会员的预存款信息
 public static String paymentForOrderUrl="http://api.mallapp.example/order/PaymentForOrder.html";//购物车订单付款
 public static String prePaymentForOrderUrl="http://api.mallapp.example/order/prePaymentForOrder.html";//单件商品商品支付
 public static String confirmReceiveUrl="http://api.mallapp.example/order/comfirmRecv.html";//确认收货
 public static String returnBackUrl="http://api.mallapp.example/order/returnBack.html";//申请退货
 public static String addCollectionUrl="http://api.mallapp.example/collection/addCollection.html";//添加收藏商品
 public static String deleteCollectionUrl="http://api.mallapp.example/collection/deleteCollection.html";//删除收藏
 public static String collectionUrl="http://api.mallapp.example/collection/getCollection.html";//获取收藏列表
 public static String projectListUrl="http://api.mallapp.example/cmnweal/projectList.html";//获取公益项目列表信息
 public static String projectAccountUrl="http://api.mallapp.example/cmnweal/projectAccount.html";//项目账户充值
 public static String projectAccountDetailUrl="http://api.mallapp.example/cmnweal/projectAccountDetail.html";//项目账户明细
 /**
  * This and the next entry carry no label. They share the public-welfare project path with the
  * labelled entries around them.
  */
 public static String rechargeAccountUrl="http://api.mallapp.example/cmnweal/rechargeAccount.html";
 public static String exchangeIntegralUrl="http://api.mallapp.example/cmnweal/exchangeIntegral.html";
 public static String partnerTotalIncomeUrl="http://api.mallapp.example/cmnweal/getPartnerTotalIncome.html";// 获取合伙人公益总收入
 public static String partnerRecordsUrl="http://api.mallapp.example/cmnweal/getPartnerRecords.html";// 获取合伙人稀有股/债券记录
 public static String exchangePartnerToIntegralUrl="http://api.mallapp.example/cmnweal/exchangePartnerToIntegral.html";
 public static String partnerNumberUrl="http://api.mallapp.example/cmnweal/getPartnerNumber.html";// 获取合伙人数量
 public static String convertToPartnerUrl="http://api.mallapp.example/cmnweal/convertToPartner.html";// 合伙人转换
 public static String partnerIncomeUrl="http://api.mallapp.example/cmnweal/getPartnerIncome.html";// 获取合伙人公益收入记录
 public static String partnerIncomeDetailUrl="http://api.mallapp.example/cmnweal/getPartnerIncomeDetail.html";// 获取合伙人公益收入明细
 public static String projectDataUrl="http://api.mallapp.example/cmnweal/getProjectData.html";
 public static String projectTotalUrl="http://api.mallapp.example/cmnweal/getProjectTotal.html";
 public static String rankingListUrl="http://api.mallapp.example/cmnweal/getRankingList.html";// 积分排行榜
 public static String projectConfigUrl="http://api.mallapp.example/cmnweal/projectConfig.html";// 获取公益配置
 public static String projectByCodeUrl="http://api.mallapp.example/cmnweal/getProjectByCode.html";// 获取公益项目
 /**
  * Carries no label. It sits under the same order path as the settlement and commit endpoints.
  */
 public static String buyByGoodsUrl="http://api.mallapp.example/order/BuyBygoods.html";


 /**
  * Has no initializer, so it is null until some other class assigns a list, and readers must allow
  * for null.
  */
 public static List<Goods2> productList;
 public static boolean integralTransformed=false;
 /**
  * Action strings for broadcast Intents. The sender and the receiver must use the identical
  * string, or the receiver never fires, so both should read these fields rather than copy the
  * text.
  */
 public static String mainActivityBroadcast="com.fanlemo.fanlemopp.activity.mainActivity.broadcast";
 public static String activityFragmentAction="com.fanlemo.fanlemopp.ActivityFragment";
 public static String orderDetailBroadcast="com.fanlemo.fanlemopp.activity.orderdetailactivity.broadcast";
 /**
  * These flags start false and change only through direct assignment from other classes. Nothing
  * here resets them, so a flag stays true until the code that acts on it sets it back to false.
  */
 public static  boolean cartCountNeedsRefresh=false;
     public static  boolean cartNeedsRefresh=false;
     public static  boolean loggedOut=false;
     public static  boolean returnApplied=false;
     public static  boolean flag6=false;
     public static  boolean reloadOnStart=false;
     /**
      * Default text for a poor-network notice. Changing it changes every place that reads this
      * field.
      */
     public static String noticeMessage="网络状态不佳，请稍候重试";
     public static  boolean headImageChanged=false;
     public static  boolean imNeedsConnect=false;

    /**
     * These start as empty strings rather than null, so readers can call string methods on them
     * until some code assigns null.
     */
    public static String cachedText = "";
    public static String tempText = "";
    /**
     * A default of 500. Because the field is not final, other code can replace it at run time, so
     * readers should read the field each time instead of keeping a copy.
     */
    public static double minWithdrawalAmount = 500;
    /**
     * The d suffix makes this double division: 5/100d is 0.05. Plain 5/100 would be integer
     * division giving 0, and any product with the rate would come out as zero.
     */
    public static double serviceFeeRate = 5  /100d;

    public static String extraText = "";
    public static boolean chatMessageArrived=false;
    /**
     * The only flag here that starts true, so code that tests it proceeds until something sets it
     * to false.
     */
    public static boolean enabledFlag = true;
    public static boolean groupsNeedReload=false;
    public static boolean conversationListNeeded=false;

    // Refresh flags one screen sets for another to act on.
    public static boolean needRefresh = false;
    public static boolean groupsChanged = false;
    public static boolean integralChanged = false;
    public static boolean welfareNeedsRefresh = false;
    public static boolean needRefreshBalance = false;
    public static boolean couponApplied = false;
    public static boolean orderNeedsRefresh = false;
    public static boolean userInfoNeedsRefresh = false;

    // Account and partner names as the server sends them for a project.
    public static String accountAlias = "";
    public static String partnerAlias = "";
    // Target id of the conversation screen last opened.
    public static String currentTargetId = "";
}
