/*
 * Every absolute address is fixed at class initialisation from SERVER_ROOT, so setting the
 * property later has no effect in the same process. Only BaseUrl and DEBUG can change after that.
 */
package com.minevex.qiwei;

import com.amap.api.maps2d.model.LatLng;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Server addresses and request paths. The server root comes from the system property
 * "qiwei.server" (a URL ending in '/'), read once when the class loads; without it the root is
 * http://localhost:8080/. Every request path is relative to BaseUrl and has no leading slash.
 */
public class QiWei {

    /**
     * Must stay above every field that uses it. Static fields initialise in textual order, so a
     * field placed before this one would read null and begin with "null".
     */
    private static final String SERVER_ROOT = serverRoot();

    /**
     * Both API roots share SERVER_ROOT; the test root only adds the "test/" segment.
     */
    public static final String FORMAL_BASE_URL = SERVER_ROOT + "api/";
    public static final String TEST_BASE_URL = SERVER_ROOT + "test/api/";

    /**
     * MeActivity switches these two between the formal and the test server for the whole process.
     */
    public static String BaseUrl = FORMAL_BASE_URL;
    /**
     * Not final, so any code can flip it at run time; nothing in this class reads it.
     */
    public static boolean DEBUG = false;

    public static final String NormalBaseWebUrl = SERVER_ROOT + "web/";
    public static final String BetaBaseWebUrl = SERVER_ROOT + "beta/web/";
    /**
     * Final and equal to NormalBaseWebUrl. BetaBaseWebUrl is not chosen anywhere in this class.
     */
    public static final String BaseWebUrl = NormalBaseWebUrl;
    public static final String BaseAppUiUrl = SERVER_ROOT + "app/";
    /**
     * These two are whole addresses under the normal web root, not paths to join to BaseUrl.
     */
    public static final String CustomQiWeiWebUrl = NormalBaseWebUrl + "custom";
    public static final String PactWebUrl = NormalBaseWebUrl + "pact";

    /**
     * Salt of the request key and of the SMS code check (see Tools.getAESKey).
     */
    public static final String SRC_STR = "QiWeiSrc#2016";

    public static final String PUSH_CHANNEL_ID = "ali_push";

    /**
     * Failure codes that the base screens leave to their own hooks, with no message: 8 is a
     * request whose body was empty, so nothing was sent.
     */
    public static final List<Integer> ACCEPT_ERR_CODE = Collections.unmodifiableList(Arrays.asList(8));

    /**
     * Latitude first, then longitude, as LatLng takes them.
     */
    public static final LatLng ZHENGZHOU_LAT_LNG = new LatLng(34.7466, 113.6253);

    // log-in, user and account
    public static final String LoginAuthUrl = "login/auth";
    public static final String LoginVerifyCodeUrl = "login/verifyCode";
    public static final String SignSetUrl = "sign/set";
    public static final String GetUserUrl = "user/get";
    public static final String UserSetUrl = "user/set";
    public static final String UpdatePhoneUrl = "user/updatePhone";
    public static final String DisturbSettingUrl = "user/disturb";
    public static final String LatestUseTime = "user/latestUseTime";
    public static final String CheckTeamNameUrl = "team/checkName";
    // OpenAccountHttpRequest posts to OpenAccountSendSmsUrl and OpenAccountSendSmsHttpRequest to
    // OpenAccountUrl, so each constant holds the path its poster's handler expects back.
    public static final String OpenAccountSendSmsUrl = "account/open";
    public static final String OpenAccountUrl = "account/sendSms";
    public static final String CheckVersionUrl = "version/check";
    public static final String AppConfigUrl = "config/get";
    public static final String CrashLogUrl = "crash/log";
    public static final String WebLoginUrl = "client/login";
    public static final String QrCodeValidateUrl = "qrcode/validate";
    public static final String GetQrCodesUrl = "qrcode/list";

    // messages and sessions
    public static final String ReceiveMessageUrl = "message/receive";
    public static final String SendMessageUrl = "message/send";
    public static final String StaffOldMessageHistoryUrl = "message/staffHistory";
    public static final String GetCorpGroupMessageUrl = "message/groupHistory";
    public static final String GetCustomerMessageUrl = "message/customerHistory";
    public static final String GetWorkFlowMessageUrl = "message/workflowHistory";
    public static final String NoSessionPushUrl = "session/noPush";
    public static final String FileUploadUrl = "file/upload";
    public static final String GetLinkTitleUrl = "link/title";

    // contacts and corps
    public static final String ContactsSyncUrl = "contacts/sync";
    public static final String SetStarUrl = "staff/setStar";
    public static final String CorpSyncUrl = "corp/sync";
    public static final String DirectJoinCorpUrl = "corp/directJoin";
    public static final String JoinCorpGetDetailUrl = "corp/join/detail";
    public static final String JoinCorpVerifyPhoneurl = "corp/join/verifyPhone";
    public static final String JoinCorpVerifyCodeUrl = "corp/join/verifyCode";
    public static final String ModifyCorpUrl = "corp/modify";
    public static final String ModifyCorpGiftUrl = "corp/modifyGift";
    public static final String ModifyCorpLocationUrl = "corp/modifyLocation";
    public static final String GetCorpQrCodeUrl = "corp/qrCode";
    public static final String GetCorpBalanceUrl = "corp/balance";
    public static final String GetCorpAvailableBalanceUrl = "corp/availableBalance";
    public static final String GetCorpSubjectsUrl = "corp/subjects";
    public static final String GetCorpProductsUrl = "corp/products";
    /**
     * Constant names keep their case as given. Only the string values reach the server, so
     * renaming a constant changes no request.
     */
    public static final String GetcorpactivitysUrl = "corp/activities";
    public static final String AddOrderUrl = "order/add";

    // circle
    public static final String CircleSyncUrl = "circle/sync";
    public static final String CircleGetPostsUrl = "circle/posts";
    public static final String CircleGetNewUrl = "circle/new";
    public static final String CircleSendUrl = "circle/send";
    public static final String CircleDeleteUrl = "circle/delete";
    public static final String CircleStaffPost = "circle/staffPosts";
    public static final String CommentSendUrl = "circle/comment/send";
    public static final String CommentDeleteUrl = "circle/comment/delete";
    public static final String CommentVoteUrl = "circle/vote";

    // workflows
    public static final String WorkFlowUrl = "workflow/operate";
    public static final String GetWorkFlowUrl = "workflow/get";
    public static final String WorkFlowObserveUrl = "workflow/observe";
    public static final String WorkFlowSearchUrl = "workflow/search";
    public static final String WorkFlowCustomDetailUrl = "workflow/search/detail";
    public static final String WorkFlowStatisticsModuleUrl = "workflow/statistics/module";
    public static final String WorkFlowStatisticsUrl = "workflow/statistics";
    public static final String WorkFlowDetailUrl = "workflow/statistics/detail";
    public static final String WorkflowNewPrintUrl = "workflow/print";

    // dynamic panels, work logs, reports and publications
    public static final String GetPanelModuleUrl = "panel/module";
    public static final String GetPanelDataUrl = "panel/data";
    public static final String GetPanelDataCountUrl = "panel/dataCount";
    public static final String GetTodayPanelDataUrl = "panel/today";
    public static final String GetCorpPanelDataUrl = "panel/corpData";
    public static final String SavePanelDataUrl = "panel/save";
    public static final String GetSubmitInfoUrl = "panel/submitInfo";
    public static final String SaveQianDaoUrl = "qiandao/save";
    public static final String GetWebAttachmentUrl = "attachment/web";
    public static final String SendReportUrl = "report/send";
    public static final String PublicationUrl = "publication/get";
    public static final String SendPostUrl = "post/send";

    // marketing and customers
    public static final String AdvertisementDetailUrl = "adv/detail";
    public static final String AdvertisementSaveUrl = "adv/save";
    public static final String AdvertisementSendUrl = "adv/send";
    public static final String AdvertisementDeleteUrl = "adv/delete";
    public static final String AdvertisementAuditAgreeUrl = "adv/auditAgree";
    public static final String MassHistoryUrl = "adv/massHistory";
    public static final String GetManagerUrl = "manager/list";
    public static final String GetManagerSendHistoryUrl = "manager/sendHistory";
    public static final String GetMarketCardUrl = "market/card";
    public static final String GetMarketCorpCardUrl = "market/corpCard";
    public static final String ModifyCustomerInfoUrl = "customer/modify";
    public static final String CustomerAuditUrl = "customer/audit";

    // web pages: the first five are joined to BaseWebUrl, the last two are whole addresses
    public static final String sloganUrl = "slogan";
    /**
     * These end in '/' or '?', so text appended to them forms another path segment or a query
     * string.
     */
    public static final String mmsSendUrl = "mms/send/";
    public static final String payHistoryPreviewUrl = "pay/history?";
    public static final String traficStaticUrl = "traffic/statistics?";
    public static final String MarketingEffectsUrl = "market/effects?";
    /**
     * Built on NormalBaseWebUrl directly, so they follow neither BaseUrl nor BetaBaseWebUrl.
     */
    public static final String MarketCampaignPreviewUrl = NormalBaseWebUrl + "campaign/preview/";
    public static final String WorkFlowStatisticsTestUrl = NormalBaseWebUrl + "workflow/statistics/";

    /**
     * Null or blank gives the local default. Any other value is trimmed and given a trailing '/',
     * so " x " becomes "x/".
     */
    private static String serverRoot() {
        String root = System.getProperty("qiwei.server");
        if (root == null || root.trim().length() == 0) {
            return "http://localhost:8080/";
        }
        root = root.trim();
        // The trailing slash lets "api/", "web/" and the other segments be appended with no
        // separator.
        if (!root.endsWith("/")) {
            root = root + "/";
        }
        return root;
    }
}
