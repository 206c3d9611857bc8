/*
 * A full-screen, transparent popup offers ways to send a notice: email, SMS, call, app and wx. As
 * soon as it is built, it asks the notice API which of these the current account may use. When the
 * LiveData result arrives, it makes the allowed rows visible. Tapping a row dismisses the popup
 * and then calls the matching listener method. The context passed in must be a LifecycleOwner,
 * because the request is observed on it. Guest accounts are sent to login and no request is made.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import app.net2.Resource2;
import app.net2.RetrofitProvider;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.NoticeApi;
import com.elnoren.mobile.notify.bean.NoticeSendAuthInfo;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;

/**
 * Covers the whole screen; a tap on the empty backdrop (contentView itself) only dismisses and
 * calls no listener method.
 */
public class CreateNotifyMenu extends PopupWindow implements View.OnClickListener {

    private TextView emailButton;
    private TextView smsButton;
    private TextView cancelButton;
    private TextView callButton;
    private TextView appButton;
    private TextView wxButton;
    private TextView testButton;

    /**
     * Optional; with no listener set, every row still dismisses the popup.
     */
    private OnMenuItemClickListener listener;

    private View contentView;
    private Context context;
    private View emailDivider;
    private View smsDivider;
    private View callDivider;

    private View appDivider;

    /**
     * One callback per row; onCancel is called only from the cancel button, never from a backdrop
     * tap.
     */
    public interface OnMenuItemClickListener {
        void onEmail();

        void onSms();

        void onCall();

        void onApp();

        void onWx();

        void onCancel();
    }

    public void setListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The context must be an Activity or another LifecycleOwner: loadAuthInfo casts it, and any
     * other context throws ClassCastException here. The request starts before the popup is shown,
     * so its result may arrive either before or after show.
     */
    public CreateNotifyMenu(Context context) {
        super();
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.create_notify_menu, null);

        emailButton = (TextView) contentView.findViewById(R.id.btn_save_email);
        smsButton = (TextView) contentView.findViewById(R.id.btnSave);
        callButton = contentView.findViewById(R.id.btnSave_call);
        appButton = contentView.findViewById(R.id.btnSave_app);
        wxButton = contentView.findViewById(R.id.btnSave_wx);
        cancelButton = (TextView) contentView.findViewById(R.id.btnCancel);
        testButton = contentView.findViewById(R.id.tv_test);
        emailDivider = contentView.findViewById(R.id.divider_email);
        smsDivider = contentView.findViewById(R.id.divider_sms);
        callDivider = contentView.findViewById(R.id.divider_call);
        appDivider = contentView.findViewById(R.id.divider_app);
        emailButton.setOnClickListener(this);
        smsButton.setOnClickListener(this);
        callButton.setOnClickListener(this);
        appButton.setOnClickListener(this);
        wxButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Clicks on the buttons are handled by the buttons themselves, so this listener only
        // receives taps on the area around them.
        contentView.setOnClickListener(this);

        loadAuthInfo();

        this.setContentView(contentView);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.MATCH_PARENT);
        // Focusable plus a background drawable lets the popup take key events such as back;
        // together with outside-touchable, a touch outside its window also dismisses it.
        this.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(
                context.getResources().getColor(android.R.color.transparent));
        this.setBackgroundDrawable(dw);
        this.setOutsideTouchable(true);
    }

    /**
     * Reads the saved "ds" and "noticeId_s" values before the guest check. For a guest, nothing is
     * requested, so every row keeps the visibility it has in the layout.
     */
    private void loadAuthInfo() {
        String ds = SharedPrefsUtils.getString6(context, "ds", null);
        String noticeId = SharedPrefsUtils.getString6(context, "noticeId_s", null);
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().goToLogin();
            return;
        }
        // A non-empty ds sends status "14", while null or "" sends status null. For example, ds =
        // "abc" gives "14" and ds = "" gives null.
        String status = TextUtils.isEmpty(ds) ? null : "14";
        NoticeApi noticeApi = RetrofitProvider.createTokenRetrofit("https://notice.example/")
                .create(NoticeApi.class);
        // getAccount is only reached after the guest check above, so it runs for a signed-in
        // account.
        LiveData<Resource2<TData<NoticeSendAuthInfo>>> liveData = noticeApi.getNoticeSendAuth(AccountManager.getInstance().getAccount().getPuid(), status, noticeId);
        // The observer is bound to the context's lifecycle, so LiveData stops delivering once that
        // owner is destroyed.
        liveData.observe((LifecycleOwner) context, new Observer<Resource2<TData<NoticeSendAuthInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<NoticeSendAuthInfo>> dataResource) {
                // A success with no body changes nothing and shows no message.
                if (dataResource.isSuccess()) {
                    if (dataResource.data == null) {
                        return;
                    }
                    TData<NoticeSendAuthInfo> data = dataResource.data;
                    // Only result 1 applies the flags; any other result shows its getErrorMsg in a
                    // toast and leaves the rows unchanged.
                    if (data.getResult() == 1) {
                        NoticeSendAuthInfo mationEntity = data.getData();
                        // Each flag equal to 1 shows its row and divider; wx has no divider. A
                        // flag of 0 never hides a row on its own, so with flags 1,0,0,0,0 only
                        // email is added and the others keep their layout state.
                        if (mationEntity.getShowEmailRemindSet() == 1) {
                            emailButton.setVisibility(View.VISIBLE);
                            emailDivider.setVisibility(View.VISIBLE);
                        }
                        if (mationEntity.getShowSmsRemindSet() == 1) {
                            smsButton.setVisibility(View.VISIBLE);
                            smsDivider.setVisibility(View.VISIBLE);
                        }
                        if (mationEntity.getShowVoiceRemindSet() == 1) {
                            callButton.setVisibility(View.VISIBLE);
                            callDivider.setVisibility(View.VISIBLE);
                        }
                        if (mationEntity.getShowAppRemindSet() == 1) {
                            appButton.setVisibility(View.VISIBLE);
                            appDivider.setVisibility(View.VISIBLE);
                        }
                        if (mationEntity.getShowWxRemindSet() == 1) {
                            wxButton.setVisibility(View.VISIBLE);
                        }
                        // Only when all five flags are exactly 0 are the five rows hidden and
                        // testButton shown instead; dividers are left as they were. A flag such as
                        // 2 is neither 1 nor 0, so it shows nothing and also blocks this case.
                        if (mationEntity.getShowEmailRemindSet() == 0 &&
                                mationEntity.getShowSmsRemindSet() == 0 &&
                                mationEntity.getShowVoiceRemindSet() == 0 &&
                                mationEntity.getShowAppRemindSet() == 0 &&
                                mationEntity.getShowWxRemindSet() == 0) {
                            emailButton.setVisibility(View.GONE);
                            smsButton.setVisibility(View.GONE);
                            callButton.setVisibility(View.GONE);
                            appButton.setVisibility(View.GONE);
                            wxButton.setVisibility(View.GONE);
                            testButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        CxToast.makeText(context, data.getErrorMsg()).show();
                    }
                } else if (dataResource.isError() && dataResource.throwable != null) {
                    CxToast.makeText(context, dataResource.throwable.getMessage())
                            .show();
                }
            }
        });
    }


    /**
     * Each branch dismisses before calling the listener, so the callback runs with the popup
     * already closed.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(emailButton)) {
            dismiss();
            if (listener != null) {
                listener.onEmail();
            }

        } else if (v.equals(smsButton)) {
            dismiss();
            if (listener != null) {
                listener.onSms();
            }
        } else if (v.equals(cancelButton)) {
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        } else if (v.equals(callButton)) {
            dismiss();
            if (listener != null) {
                listener.onCall();
            }
        } else if (v.equals(appButton)) {
            dismiss();
            if (listener != null) {
                listener.onApp();
            }
        } else if (v.equals(wxButton)) {
            dismiss();
            if (listener != null) {
                listener.onWx();
            }
        } else if (v.equals(contentView)) {
            dismiss();
        }
    }
}
