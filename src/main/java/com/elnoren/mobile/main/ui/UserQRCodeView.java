/*
 * A vertical compound view that shows a user's invite code as text and as a QR image.
 * settingQrcodeView stores the profile and calls bindData. bindData wires the click, long-press
 * and forward handlers to the QRCodeViewListener, then draws the code through refreshQRCode.
 * Making the view visible redraws the code. DatePickListener turns a picked date into an
 * end-of-day timestamp for the listener.
 */
package com.elnoren.mobile.main.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CircleProgressBar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.settings.VersionUpgradActivity;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.Calendar;

import app.format.QrCodeUtil;

public class UserQRCodeView extends LinearLayout {
    public Context context;

    public ImageView qrCodeView;
    public TextView scanHintView;
    public CircleProgressBar progressBar;
    public TextView inviteCodeView;
    public TextView instructView;
    public TextView forwardInstructionsView;
    //用户信息
    public UserProfile userProfile;
    //回调
    public QRCodeViewListener clickListener;

    public UserQRCodeView(Context context) {
        this(context, null);
    }

    public UserQRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.initViews(context);
    }

    public void setOnViewClickListener(QRCodeViewListener listener) {
        this.clickListener = listener;
    }

    /**
     * Inflates the layout into this view itself, so the findViewById lookups below search its
     * children.
     */
    public final void initViews(Context context) {
        setOrientation(VERTICAL);
        View.inflate(context, R.layout.user_qrcode_view, this);
        qrCodeView = findViewById(R.id.ivQRCode);
        scanHintView = findViewById(R.id.tvScanHint);
        progressBar = findViewById(R.id.pbLoading);
        inviteCodeView = findViewById(R.id.tvInvitCode);
        instructView = findViewById(R.id.tvInstruct);

        forwardInstructionsView = findViewById(R.id.tvForwardInstructions);
        forwardInstructionsView.setVisibility(View.VISIBLE);

    }

    public final void bindData() {
        String scanHint = context.getString(R.string.something_xuexitong_users);
        scanHintView.setText(scanHint);
        scanHintView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                if (clickListener != null) {
                    clickListener.onScanHintClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Long-pressing the code copies it to the clipboard, and returning true consumes the event
        // so no click follows.
        inviteCodeView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                NBSActionInstrumentation.onLongClickEventEnter(view, this);
                StringUtils3.copyToClipboard(context, userProfile.getInviteCode());
                CxToast.makeText(context, "邀请码已复制到粘贴板").show();
                NBSActionInstrumentation.onLongClickEventExit();
                return true;
            }
        });

        forwardInstructionsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                if (clickListener != null) {
                    clickListener.onForwardInstructionsClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // A missing invite code becomes "", so refreshQRCode then shows its failure toast and
        // draws nothing.
        if (StringUtils3.isEmpty(userProfile.getInviteCode())) {
            userProfile.setInviteCode("");
        }
        refreshQRCode();
    }

    /**
     * Reads userProfile, so settingQrcodeView must have run first. Encoding happens synchronously,
     * so the progress bar is shown and hidden within this call. The QR is 146 dp square in pixels,
     * e.g. 438 px at density 3. A null bitmap leaves the previous image in place.
     */
    public final void refreshQRCode() {
        if (StringUtils3.isEmpty(userProfile.getInviteCode())) {
            CxToast.makeText(getContext(), "邀请码获取失败了").show();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        inviteCodeView.setText(userProfile.getInviteCode());
        Bitmap bitmap = QrCodeUtil.createQrFromText(userProfile.getInviteCode(), (int) DimensionUtils.dpToPx(getContext(), 146));
        if (bitmap != null) {
            qrCodeView.setImageBitmap(bitmap);
        }
        progressBar.setVisibility(View.GONE);
    }

    public final void showInstructions() {
        VersionUpgradActivity.openAppDownloadPage(this.context);
    }

    public void setDeadline(long time) {

    }

    @Override
    public void setVisibility(int visibility) {
        // Redraws before calling super, so the code is current whenever the view becomes visible.
        if (visibility == View.VISIBLE) {
            refreshQRCode();
        }
        super.setVisibility(visibility);
    }

    //用户信息设置
    public void settingQrcodeView(UserProfile profile) {
        // A null profile is ignored and the view keeps its previous data and handlers.
        if (profile == null) {
            return;
        }
        this.userProfile = profile;
        bindData();
    }

    public class DatePickListener implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar cal = Calendar.getInstance();
            // DatePicker months are 0-based like Calendar's, so they pass through unchanged. The
            // time is fixed at 23:59:00 on the chosen day; this set overload leaves milliseconds
            // as Calendar.getInstance() returned them.
            cal.set(year,
                    monthOfYear,
                    dayOfMonth, 23, 59, 0);
            clickListener.onDeadlineSelected(cal.getTimeInMillis());
        }
    }

    public interface QRCodeViewListener {
        public void onScanHintClick();

        public void onDeadlineSelected(long time);

        public void onForwardInstructionsClick();
    }
}
