/*
 * Shows a dialog with the current user's invite code, its QR image and expiry text, loaded from
 * the network. newInstance stores a Params under the "params" argument, and onCreate reads it back
 * and hands it to a QrcodeViewModel through a custom factory. onViewCreated binds the views with
 * share and copy disabled, then subscribes to fetchQrcode. The request's loading, success and
 * error states drive the loading view, the rendered code or a toast. A successful load stores the
 * QrcodeInfo in the ViewModel and enables both buttons, and copyInviteCode later reads the code
 * back from there. Several lifecycle methods are bracketed by tracing calls keyed by the class
 * name.
 */
package com.elnoren.study.mine;

import android.content.ClipData;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.storage.ClipboardHelper;
import app.util4.CommonUtils2;
import app.net2.Resource2;
import app.callback2.CallBackHub;
import app.error.ErrorMessages;

import com.elnoren.android.scan.ScanHelper;
import com.elnoren.android.widget.CxToast;
import com.gartetor.to.TData;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.UserProfile;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 个人信息中二维码页面的弹出界面
 */
@NBSInstrumented
public class QrcodeDialogFragment extends AppCompatDialogFragment {

    /**
     * 启动参数
     */
    public static class Params implements Parcelable {
        /**
         * 用户个人信息
         */
        public UserProfile personalInfo;

        /**
         * Empty instance that crate fills in; the framework uses the Parcel constructor instead
         * when restoring from a bundle.
         */
        public Params() {

        }

        /**
         * Wraps the given profile in the form newInstance expects; share later forwards this same
         * profile.
         */
        public static Params crate(@NonNull UserProfile personalInfo) {
            Params params = new Params();
            params.personalInfo = personalInfo;
            return params;
        }

        public static final Creator<Params> CREATOR = new Creator<Params>() {
            @Override
            public Params createFromParcel(android.os.Parcel source) {
                return new Params(source);
            }

            @Override
            public Params[] newArray(int size) {
                return new Params[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(android.os.Parcel dest, int flags) {
            // The profile is written as one serializable value, so the Parcel constructor must
            // read it back with readSerializable in the same position.
            dest.writeSerializable(this.personalInfo);
        }

        public Params(android.os.Parcel in) {
            this.personalInfo = (UserProfile) in.readSerializable();
        }
    }

    public NBSTraceUnit _nbs_trace;

    /**
     * Created in onCreate and scoped to this fragment, so it keeps the Params and the last loaded
     * QrcodeInfo when the view is recreated.
     */
    public QrcodeViewModel viewModel;

    /**
     * The view fields are assigned in bindViews and stay null until onViewCreated has run.
     */
    public ImageView shareView;

    public TextView inviteCodeView;

    public ImageView copyView;

    public ImageView qrcodeView;

    public TextView validityView;

    public View loadingView;

    /**
     * Shared by the share and copy buttons; it dispatches on the clicked view id, and the tracing
     * enter and exit calls bracket whichever action runs.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            int viewId = v.getId();
            if (viewId == R.id.iv_share) {
                share();
            } else if (viewId == R.id.iv_copy) {
                copyInviteCode();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * 拷贝邀请码到剪贴板
     */
    public final void copyInviteCode() {
        // Reads the code from the ViewModel rather than from the text view, so nothing is copied
        // until showQrcode has stored a result; a null or blank code returns without touching the
        // clipboard or showing a toast.
        String inviteCode = viewModel.getQrcodeInfo() != null ? viewModel.getQrcodeInfo().getInviteCode() : null;
        if (CommonUtils2.isBlank(inviteCode)) {
            return;
        }
        ClipboardHelper.create(getContext()).setPrimaryClip(ClipData.newPlainText(null, inviteCode));
        CxToast.makeText(getContext(), R.string.mine_invite_code_copied).show();
    }

    public static QrcodeDialogFragment newInstance(Params params) {
        QrcodeDialogFragment fragment = new QrcodeDialogFragment();
        Bundle arguments = new Bundle();
        // The key "params" must match the one read in onCreate.
        arguments.putParcelable("params", params);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);

        // Null when the fragment was created without arguments; the value is captured by the
        // factory below.
        Params params = getArguments() != null ? (Params) getArguments().getParcelable("params") : null;
        // The factory ignores the requested class and always builds a QrcodeViewModel, which is
        // how the ViewModel receives the Params; the provider calls it only when no ViewModel
        // exists yet for this fragment, so a recreated fragment gets the earlier instance.
        ViewModelProvider.Factory factory = new ViewModelProvider.Factory() {
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                return (T) new QrcodeViewModel(requireActivity().getApplication(), params);
            }
        };
        viewModel = new ViewModelProvider(this, factory).get(QrcodeViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.study.mine.QrcodeDialogFragment", container);
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View inflate = inflater.inflate(R.layout.dialog_user_qrcode, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.study.mine.QrcodeDialogFragment");
        return inflate;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before observeQrcode, because the observer's callbacks touch the view fields
        // that bindViews assigns.
        bindViews();

        observeQrcode();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }
    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.study.mine.QrcodeDialogFragment");
        super.onResume();
        // 窗口背景透明
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.study.mine.QrcodeDialogFragment");
    }
    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.study.mine.QrcodeDialogFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.study.mine.QrcodeDialogFragment");
    }

    /**
     * 请求拉取获取信息，并观测结果
     */
    public final void observeQrcode() {
        // A new request starts each time this runs, which is on every onViewCreated.
        viewModel.fetchQrcode().observe(this, new Observer<Resource2<TData<QrcodeInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<QrcodeInfo>> apiResponse) {
                // The loading state only shows the spinner; the success and error branches both
                // hide it again through showQrcode or showErrorMessage.
                if (apiResponse.isLoading()) {
                    // 加载中，显示loading view
                    loadingView.setVisibility(View.VISIBLE);
                } else if (apiResponse.isSuccess()) {
                    // 请求成功
                    TData<QrcodeInfo> dataModel = apiResponse.data;
                    // Needs both a result of 1 and a non-null payload; for example, a response
                    // with result 0, or with result 1 but no data, shows the server's errorMsg
                    // instead.
                    if (dataModel.getResult() == 1 && dataModel.getData() != null) {
                        // 返回数据正常，则显示二维码信息
                        showQrcode(dataModel.getData());
                    } else {
                        // 返回数据异常，提示用户
                        showErrorMessage(dataModel.getErrorMsg());
                    }
                } else if (apiResponse.isError()) {
                    // 请求出现异常，提示用户
                    showErrorMessage(ErrorMessages.getMessage(apiResponse.throwable));
                }
            }
        });
    }

    /**
     * 加载控件
     */
    public final void bindViews() {
        // getView() is non-null here only because this is called from onViewCreated.
        shareView = getView().findViewById(R.id.iv_share);
        shareView.setOnClickListener(clickListener);
        // Share and copy start disabled so that neither can act before a QrcodeInfo is stored;
        // showQrcode enables them.
        shareView.setEnabled(false);

        inviteCodeView = getView().findViewById(R.id.tv_invitation_code);

        copyView = getView().findViewById(R.id.iv_copy);
        copyView.setOnClickListener(clickListener);
        copyView.setEnabled(false);

        qrcodeView = getView().findViewById(R.id.iv_qrcode);
        loadingView = getView().findViewById(R.id.loading_view);
        // Hidden until the observer reports the loading state.
        loadingView.setVisibility(View.GONE);

        validityView = getView().findViewById(R.id.tv_validity_period);
    }

    /**
     * 展示错误信息
     */
    public final void showErrorMessage(String errorMessage) {
        // The buttons stay disabled on error, so copy and share remain unavailable until a later
        // successful load.
        loadingView.setVisibility(View.GONE);
        CxToast.makeText(requireContext(), errorMessage).show();
    }

    /**
     * 展示二维码信息
     */
    public final void showQrcode(QrcodeInfo qrcodeInfo) {
        loadingView.setVisibility(View.GONE);
        // Stored first so that copyInviteCode reads this same object once the buttons are enabled.
        viewModel.setQrcodeInfo(qrcodeInfo);
        inviteCodeView.setText(qrcodeInfo.getInviteCode());
        String inviteUrl = qrcodeInfo.getInviteCodeUrl();
        // With a null or empty URL no bitmap is generated and the image view keeps whatever it
        // had, but the code, expiry text and buttons are still updated.
        if (inviteUrl != null && inviteUrl.length() > 0) {
            // 初始化二维码
            Bitmap qrcode = ScanHelper.newQrCodeBuilder(requireContext())
                    .setContent(inviteUrl)
                    .setSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 220f,
                            getResources().getDisplayMetrics()))
                    .build().generate();
            // The code was generated at 220dp converted to pixels and truncated to an int, e.g.
            // 660 px on a display density of 3.0.
            BitmapDrawable drawable = new BitmapDrawable(getResources(), qrcode);
            qrcodeView.setImageDrawable(drawable);
        }
        validityView.setText(qrcodeInfo.getExpireTips());
        shareView.setEnabled(true);
        copyView.setEnabled(true);
    }

    /**
     * 对外分享
     */
    public final void share() {
        // Shares by opening the profile from the launch Params through the forwarding callback; it
        // does not use the loaded QR data.
        CallBackHub.getForwardCallBack().openUserProfile(requireContext(), viewModel.getParams().personalInfo);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The tracing hook is notified before the framework updates the hint.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser,
                getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
