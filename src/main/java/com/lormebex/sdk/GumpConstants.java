/*
 * Holds the server hosts, endpoint paths and request parameter names shared by the SDK's network
 * code. getBaseUrl picks the dev or release API host from the debug setting on every call.
 * PaymentActivity builds its page addresses and its same-host link check on that host. ParamKeys
 * gathers the names used both as query or form keys and as Bundle extra keys for the pay info.
 */
package com.lormebex.sdk;

public class GumpConstants {

    public static final String API_BASE_URL = "https://api.vendor.example";

    public static final String DEV_BASE_URL = "https://devsdk.partner.example";

    /**
     * The ad and ping hosts use plain http, unlike the two API hosts above.
     */
    public static final String AD_BASE_URL = "http://ad.vendor.example";

    public static final String PB_BASE_URL = "http://pb.partner.example";
    /**
     * Unlike the other paths it has no leading slash and already carries a query string.
     * PushService passes it to path() on a client built for PB_BASE_URL and adds its other values
     * with param().
     */
    public static final String PING_PATH = "ping?app=sdk&stream=sce";

    public static final String RECORD_ACTIVE_PATH = "/v1/record_active.do";
    
    public static final int DEFAULT_CODE = 0;

    //登陆相关方法 开始
    public static final String QUICK_REG_PATH = "/quick/reg.do";
    public static final String QUICK_LOGIN_PATH = "/quick/login.do";
    public static final String GUMP_REG_PATH = "/gump/reg.do";
    public static final String GUMP_LOGIN_PATH = "/gump/login.do";
    public static final String FACEBOOK_LOGIN_PATH = "/facebook/loginsdk.do";
    public static final String VK_LOGIN_PATH = "/v1/sdk/vk_login.do";
    public static final String FACEBOOK_PARAM_PATH = "/v1/facebookparam.do";
    public static final String MOD_PASSWD_PATH = "/v1/user/mod_passwd.do";
    public static final String RESET_PASSWD_PATH = "/v1/user/reset_passwd.do";
    public static final String FACEBOOK2_LOGIN_PATH = "/facebook2/login.do";
    public static final String FACEBOOK2_CHECK_LOGIN_PATH = "/facebook2/checklogin.do";
    public static final String CONTENT_DISPLAY_SWITCH_PATH = "/content_display_switch.do";
    public static final String GOOGLE_LOGIN_PATH = "/google/login.do";
    public static final String GOOGLE_CLIENT_CHECK_LOGIN_PATH = "/google/clientChecklogin.do";
    //登陆相关方法 结束

    //支付相关方法 开始
    public static final String PAY_PATH = "/p/pay.do";
    public static final String MYCARD_BILLING_INFO_PATH = "/v1/pay/mycard_billing_info.do";
    /**
     * PaymentActivity.startIap sends a GET here with appId, appKey and channelId, and goes on only
     * when the reply has code 100000 and a data.google value.
     */
    public static final String INIT_GOOGLE_PATH = "/v1/init_google.do";
    public static final String GENERATE_ORDER_PATH = "/v1/order/generate.do";
    public static final String BASE_DATA_PATH = "/v2/pay/baseData.do";
    public static final String GP_PAY_PATH = "/v1/pay/gp.do";
    public static final String APP_EXCHANGE_PATH = "/v1/pay/appExchange.do";
    //支付相关方法 结束
    
    public static String getBaseUrl(){
    	// Read on every call, so it follows the current debug flag, unlike
    	// DefaultRestClient.baseUrl, which stays on the dev host once switched.
    	return GumpSDK.getSettings().isDebug ? DEV_BASE_URL : API_BASE_URL;
    }

    /**
     * 参数名
     *
     */
    public static class ParamKeys {

        /**
         * These keys are public static but not final, so code anywhere can reassign them and every
         * reader sees the change.
         */
        public static String KEY_ORDER_ID = "orderId";
        public static String KEY_CODE = "code";
        public static String KEY_MSG = "msg";
        public static String KEY_APP_ID = "appId";
        public static String KEY_APP_KEY = "appKey";
        public static String KEY_FROM = "from";
        public static String KEY_USER_ID = "userId";
        public static String KEY_SERIAL_NO = "serialNo";
        public static String KEY_PIN_NO = "pinNo";
        public static String KEY_CHANNEL_ID = "channelId";
        public static String KEY_SUB_PAY_GATE_ID = "subPayGateId";
        public static String KEY_OID = "oid";
        public static String KEY_SERVICE_ID = "serviceId";
        public static String KEY_SESSION_KEY = "sessionKey";
    	/**
    	 * Name of the Bundle extra that PaymentActivity reads the purchase details from, for both
    	 * the web page and Google billing.
    	 */
    	public static String KEY_PAY_INFO = "payInfo";
        public static String KEY_PAYMENT = "payment";
        public static String KEY_AMOUNT = "amount";

        /** 购买商品描述 **/
        public static String KEY_PRODUCT = "product";
        /** 角色Id **/
        public static String KEY_ROLE_ID = "roleId";
        /** 角色所在的服务器Id **/
        public static String KEY_SERVER_ID = "serverId";
        /**
         * PaymentActivity URL-encodes product and extraInfo before adding them to the payment
         * query; the other values go in as they are.
         */
        public static String KEY_EXTRA_INFO = "extraInfo";

        public static String KEY_URL = "url";

        public static String KEY_URL_QUERY = "url_query";

        public static String KEY_PACKAGE_NAME = "package_name";

        public static String KEY_GAME_VER = "game_ver";

        public static String KEY_OS = "os";
        public static String KEY_GP_KEY = "gp_key";
        public static String KEY_GP_SKU_ID = "gp_skuId";

        public static String KEY_EMAIL = "email";
        public static String KEY_PASSWD = "passwd";
        public static String KEY_DEVICE_ID = "deviceId";
        public static String KEY_OLD_PWD= "oldPwd";
        public static String KEY_NEW_PWD= "newPwd";
    }

}
