/*
 * A base fragment that swallows touches on its root view, tracks the soft keyboard from layout
 * changes, and opens other fragments by rewriting an intent to a container activity. onAttach
 * stores the host activity and sets the keyboard threshold to a fifth of the screen height.
 * onActivityCreated then registers the layout listener that compares each bottom edge change
 * against that threshold. The keyboard helpers read the stored activity field, so they work only
 * after attach.
 */
package com.elnoren.core;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.elnoren.android.util.ScreenUtil;
import com.elnoren.core.util.AndroidUtil;

@Deprecated
public class DefaultFragment extends Fragment implements View.OnTouchListener, View.OnLayoutChangeListener {
    /**
     * Host activity stored in onAttach; the keyboard helpers read it.
     */
    public FragmentActivity activity;

    /**
     * Changed only by onLayoutChange, so it starts false whatever the keyboard state is at
     * creation.
     */
    public boolean keyboardShown = false;
    /**
     * Minimum change of the root view's bottom edge, in pixels, counted as the keyboard opening or
     * closing; zero until onAttach.
     */
    public int keyboardHeight = 0;

    /**
     * 判断fragment是否已经销毁
     */
    public boolean isDetachedOrFinishing() {
        // Checks the host first, so a fragment with no activity counts as finished before
        // isDetached or isAdded is asked.
        return getActivity() == null || getActivity().isFinishing() || isDetached() || !isAdded();
    }

    // 隐藏软键盘
    public void hideKeyboard() {
        if (activity.getCurrentFocus() != null) {
            ((InputMethodManager) activity.getApplicationContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(activity.getCurrentFocus()
                    .getWindowToken(), 0); // 强制隐藏键盘
        }
    }

    public boolean isKeyboardShown() {
        return keyboardShown;
    }

    public void onKeyboardShown() {
    }
    
    public void onKeyboardHidden() {
    }

    // 显示软键盘
    public void showKeyboard(View v) {
        if (v == null) {
            return;
        }
        ((InputMethodManager) activity.getApplicationContext().getSystemService(
                Context.INPUT_METHOD_SERVICE)).showSoftInput(v, InputMethodManager.SHOW_FORCED);
    }

    public void startFragment(Intent fragmentIntent) {
        // Request code 0 makes startFragmentForResult use plain startActivity, so no result comes
        // back.
        startFragmentForResult(fragmentIntent, 0);
    }

    public void startFragmentForResult(Intent fragmentIntent, int requestCode) {
        ComponentName info = fragmentIntent.getComponent();
        if (info == null) {
            throw new IllegalArgumentException("intent must has a ComponentName with class is instance of Fragment");
        }
        // Keeps the caller's package but targets the container activity and names the fragment
        // class in the "fragment" extra; e.g. component com.app/com.app.LoginFragment becomes
        // com.app/FragmentContainerActivity with fragment=com.app.LoginFragment.
        fragmentIntent.setClassName(info.getPackageName(), FragmentContainerActivity.class.getName());
        fragmentIntent.putExtra("fragment", info.getClassName());
        // Without a host the intent is silently dropped.
        if (getActivity() != null) {
            if (requestCode != 0) {
                // Started from the activity, so the result arrives in the activity's
                // onActivityResult; DefaultFragmentActivity then forwards it to every fragment.
                getActivity().startActivityForResult(fragmentIntent, requestCode);
            } else {
                getActivity().startActivity(fragmentIntent);
            }
        }
    }

    // 屏蔽触摸事件，避免穿透到下面的界面
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 子控件有点击事件的不会穿透的
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public <T extends View> T findActivityView(int id) {
        return (T) AndroidUtil.findActivityView(getActivity(), id);
    }

    public <T extends View> T findViewIn(View top, int id) {
        return (T) AndroidUtil.findChildView(top, id);
    }

    public <T extends View> T viewById(int resId) {
        return (T) findActivityView(resId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setOnTouchListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If onCreateView returned no view, no layout listener is added and keyboard tracking
        // never fires.
        if (getView() != null) {
            getView().addOnLayoutChangeListener(this);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Plain starts from this fragment take the same path as result requests, with request code
        // 0.
        super.startActivityForResult(intent, 0);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = getActivity();

        // Example: a 1920-pixel-high screen gives 384, so the bottom edge must move by more than
        // 384 pixels to count.
        keyboardHeight = ScreenUtil.getScreenSize(activity)
                .getHeight() / 5;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    // 监听软键盘的弹出、隐藏情况
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
            int oldBottom) {
        // Both bottoms must be nonzero, which skips the first layout pass where the old bounds are
        // zero. With a threshold of 384, a bottom going from 1800 to 1000 shrinks by 800 and
        // reports shown. Going from 1000 back to 1800 reports hidden, and a 200-pixel change
        // reports nothing.
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > keyboardHeight) {
            keyboardShown = true;
            onKeyboardShown();
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > keyboardHeight) {
            keyboardShown = false;
            onKeyboardHidden();
        }
    }

    /**
     * The host activity calls onChildBackPressed only when this returns true, and then skips its
     * own back handling.
     */
    public boolean canHandleBack() {
        return false;
    }

    /**
     * Empty here; a subclass that returns true from canHandleBack must handle the press in this
     * method, since the host skips its own handling.
     */
    public void onChildBackPressed() {
    }
}
