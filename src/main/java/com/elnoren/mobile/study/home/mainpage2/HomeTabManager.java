/*
 * Decides whether the invite code should be shown on the home tab and forwards invite code changes
 * to one callback. The manager is its own LifecycleOwner: it is RESUMED from construction until
 * destroy() marks it DESTROYED. register() attaches the listener to InviteCodeManager under this
 * owner, and destroy() removes it. Each invite code event recomputes shouldShowInviteCode() from
 * the cached data and passes that result to the callback.
 */
package com.elnoren.mobile.study.home.mainpage2;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.study.home.invitecode.InviteCode;
import com.elnoren.mobile.study.home.invitecode.InviteCodeData;
import com.elnoren.mobile.study.home.invitecode.InviteCodeListener;
import com.elnoren.mobile.study.home.invitecode.InviteCodeManager;
import com.elnoren.study.account.AccountManager;

public class HomeTabManager implements LifecycleOwner {

    /**
     * Single receiver of invite state; a null value silently drops events, and a later setCallback
     * replaces the earlier one.
     */
    public InviteStateCallback callback;
    /**
     * Moved straight to RESUMED in the constructor, so whatever observes through this owner is
     * active right away, without lifecycle events from a screen.
     */
    public LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    public final InviteCodeListener inviteCodeListener = new InviteCodeListener() {
        @Override
        public boolean onError(String errorCode) {
            return false;
        }

        @Override
        public void onInviteCodeEvent(Reason reason) {
            if(callback !=null){
                // The first argument is the freshly computed show decision rather than a
                // comparison with the previous value; the second is true only for INVITE_ADD.
                callback.onInviteStateChanged(shouldShowInviteCode(), Reason.INVITE_ADD == reason);
            }
        }
    };

    public HomeTabManager() {
        lifecycleRegistry.markState(Lifecycle.State.RESUMED);
    }

    public void destroy() {
        lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
        // Removes the listener by the same owner key that register() used.
        InviteCodeManager.getInstance().removeListener(this);
    }

    public void register() {
        InviteCodeManager.getInstance().addListener(this, inviteCodeListener);
    }

    public boolean shouldShowInviteCode() {
        // Guests never see the invite code, whatever the cache holds.
        if (AccountManager.getInstance().isGuest())
            return false;

        boolean shouldShow = false;
        Application application = AppLifecycleManager.getInstance().getApplication();
        InviteCodeData data = InviteCodeManager.getInstance().getCachedData(application);

        // Missing data, a null list or an empty list all leave shouldShow false. Example: a list
        // of two codes gives true without looking at their contents.
        if (data != null && data.getList() != null) {
            if (data.getList().size() > 1) {
                shouldShow = true;
            } else if (data.getList().size() == 1) {
                // a single entry only counts when it is not the default code "000000"
                InviteCode code = data.getList().get(0);
                if (code != null && !"000000".equals(code.getDwcode())) {
                    shouldShow = true;
                } else {
                    shouldShow = false;
                }
            }
        }
        return shouldShow;
    }

    public void setCallback(InviteStateCallback callback) {
        this.callback = callback;
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    public interface InviteStateCallback{
        void onInviteStateChanged(boolean isChanged, boolean isAdd);
    }
}
