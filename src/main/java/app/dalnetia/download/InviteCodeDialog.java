/*
 * Shows an invite code and its QR image in a dialog and lets the user copy the code. The
 * constructor applies the dialog style and runs initViews. initViews inflates the layout, looks up
 * the views, hides the class-name row and the forward icon, and attaches click handlers, so
 * showInvite can fill the views any time after construction. Each handler wraps its work in
 * NBSActionInstrumentation enter and exit calls.
 */
package app.dalnetia.download;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.format.QrCodeUtil;

@NBSInstrumented
public class InviteCodeDialog extends Dialog {

    /**
     * Context kept for the clipboard and toast calls made from the click handlers.
     */
    public Context dialogContext;
    public TextView inviteCodeView;
    public ImageView qrCodeView;
    public View classNameRow;
    public TextView courseNameView;
    public View forwardView;
    public ImageView copyButton;

    public InviteCodeDialog(Context context) {
        super(context, R.style.customer_dialog);
        dialogContext = context;
        initViews();
    }

    /**
     * The folder name is shown only when present. A non-empty code is shown after two leading
     * spaces, and an empty code leaves the previous text. An empty url shows a fixed toast instead
     * of a QR image.
     */
    public void showInvite(String folderName, String inviteCode, String url) {
        if (!StringUtils3.isEmpty(folderName)) {
            courseNameView.setText(folderName);
            courseNameView.setVisibility(View.VISIBLE);
        } else {
            courseNameView.setVisibility(View.GONE);
        }
        if (!StringUtils3.isEmpty(inviteCode)) {
            inviteCodeView.setText("  " + inviteCode);
        }
        if (StringUtils3.isEmpty(url)) {
            CxToast.makeText(getContext(), "邀请码获取失败了").show();
        } else {
            // The QR bitmap is a square 182 dp wide, converted to pixels; a null bitmap leaves the
            // image view unchanged.
            Bitmap qrcode = QrCodeUtil.createQrSquare(url, (int) DimensionUtils.dpToPx(getContext(), 182f));
            if (qrcode != null) {
                qrCodeView.setImageBitmap(qrcode);
            }
        }
    }

    /**
     * Copies the displayed code with surrounding spaces trimmed, which strips the padding added by
     * showInvite, then shows a fixed toast.
     */
    private void onCopyClicked(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        String code = inviteCodeView.getText().toString();
        code = code.trim();
        StringUtils3.copyToClipboard(dialogContext, code);
        CxToast.makeText(dialogContext, "邀请码已复制到粘贴板").show();
        NBSActionInstrumentation.onClickEventExit();
    }

    public final void onShareClick() {

    }

    public final void onScanHintClick() {

    }

    public final void bindListeners() {
        Button button = findViewById(R.id.btnShare);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                onShareClick();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        TextView tvScanHint = findViewById(R.id.tvScanHint);
        tvScanHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                onScanHintClick();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Long-pressing the code copies the text exactly as displayed and returns true, so the
        // long press counts as handled.
        inviteCodeView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                NBSActionInstrumentation.onLongClickEventEnter(v, this);
                StringUtils3.copyToClipboard(dialogContext, inviteCodeView.getText().toString());
                CxToast.makeText(dialogContext, "邀请码已复制到粘贴板").show();
                NBSActionInstrumentation.onLongClickEventExit();
                return true;
            }
        });
        copyButton.setOnClickListener(v -> onCopyClicked(v));
    }

    public void onUserInfoAllowed(boolean canGotoUserInfoActivity) {

    }

    /**
     * setContentView must run before the findViewById calls, and bindListeners runs last because
     * the listeners use the views looked up here.
     */
    public final void initViews() {
        super.setContentView(R.layout.dialog_qrcode_view);
        inviteCodeView = findViewById(R.id.tvInvitCode);
        qrCodeView = findViewById(R.id.ivQRCode);
        classNameRow = findViewById(R.id.rl_class_name);
        classNameRow.setVisibility(View.GONE);
        courseNameView = findViewById(R.id.tvCourseName);
        forwardView = findViewById(R.id.ivForward);
        forwardView.setVisibility(View.GONE);
        copyButton = findViewById(R.id.iv_copy);
        bindListeners();
    }
}
