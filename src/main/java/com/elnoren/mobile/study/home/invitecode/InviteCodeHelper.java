/*
 * Shows a full-screen popup that lists the user's invite codes and lets them switch, delete or
 * restore codes. The helper inflates the list, wires swipe-to-delete menus and row clicks, and
 * acts as its own LifecycleOwner. show() marks it RESUMED before it registers inviteCodeListener
 * with InviteCodeManager, and dismissal marks it DESTROYED. Every list is rebuilt from the
 * manager's cached data: the home entry goes first when MainPageConfigManager reports mode 2 and
 * is stripped otherwise. Results reach the host through WindowCallback, and switching a code waits
 * for server validation, whose result picks the next step.
 */
package com.elnoren.mobile.study.home.invitecode;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.library.app.CustomDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.recent.RecentManager;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.invitecode.ui.InviteCodeAdapter;
import com.elnoren.mobile.study.home.invitecode.ui.InviteCodeRestoreActivity;
import com.elnoren.mobile.study.home.mainpage2.MainPageConfigManager;
import com.elnoren.mobile.study.home.mainpage2.viewmodel.EmptyObserver;
import com.elnoren.mobile.study.model.Data;
import com.elnoren.mobile.study.record.persistence.RecentRecordRepository;
import com.elnoren.mobile.study.record.persistence.RecordRepository;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.AccountMatcher;
import com.elnoren.study.account.model.Account;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.net2.Resource2;

import app.util4.ErrorUtils;

import app.content.GsonHolder;

import app.cloudlog.HomeTrackEvents;

import popup.PopupPositioner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;

/**
 * The constructor inflates views at once, so the fragment passed in must already have a context.
 */
public class InviteCodeHelper implements LifecycleOwner {
    /**
     * The dwcode that marks the home entry. takeHomeCode builds an entry with it, recents skip it,
     * and hasInviteCode does not count a lone entry with it.
     */
    public static final String HOME_DWCODE = "000000";

    public Fragment fragment;
    /**
     * Holds the code that switchCode is validating. It is cleared when validation succeeds or
     * fails, and on dismiss.
     */
    public InviteCode selectedCode;
    public PopupWindow popupWindow;

    /**
     * Non-null only while the restore footer is attached, which keeps addDeleteFooter and
     * removeDeleteFooter from acting twice.
     */
    public View deleteFooterView;

    public InviteCodeAdapter adapter;

    public SwipeRecyclerView recyclerView;
    public View loadingView;
    public WindowCallback callback;

    /**
     * dismissListener calls onDismissed, notifyCodeSelected calls onCodeSelected, and activateCode
     * calls onCodeActivated.
     */
    public interface WindowCallback {
        void onDismissed();
        void onCodeSelected(InviteCode code);
        void onCodeActivated(InviteCode code);
    }

    public void setWindowCallback(WindowCallback callback) {
        this.callback = callback;
    }

    /**
     * Starts in INITIALIZED; show() and dismissListener move it to RESUMED and DESTROYED, and this
     * helper is the owner passed to InviteCodeManager.addListener.
     */
    public LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    /**
     * Adds a right-side delete item only for rows whose canDel is 1. It bails out when the
     * fragment is detached, because resources and a context are needed to build the item.
     */
    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        // One Paint is reused across rows, only to measure label width.
        Paint paint = new Paint();
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            if (adapter == null || fragment == null || !fragment.isAdded()) return;

            InviteCode inviteCode = adapter.getItem(position);
            if (inviteCode == null || inviteCode.getCanDel() != 1) return;
            SwipeMenuItem cancel = createMenuItem("删除", fragment.getResources().getColor(R.color.common_delete));
            rightMenu.addMenuItem(cancel);

        }

        private SwipeMenuItem createMenuItem(String menu, int menuBackgroundColor) {
            // The width is the label's text width at 14sp plus 24dp of padding. For example, a
            // 56px label at density 3 gives 56 + 72 = 128px. A height of -1 equals
            // ViewGroup.LayoutParams.MATCH_PARENT.
            paint.setTextSize(DimensionUtils.spToPx(fragment.getContext(), 14.0F));
            int với = (int) ((int) paint.measureText(menu) + DimensionUtils.dpToPx(fragment.getContext(), 24.0F));
            return new SwipeMenuItem(fragment.getContext())
                    .setBackgroundColor(menuBackgroundColor)
                    .setText(menu)
                    .setTextColor(Color.WHITE)
                    .setTextSize(14)
                    .setWidth(với)
                    .setHeight(-1);
        }
    };

    /**
     * Asks for confirmation before deleteCode runs, so a swipe tap alone never deletes a code.
     */
    public OnItemMenuClickListener menuItemClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
            // Debounced taps return before closeMenu, so the menu stays open.
            if (CommonUtils.isFastClick()) return;
            if (adapter != null) {
                final InviteCode inviteCode = adapter.getItem(adapterPosition);
                if (inviteCode != null) {
                    CustomDialog dialog = new CustomDialog(fragment.getContext());
                    dialog.addMessage("确认删除此邀请码？");
                    dialog.setOkButtonById(com.gartetor.R.string.delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteCode(inviteCode.getDwcode());
                        }
                    });

                    dialog.setCancelButtonById(android.R.string.cancel, null);

                    // Touches outside do not dismiss, so the user must choose delete or cancel.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            }
            // The menu closes whether or not a code was found at that position.
            menuBridge.closeMenu();
        }
    };

    public InviteCodeListener inviteCodeListener = new InviteCodeListener() {
        @Override
        public boolean onError(String msg) {
            if (popupWindow != null) {
                loadingView.setVisibility(View.GONE);
                CxToast.makeText(fragment.getContext(), msg).show();
                return true;
            }
            return false;
        }

        @Override
        public void onInviteCodeEvent(Reason reason) {
            // An event without cached data is ignored, since the list below is built from it.
            InviteCodeData data = InviteCodeManager.getInstance().getCachedData(fragment.getContext());
            if (data == null) return;
            if (data != null) {
                // The restore footer follows the server's hasDelete flag: it is added when the
                // flag is 1 and removed otherwise.
                if (data.getHasDelete() == 1) {
                    addDeleteFooter();
                } else {
                    removeDeleteFooter();
                }
            }
            // This local shadows the field of the same name. It captures the adapter's active code
            // before the list is replaced, so the selection below can be compared.
            InviteCode selectedCode = adapter != null ? adapter.getActiveCode() : null;
            // A null list is replaced with an empty one on the cached object itself.
            if (data.getList() == null) {
                data.setList(new ArrayList<>());
            }
            // Removal happens on this copy, so the cached list keeps its order and contents.
            List<InviteCode> originList = new ArrayList<>();
            originList.addAll(data.getList());

            List<InviteCode> datas = new ArrayList<>();
            // Splits the codes into a front part and a rest. The home entry goes to the front in
            // mode 2 and is dropped in other modes; active codes are appended in order; everything
            // else stays in originList. For example, in mode 1 the list [A, H, B*, C*] (with *
            // marking active) gives datas [B, C], then [B, C, A].
            Iterator<InviteCode> iterator = originList.iterator();
            while (iterator.hasNext()) {
                InviteCode code = iterator.next();
                if (Objects.equals(code.getDwcode(), HOME_DWCODE)) {
                    if (MainPageConfigManager.getMode() == 2) {
                        datas.add(0, code);
                    }
                    iterator.remove();
                } else {
                    if (code.getIsActive() == 1) {
                        datas.add(code);
                        iterator.remove();
                    }
                }
            }

            datas.addAll(originList);

            // takeHomeCode pulls the home entry back out of datas, or creates one if none exists,
            // and it is reinserted at index 0. For example, in mode 2 the list [A, H, B*] becomes
            // [H, B] plus [A], so [H, B, A].
            if (MainPageConfigManager.getMode() == 2) {
                datas.add(0, takeHomeCode(datas));
            }

            // A separate list goes to the adapter, so datas is not shared with it.
            List<InviteCode> newData = new ArrayList<>(datas);

            loadingView.setVisibility(View.GONE);
            if (adapter != null) {
                adapter.setInviteCodes(newData);
            }
            // The return leaves the whole callback, which has the same effect as break here
            // because nothing follows the loop.
            if (MainPageConfigManager.getMode() != 2) {
                // 选中第一个激活的邀请码, 已是当前选中则跳过
                for (InviteCode code : newData) {
                    if (code.getIsActive() == 1) {
                        if (selectedCode != null) {
                            if (Objects.equals(code.getDwcode(), selectedCode.getDwcode())) {
                                return;
                            }
                        }
                        notifyCodeSelected(code);
                        break;
                    }
                }
            }
        }
    };

    /**
     * Field initializers run before this body, so the listeners declared further down the file are
     * already set when they are attached here.
     */
    public InviteCodeHelper(Fragment fragment) {
        this.fragment = fragment;

        // With a null root the layout's own root params are dropped; the popup's MATCH_PARENT size
        // governs instead.
        View contentView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.pw_invite_code_list, null);
        recyclerView = contentView.findViewById(R.id.rv_invite_code);
        recyclerView.setLayoutManager(new LinearLayoutManager(fragment.getContext()));

        loadingView = contentView.findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);

        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.setOnItemMenuClickListener(menuItemClickListener);

        recyclerView.setSwipeMenuCreator(swipeMenuCreator);

        adapter = new InviteCodeAdapter();
        // Select mode starts off; applyMode turns it on for every mode except 2.
        adapter.setSelectMode(false);

        recyclerView.setAdapter(adapter);

        // Deletion from the adapter goes straight to deleteCode, without the confirmation dialog
        // used by the swipe menu.
        adapter.setDeleteCallback(new InviteCodeAdapter.InviteCodeDeleteCallback() {
            @Override
            public void onDelete(String code) {
                deleteCode(code);
            }
        });

        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        // Focusable plus outside-touchable lets the back key and outside touches close the popup,
        // and both routes run dismissListener.
        popupWindow.setFocusable(true);

        // 半透明黑色背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x7F000000));
        popupWindow.setOnDismissListener(dismissListener);

        // The root fills the window, so a tap on the dimmed area outside the list closes the
        // popup.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Updates the recent record only when addToTopAsync reports 1; null and any other value are
     * ignored. EmptyObserver is attached so the returned LiveData becomes active.
     */
    public static void handleRecentLogResult(ResourceLog resourceLog, Integer integer) {
        if (integer == null || integer != 1) return;
        RecordRepository repository = RecordRepository.getInstance();
        repository.updateResource(resourceLog).observeForever(new EmptyObserver<>());
    }

    /**
     * Wraps the code in a Resource with a fixed cataid, the dwcode as key and the code's JSON as
     * content, then adds it to the top of recents. A null ResourceLog stops it, and any exception
     * is printed and swallowed.
     */
    public static void saveToRecent(InviteCode inviteCode) {
        try {
            Application appContext = AppLifecycleManager.getInstance().getApplication();
            Resource resource = new Resource();

            resource.setCataid("100000031");
            resource.setKey(inviteCode.getDwcode());
            resource.setContent(GsonHolder.gson().toJson(inviteCode));

            ResourceLog resourceLog = RecentManager.buildResourceLog(appContext, resource);

            if (resourceLog == null) {
                return;
            }
            RecentRecordRepository repository = RecentRecordRepository.getInstance();
            repository.addToTopAsync(appContext, resourceLog).observeForever(integer -> {
                handleRecentLogResult(resourceLog, integer);
            });

        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Resets the pending selection, tells the host, leaves edit mode, and marks the lifecycle
     * DESTROYED for observers tied to this owner.
     */
    public PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            selectedCode = null;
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
    };

    /**
     * In edit mode a tap only leaves edit mode. Tapping an active code dismisses the popup, and
     * unless it is the home entry it is saved to recents and reported as selected. Tapping an
     * inactive home entry just dismisses; any other inactive code goes through switchCode.
     */
    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (CommonUtils.isFastClick()) return;
            if (adapter.isEditMode()) {
                adapter.setEditMode(false);
                adapter.notifyDataSetChanged();
                return;
            }
            InviteCode inviteCode = adapter.getItem(position);
            if (inviteCode == null) return;
            if (inviteCode.getIsActive() == 1) {
                popupWindow.dismiss();
                if (!Objects.equals(inviteCode.getDwcode(), HOME_DWCODE)) {
                    saveToRecent(inviteCode);
                    notifyCodeSelected(inviteCode);
                }
            } else {
                if (Objects.equals(inviteCode.getDwcode(), HOME_DWCODE)) {
                    popupWindow.dismiss();
                    return;
                }

                switchCode(inviteCode);
            }
        }
    };

    public final void notifyCodeSelected(InviteCode inviteCode) {
        if (callback != null) {
            callback.onCodeSelected(inviteCode);
        }
    }

    /**
     * Dismisses the popup, sets isActive to 1 on the passed object, saves it through the manager
     * and then tells the host. switchCode uses it as the fallback for unknown results and errors.
     */
    public final void activateCode(InviteCode inviteCode) {
        popupWindow.dismiss();
        // 其他情况下都激活
        inviteCode.setIsActive(1);
        InviteCodeManager.getInstance().saveActiveCodeNotifying(fragment.getContext().getApplicationContext(), inviteCode, false);
        if (callback != null) {
            callback.onCodeActivated(inviteCode);
        }
    }

    /**
     * Rebuilds the list from the cache for the given mode. The new list holds the same InviteCode
     * objects as the cache, so an activation flag set by activateFirstIfNoneActive also shows on
     * the cached entry.
     */
    public void applyMode(int mode) {
        InviteCodeData inviteCodeData = InviteCodeManager.getInstance().getCachedData(fragment.getContext());
        List<InviteCode> inviteCodes = new ArrayList<>();
        if (inviteCodeData != null && inviteCodeData.getList() != null) {
            inviteCodes.addAll(inviteCodeData.getList());
        }
        if (mode == 2) {
            inviteCodes.add(0, takeHomeCode(inviteCodes));
        } else {
            // Passing false keeps every other code's isActive flag as it is.
            removeHomeCode(inviteCodes, false);
            activateFirstIfNoneActive(inviteCodes);
        }
        if (adapter != null) {
            adapter.setSelectMode(mode != 2);
            adapter.setInviteCodes(inviteCodes);
        }
    }

    /**
     * Shows cached codes at once and then asks the manager to sync. The lifecycle is set to
     * RESUMED before addListener, and a later sync event reaches inviteCodeListener, which
     * rebuilds the list. The loading view is only hidden here when the list is non-empty.
     */
    public void show(View parent) {
        InviteCodeData inviteCodeData = InviteCodeManager.getInstance().getCachedData(fragment.getContext());
        List<InviteCode> inviteCodes = new ArrayList<>();
        if (inviteCodeData != null && inviteCodeData.getList() != null) {
            inviteCodes.addAll(inviteCodeData.getList());
        }
        if (MainPageConfigManager.getMode() == 2) {
            inviteCodes.add(0, takeHomeCode(inviteCodes));
        } else {
            removeHomeCode(inviteCodes, false);
            activateFirstIfNoneActive(inviteCodes);
        }
        if (!inviteCodes.isEmpty()) {
            loadingView.setVisibility(View.GONE);
        }

        PopupPositioner.show(popupWindow, parent);
        adapter.setInviteCodes(inviteCodes);

        lifecycleRegistry.markState(Lifecycle.State.RESUMED);
        InviteCodeManager.getInstance().addListener(this, inviteCodeListener);
        InviteCodeManager.getInstance().syncInviteCodes(AppLifecycleManager.getInstance().getApplication());
    }

    /**
     * True when more than one code is cached, or exactly one that is not the home entry. For
     * example, [H] gives false, [A] gives true, [H, A] gives true, and an empty or missing list
     * gives false.
     */
    public static boolean hasInviteCode() {
        Application appContext = AppLifecycleManager.getInstance().getApplication();
        InviteCodeData data = InviteCodeManager.getInstance().getCachedData(appContext);
        if (data == null || data.getList() == null) {
            return false;
        }
        if (data.getList().size() > 1) {
            return true;
        }
        if (data.getList().size() == 1) {
            InviteCode inviteCode = data.getList().get(0);
            return inviteCode != null && !HOME_DWCODE.equals(inviteCode.getDwcode());
        }
        return false;
    }

    /**
     * If no entry has isActive 1, marks the first one active. Null or empty lists are left as they
     * are, and any exception is printed and swallowed.
     */
    public static void activateFirstIfNoneActive(List<InviteCode> inviteCodes) {
        try {
            if (inviteCodes == null || inviteCodes.isEmpty()) return;
            boolean exist = false;
            for (InviteCode inviteCode : inviteCodes) {
                if (inviteCode.getIsActive() == 1) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                inviteCodes.get(0).setIsActive(1);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Removes every home entry from the list and returns the last one found. If there is none,
     * including for a null or empty list, it returns a new entry named 首页 with isExistCode false.
     * Callers insert the result at index 0.
     */
    public static InviteCode takeHomeCode(List<InviteCode> inviteCodes) {
        InviteCode homePage = null;
        if (inviteCodes != null && !inviteCodes.isEmpty()) {
            Iterator<InviteCode> it = inviteCodes.iterator();
            while (it.hasNext()) {
                InviteCode template = it.next();
                if (Objects.equals(template.getDwcode(), HOME_DWCODE)) {
                    it.remove();
                    homePage = template;
                }
            }
        }
        if (homePage == null) {
            homePage = new InviteCode();
            homePage.setDwcode(HOME_DWCODE);
            homePage.setDisplayname("首页");
            homePage.isExistCode = false;
        }
        return homePage;
    }

    /**
     * Removes home entries. When needActive is true, it also sets isActive to 0 on every remaining
     * entry.
     */
    public static void removeHomeCode(List<InviteCode> inviteCodes, boolean needActive) {
        if (inviteCodes != null && !inviteCodes.isEmpty()) { // 去掉首页的code
            Iterator<InviteCode> it = inviteCodes.iterator();
            while (it.hasNext()) {
                InviteCode template = it.next();
                if (Objects.equals(template.getDwcode(), HOME_DWCODE)) {
                    it.remove();
                    continue;
                }
                if (needActive) {
                    template.setIsActive(0);
                }
            }
        }
    }

    /**
     * Returns the first cached code with isActive 1, or null if none has it. The cached data and
     * its list are dereferenced directly, so both must exist.
     */
    public static InviteCode getActiveCode(Context context) {
        InviteCodeData data = InviteCodeManager.getInstance().getCachedData(context);
        for (InviteCode inviteCode : data.getList()) {
            if (inviteCode.getIsActive() == 1) {
                return inviteCode;
            }
        }
        return null;
    }

    /**
     * Null-safe check against HOME_DWCODE.
     */
    public static boolean isHomeCode(InviteCode inviteCode) {
        return inviteCode != null && Objects.equals(inviteCode.getDwcode(), HOME_DWCODE);
    }

    /**
     * Marks the tapped code as pending so the adapter highlights it, then validates it with the
     * server. The observer shows the loader while loading, branches on the result when it
     * succeeds, and on error toasts the message and activates the code locally.
     */
    public final void switchCode(InviteCode inviteCode) {
        HomeTrackEvents.trackSwitchUnitHome();

        this.selectedCode = inviteCode;
        adapter.setSelectedCode(inviteCode);
        // 立即刷新当前邀请码
        adapter.notifyDataSetChanged();
        InviteCodeManager.getInstance().validateInviteCode(fragment, inviteCode.getDwcode(), new Observer<Resource2<InviteCodeResult>>() {
            @Override
            public void onChanged(@Nullable Resource2<InviteCodeResult> resource) {
                if (resource.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if(resource.isSuccess()) {
                    selectedCode = null;
                    adapter.setSelectedCode(null);

                    loadingView.setVisibility(View.GONE);
                    int result = resource.data.getResult();
                    InviteCodeResult resultData = resource.data;
                    // For result 0: error -2 starts the validation flow for the account built from
                    // the response; -3 toasts, dismisses and goes to login; -4 toasts and
                    // dismisses. Any other error toasts (with a default message when none is
                    // given) and still activates the code locally.
                    if (result == 0) {
                        int errorCode = resultData.getErrorCode();
                        if (errorCode == -2) {
                            Account account = new Account();
                            // newfid is turned into a String by concatenating it with an empty
                            // string.
                            account.setUid(resultData.getData().getNewfid() + "");
                            account.setDxfid(resultData.getData().getNewdxfid());
                            account.setSchoolname(resultData.getData().getNewfname());

                            InviteCodeManager.getInstance().startValidInvitationCode(fragment.getActivity(), account, resultData.getData().getLoginid(), inviteCode.getDwcode());
                            popupWindow.dismiss();
                        } else if (errorCode == -3) {
                            CxToast.makeText(fragment.getContext(), resultData.getErrorMsg()).show();
                            popupWindow.dismiss();
                            AccountManager.getInstance().goToLogin();
                        } else if (errorCode == -4) {
                            CxToast.makeText(fragment.getContext(), resultData.getErrorMsg()).show();
                            popupWindow.dismiss();
                        } else {
                            String errorMsg = resultData.getErrorMsg();
                            if (errorMsg == null) {
                                errorMsg = "邀请码验证失败";
                            }
                            CxToast.makeText(fragment.getContext(), errorMsg).show();
                            activateCode(inviteCode);
                        }
                    } else if (result == 1) {
                        // For result 1, the matcher writes homeConfig's dwcode into each account
                        // it is handed and returns true. The server message is then toasted and
                        // the popup closes.
                        InviteCode homeConfig = resultData.getData().getHomeConfig();
                        AccountManager.getInstance().updateAccount(new AccountMatcher() {
                            @Override
                            public boolean matches(Account account) {
                                account.setInvitecode(homeConfig.getDwcode());
                                return true;
                            }
                        });
                        CxToast.makeText(fragment.getContext(), resource.data.getMsg()).show();
                        popupWindow.dismiss();
                    } else if (result == 2) {
                        // For result 2 the popup closes first. Only an active homeConfig is saved,
                        // and to recents only when it is not the home entry. The host is told
                        // about the tapped inviteCode, not about homeConfig.
                        popupWindow.dismiss();

                        InviteCode homeConfig = resultData.getData().getHomeConfig();
                        if (homeConfig == null) {
                            return;
                        }
                        if (homeConfig.getIsActive() == 1) { // 激活
                            if (!HOME_DWCODE.equals(homeConfig.getDwcode())) {
                                saveToRecent(homeConfig);
                            }
                            InviteCodeManager.getInstance().saveActiveCodeNotifying(fragment.getContext(), homeConfig, false);
                            notifyCodeSelected(inviteCode);
                        }
                    } else if (result == 3) {
                        AccountManager.getInstance().logout();
                    } else if (result == 4) {
                        // For result 4, the response data opens the completion screen.
                        InviteCodeManager.getInstance().startCompleteValueActivity(fragment.getActivity(), resultData.getData());
                        popupWindow.dismiss();
                    } else {
                        // Any other result activates the tapped code locally.
                        activateCode(inviteCode);
                    }
                } else if (resource.isError()) {
                    loadingView.setVisibility(View.GONE);

                    selectedCode = null;
                    adapter.setSelectedCode(null);

                    String err = ErrorUtils.getErrorMessage(fragment.getContext(), resource.throwable);

                    CxToast.makeText(fragment.getContext(), err).show();
                    activateCode(inviteCode);
                }
            }
        });
    }

    /**
     * Adds the footer only once, while the fragment is attached; tapping it opens the restore
     * screen.
     */
    public final void addDeleteFooter() {
        if (fragment == null || !fragment.isAdded() || deleteFooterView != null) return;

        deleteFooterView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.footer_invite_code_delete_list, null);
        deleteFooterView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        deleteFooterView.setOnClickListener(this::openRestoreActivity);
        recyclerView.addFooterView(deleteFooterView);
    }

    /**
     * Clearing the field afterwards lets a later addDeleteFooter attach a new footer.
     */
    public final void removeDeleteFooter() {
        if (fragment == null || !fragment.isAdded() || deleteFooterView == null) return;
        recyclerView.removeFooterView(deleteFooterView);
        deleteFooterView = null;
    }

    private void openRestoreActivity(View v) {
        InviteCodeRestoreActivity.start(fragment.getContext());
    }

    /**
     * Sends the code through fetchInviteCodeData. A result of 1 toasts the message, drops the code
     * from the manager and adds the restore footer; any other result toasts the error message.
     */
    public final void deleteCode(String code) {
        InviteCodeManager.getInstance().fetchInviteCodeData(fragment, code, new Observer<Resource2<Data>>() {
            @Override
            public void onChanged(@Nullable Resource2<Data> resource) {
                if (resource.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if(resource.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    if (resource.data.getResult() == 1) {
                        CxToast.makeText(fragment.getContext(), resource.data.getMsg()).show();
                        InviteCodeManager.getInstance().removeInviteCode(fragment.getContext(), code);
                        addDeleteFooter();
                    } else {
                        CxToast.makeText(fragment.getContext(), resource.data.getErrorMsg()).show();
                    }
                } else if (resource.isError()) {
                    loadingView.setVisibility(View.GONE);

                    String err = ErrorUtils.getErrorMessage(fragment.getContext(), resource.throwable);
                    CxToast.makeText(fragment.getContext(), err).show();
                }
            }
        });
    }

    /**
     * Goes through PopupWindow.dismiss, so the state reset in dismissListener runs whenever the
     * popup was showing.
     */
    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

}
