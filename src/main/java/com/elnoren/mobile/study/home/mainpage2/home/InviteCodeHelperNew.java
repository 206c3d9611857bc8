/*
 * Shows a full-screen popup listing the user's invite codes with the home code pinned first, and
 * lets a tap on an inactive code validate and switch to it. show() fills the adapter from
 * InviteCodeManager's cached data, marks this helper's own lifecycle RESUMED, registers
 * inviteCodeListener against it and starts a sync whose results rebuild the list. onItemClick
 * sends a tapped code to submitInviteCode, whose observer maps the server's status and error code
 * to account updates, follow-up screens, logout or local activation. Dismissal clears selection
 * and edit mode, marks the lifecycle DESTROYED and tells the WindowCallback.
 */
package com.elnoren.mobile.study.home.mainpage2.home;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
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
import com.elnoren.mobile.study.home.invitecode.InviteCodeHelper;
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

import app.net2.Resource2;
import app.error.ErrorMessages;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import popup.PopupPositioner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

@NBSInstrumented
public class InviteCodeHelperNew implements LifecycleOwner, PopupWindow.OnDismissListener, OnItemClickListener {

    /**
     * Dwcode of the home code; a code with this value is never treated as the selected code in the
     * listener, and tapping it dismisses and goes back instead of validating.
     */
    public static final String HOME_DWCODE = "000000";
    private Activity activity;
    private PopupWindow popupWindow;
    private InviteCodeAdapter adapter;
    private SwipeRecyclerView recyclerView;
    private View loadingView;
    private WindowCallback callback;

    public void setCallback(WindowCallback callback) {
        this.callback = callback;
    }

    /**
     * This helper is its own lifecycle owner, and this registry is the lifecycle handed to
     * InviteCodeManager in addListener and validateInviteCode; show() marks it RESUMED and
     * onDismiss() marks it DESTROYED.
     */
    LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    InviteCodeListener inviteCodeListener = new InviteCodeListener() {
        @Override
        public boolean onError(String msg) {
            // Returns true once the error is shown to the user; false only when no popup exists,
            // since the constructor always creates one.
            if (popupWindow == null) {
                return false;
            }
            loadingView.setVisibility(View.GONE);
            CxToast.makeText(activity, msg).show();
            return true;
        }

        @Override
        public void onInviteCodeEvent(Reason reason) {
            // 获得原来激活的码
            InviteCode oldSelected = adapter.getActiveCode();
            // Unlike show(), this assumes the cached data object itself is non-null; only a null
            // list is replaced, so the copy below cannot fail on it.
            InviteCodeData inviteCodeData = InviteCodeManager.getInstance().getCachedData(activity);
            if (inviteCodeData.getList() == null) {
                inviteCodeData.setList(new ArrayList<>());
            }
            List<InviteCode> listLeft = new ArrayList<>(inviteCodeData.getList());
            List<InviteCode> listRight = new ArrayList<>();
            InviteCode selectedCode = null;
            // Moves every active non-home code to the front in original order, leaving
            // selectedCode as the last one found; e.g. cached [A inactive, B active, C inactive]
            // gives listRight [B] and listLeft [A, C], then [B, A, C] after addAll.
            Iterator<InviteCode> iterator = listLeft.iterator();
            while (iterator.hasNext()) {
                InviteCode code = iterator.next();
                if (!Objects.equals(code.getDwcode(), HOME_DWCODE) && code.getIsActive() == 1) {
                    listRight.add(code);
                    selectedCode = code;
                    iterator.remove();
                }
            }
            listRight.addAll(listLeft);
            // The home code is taken from the merged list and reinserted at index 0, so it always
            // sits first whatever its cached position.
            InviteCode homeCode = InviteCodeHelper.takeHomeCode(listRight);

            // With another active code found, the home code is shown as inactive even if it was
            // flagged active.
            if (selectedCode != null && homeCode.getIsActive() == 1) {
                homeCode.setIsActive(0);
            }
            listRight.add(0, homeCode);
            ArrayList<InviteCode> inviteCodes = new ArrayList<>(listRight);
            loadingView.setVisibility(View.GONE);
            adapter.setInviteCodes(inviteCodes);
            if (selectedCode != null && selectedCode.getIsActive() == 1) {
                // The callback fires only when the newly active code differs from the one the
                // adapter showed as active before this rebuild, so repeated syncs with the same
                // code do not report it again.
                if (oldSelected == null || !Objects.equals(selectedCode.getDwcode(), oldSelected.getDwcode())) {
                    if (callback != null) {
                        callback.onCodeSelected(selectedCode);
                    }
                }
            }
        }
    };

    public InviteCodeHelperNew(Activity activity) {
        this.activity = activity;
        // Inflated with no parent because the root becomes the popup's whole content view.
        View root = LayoutInflater.from(this.activity).inflate(R.layout.pw_invite_code_list, null);
        recyclerView = root.findViewById(R.id.rv_invite_code);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));
        // loading view
        loadingView = root.findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);
        recyclerView.setOnItemClickListener(this);
        adapter = new InviteCodeAdapter();
        recyclerView.setAdapter(adapter);
        // pop window
        popupWindow = new PopupWindow(root, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x7F000000));
        popupWindow.setOnDismissListener(this);
        // A tap on the backdrop dismisses the popup; the instrumentation calls bracket the
        // handler.
        root.setOnClickListener(this::onRootClick);
    }

    private void onRootClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        dismissPopup();
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onItemClick(View view, int position) {
        // Ignores rapid repeated taps so one code is not submitted twice.
        if (CommonUtils.isFastClick()) {
            return;
        }
        // 编辑模式下，点击退出编辑模式
        if (adapter.isEditMode()) {
            adapter.setEditMode(false);
            adapter.notifyDataSetChanged();
        } else {
            InviteCode inviteCode = adapter.getItem(position);
            // Only inactive codes do anything: the home code closes the popup and goes back, any
            // other is sent for validation.
            if (inviteCode.getIsActive() == 0) {
                if (Objects.equals(inviteCode.getDwcode(), HOME_DWCODE)) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    if (activity != null && !activity.isFinishing()) {
                        activity.onBackPressed();
                    }
                } else {
                    submitInviteCode(inviteCode);
                }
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

    public boolean isPopupShowing(){
        return (popupWindow!=null&&popupWindow.isShowing());
    }

    /**
     * 激活当前码
     */
    private void activateInviteCode(InviteCode inviteCode) {
        // Used as the fallback outcome: it marks the code active locally and saves it even after
        // an unknown status, an unhandled error code or a request error.
        popupWindow.dismiss();
        inviteCode.setIsActive(1);
        InviteCodeManager.getInstance().saveActiveCodeNotifying(activity.getApplicationContext(), inviteCode, false);
        if (callback != null) {
            callback.onCodeActivated(inviteCode);
        }
    }

    /**
     * 对输入的邀请码校验
     */
    private void submitInviteCode(InviteCode inviteCode) {
        // Marks the tapped code as selected while its validation is pending; every finished result
        // clears it again.
        adapter.setSelectedCode(inviteCode);
        adapter.notifyDataSetChanged();
        InviteCodeManager.getInstance().validateInviteCode(this, inviteCode.getDwcode(), new Observer<Resource2<InviteCodeResult>>() {
            @Override
            public void onChanged(@Nullable Resource2<InviteCodeResult> result) {
                // The observer assumes a non-null result; loading shows the spinner, and success
                // or error hide it.
                if (result.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (result.isSuccess()) {
                    adapter.setSelectedCode(null);
                    loadingView.setVisibility(View.GONE);
                    InviteCodeResult resultData = result.data;
                    int status = result.data.getResult();
                    // 邀请码错误
                    if (status == 0) {
                        // Error code -2 builds an Account from the returned new ids and school
                        // name and starts the supplementary-entry flow for this code.
                        if (resultData.getErrorCode() == -2) {// 需要补录
                            Account account = new Account();
                            account.setUid(resultData.getData().getNewfid() + "");
                            account.setDxfid(resultData.getData().getNewdxfid());
                            account.setSchoolname(resultData.getData().getNewfname());
                            InviteCodeManager.getInstance().startValidInvitationCode(activity, account, resultData.getData().getLoginid(), inviteCode.getDwcode());
                            popupWindow.dismiss();
                        } else if (resultData.getErrorCode() == -3) {// 失败，退出登录
                            CxToast.makeText(activity, resultData.getErrorMsg()).show();
                            popupWindow.dismiss();
                            AccountManager.getInstance().logout();
                        } else if (resultData.getErrorCode() == -4) {// 失败
                            CxToast.makeText(activity, resultData.getErrorMsg()).show();
                            popupWindow.dismiss();
                        } else {
                            String msg = resultData.getErrorMsg();
                            if (msg == null) {
                                msg = "邀请码验证失败";
                            }
                            CxToast.makeText(activity, msg).show();
                            activateInviteCode(inviteCode);
                        }
                    } else {
                        if (status == 1) {
                            // Status 1 writes the home config's dwcode into the account the
                            // matcher is given and shows the server message.
                            final InviteCode homeConfig = result.data.getData().getHomeConfig();
                            AccountManager.getInstance().updateAccount(new AccountMatcher() {
                                @Override
                                public boolean matches(Account account) {
                                    account.setInvitecode(homeConfig.getDwcode());
                                    return true;
                                }
                            });
                            CxToast.makeText(activity, result.data.getMsg()).show();
                            popupWindow.dismiss();
                        } else if (status == 2) {// 切换配置
                            popupWindow.dismiss();
                            InviteCode inviteCodeConfig = resultData.getData().getHomeConfig();
                            // The popup is already dismissed, so a missing config simply ends
                            // handling with nothing saved.
                            if (inviteCodeConfig == null) {
                                return;
                            }
                            // Only an active config is saved; the callback then receives the
                            // tapped code, not the returned config.
                            if (inviteCodeConfig.getIsActive() == 1) {
                                InviteCodeManager.getInstance().saveActiveCodeNotifying(activity, inviteCodeConfig, false);
                                if (callback != null) {
                                    callback.onCodeSelected(inviteCode);
                                }
                            }
                        } else if (status == 3) {// 进行登录
                            // Status 3 leaves the popup open and only opens login.
                            AccountManager.getInstance().goToLogin();
                        } else if (status == 4) {
                            // Status 4 opens the completion screen with the returned data before
                            // closing the popup.
                            InviteCodeManager.getInstance().startCompleteValueActivity(activity, resultData.getData());
                            popupWindow.dismiss();
                        } else {
                            // code 不支持的码
                            activateInviteCode(inviteCode);
                        }
                    }
                } else if (result.isError()) {
                    // A failed request shows the mapped error and then activates the code locally
                    // anyway.
                    adapter.setSelectedCode(null);
                    loadingView.setVisibility(View.GONE);
                    CxToast.makeText(activity, ErrorMessages.getMessage(result.throwable)).show();
                    activateInviteCode(inviteCode);
                }
            }
        });
    }

    public void show(View anchorView) {
        // Cached data or its list may be null here; the popup then lists only the home code.
        InviteCodeData inviteCodeData = InviteCodeManager.getInstance().getCachedData(activity);
        loadingView.setVisibility(View.GONE);
        List<InviteCode> inviteCodes = new ArrayList<>();
        if (inviteCodeData != null && inviteCodeData.getList() != null) {
            inviteCodes.addAll(inviteCodeData.getList());
        }
        inviteCodes.add(0, InviteCodeHelper.takeHomeCode(inviteCodes));

        // The adapter is filled from cache at once, and the listener is registered after RESUMED
        // is marked so the sync started last can refresh the list through onInviteCodeEvent.
        PopupPositioner.show(popupWindow, anchorView);
        adapter.setInviteCodes(inviteCodes);
        lifecycleRegistry.markState(Lifecycle.State.RESUMED);
        InviteCodeManager.getInstance().addListener(this, inviteCodeListener);

        InviteCodeManager.getInstance().syncInviteCodes(AppLifecycleManager.getInstance().getApplication());
    }

    @Override
    public void onDismiss() {
        // Runs for every way the popup closes, including backdrop taps and the dismiss calls in
        // the validation handlers.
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
     * onDismissed follows each dismissal, onCodeSelected comes from a sync or a status 2 switch,
     * and onCodeActivated comes from local activation.
     */
    public interface WindowCallback {
        void onDismissed();

       void onCodeSelected(InviteCode inviteCode);

        void onCodeActivated(InviteCode inviteCode);
    }
}
