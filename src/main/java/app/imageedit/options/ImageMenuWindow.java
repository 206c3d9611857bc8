/*
 * Builds a popup menu from a list of caption strings. The constructor inflates one button per
 * caption into a container, makes the window itself the click handler for every button and for
 * cancel, and sets up a full-width, wrap-height, focusable popup with a transparent background and
 * an animation style. onClick dismisses on cancel; for a caption button it first reports the
 * button's text to the listener.
 */
package app.imageedit.options;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.imageeditlibrary.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;

@NBSInstrumented
public class ImageMenuWindow extends PopupWindow implements View.OnClickListener {
    public TextView cancelButton;
    public OnMenuItemClickListener listener;

    public OnMenuItemClickListener getListener() {
        return listener;
    }

    public void setListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    public ImageMenuWindow(Context context, ArrayList<String> menuItems) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.image_edit_window_image_menu, null);
        ViewGroup container = (LinearLayout) view.findViewById(R.id.llContaner);
        // 取消按钮
        cancelButton = findTextView(view, R.id.btnCancel);
        cancelButton.setOnClickListener(this);
        // Every inflated button shares the id R.id.button, so onClick can tell them apart only by
        // their text, and duplicate captions report the same string.
        for (String name : menuItems) {
            View outView = inflater.inflate(R.layout.image_edit_view_menu_btn, null);
            TextView tv = outView.findViewById(R.id.button);
            tv.setText(name);
            tv.setOnClickListener(this);
            container.addView(outView);
        }
        // 设置视图
        this.setContentView(view);
        // 设置窗口大小
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置可获取焦点
        this.setFocusable(true);
        // 设置背景
        this.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        // 设置外部可触摸及弹窗动画
        this.setOutsideTouchable(true);
        this.setAnimationStyle(R.style.image_edit_popupwindow_anmation);
    }

    public final TextView findTextView(View v, int resid) {
        return (TextView) v.findViewById(resid);
    }

    @Override
    public void onClick(View v) {
        // The enter and exit instrumentation calls bracket the whole handler, so a return added
        // between them would skip the exit call.
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v.equals(this.cancelButton)) {
            dismiss();
        } else if (v.getId() == R.id.button) {
            if (listener != null) {
                if (v instanceof TextView) {
                    String caption = ((TextView) v).getText().toString();
                    listener.onItemClick(caption);
                }
            }
            // The window closes after any caption tap, even when no listener is set.
            dismiss();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public interface OnMenuItemClickListener {
        void onItemClick(String label);
    }

}
