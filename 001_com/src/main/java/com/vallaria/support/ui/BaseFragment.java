/*
 * Base for SDK pages hosted by BaseActivity: subclasses supply a layout id and three init hooks,
 * and get helpers that find views by resource name, show string resources as toasts and navigate
 * between pages. onCreateView adjusts density, records the activity as mContext and inflates the
 * layout into mView. onActivityCreated then calls initDatas, initViews and initListeners in that
 * order, so the hooks can already use mView and findView.
 */
package com.vallaria.support.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vallaria.support.utils.AutoUtils;
import com.vallaria.support.utils.ResourceUtil;
import com.vallaria.support.utils.ToastUtils;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    public Context mContext;
    protected View mView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            AutoUtils.setAutoDensity(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mContext = getActivity();
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mView = inflater.inflate(getContentViewId(), container, false);


        return mView;
    }

    protected abstract int getContentViewId();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initDatas();
        initViews();
        initListeners();
    }

    protected abstract void initDatas();

    protected abstract void initViews();

    protected abstract void initListeners();

    /**
     * 从布局根视图对象中获取View
     */
    public View findView(String resName) {
        int id = ResourceUtil.findViewIdByName(mContext, resName);
        return mView.findViewById(id);
    }

    /**
     * 从指定根对象中获取View
     */
    public View findView(String resName, View view) {
        int id = ResourceUtil.findViewIdByName(mContext, resName);
        return view.findViewById(id);
    }

    public void finishActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Returns the activity stored in onCreateView, so this is null before that method has run.
     */
    @Override
    public Context getContext() {
        return mContext;
    }

    /**
     * key is a string resource name, resolved through ResourceUtil; nothing is shown once the
     * activity is gone or finishing.
     */
    public void toast(String key) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        int msg = ResourceUtil.findStringIdByName(mContext, key);
        ToastUtils.show(getActivity(), msg);
    }

    public void finishFragment() {
        if (getActivity() != null) {
            // Goes through the activity's back handling, so BaseActivity's isBack rule can stop
            // the last page from closing.
            getActivity().onBackPressed();
        }

    }

    public void backToFragment(String tag) {
        if (getActivity() != null) {
            // Flag 0 pops every entry above the one registered under tag and keeps that entry on
            // top.
            getActivity().getSupportFragmentManager().popBackStack(tag, 0);
        }
    }
    /**
     * 跳转到下一个fragment
     */
    public void startFragment(Fragment fragment, String tag) {
        // The host must be a BaseActivity, because the fragment is added through
        // BaseActivity.addFragment.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).addFragment(fragment,tag);
        }

    }
}
