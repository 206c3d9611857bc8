/*
 * Drives a per-account message settings screen: each switch starts from stored or fetched state,
 * then writes changes to local settings, to push registration or through server calls.
 * AppSettingStore holds the local flags under keys made of a prefix plus the account uid.
 * PushStatusPrefs holds the push flag, and bit 128 of the account rights holds the private-message
 * setting. The server-backed switches put themselves back when a request fails or a confirm sheet
 * is cancelled: they detach their listener, set the old value and reattach it. initView must run
 * after setContentView, and it creates the helper that every later save call uses.
 */
package com.elnoren.mobile.main.branch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.gartetor.to.TData;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.common.view.BottomItem;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.main.branch.model.WXNoticeResult;
import com.elnoren.mobile.notify.widget.NoticePopupRemindType;
import com.elnoren.mobile.push.PushHandler;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.AccountMatcher;
import com.elnoren.study.account.model.Account;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ImageLoader2;
import com.kyleduo.switchbutton.SwitchButton;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.error.ErrorMessages;
import app.net2.RetrofitProvider;
import app.net2.Resource2;
import network.ApiService;
import app.push2.PushStatusPrefs;
import app.util4.CommonUtils2;
import ui.bottomoptions.BottomOptionsWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen holding the setting switches; every view field below is bound in initView and is null
 * before it runs.
 */
@NBSInstrumented
public class MessageSettingActivity extends BaseActivity {
    public CToolbar toolbar;
    public SwitchButton newMsgTipSwitch;
    public SwitchButton noticeDetailSwitch;
    public SwitchButton noticeDialogSwitch;
    public SwitchButton pushSwitch;
    public View wxNoticeRow;
    public SwitchButton wxNoticeSwitch;
    public SwitchButton privateMessageSwitch;
    public NoticePopupRemindType noticePopupType;
    /**
     * Created in loadNoticeStatus; the save methods dereference it, so no save path may run before
     * initView has called loadNoticeStatus.
     */
    public NoticeStatusSetHelper noticeStatusHelper;
    /**
     * Reference to this activity for use in async callbacks; assigned in onCreate before initView,
     * so toasts and destroyed checks in callbacks have a context.
     */
    public Activity activity;
    public View noticeManageRow;
    public NBSTraceUnit _nbs_trace;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Reports the touch to the gesture instrumentation first, then normal dispatch decides the
        // return value.
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    // 新消息提醒和接收私信开关
    public CompoundButton.OnCheckedChangeListener newMsgTipListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            // One listener serves both the new-message switch and the private-message switch, so
            // the branch is chosen by comparing the source view by identity.
            if (buttonView == newMsgTipSwitch) {
                // The switch has already moved when this runs; the stored state is only updated if
                // the call reports true, otherwise the switch is redrawn from the old stored
                // state.
                ChatManager.setNewMessageRemind(isChecked, new TaskCallback() {
                    @Override
                    public void onPostExecute(Object o) {
                        // The callback result is cast to a primitive boolean, so it must arrive as
                        // a non-null Boolean.
                        boolean result = (boolean) o;
                        if (result) {
                            saveNewMsgTipStatus(isChecked);
                        } else {
                            // Redraw and toast are skipped once the activity is destroyed, since
                            // both need live views.
                            if (ImageLoader2.isActivityDestroyed(activity)) {
                                return;
                            }
                            refreshNewMsgTipSwitch();
                            CxToast.makeText(activity, "操作失败，请重试").show();
                        }
                    }
                });
            } else if (buttonView == privateMessageSwitch) {
                // Disabled while the request is in flight so a second tap cannot start another
                // toggle; it is re-enabled only when the response is success or error, not on any
                // other state.
                buttonView.setEnabled(false);
                ApiService apiServiceProvider = RetrofitProvider.createRetrofit("https://portal.example/")
                        .create(ApiService.class);
                // The server is asked to flip right 128 for the current uid rather than set it to
                // isChecked, so on success the local copy is flipped the same way below.
                apiServiceProvider.toggleUserRight(AccountManager.getInstance().getAccount().getUid(), 128L).observe(MessageSettingActivity.this,
                        new Observer<Resource2<TData<String>>>() {
                            @Override
                            public void onChanged(@Nullable Resource2<TData<String>> apiResponse) {
                                if (apiResponse.isSuccess()) {
                                    buttonView.setEnabled(true);
                                    // Result 1 means the server flipped the right; any other
                                    // result, or missing data, redraws the switch from the
                                    // unchanged local rights.
                                    if (apiResponse.data != null && apiResponse.data.getResult() == 1) {
                                        AccountManager.getInstance().updateAccount(new AccountMatcher() {
                                            @Override
                                            public boolean matches(Account account) {
                                                // Toggles bit 128 by arithmetic: rights 130 has the
                                                // bit and becomes 2; rights 2 lacks it and becomes
                                                // 130. The matcher returns true for whichever
                                                // account it is given.
                                                int rights = account.getRights();
                                                if ((rights & 128) == 128) {
                                                    account.setRights(rights - 128);
                                                } else {
                                                    account.setRights(rights + 128);
                                                }
                                                return true;
                                            }
                                        });
                                    } else {
                                        refreshPrivateMessageSwitchState();
                                    }
                                } else if (apiResponse.isError()) {
                                    // On error the switch is re-enabled, the mapped error text is
                                    // shown, and the switch falls back to the stored rights.
                                    buttonView.setEnabled(true);
                                    CxToast.makeText(MessageSettingActivity.this, ErrorMessages.getMessage(apiResponse.throwable)).show();
                                    refreshPrivateMessageSwitchState();
                                }
                            }
                        });
            }
        }
    };

    /**
     * Uses an inverted encoding: checked saves 0, unchecked saves 1, under newMsgStatePrefix plus
     * the uid. The static field is set first so refreshNewMsgTipSwitch reads the new value.
     */
    public final void saveNewMsgTipStatus(boolean isChecked) {
        AppSettingStore.newMsgTipState = isChecked ? 0 : 1;
        AppSettingStore.putIntSetting(activity,
                AppSettingStore.newMsgStatePrefix + AccountManager.getInstance().getAccount()
                        .getUid(), AppSettingStore.newMsgTipState);
        // The setting is saved even after destruction; only the toast is skipped.
        if (ImageLoader2.isActivityDestroyed(activity)) {
            return;
        }
        String msgString = isChecked ? getString(R.string.setting_checkbox_tip_open) : getString(R.string.setting_checkbox_tip_close);
        CxToast.makeText(activity, msgString).show();
    }

    // 通知弹窗
    public CompoundButton.OnCheckedChangeListener noticeDialogListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            // Stores the popup flag through saveNoticeDetailStatus, which writes
            // noticeDialogState, then shows the popup type chooser only while the switch is on.
            saveNoticeDetailStatus(isChecked);
            if (noticeDialogSwitch.isChecked()) {
                noticePopupType.setVisibility(View.VISIBLE);
            } else {
                noticePopupType.setVisibility(View.GONE);
            }
        }
    };

    // 接收push消息
    public CompoundButton.OnCheckedChangeListener pushListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            // 1 and 0 are the values initPushSwitch reads back; turning on starts push only if the
            // network is ready, turning off unregisters the token with a null callback.
            if (isChecked) {
                PushStatusPrefs.setPushStatus(MessageSettingActivity.this, 1);
                PushHandler.getInstance().startPushIfNetworkReady(getApplication());
            } else {
                PushStatusPrefs.setPushStatus(MessageSettingActivity.this, 0);
                PushHandler.getInstance().unregisterToken(getApplication(), null);
            }
        }
    };

    // 通知详情
    public CompoundButton.OnCheckedChangeListener noticeDetailListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            // Turning on saves at once; turning off first asks for confirmation, and the switch
            // stays visually off until the sheet is answered.
            if (isChecked) {
                saveNoticeStatus(isChecked);
            } else {
                // 显示弹出框
                showNoticeCloseConfirm(isChecked);
            }
        }
    };

    public CompoundButton.OnCheckedChangeListener wxNoticeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            // Both directions go through a confirm sheet, and each sheet's cancel path sets the
            // switch back to !isChecked.
            if (isChecked) {
                // 显示弹出框
                showWxNoticeOpenDialog(isChecked);
            } else {
                showWxNoticeCloseDialog(isChecked);
            }
        }
    };

    /**
     * Maps checked to type 1 and unchecked to 0 for the server call; handleCheckboxResult then
     * shows a toast or puts the switch back.
     */
    public final void saveNoticeStatus(final boolean isChecked) {
        int type = isChecked ? 1 : 0;
        noticeStatusHelper.updateNoticeStatus(getApplicationContext(), type, new NoticeStatusSetHelper.NoticeCallback() {
            @Override
            public void onResult(ResponseResult result) {
                handleCheckboxResult(result);
            }
        });
    }

    /**
     * Builds a package URI from this app's package name so the system details screen for this app
     * opens, with NEW_TASK added to the intent.
     */
    public final void openAppDetailsSettings(){
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    /**
     * Same 1/0 mapping for the wx notice; isChecked is carried into the callback so a failure can
     * set the switch to its opposite.
     */
    public final void saveNoticeRemindStatus(final boolean isChecked) {
        int type = isChecked ? 1 : 0;
        noticeStatusHelper.updateWxNoticeStatus(type, new NoticeStatusSetHelper.NoticeCallback() {
            @Override
            public void onResult(ResponseResult responseResult) {
                handleWxNoticeResult(responseResult, isChecked);
            }
        });
    }

    /**
     * Writes noticeDialogState with the same inverted encoding (checked saves 0), keyed by
     * noticeDialogStatePrefix plus the uid.
     */
    public final void saveNoticeDetailStatus(boolean isChecked) {
        AppSettingStore.noticeDialogState = isChecked ? 0 : 1;
        AppSettingStore.putIntSetting(this,
                AppSettingStore.noticeDialogStatePrefix + AccountManager.getInstance().getAccount()
                        .getUid(), AppSettingStore.noticeDialogState);
    }

    /**
     * The initial position is set before the listener is attached, so this setChecked does not
     * trigger a server call.
     */
    public final void initNewMsgTipSwitch() {
        if (AppSettingStore.newMsgTipState == 0) {
            newMsgTipSwitch.setChecked(true);
        } else {
            newMsgTipSwitch.setChecked(false);
        }
        // The editor-action listener consumes the event when CommonUtils.isFastClick() returns
        // true and passes it on otherwise.
        newMsgTipSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (CommonUtils.isFastClick()) {
                    return true;
                }
                return false;
            }
        });
        newMsgTipSwitch.setOnCheckedChangeListener(newMsgTipListener);
    }

    public final void initNoticeDialogSwitch() {
        // noticeDialogState 0 means on, matching what saveNoticeDetailStatus writes for a checked
        // switch.
        if (AppSettingStore.noticeDialogState == 0) {
            noticeDialogSwitch.setChecked(true);
        } else {
            noticeDialogSwitch.setChecked(false);
        }
        noticeDialogSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (CommonUtils.isFastClick()) {
                    return true;
                }
                return false;
            }
        });
        noticeDialogSwitch.setOnCheckedChangeListener(noticeDialogListener);
    }

    public final void initNoticeDetailSwitch() {
        // noticeDetailState uses the opposite encoding to the other flags: 0 means off and any
        // other value means on.
        if (AppSettingStore.noticeDetailState == 0) {
            noticeDetailSwitch.setChecked(false);
        } else {
            noticeDetailSwitch.setChecked(true);
        }
        noticeDetailSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (CommonUtils.isFastClick()) {
                    return true;
                }
                return false;
            }
        });
        noticeDetailSwitch.setOnCheckedChangeListener(noticeDetailListener);
    }

    public final void initPushSwitch() {
        //1为打开，0关闭
        if (PushStatusPrefs.getPushStatus(this) == 1) {
            pushSwitch.setChecked(true);
        } else {
            pushSwitch.setChecked(false);
        }
        pushSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (CommonUtils.isFastClick()) {
                    return true;
                }
                return false;
            }
        });
        // Attached after the initial state is set, for the same reason as in the other init
        // methods.
        pushSwitch.setOnCheckedChangeListener(pushListener);
    }

    public final void refreshPrivateMessageSwitchState() {
        // Detaching first keeps setChecked from firing the shared listener and sending another
        // toggle request.
        privateMessageSwitch.setOnCheckedChangeListener(null);
        // Bit 128 set means private messages are off: rights 130 gives an unchecked switch, rights
        // 2 a checked one.
        boolean isDisabled = (AccountManager.getInstance().getAccount()
                .getRights() & 128) == 128;
        privateMessageSwitch.setChecked(!isDisabled);
        privateMessageSwitch.setOnCheckedChangeListener(newMsgTipListener);
    }

    /**
     * 接口请求之后处理
     */
    public final void handleWxNoticeResult(ResponseResult<WXNoticeResult> result,final boolean isChecked) {
        // Result 1 is success, and the server message is shown when it is not empty.
        if (result.getResult() == 1) {
            String msg = result.getMsg();
            WXNoticeResult noticeResult = result.getData();
            // When the server sends no message, the toast text is picked from the returned remind
            // state rather than from isChecked, which is used only when no data comes back.
            if (StringUtils3.isEmpty(msg)) {
                if (noticeResult != null ? noticeResult.getRemindState() == 1 : isChecked) {
                    msg = getString(R.string.setting_wx_checkbox_tip_open);
                } else {
                    msg = getString(R.string.setting_wx_checkbox_tip_close);
                }
            }
            CxToast.makeText(activity, msg).show();
        } else {
            // On failure the error message is shown, or an open or close failure text chosen by
            // the requested direction. The switch is then set to the opposite of what was
            // requested.
            String msg = result.getErrorMsg();
            if (CommonUtils2.isBlank(msg)) {
                if (isChecked) {
                    msg = getString(R.string.setting_wx_checkbox_open_fail);
                } else {
                    msg = getString(R.string.setting_wx_checkbox_close_fail);
                }
            }

            refreshWxNoticeSwitch(!isChecked);
            CxToast.makeText(activity, msg).show();
        }
    }

    /**
     * Sets the fetched state and only then attaches the listener, so the wx switch has no listener
     * until a fetch succeeds with data.
     */
    public final void setWxNoticeChecked(boolean result) {
        wxNoticeSwitch.setChecked(result);
        wxNoticeSwitch.setOnCheckedChangeListener(wxNoticeListener);
    }

    /**
     * Reads the switch itself to choose texts. On failure, getMsg supplies the error text and the
     * switch is redrawn from noticeDetailState.
     */
    public final void handleCheckboxResult(ResponseResult result) {
        if (result.getResult() == 1) {
            String msg = noticeDetailSwitch.isChecked() ? getString(R.string.setting_checkbox_tip_open) : getString(R.string.setting_checkbox_tip_close);
            CxToast.makeText(activity, msg).show();
        } else {
            String msg = result.getMsg();
            if (CommonUtils2.isBlank(msg)) {
                if (noticeDetailSwitch.isChecked()) {
                    msg = getString(R.string.setting_checkbox_open_fail);
                } else {
                    msg = getString(R.string.setting_checkbox_close_fail);
                }
            }
            refreshNoticeDetailSwitch();
            CxToast.makeText(activity, msg).show();
        }
    }

    /**
     * Confirm sheet for the new-message tip: only the option titled msg_disturb_open saves, and
     * dismissing redraws the switch from the stored state.
     */
    public final void showMsgDisturbDialog(final boolean isChecked) {
        BottomOptionsWindow bottomDialog = new BottomOptionsWindow();
        bottomDialog.setupWindow(this, createMsgDisturbItems(), getString(R.string.msg_distub_tip), false);
        bottomDialog.setOptionsClickListener(new BottomOptionsWindow.BottomOptionsClickListener() {
            @Override
            public void onTitleClick(String title) {
                // Options are matched by their displayed title, so this must equal the text set in
                // createMsgDisturbItems.
                if (StringUtils3.isEqual(title, getString(R.string.msg_disturb_open))) {
                    saveNewMsgTipStatus(isChecked);
                }
            }

            @Override
            public void onCancel() {
                refreshNewMsgTipSwitch();
            }
        });
        // The sheet is anchored to the parentView of this layout.
        bottomDialog.showAtBottom(findViewById(R.id.parentView));
    }

    /**
     * Confirms turning notice detail off; the save happens only when the close option is chosen.
     */
    public final void showNoticeCloseConfirm(final boolean isChecked) {
        BottomOptionsWindow bottomDialog = new BottomOptionsWindow();
        bottomDialog.setupWindow(this, createNoticeCloseItems(), getString(R.string.msg_notice_tip), false);
        bottomDialog.setOptionsClickListener(new BottomOptionsWindow.BottomOptionsClickListener() {
            @Override
            public void onTitleClick(String title) {
                if (StringUtils3.isEqual(title, getString(R.string.msg_notice_close))) {
                    saveNoticeStatus(isChecked);
                }
            }

            @Override
            public void onCancel() {
                refreshNoticeDetailSwitch();
            }
        });
        bottomDialog.showAtBottom(findViewById(R.id.parentView));
    }

    /**
     * Reuses the close item list; confirming sends isChecked (false), cancelling sets the switch
     * back on.
     */
    public final void showWxNoticeCloseDialog(final boolean isChecked) {
        BottomOptionsWindow bottomDialog = new BottomOptionsWindow();
        bottomDialog.setupWindow(this, createNoticeCloseItems(), getString(R.string.msg_WXNotice_close_tip), false);
        bottomDialog.setOptionsClickListener(new BottomOptionsWindow.BottomOptionsClickListener() {
            @Override
            public void onTitleClick(String title) {
                if (StringUtils3.isEqual(title, getString(R.string.msg_notice_close))) {
                    saveNoticeRemindStatus(isChecked);
                }
            }

            @Override
            public void onCancel() {
                refreshWxNoticeSwitch(!isChecked);
            }
        });
        bottomDialog.showAtBottom(findViewById(R.id.parentView));
    }

    /**
     * Reuses the disturb item list as the open option; confirming sends true, cancelling turns the
     * switch back off.
     */
    public final void showWxNoticeOpenDialog(final boolean isChecked) {
        BottomOptionsWindow bottomDialog = new BottomOptionsWindow();
        bottomDialog.setupWindow(this, createMsgDisturbItems(), getString(R.string.msg_wxNotice_open_tip), false);
        bottomDialog.setOptionsClickListener(new BottomOptionsWindow.BottomOptionsClickListener() {
            @Override
            public void onTitleClick(String title) {
                if (StringUtils3.isEqual(title, getString(R.string.msg_disturb_open))) {
                    saveNoticeRemindStatus(isChecked);
                }
            }

            @Override
            public void onCancel() {
                refreshWxNoticeSwitch(!isChecked);
            }
        });
        bottomDialog.showAtBottom(findViewById(R.id.parentView));
    }

    /**
     * Redraws without firing: the listener is removed, the switch is set from newMsgTipState (0 is
     * on), and the listener is restored.
     */
    public final void refreshNewMsgTipSwitch() {
        newMsgTipSwitch.setOnCheckedChangeListener(null);
        if (AppSettingStore.newMsgTipState == 0) {
            newMsgTipSwitch.setChecked(true);
        } else {
            newMsgTipSwitch.setChecked(false);
        }
        newMsgTipSwitch.setOnCheckedChangeListener(newMsgTipListener);
    }

    public final void refreshNoticeDetailSwitch() {
        noticeDetailSwitch.setOnCheckedChangeListener(null);
        if (AppSettingStore.noticeDetailState == 0) {
            noticeDetailSwitch.setChecked(false);
        } else {
            noticeDetailSwitch.setChecked(true);
        }
        noticeDetailSwitch.setOnCheckedChangeListener(noticeDetailListener);
    }

    /**
     * Same detach, set and reattach pattern, but with an explicit value, since the wx state is not
     * kept in local settings.
     */
    public final void refreshWxNoticeSwitch(boolean result) {
        wxNoticeSwitch.setOnCheckedChangeListener(null);
        wxNoticeSwitch.setChecked(result);
        wxNoticeSwitch.setOnCheckedChangeListener(wxNoticeListener);
    }

    /**
     * Binds views, then sets up each switch; loadNoticeStatus must run here because it creates
     * noticeStatusHelper. The wx switch gets its listener only from the fetch result.
     */
    public final void initView() {
        toolbar = findViewById(R.id.toolbar);
        newMsgTipSwitch = findViewById(R.id.cbNewMsgTip);
        noticeDetailSwitch = findViewById(R.id.cbNoticeDetail);
        noticeDialogSwitch = findViewById(R.id.cbNoticeDialog);
        wxNoticeRow = findViewById(R.id.rlWXNotice);
        wxNoticeSwitch = findViewById(R.id.cbWXNotice);
        privateMessageSwitch = findViewById(R.id.cbReceivePrivateMessage);
        // The private-message switch is drawn from the local account rights before any server
        // call.
        refreshPrivateMessageSwitchState();
        privateMessageSwitch.setOnCheckedChangeListener(newMsgTipListener);
        noticeManageRow = findViewById(R.id.rlNoticeManage);
        noticePopupType = findViewById(R.id.noticePopupType);
        pushSwitch = findViewById(R.id.cbPush);
        toolbar.setTitle(R.string.new_message_tip);
        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar toolbar, View v) {
                // Only the toolbar's left action closes the screen; other actions are ignored.
                if (v == MessageSettingActivity.this.toolbar.getLeftAction()) {
                    finish();
                }
            }
        });
        initNewMsgTipSwitch();
        initNoticeDetailSwitch();
        initPushSwitch();
        initNoticeDialogSwitch();
        loadNoticeStatus();
        noticeManageRow.setOnClickListener(new AppSettingsClickListener());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super so it covers all of creation, and activity is assigned
        // before initView so callbacks started there can use it.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_message_setting);
        activity = this;
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // The state monitor is told before super.onStart and the end hook runs after it, so the
        // start hooks wrap the framework call.
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    /**
     * One-item sheet list with a fixed text color; onTitleClick compares against this same string
     * resource, so both sides change together.
     */
    public final List<BottomItem> createNoticeCloseItems() {
        List<BottomItem> items = new ArrayList<>();
        BottomItem item = new BottomItem();
        item.setTitle(getString(R.string.msg_notice_close));
        item.setTextColor(Color.parseColor("#FF3B30"));
        items.add(item);
        return items;
    }

    public final List<BottomItem> createMsgDisturbItems() {
        List<BottomItem> items = new ArrayList<>();
        BottomItem item = new BottomItem();
        item.setTitle(getString(R.string.msg_disturb_open));
        item.setTextColor(Color.parseColor("#FF3B30"));
        items.add(item);
        return items;
    }

    /**
     * 通过结果刷新开关
     */
    public final void refreshNoticeDetailAfterSet(ResponseResult result) {
        // Re-renders notice detail from noticeDetailState only when the fetch reports result 1;
        // otherwise the switch keeps the value set in initNoticeDetailSwitch.
        if (result.getResult() == 1) {
            refreshNoticeDetailSwitch();
        }
    }

    /**
     * 加载详情通知和公众号通知状态
     */
    public final void loadNoticeStatus() {
        // 加载详情通知状态
        noticeStatusHelper = new NoticeStatusSetHelper();
        // The two fetches are started one after the other, and each has its own callback.
        noticeStatusHelper.fetchNoticeStatus(getApplicationContext(), new NoticeStatusSetHelper.NoticeCallback() {
            @Override
            public void onResult(ResponseResult result) {
                refreshNoticeDetailAfterSet(result);
            }
        });

        // 加载公众号通知状态
        noticeStatusHelper.fetchWxNoticeStatus(new NoticeStatusSetHelper.NoticeCallback() {
            @Override
            public void onResult(ResponseResult responseResult) {
                handleWxNoticeFetched(responseResult);
            }
        });
    }

    /**
     * 公众号通知状态获取完毕后处理
     */
    public final void handleWxNoticeFetched(ResponseResult<WXNoticeResult> result) {
        // A null or failed result hides the whole wx row; a success with no data leaves the row
        // visible with its switch unset and no listener attached.
        if (result != null && result.getResult() == 1) {
            WXNoticeResult wxNoticeResult = result.getData();
            if (wxNoticeResult != null) {
                setWxNoticeChecked(wxNoticeResult.getRemindState() == 1);
            }
        } else {
            wxNoticeRow.setVisibility(View.GONE);
        }
    }

    @NBSInstrumented
    public class AppSettingsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            if (v == noticeManageRow) {
                openAppDetailsSettings();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }
}
