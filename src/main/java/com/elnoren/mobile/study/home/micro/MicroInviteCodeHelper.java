/*
 * Shows the user's invite codes in a full-screen popup, keeps that list in step with
 * InviteCodeManager, and activates a tapped code through the manager's validation call. Callers
 * construct the helper, optionally call setCallback, and then call show(anchor). show fills the
 * list from the cached data, then registers inviteCodeListener and asks for a sync, so later
 * updates arrive through onInviteCodeEvent. The helper is its own LifecycleOwner: show marks it
 * RESUMED before it is passed as owner to addListener and validateInviteCode, and onDismiss marks
 * it DESTROYED. Selection changes and dismissal are reported through WindowCallback.
 */
package com.elnoren.mobile.study.home.micro;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.invitecode.InviteCode;
import com.elnoren.mobile.study.home.invitecode.InviteCodeData;
import com.elnoren.mobile.study.home.invitecode.InviteCodeListener;
import com.elnoren.mobile.study.home.invitecode.InviteCodeManager;
import com.elnoren.mobile.study.home.invitecode.InviteCodeResult;
import com.elnoren.mobile.study.home.invitecode.ui.InviteCodeAdapter;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.AccountMatcher;
import com.elnoren.study.account.model.Account;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.error.ErrorMessages;
import app.net2.Resource2;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import popup.PopupPositioner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

@NBSInstrumented
public class MicroInviteCodeHelper implements LifecycleOwner, PopupWindow.OnDismissListener, OnItemClickListener {
    /**
     * Codes with this dwcode are dropped from the list that show builds and from the list that
     * onInviteCodeEvent builds.
     */
    public static final String DEFAULT_DWCODE = "000000";
    public Activity activity;
    public PopupWindow popupWindow;
    public SwipeRecyclerView recyclerView;

    public InviteCodeAdapter adapter;
    public View loadingView;

    public WindowCallback callback;
    /**
     * Moved by hand only: show sets RESUMED and onDismiss sets DESTROYED.
     */
    public LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    public InviteCodeListener inviteCodeListener = new InviteCodeListener() {
        @Override
        public boolean onError(String error) {
            if (popupWindow != null) {
                loadingView.setVisibility(View.GONE);
                CxToast.makeText(activity, error).show();

                return true;
            }

            return false;
        }

        @Override
        public void onInviteCodeEvent(Reason reason) {
            // Read before the adapter is refilled, so the code below can tell whether the active
            // code changed.
            InviteCode oldActiveCode = adapter.getActiveCode();

            InviteCodeData inviteCodeData = InviteCodeManager.getInstance().getCachedData(activity);

            // The null list is replaced on the cached object itself, so later reads of the cache
            // also get an empty list.
            if (inviteCodeData.getList() == null) {
                inviteCodeData.setList(new ArrayList<InviteCode>());
            }

            // Works on a copy, so the removals below leave the cached list unchanged.
            List<InviteCode> inviteCodes = new ArrayList<>(inviteCodeData.getList());
            List<InviteCode> activeCodes = new ArrayList<>();

            InviteCode newActiveCode = null;
            // Splits the copy three ways: default codes are dropped, active codes move to
            // activeCodes, and the rest stay in order. For example, [A inactive, 000000, B active]
            // becomes [B, A] with newActiveCode = B. If several codes are active, all of them go
            // first and the last one wins.
            Iterator<InviteCode> iterator = inviteCodes.iterator();
            while (iterator.hasNext()) {
                InviteCode inviteCode = iterator.next();
                if (Objects.equals(inviteCode.getDwcode(), DEFAULT_DWCODE)) {
                    iterator.remove();
                } else {
                    if (inviteCode.getIsActive() == 1) {
                        activeCodes.add(inviteCode);
                        iterator.remove();
                        newActiveCode = inviteCode;
                    }
                }
            }
            activeCodes.addAll(inviteCodes);

            List<InviteCode> list = new ArrayList<>(activeCodes);

            loadingView.setVisibility(View.GONE);
            adapter.setInviteCodes(list);

            // Fires only when an active code exists and either nothing was active before or its
            // dwcode differs from the old one. A repeated event with the same active code
            // therefore does not notify the callback again.
            if (newActiveCode != null && newActiveCode.getIsActive() == 1 && (oldActiveCode == null || !Objects.equals(newActiveCode.getDwcode(), oldActiveCode.getDwcode())) && callback != null) {
                callback.onInviteCodeSelected(newActiveCode);
            }
        }
    };

    public MicroInviteCodeHelper(Activity activity) {
        this.activity = activity;
        // The layout is inflated without a parent because the PopupWindow hosts it, and the window
        // is sized MATCH_PARENT both ways.
        View popupWindowView = LayoutInflater.from(activity).inflate(R.layout.pw_invite_code_list, null);
        recyclerView = popupWindowView.findViewById(R.id.rv_invite_code);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));
        loadingView = popupWindowView.findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);
        recyclerView.setOnItemClickListener(this);
        adapter = new InviteCodeAdapter();
        recyclerView.setAdapter(adapter);
        popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        // The ARGB colour is black at alpha 0x7F, about half opaque, which dims the screen behind
        // the list.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x7F000000));
        popupWindow.setOnDismissListener(this);
        // A tap that lands on the root view rather than on a list item dismisses the popup. The
        // instrumentation calls bracket the click.
        popupWindowView.setOnClickListener(v -> {
            NBSActionInstrumentation.onClickEventEnter(v);
            dismissPopup();
            NBSActionInstrumentation.onClickEventExit();
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        if (CommonUtils.isFastClick()) {
            return;
        }
        if (adapter.isEditMode()) {
            adapter.setEditMode(false);
            adapter.notifyDataSetChanged();
        } else {
            InviteCode inviteCode = adapter.getItem(position);
            if (inviteCode.getIsActive() == 0) {
                activateInviteCode(inviteCode);
            }
        }
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    public void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Removes default codes in place and leaves a null or empty list untouched.
     */
    public final void removeDefaultCodes(List<InviteCode> list) {
        if (list != null && !list.isEmpty()) {
            Iterator<InviteCode> iterator = list.iterator();
            while (iterator.hasNext()) {
                InviteCode inviteCode = iterator.next();
                if (Objects.equals(inviteCode.getDwcode(), DEFAULT_DWCODE)) {
                    iterator.remove();
                }
            }
        }
    }

    public boolean isPopupShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * The adapter marks the code as selected at once, and the observer then follows the validation
     * request. Loading shows the spinner. Success and error both clear the selection and the
     * spinner before acting on the outcome.
     */
    public final void activateInviteCode(final InviteCode inviteCode) {
        adapter.setSelectedCode(inviteCode);
        adapter.notifyDataSetChanged();
        InviteCodeManager.getInstance().validateInviteCode(this, inviteCode.getDwcode(), new Observer<Resource2<InviteCodeResult>>() {
            @Override
            public void onChanged(@Nullable Resource2<InviteCodeResult> response) {
                if (response.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (response.isSuccess()) {

                    adapter.setSelectedCode(null);
                    loadingView.setVisibility(View.GONE);
                    InviteCodeResult data = response.data;
                    // When result is 0, errorCode -2 builds an Account from the returned new ids
                    // and school name and hands it to startValidInvitationCode. Code -3 toasts,
                    // dismisses and sends the user to login. Code -4 toasts and dismisses. Any
                    // other code toasts the server message, or the fixed text when that message is
                    // null, and leaves the popup open.
                    if (data.getResult() == 0) {
                        // 失败时
                        if (data.getErrorCode() == -2) {
                            Account loginAccount = new Account();
                            loginAccount.setUid(data.getData().getNewfid() + "");
                            loginAccount.setDxfid(data.getData().getNewdxfid());
                            loginAccount.setSchoolname(data.getData().getNewfname());
                            InviteCodeManager.getInstance().startValidInvitationCode(activity, loginAccount, data.getData().getLoginid(), inviteCode.getDwcode());
                            popupWindow.dismiss();
                        } else if (data.getErrorCode() == -3) {
                            String errorMessage0 = data.getErrorMsg();
                            CxToast.makeText(activity, errorMessage0).show();
                            popupWindow.dismiss();
                            AccountManager.getInstance().goToLogin();
                        } else if (data.getErrorCode() == -4) {
                            String errorMessage1 = data.getErrorMsg();
                            CxToast.makeText(activity, errorMessage1).show();
                            popupWindow.dismiss();
                        } else {
                            String errorMessage = data.getErrorMsg();
                            if (errorMessage == null) {
                                errorMessage = "邀请码验证失败";
                            }
                            CxToast.makeText(activity, errorMessage).show();
                        }
                    } else if (data.getResult() == 1) {
                        // Result 1 copies the dwcode from the returned home config into the
                        // account. The matcher sets the code on each account it is given and
                        // always returns true.
                        InviteCode config = data.getData().getHomeConfig();
                        AccountManager.getInstance().updateAccount(new AccountMatcher() {
                            @Override
                            public boolean matches(Account account) {
                                account.setInvitecode(config.getDwcode());
                                return true;
                            }
                        });
                        CxToast.makeText(activity, response.data.getMsg()).show();
                        popupWindow.dismiss();
                    } else if (data.getResult() == 2) {
                        // Result 2 dismisses before checking the config, so the popup closes even
                        // when homeConfig is null. An active config is saved with notifying set to
                        // false, and the callback receives the tapped inviteCode, not homeConfig.
                        popupWindow.dismiss();
                        InviteCode homeConfig = data.getData().getHomeConfig();
                        if (homeConfig == null) {
                            return;
                        }
                        if (homeConfig.getIsActive() == 1) {
                            InviteCodeManager.getInstance().saveActiveCodeNotifying(activity, homeConfig, false);
                            if (callback != null) {
                                callback.onInviteCodeSelected(inviteCode);
                            }
                        }
                    } else if (data.getResult() == 3) {
                        // Result 3 leaves the popup open and only triggers an account check.
                        // Result 4 opens the completion screen with the returned data and then
                        // dismisses.
                        AccountManager.getInstance().checkAccountValidity();
                    } else if (data.getResult() == 4) {
                        InviteCodeManager.getInstance().startCompleteValueActivity(activity, data.getData());
                        popupWindow.dismiss();
                    }
                } else if (response.isError()) {
                    adapter.setSelectedCode(null);
                    loadingView.setVisibility(View.GONE);
                    // ErrorMessages turns the throwable into the text shown in the toast.
                    CxToast.makeText(activity, ErrorMessages.getMessage(response.throwable)).show();
                }
            }
        });
    }

    public void setCallback(WindowCallback callback) {
        this.callback = callback;
    }

    /**
     * The cached list, minus default codes, is shown at once so the popup is not empty while the
     * sync runs. The lifecycle is set to RESUMED before this object is passed as owner to
     * addListener.
     */
    public void show(View anchor) {
        InviteCodeData cachedData = InviteCodeManager.getInstance().getCachedData(activity);
        loadingView.setVisibility(View.GONE);
        List<InviteCode> list = new ArrayList<>();
        if (cachedData != null && cachedData.getList() != null) {
            list.addAll(cachedData.getList());

            removeDefaultCodes(list);
        }
        PopupPositioner.show(popupWindow, anchor);
        adapter.setInviteCodes(list);
        lifecycleRegistry.markState(Lifecycle.State.RESUMED);

        InviteCodeManager.getInstance().addListener(this, inviteCodeListener);

        InviteCodeManager.getInstance().syncInviteCodes(AppLifecycleManager.getInstance().getApplication());
    }

    @Override
    public void onDismiss() {
        adapter.setSelectedCode(null);
        if (callback != null) {
            callback.onDismissed();
        }
        if (adapter.isEditMode()) {
            adapter.setEditMode(false);
            adapter.notifyDataSetChanged();
        }

        lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
    }

    /**
     * onInviteCodeSelected comes from both a listener refresh and a result-2 activation, and
     * onDismissed comes from every dismissal.
     */
    public interface WindowCallback {
        void onDismissed();

        void onInviteCodeSelected(InviteCode inviteCode);
    }
}
