/*
 * Declares the SDK's public entry surface as an abstract class that also carries the ILifeCircle
 * hooks, so callers program against McSdk while McSdkImpl supplies the behaviour. getInstance
 * creates that implementation lazily and returns the same object afterwards. Listeners are
 * registered through setters rather than passed to each call, so they should be set before login,
 * logout or pay are invoked.
 */
package com.vallaria.overseasdk.entrance;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.vallaria.overseasdk.entrance.bean.PayParam;
import com.vallaria.overseasdk.entrance.impl.McSdkImpl;
import com.vallaria.overseasdk.entrance.lifecycle.ILifeCircle;
import com.vallaria.support.listener.OnInitListener;
import com.vallaria.support.listener.OnLoginListener;
import com.vallaria.support.listener.OnLogoutListener;
import com.vallaria.support.listener.OnPayListenter;

public abstract class McSdk implements ILifeCircle {
    /**
     * The single shared implementation, created on the first getInstance call.
     */
    private static McSdk mcSdk;

    /**
     * The protected constructor limits construction to subclasses such as McSdkImpl and to this
     * package.
     */
    protected McSdk() {
    }

    public static McSdk getInstance() {
        if (mcSdk == null) {
            mcSdk = new McSdkImpl();
        }
        return mcSdk;
    }

    /**
     * Application-level setup, separate from the Activity-based init below.
     */
    public abstract void initApplication(Application application);

    public abstract void setLanguage(Context context, String language);

    public abstract String getDefaultLanguage();

    public abstract void setInitListener(OnInitListener initListner);

    public abstract void setLoginListener(OnLoginListener loginListener);

    public abstract void setAutoLoginListener(OnLoginListener autoLoginListener);

    public abstract void setLogoutListener(OnLogoutListener mLogoutListener);

    public abstract void setPayListner(OnPayListenter mPayListner);

    public abstract void autoLogin(Activity activity);

    public abstract void login(Activity activity, int loginType);

    public abstract void logout(Activity activity);

    public abstract void pay(Activity activity, PayParam payParam);

    public abstract void showUserCenter(Activity activity);

    /**
     * Protected, so game code outside this package cannot close the user center directly; only
     * showUserCenter is public.
     */
    protected abstract void closeUserCenter();

    public abstract void init(Activity activity);

    /**
     * check whether have subscribed this item
     */
    public abstract boolean haveSubscribedThisItem(Context mActivity, String sku);
}
