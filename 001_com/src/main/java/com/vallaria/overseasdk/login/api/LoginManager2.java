/*
 * Sends three kinds of login request (visitor, third-party channel and automatic) to one account
 * endpoint through a lazily created singleton. Each method checks the context, reads the stored
 * token from UserPrefs and stops if it is empty, then builds a JSON body with loginType,
 * loginMethod and the phone IP, and sends the stored token in a "td" header. On a success status
 * code, the response's token and accountId replace the stored values, the login flag is set, and
 * the listener receives an Account. Every other response outcome reaches listener.onFail. A token
 * must already be stored before any of these calls; otherwise only a toast appears.
 */
package com.vallaria.overseasdk.login.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.vallaria.overseasdk.config.UserPrefs;
import com.vallaria.overseasdk.login.bean.Account;
import com.vallaria.overseasdk.login.constants.LoginConstant;
import com.vallaria.support.constants.BaseConstant.StatusCode;
import com.vallaria.support.listener.HttpRequestListener;
import com.vallaria.support.listener.OnRequestListener;
import com.vallaria.support.utils.LogUtil;
import com.vallaria.support.utils.ParamBuildUtil;
import com.vallaria.support.utils.ResourceUtil;
import com.vallaria.support.utils.SharedPreferencesUtil;
import com.vallaria.support.utils.SystemUtils;
import com.vallaria.support.utils.ToastUtils;
import com.vallaria.support.utils.http.HttpRequestExector;
import com.vallaria.support.utils.http.HttpResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager2 {
	
	private static LoginManager2 instance;

	private LoginManager2(){
	}
	
	/**
	 * Double-checked creation: the outer check skips the lock once the instance exists, and the
	 * inner check keeps two threads that both saw null from each building an instance.
	 */
	public static LoginManager2 getInstance(){
		if(instance == null){
			synchronized (LoginManager2.class){
				if(instance == null){
					instance = new LoginManager2();
				}
			}
		}
		return instance;
	}

	/**
	 * 游客登录
	 */
	public final void visitorLogin(final Context context, final OnRequestListener listener) {
		// A null context returns after only a log entry, so the listener gets no callback at all.
		if (context == null) {
			Log.e("yoyo", "visitorLogin -->context is null");
			return;
		}
		final String token = UserPrefs.getToken(context);
		// An empty stored token shows the init-failure toast and returns without calling the
		// listener or sending anything.
		if (TextUtils.isEmpty(token)) {
			ToastUtils.show(context, ResourceUtil.findStringByName(context, "toast_init_fail"));
			return;
		}
		String ip = SystemUtils.getPhoneIp(context);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("loginType", LoginConstant.LoginType.SDK);
		param.put("loginMethod", LoginConstant.LoginMethod.VISITOR_LOGIN);
		param.put("ip", ip);
		String urlParam = ParamBuildUtil.buildJsonParam(context, param);
		Map<String, String> headParam = new HashMap<String, String>();
		// The stored token travels in the "td" header, not in the JSON body.
		headParam.put("td", token);
		new HttpRequestExector(context, "https://login.example/account/login", urlParam, headParam, new HttpRequestListener() {
			
			@Override
			public final void onResponse(HttpResponse response) {
				// A null response, an empty result and a JSONException all end in onFail(null), so
				// listeners must accept a null message.
				if (response != null) {
					String result = response.getResult();
					try {
						if (!TextUtils.isEmpty(result)) {
							JSONObject dataObj = new JSONObject(result);
							int statusCode = dataObj.optInt("statusCode");
							String msg = dataObj.optString("msg");
							if (statusCode == StatusCode.SUCCESS) {
								JSONObject loginData = (JSONObject) dataObj.opt("data");
								String tk = loginData.optString("token");
								String uid = loginData.optString("accountId");
								// The returned token overwrites the one just sent, so the next
								// request's "td" header carries the new value.
								UserPrefs.setToken(context, tk);
								UserPrefs.setLogin(context, true);
								UserPrefs.setUserId(context, uid);
								// The preferences are updated before this check, so a login
								// succeeds even with no listener; the Account is built only when
								// one exists.
								if (listener != null) {
									Account account = new Account(uid, tk);
									account.setMsg(msg);
									listener.onSuccess(account);
								}
							} else {
								if (listener != null) {
									// For a non-success status, the server's msg is passed on, and
									// optString yields "" when msg is absent.
									listener.onFail(msg);
								}
							}
						} else if (listener != null) {
							listener.onFail(null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if (listener != null) {
							listener.onFail(null);
						}
					}
				} else if (listener != null) {
					listener.onFail(null);
				}
			}
		}).execute();
	}

	/**
	 * 渠道账号登录
	 */
	public final void oauthLogin(final Context context, String openId, String accessToken, int channel, final OnRequestListener listener) {
		if (context == null) {
			Log.e("yoyo", "oauthLogin -->context is null");
			return;
		}
		final String token = UserPrefs.getToken(context);
		if (TextUtils.isEmpty(token)) {
			ToastUtils.show(context, ResourceUtil.findStringByName(context, "toast_init_fail"));
			return;
		}
		String ip = SystemUtils.getPhoneIp(context);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("loginType", LoginConstant.LoginType.SDK);
		param.put("loginMethod", LoginConstant.LoginMethod.OAUTH_LOGIN);
		param.put("ip", ip);
		// The channel's openId and accessToken are sent as "openid" and "token", and "tpType"
		// carries the channel number that tells them apart.
		param.put("openid", openId);
		param.put("token", accessToken);
		param.put("extra", null);
		param.put("tpType", channel);
		String urlParam = ParamBuildUtil.buildJsonParam(context, param);
		Map<String, String> headParam = new HashMap<String, String>();
		headParam.put("td", token);
		new HttpRequestExector(context, "https://login.example/account/login", urlParam, headParam, new HttpRequestListener() {
			
			@Override
			public final void onResponse(HttpResponse response) {
				if (response != null) {
					String result = response.getResult();
					try {
						if (!TextUtils.isEmpty(result)) {
							JSONObject dataObj = new JSONObject(result);
							int statusCode = dataObj.optInt("statusCode");
							String msg = dataObj.optString("msg");
							if (statusCode == StatusCode.SUCCESS) {
								JSONObject loginData = (JSONObject) dataObj.opt("data");
								String tk = loginData.optString("token");
								String uid = loginData.optString("accountId");
								// optString returns "" when tpName is absent, so the Account name
								// is empty rather than null.
								String name = loginData.optString("tpName");
								UserPrefs.setToken(context, tk);
								UserPrefs.setLogin(context, true);
								UserPrefs.setUserId(context, uid);
								if (listener != null) {
									Account account = new Account(uid, tk, name);
									account.setMsg(msg);
									listener.onSuccess(account);
								}
							} else {
								if (listener != null) {
									listener.onFail(msg);
								}
							}
						} else if (listener != null) {
							listener.onFail(null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if (listener != null) {
							listener.onFail(null);
						}
					}
				} else if (listener != null) {
					listener.onFail(null);
				}
			}
		}).execute();
	}

	/**
	 * 自动登录
	 */
	public final void autoLogin(final Context context, final OnRequestListener listener) {
		if (context == null) {
			Log.e("yoyo", "autoLogin -->context is null");
			return;
		}
		// Before any request, the boolean "login" in the "mc.db" preferences is read; when it is
		// false, onFail("already logout.") is called and nothing is sent.
		boolean isLogin = SharedPreferencesUtil.getSimpleBoolean(context, "mc.db", "login");
		if (!isLogin) {
			if (listener != null) {
				listener.onFail("already logout.");
			}
			return;
		}
		final String token = UserPrefs.getToken(context);
		// The login flag is checked before the token, so a logged-out user gets a listener
		// callback, while a missing token only produces a toast.
		if (TextUtils.isEmpty(token)) {
			ToastUtils.show(context, ResourceUtil.findStringByName(context, "toast_init_fail"));
			return;
		}
		String ip = SystemUtils.getPhoneIp(context);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("loginType", LoginConstant.LoginType.SDK);
		param.put("loginMethod", LoginConstant.LoginMethod.AUTO_LOGIN);
		param.put("ip", ip);
		String urlParam = ParamBuildUtil.buildJsonParam(context, param);
		Map<String, String> headParam = new HashMap<String, String>();
		headParam.put("td", token);
		new HttpRequestExector(context, "https://login.example/account/login", urlParam, headParam, new HttpRequestListener() {
			
			@Override
			public final void onResponse(HttpResponse response) {
				if (response != null) {
					String result = response.getResult();
					try {
						if (!TextUtils.isEmpty(result)) {
							// the response carries the token, so it is not written to the log
							LogUtil.i("autoLogin--> response received");
							JSONObject dataObj = new JSONObject(result);
							int statusCode = dataObj.optInt("statusCode");
							String msg = dataObj.optString("msg");
							// Unlike the other two methods, any non-empty msg is shown as a toast
							// here, whether the status is success or failure.
							if (!TextUtils.isEmpty(msg)) {
								ToastUtils.show(context, msg);
							}
							if (statusCode == StatusCode.SUCCESS) {
								JSONObject loginData = (JSONObject) dataObj.opt("data");
								String appToken = loginData.optString("token");
								String uid = loginData.optString("accountId");
								String name = loginData.optString("tpName");
								// The same three values are stored as in the other methods, only
								// in a different order.
								UserPrefs.setUserId(context, uid);
								UserPrefs.setToken(context, appToken);
								UserPrefs.setLogin(context, true);
								if (listener != null) {
									// No msg is attached to this Account, unlike the visitor and
									// channel logins.
									Account account = new Account(uid, appToken, name);
									listener.onSuccess(account);
								}
							} else {
								if (listener != null) {
									listener.onFail(msg);
								}
							}
						} else if (listener != null) {
							listener.onFail(null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if (listener != null) {
							listener.onFail(null);
						}
					}
				} else if (listener != null) {
					listener.onFail(null);
				}
			}
		}).execute();
	}

}
