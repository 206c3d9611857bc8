/*
 * A base activity that tints the status bar, follows a per-session protection-mode event, reports
 * pause and resume to an analytics agent, and tells a foreground monitor when it starts and stops.
 * onCreate must run before onStart and onStop because it creates the monitor those two use. Back
 * presses go first to any DefaultFragment that claims them. Activity results are forwarded to
 * every attached fragment before RESULT_TO_MAIN_PAGE unwinds the activities down to the main tab
 * activity. Keyboard changes are detected, as in DefaultFragment, from jumps of the content root's
 * bottom edge, here beyond a quarter of the screen height.
 */
package com.elnoren.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.elnoren.android.util.ScreenUtil;
import com.elnoren.core.util.AndroidUtil;
import com.elnoren.core.util.AppForegroundMonitor;
import com.elnoren.core.util.BrightnessUtil;
import com.elnoren.core.util.StatusBarUtil;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.library.helper.StatusBarUtils;
import com.umeng.analytics.MobclickAgent;

import app.livedata.EventBus2;

import java.util.List;

@Deprecated
public class DefaultFragmentActivity extends AppCompatActivity implements View.OnLayoutChangeListener {
    /**
     * Bottom-edge change threshold in pixels, set to a quarter of the screen height in onCreate.
     */
    protected  int keyHeight=0;

    // 内容区域的根布局，用于监听软键盘的弹出、隐藏
    private View getRootView() {
        // The view passed to setContentView, as the first child of the content frame; null if no
        // content has been set.
        return ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Result code that makes each activity in the chain finish until the main tab activity is
     * reached; -3 stays clear of RESULT_OK (-1) and RESULT_CANCELED (0).
     */
    public static final int RESULT_TO_MAIN_PAGE = -3; // 达到主界面
    private AppForegroundMonitor appRunningInBackground = null;
    public <T extends View> T create(int resId) {
        // Inflated with no parent, so the layout params of the XML root are dropped.
        return (T) LayoutInflater.from(this).inflate(resId, null, false);
    }

    public <T extends View> T view(int id) {
        return (T) AndroidUtil.findActivityView(this, id);
    }

    public <T extends View> T view(View top, int id) {
        return (T) AndroidUtil.findChildView(top, id);
    }

    // 隐藏软键盘
    public void hideKeyboard() {
        if (getCurrentFocus() != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(), 0); // 强制隐藏键盘
        }
    }

    public void onKeyboardShow() {
    }

    public void onKeyboardHiden() {
    }

    @Override
    public void onPause() {
        super.onPause();
        // The keyboard is closed whenever this activity leaves the foreground.
        hideKeyboard();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void setCurTab(String tabTag) {
    }

    // 初始化时指定状态栏背景色
    public int getBaseStatusBarColor() {
        // Opaque white; white and 0 are the two values for which setStatusBarColor passes true as
        // the last argument.
        return 0xFFFFFFFF;
    }

    public void observeProtectionMode() {
        // Keyed by the current session id, so protection toggles for that session recolour the
        // bar; the observer is bound to this activity's lifecycle and stops at destroy.
        EventBus2.getLiveDataFor(AppLifecycleManager.getInstance().getSessionId(), Boolean.class)
                .observe(this, new Observer<Boolean>() {
                    @Override
                    public void onChanged(@Nullable Boolean protectionMode) {
                        // The new value itself is unused; setStatusBarColor rereads the manager,
                        // and the recolour happens only on API 23 and up.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            setStatusBarColor();
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every fragment gets every result, including those started through the activity by
        // DefaultFragment, so each fragment must check the request code itself.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }

        if (resultCode == DefaultFragmentActivity.RESULT_TO_MAIN_PAGE) {
            // The class name is compared with the package name plus ".main.ui.MainTabActivity";
            // e.g. package com.app gives com.app.main.ui.MainTabActivity. Any other activity
            // passes the result up and finishes, so a chain of them unwinds until that one.
            if (!(getPackageName() + ".main.ui.MainTabActivity").equals(getClass().getName())) {
                setResult(resultCode, data);
                finish();
            } else if (data != null) {
                // At the main activity a nonempty "tag" extra picks the tab through setCurTab,
                // which does nothing unless overridden.
                String tabTag = data.getStringExtra("tag");
                if (!TextUtils.isEmpty(tabTag)) {
                    setCurTab(tabTag);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Only the first fragment in manager order that returns true from canHandleBack gets the
        // press.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && (fragment instanceof DefaultFragment)) {
                    DefaultFragment defaultFragment = (DefaultFragment) fragment;
                    if (defaultFragment.canHandleBack()) {
                        defaultFragment.onChildBackPressed();
                        return;
                    }
                }
            }
        }
        // Runs only when no fragment took back through canHandleBack.
        super.onBackPressed();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor();
        observeProtectionMode();
        // 监听应用程序是否在后台
        appRunningInBackground = AppForegroundMonitor.getInstance(getApplicationContext());
        appRunningInBackground.init();

        // Example: a 1920-pixel-high screen gives 480.
        keyHeight = ScreenUtil.getScreenSize(this).getHeight()/4;
    }

    @Override
    public void onStart() {
        super.onStart();
        float bl = BrightnessUtil.getBrightness(this);
        // A negative reading leaves the window brightness unchanged.
        if (bl >= 0) {
            StatusBarUtil.setWindowBrightness(this, bl);
        }
        // Paired with sendStopBroadcast in onStop.
        appRunningInBackground.sendStartBroadcast();

        View rootView=getRootView();
        // Without a content view no listener is added and the keyboard hooks never fire.
        if (rootView!=null) {
            rootView.addOnLayoutChangeListener(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        appRunningInBackground.sendStopBroadcast();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * 对状态栏进行着色
     */
    public void setStatusBarColor() {
        int baseStatusBarColor = getBaseStatusBarColor();
        // In protection mode the base colour is blended at the manager's protection level;
        // otherwise it is applied directly. Both branches pass true as the last argument only for
        // 0 or opaque white.
        if (AppLifecycleManager.getInstance().isProtectionEnabled()) {
            StatusBarUtils.setStatusBarBlendColor(getWindow(),
                    AppLifecycleManager.getInstance().getProtectionLevel(), baseStatusBarColor,
                    baseStatusBarColor == 0 || baseStatusBarColor == 0xFFFFFFFF);
        } else {
            StatusBarUtils.applyStatusBarStyle(getWindow(), baseStatusBarColor,
                    baseStatusBarColor == 0 || baseStatusBarColor == 0xFFFFFFFF);
        }
    }

    // 显示软键盘
    public void showKeyboard(View v) {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(v,
                InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Same rewrite as DefaultFragment: the intent keeps its package, targets the container
     * activity and names the fragment class in the "fragment" extra. A missing component throws
     * IllegalArgumentException.
     */
    public void startFragment(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            throw new IllegalArgumentException("intent must has a ComponentName with class is instance of Fragment");
        }
        intent.setClassName(component.getPackageName(), FragmentContainerActivity.class.getName());
        intent.putExtra("fragment", component.getClassName());
        startActivity(intent);
    }

    public void startFragmentForResult(Intent intent, int requestCode) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            throw new IllegalArgumentException("intent must has a ComponentName with class is instance of Fragment");
        }
        intent.setClassName(component.getPackageName(), FragmentContainerActivity.class.getName());
        intent.putExtra("fragment", component.getClassName());
        // Goes through this activity, so the result arrives in onActivityResult here and is
        // forwarded to every fragment.
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
                               int oldBottom) {
        // No shown or hidden state is kept here, unlike DefaultFragment, so each large jump calls
        // the hook again. Zero bottoms skip the first layout pass.
        if (oldBottom != 0 && bottom != 0 &&(oldBottom - bottom) > keyHeight){
            onKeyboardShow();
        }else if(oldBottom != 0 && bottom != 0 &&(bottom - oldBottom) > keyHeight){
            onKeyboardHiden();
        }
    }
}
