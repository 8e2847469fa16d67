/*
 * Shared constants for the SDK, grouped into nested classes. BaseSp names the preferences file and
 * the keys read from it, such as the app token that PayRequestController sends with each payment
 * request. RequestUrl builds every server endpoint by joining a path onto BASE_URL. StatusCode
 * lists the values compared with a reply's "statusCode" field: one success value and negative
 * error codes.
 */
package com.vallaria.support.constants;

public class BaseConstant {

    public static class BaseSp{
        /**
         * Passed as the file name to SharedPreferencesUtil together with one of the keys below.
         */
        public static final String SP_FILE_NAME = "mc.db";
        public static final String KEY_MC_USER_ID = "mc_user_id";
        public static final String KEY_APP_TOKEN = "app_token";
        public static final String KEY_USER_INFO = "user_info";
        public static final String KEY_GAME_SETTING = "game_setting";
        public static final String KEY_AREA_CODE = "area_code";
    }

    public static class RequestUrl{
        /**
         * Every endpoint below is this value plus a path, so it must keep its trailing slash, or
         * each joined URL runs the host into the path.
         */
        public static final String BASE_URL = "https://sdk-api.example/";
        public final static String CUSTOMER_SERVICE_URL = BASE_URL + "static/info/customer-service.json";
        public final static String REGISTER_URL = BASE_URL + "account/reg";
        public final static String LOGIN_URL = BASE_URL + "account/login";
        public final static String UPDATE_TOKEN_URL = BASE_URL + "account/token";
        public final static String AGREEMENT_URL = BASE_URL + "static/html/agreement.html";
        public final static String RESET_PWD_URL = BASE_URL + "account/reset-pwd";
        public final static String INIT_INSTALL_URL = BASE_URL + "account/init-install";
        public static final String CREATE_ORDER_URL = BASE_URL + "account/recharge";
        /**
         * Ends in a slash because notifyPayResult appends the numeric payType, for example GOOGLE
         * (10) gives account/recharge/verify-res/10.
         */
        public static final String NOTIFY_PAY_RESULT_URL = BASE_URL + "account/recharge/verify-res/";
        public final static String REQUEST_ORDERS_URL = BASE_URL + "account/recharges";
        public static final String PHONE_REGION_URL = BASE_URL + "static/info/region/";
        public static final String REQUEST_VERCODE_URL = BASE_URL + "sms";
        public static final String REQUEST_USERINFO_URL = BASE_URL + "account/info";
        public static final String BIND_PHONE_URL = BASE_URL + "account/bind-phone";
        public static final String BIND_SOCIAL_ACCOUNT_URL = BASE_URL + "account/bind-tp";
        public static final String GAME_SETTING_URL = BASE_URL + "game/set";
        public static final String EVENT_LOG_URL = BASE_URL + "account/event";
    }

    /**
     * PayRequestController counts a reply as successful only when statusCode equals SUCCESS; any
     * other value, including a missing field read as 0, goes to onFail.
     */
    public static class StatusCode {
        public static final int SUCCESS = 1;
        public static final int BASE_ERROR = -99;
        public static final int DUPLICATE_ERROR = -1;
        public static final int MISSING_PARAM_ERROR = -2;
        public static final int BAD_PARAM_ERROR = -3;
        public static final int DB_OPT_ERROR = -4;
        public static final int NOT_FOUND_ERROR = -5;
        public static final int NOT_IMPLEMENT_ERROR = -6;
        public static final int NOT_EXCEPTED_ERROR = -7;
        public static final int SEND_SMS_ERROR = -8;
        public static final int PAY_ERROR = -9;
        public static final int NETWORK_ERROR = -10;
        public static final int SIGN_ERROR = -11;
        public static final int AUTH_ERROR= -12;
        public static final int AUTH_EXPIRE_ERROR= -13;
    }
}
