/*
 * Constants for the login flow, grouped in nested static classes: storage keys in Sp, validation
 * patterns in Reg, and integer codes for login method, verification-code purpose, login type and
 * OAuth provider, plus fragment tags. COUNTDOWN_INIT_NUMBER is 30 * 1000 = 30000, a 30-second gap
 * between code requests if read as milliseconds. The Sp keys come in sets for the login,
 * change-phone and register screens, each pairing a countdown's remaining time with the system
 * time saved beside it and the phone number entered. Numeric codes restart at 1 in each group, so
 * a value only has meaning together with its group.
 */
package com.vallaria.overseasdk.login.constants;

/**
 * @功能描述：常量定义
 */

public class LoginConstant {

    /**
     * 客户端手机获取验证码时间间隔
     */
    public static final int COUNTDOWN_INIT_NUMBER = 30 * 1000;

    /**
     * 安卓端标识
     */
    public static final int ANDROID = 1;

    /**
     * 常用key定义
     */
    public static class Sp {
        //上一个登录账号信息
        public static final String KEY_LASTEST_ACCOUNT = "lastest_account";
        //登陆按钮倒计时剩余时间
        public static final String KEY_LOGIN_COUNTDOWN_LEFT_TIME = "login_count_left_time";
        //保存的当前系统时间
        public static final String KEY_LOGIN_CURRTIME_SAVE = "login_current_time_save";
        //登录输入的手机号
        public static final String KEY_LOGIN_PHONE_NUMBER = "login_phone_number";

        //更改手机号按钮倒计时剩余时间
        public static final String KEY_CHANGE_COUNTDOWN_LEFT_TIME = "change_count_left_time";
        //保存的当前系统时间
        public static final String KEY_CHANGE_CURRTIME_SAVE = "change_current_time_save";
        //更改手机号的新手机号
        public static final String KEY_CHANGE_PHONE_NUMBER = "change_phone_number";

        //注册按钮倒计时剩余时间
        public static final String KEY_REGISTER_COUNTDOWN_LEFT_TIME = "register_count_left_time";
        //保存的当前系统时间
        public static final String KEY_REGISTER_CURRTIME_SAVE = "register_current_time_save";
        //注册输入的手机号
        public static final String KEY_REGISTER_PHONE_NUMBER = "register_phone_number";
        //本次登录的登录类型
        public static final String KEY_LOGIN_TYPE = "login_type";
        //是否登录成功的标记
        public static final String KEY_LOGIN = "login";
    }

    /**
     * 正则表达式集合
     */
    public static class Reg {
      //验证手机号码
        public static final String PHONE_NUMBER_REG = "^1([358][0-9]|4[579]|66|7[0135678]|9[89])[0-9]{8}$";
        //验证身份证号码
        public static final String IDENTITY_NUMBER_REG = "(^[1-9]\\d{5}(18|19|([23]\\d))\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$)|(^[1-9]\\d{5}\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{2}[0-9Xx]$)";
       //验证账号
        public static final String ACCOUNT_REG="\\w{6,20}";
      //验证密码
        public static final String PWD_REG="^[^\\u4E00-\\u9FA5]{6,16}$";
    }

    /**
     * 账号登录方式
     */
    public static class LoginMethod {
        //手机账号登录
        public static final int PHONE_LOGIN = 1;
        //用户名登录
        public static final int USERNAME_LOGIN = 2;
        //自动登录
        public static final int AUTO_LOGIN = 3;
        //oauth登录
        public static final int OAUTH_LOGIN = 4;
        //游客登录
        public static final int VISITOR_LOGIN = 5;
    }

    /**
     * 验证码类型
     */
    public static class VercodeType {
        //注册
        public static final int REG = 1;
        //手机号登录
        public static final int LOGIN = 2;
        //重置密码
        public static final int REST_PWD = 3;
        //绑定手机号
        public static final int BIND_PHONE = 4;
    }

    /**
     * 页面fragment页面tag值
     */
    public static class FragemntTag {
       //主页
        public static final String INDEX_FRAGMENT = "index_fragment";
        //注册
        public static final String REGISTER_FRAGMENT = "register_fragment";
        //修改密码
        public static final String CHANGE_PWD_FRAGMENT = "change_pwd_fragment";
        //联系客服
        public static final String CONTACT_CS_FRAGMENT = "contact_cs_fragment";
        //用户协议
        public static final String AGREEMENT_FRAGMENT = "agreement_fragment";
        //账号中心
        public static final String ACCOUNT_CENTER_FRAGMENT = "account_center_fragment";
        //礼包中心
        public static final String GIFT_CENTER_FRAGMENT = "gift_fragment";
        //订单中心
        public static final String ORDER_FRAGMENT = "order_fragment";
         //支付方式
        public static final String PAY_FRAGMENT = "pay_fragment";

    }

    /**
     * 登录类型
     */
    public static class LoginType {
        /**
         * SDK is 1 and WEB is 2. This nested LoginType is separate from
         * entrance.constants.LoginType, which uses 1 to 5 for sign-in channels, so a plain 2 means
         * WEB here but Google there.
         */
        public static final int SDK=1;
        public static final int WEB=2;
    }

    /**
     * Provider codes run from 1 to 4, with no visitor entry. entrance.constants.LoginType numbers
     * the same providers from 2 to 5, and only Google has the same number (2) in both: Facebook is
     * 1 here and 3 there, so values have to be mapped when moving between the two.
     */
    public static class OAuthType {
        public static final int FACEBOOK = 1;
        public static final int GOOGLE = 2;
        public static final int TWITTER = 3;
        public static final int NAVER = 4;

    }
}
