/*
 * Two-button message dialog built on the common dialog layout. The constructor inflates the layout
 * and binds its title, message, button and content views, so setters can be called right away.
 * Title and button texts are only stored and are written into the views by show, while the message
 * setters also update the view at once. Either button dismisses the dialog through onClick until a
 * caller replaces that button's listener. onCreate installs the inflated view and picks the window
 * width.
 */
package dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.torsavel.mobile.R;

@NBSInstrumented
public class ButtonDialog extends BaseDialog2 implements View.OnClickListener {
    public Context context;
    public View contentView;

    public TextView titleView;
    public TextView messageView;
    public View dividerView;

    public CharSequence okText;
    public TextView okButton;

    public CharSequence cancelText;
    public TextView cancelButton;

    public LinearLayout buttonContainer;
    public CharSequence titleText;
    public CharSequence messageText;

    public LinearLayout contentContainer;
    /**
     * Field initializers run after the Dialog constructor returns, so getWindow() is usable here.
     */
    public Display display = getWindow().getWindowManager().getDefaultDisplay();
    public int baseHeight=50;
    public WindowManager.LayoutParams display_lp = getWindow().getAttributes();
    /**
     * -1 means no fixed width, and onCreate then derives one from the screen; any other value is
     * used as the window width in pixels.
     */
    public int fixedWidth = -1;
    public ButtonDialog(Context context) {
        this(context, R.style.dialogTheme);
        this.context = context;
    }

    /**
     * Replaces this dialog as the cancel button's click listener, so tapping cancel no longer
     * dismisses by itself; the new listener must do that if it is needed.
     */
    public void setCancelClickListener(final View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public final void bindViews(View rootView) {
        titleView = (TextView) rootView.findViewById(R.id.dialog_title);
        messageView = (TextView) rootView.findViewById(R.id.dialog_message);
        dividerView = rootView.findViewById(R.id.body_bottom_divider);

        buttonContainer = (LinearLayout) rootView.findViewById(R.id.ll_btn_container);
        cancelButton = (TextView) rootView.findViewById(R.id.dialog_cancel);
        okButton = (TextView) rootView.findViewById(R.id.dialog_ok);
        contentContainer = (LinearLayout) rootView.findViewById(R.id.subview);

        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Default handling runs first and cancels only a cancelable dialog; the back callback is
        // called either way.
        super.onBackPressed();
        if (callback != null) callback.onBack();
    }

    public BackListener callback;

    public void setCallback(BackListener callback) {
        this.callback = callback;
    }

    public interface BackListener {
        void onBack();
    }

    public void setMessageText(String text) {
        messageText = text;
        // Null shows an empty message, but show then hides the message view because messageText
        // stays null.
        messageView.setText(messageText == null ? "" : messageText);
    }

    public void setMessageTextResource(int resId) {
        CharSequence text = context.getText(resId);
        messageText = text;
        messageView.setText(text == null ? "" : text);
    }

    @Override
    public void setTitle(int resId) {
        // Only the field is set, not Dialog's own title; titleView gets the text in show.
        titleText = context.getText(resId);
    }

    public void setCancelTextResource(int resId) {
        cancelText = context.getText(resId);
    }

    /**
     * As with the cancel setter, the given listener takes over from onClick, which then stops
     * dismissing on ok.
     */
    public void setOkClickListener(final View.OnClickListener listener) {
        okButton.setOnClickListener(listener);
    }

    public void addContentView(View contentView) {
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentContainer.addView(contentView, contentParams);
    }

    public void setOkTextResource(int resId) {
        okText = context.getText(resId);
    }

    @Override
    public void onClick(final View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int viewId = v.getId();
        if (viewId == R.id.dialog_cancel || viewId == R.id.dialog_ok) {
            // Calls BaseDialog2's dismiss directly, which closes the keyboard when a text view is
            // focused.
            ButtonDialog.super.dismiss();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public interface CancelCallback {
        void onCancel();
    }

    /** Heard when the dialog is cancelled (back key). */
    public void setCancelCallback(final CancelCallback cancelCallback) {
        // Passing null removes any cancel listener set before.
        setOnCancelListener(cancelCallback == null ? null : dialog -> cancelCallback.onCancel());
    }

    public void setMessage(CharSequence text) {
        messageText = text;
        messageView.setText(text == null ? "" : text);
    }

    public void setTitleResId(int resId) {
        setTitle(resId);
    }

    public void setCustomView(View view) {
        addContentView(view);
    }

    /** The left button is the cancel button, the right one the ok button. */
    public void setLeftButtonText(int resId) {
        setCancelTextResource(resId);
    }

    public void setRightButtonText(int resId) {
        setOkTextResource(resId);
    }

    public void setLeftListener(View.OnClickListener listener) {
        setCancelClickListener(listener);
    }

    public void setRightListener(View.OnClickListener listener) {
        setOkClickListener(listener);
    }

    public void setButtonsVisibility(int visibilityMode) {
        buttonContainer.setVisibility(visibilityMode);
        dividerView.setVisibility(visibilityMode);
        // Each call with GONE lowers baseHeight by 50, for example from its start value of 50 to
        // 0.
        if (visibilityMode == View.GONE) {
            baseHeight -= 50;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
        if (fixedWidth == -1) {
            // 45% of the screen width, but never narrower than 300dp
            int anInt = (int) (display.getWidth() * 0.45);
            // 300dp converted to pixels and rounded: at density 3.0, 300*3.0+0.5 = 900.5, which is
            // cast to 900. With a 1080 px wide display, 45% gives 486, which is below 900, so the
            // width becomes 900.
            int dp = (int) (context.getResources().getDisplayMetrics().density * 300.0f + 0.5f);
            if (anInt <= dp){
                anInt = dp;
            }
            display_lp.width = anInt;
        } else {
            display_lp.width = fixedWidth;
        }
    }

    @Override
    public void show() {
        titleView.setText(titleText == null ? "" : titleText);
        messageView.setText(messageText == null ? "" : messageText);

        // A null title or message hides its view, while any non-null text, even a blank one, keeps
        // it visible.
        titleView.setVisibility(titleText == null ? View.GONE : View.VISIBLE);
        messageView.setVisibility(messageText == null ? View.GONE : View.VISIBLE);

        // Without a stored text, each button keeps the label it already has, from the layout or an
        // earlier show.
        cancelButton.setText(cancelText == null ? cancelButton.getText() : cancelText);
        okButton.setText(okText == null ? okButton.getText() : okText);
        messageView.requestLayout();

        super.show();
    }

    public ButtonDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        // Inflated with no parent; onCreate later makes it the content view.
        contentView = View.inflate(context, R.layout.dialog_common_layout, null);
        bindViews(contentView);
        setCanceledOnTouchOutside(false);
    }
}
