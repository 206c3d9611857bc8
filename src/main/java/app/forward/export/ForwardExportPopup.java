/*
 * Full-screen popup offering Word export, PDF export and cancel. Each tap dismisses the popup, and
 * the two export choices then call the ExportActionListener if one is set. Every click is wrapped
 * in NBSActionInstrumentation enter and exit calls.
 */
package app.forward.export;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class ForwardExportPopup extends PopupWindow implements View.OnClickListener {
    public TextView wordButton;
    public TextView pdfButton;
    public TextView cancelButton;
    public ExportActionListener listener;

    public ForwardExportPopup(Context context) {
        // Inflating with a null parent means the root's XML layout params are not applied. The
        // popup's own MATCH_PARENT size is set below.
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_forward_export_popup, null);
        bindViews(contentView);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // The transparent background lets outside touches dismiss the popup on platform versions
        // that need a background for that, without drawing anything.
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(android.R.color.transparent));
        setBackgroundDrawable(dw);
    }

    /**
     * The layout must contain tv_word, tv_pdf and tv_cancel. If any is absent, the field is null
     * and its setOnClickListener call throws.
     */
    public final void bindViews(View contentView) {
        wordButton = contentView.findViewById(R.id.tv_word);
        pdfButton = contentView.findViewById(R.id.tv_pdf);
        cancelButton = contentView.findViewById(R.id.tv_cancel);

        wordButton.setOnClickListener(this);
        pdfButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public void setListener(ExportActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v.equals(wordButton)) {
            // Dismissed before the listener runs, so the popup is already gone when the export
            // starts.
            dismiss();
            if (listener != null) {
                listener.onWordExport();
            }
        } else if (v.equals(pdfButton)) {
            dismiss();
            if (listener != null) {
                listener.onPdfExport();
            }
        } else if (v.equals(cancelButton)) {
            dismiss();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public interface ExportActionListener {
        void onWordExport();
        void onPdfExport();
    }
}
