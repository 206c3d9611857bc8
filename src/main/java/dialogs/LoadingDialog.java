/*
 * Small loading window with a text label and a progress bar. The constructor inflates the view,
 * and onCreate, which runs during the first show, makes it the content and looks up both child
 * views. show then widens the window to fit the current text. The text setters look the label up
 * themselves when needed, so they can be used before the dialog is first shown.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torsavel.mobile.R;

public class LoadingDialog extends Dialog {
    public View loadingView;
    public TextView loadingText;
    public ProgressBar progressBar;
    public int dialogState;

    public LoadingDialog(Context context) {
        this(context, R.style.dialogTheme);
        dialogState = 0;
    }

    public void setLoadingTextResource(int resId) {
        // Before onCreate has run, loadingText is still null, so the label is found in the
        // inflated view here.
        if (loadingText == null) {
            loadingText = (TextView) loadingView.findViewById(R.id.loading_content);
        }
        loadingText.setText(resId);
    }

    public void setLoadingText(String text) {
        if (loadingText == null) {
            loadingText = (TextView) loadingView.findViewById(R.id.loading_content);
        }
        loadingText.setText(text);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(loadingView, layoutParams);

        loadingText = (TextView) loadingView.findViewById(R.id.loading_content);
        progressBar = (ProgressBar) loadingView.findViewById(R.id.loading_progress);
    }

    @Override
    public void show() {
        // super.show() comes first: on the first show it runs onCreate, which sets progressBar, so
        // the width check below can pass.
        super.show();

        if (loadingText != null && progressBar != null && loadingText.getText() != null) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();

            // Window is as wide as the text, but no narrower than the progress bar or the minimum width
            Paint paint = loadingText.getPaint();
            // Example: text measuring 180 px, a 96 px progress bar and a 240 px minimum give a
            // width of 240.
            int textWidth = (int) paint.measureText(loadingText.getText().toString());
            if (textWidth < progressBar.getMeasuredWidth()) {
                textWidth = progressBar.getMeasuredWidth();
            }

            int minWidth = getContext().getResources()
                    .getDimensionPixelSize(R.dimen.loading_min_width);
            textWidth = textWidth < minWidth ? minWidth : textWidth;

            layoutParams.width = textWidth;
            // Writes the changed attributes back to the window so the new width is applied.
            getWindow().setAttributes(layoutParams);
        }
    }

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);

        loadingView = View.inflate(context, R.layout.loading_dialog, null);
        setCanceledOnTouchOutside(false);
    }
}
