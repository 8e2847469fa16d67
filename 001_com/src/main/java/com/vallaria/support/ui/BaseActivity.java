/*
 * Base screen for SDK pages: a full-screen immersive FragmentActivity that swaps fragments into
 * the view named page_container and keeps them on the back stack. onCreate removes the title bar,
 * sets the window full screen, installs a listener that reapplies the immersive flags whenever
 * system UI visibility changes, and adjusts density through AutoUtils, logging any error instead
 * of failing. The three add methods differ only in how they prepare the new fragment's arguments.
 * A back press pops fragments and finishes the activity once the stack is empty, except that it is
 * ignored while isBack is false and exactly one entry remains.
 */
package com.vallaria.support.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.vallaria.support.utils.AutoUtils;
import com.vallaria.support.utils.ResourceUtil;

public class BaseActivity  extends FragmentActivity{
    /**
     * Starts true; subclasses call setIsBack(false) to block back on the last page.
     */
    private boolean isBack=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before subclasses set their content, since requestWindowFeature must come before
        // any content is added.
        initImmersiveMode();
        try {
            AutoUtils.setAutoDensity(this);
        }catch (Exception e){
            e.printStackTrace();
            Log.e("yoyo",String.valueOf(e.getMessage()));
        }

    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the flags when focus returns, for example after a dialog or another window has
        // brought the system bars back.
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
    /**
     * 全屏模式处理
     */
    protected void initImmersiveMode() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Whenever the bars reappear, for example after a swipe, the same flags are set again
            // at once, so the bars are hidden each time they show.
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener
                    (new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            getWindow().getDecorView().setSystemUiVisibility(
                                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                        }
                    });
        }
    }

    /**
     * fragment替换操作
     */
    public void addFragment(Fragment fragment, String tag){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Registering under the tag lets BaseFragment.backToFragment(tag) pop back to this entry
        // later.
        ft.addToBackStack(tag);
        int loginContainerId = ResourceUtil.findViewIdByName(this, "page_container");
        ft.replace(loginContainerId, fragment, tag);
        //用于解决commit方法的非法处理
        ft.commitAllowingStateLoss();
    }

    /**
     * fragment替换操作
     */
    public void addFragmentWithAnimate(Fragment fragment, String tag, String values){
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null) {
            Bundle bundle;
            // Arguments already on the fragment are kept and extended, so values is added beside
            // them under "data"; a null or empty values adds nothing.
            if (fragment.getArguments() == null) {
                bundle = new Bundle();
            } else {
                bundle = fragment.getArguments();
            }
            if (!TextUtils.isEmpty(values)) {
                bundle.putString("data", values);
            }
            fragment.setArguments(bundle);
            FragmentTransaction  ft = fm.beginTransaction();
            ft.addToBackStack(tag);
            int loginContainerId = ResourceUtil.findViewIdByName(this, "page_container");
            ft.replace(loginContainerId, fragment, tag);
            //用于解决commit方法的非法处理
            ft.commitAllowingStateLoss();
        }
    }
    /**
     * fragment替换操作
     */
    public void addFragmentForResult(Fragment fragment, String tag, Fragment targetFragment, int requestCode){
        FragmentManager fm=getSupportFragmentManager();
        if(fm!=null){
            // A new empty Bundle replaces any arguments the caller already set on the fragment.
            Bundle bundle=new Bundle();
            fragment.setArguments(bundle);
            // Links the new fragment to targetFragment with requestCode so it can deliver a result
            // back to that fragment.
            fragment.setTargetFragment(targetFragment, requestCode);
            FragmentTransaction  ft = fm.beginTransaction();
            ft.addToBackStack(tag);
            int loginContainerId = ResourceUtil.findViewIdByName(this, "page_container");
            ft.replace(loginContainerId,fragment, tag);
            //用于解决commit方法的非法处理
            ft.commitAllowingStateLoss();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    @Override
    public void onBackPressed() {
        // With one entry on the stack and isBack false, the press does nothing; with one entry and
        // isBack true, super pops it, the count drops to 0 and the activity finishes.
        if(getSupportFragmentManager().getBackStackEntryCount()!=1||isBack){
            super.onBackPressed();
            // Finishes when the stack is empty so the activity is not left showing an empty
            // page_container.
            if(getSupportFragmentManager().getBackStackEntryCount()==0){
                finish();
            }
        }
    }

    protected boolean isBack(){
        return isBack;
    }

    protected void setIsBack(boolean isBack){
        this.isBack=isBack;
    }

}
