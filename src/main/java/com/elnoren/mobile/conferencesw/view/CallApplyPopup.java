/*
 * Shows a dismissible popup listing application entries (ContactPersonInfo items) in a vertical
 * RecyclerView, with a count label and a close button. The constructor inflates the layout and
 * wires the caller's item-click listener into the adapter, then configures the window. initView
 * must run before initWindow because initWindow measures the content view that initView creates.
 * The size measured there is what showCenteredAbove uses for placement, and setApplyList later
 * refreshes the adapter and count without measuring again.
 */
package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.LiveCallApplyAdapter;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;

@NBSInstrumented
public class CallApplyPopup extends PopupWindow {
    public Context context;
    public View contentView;

    public LiveCallApplyAdapter adapter;
    /**
     * Natural size of the content view, measured once in initWindow and read by showCenteredAbove
     * to offset the popup.
     */
    public int width;
    public int height;
    public TextView countText;

    public CallApplyPopup(Context context, LiveCallApplyAdapter.OnItemViewClickListener itemViewClickListener) {
        super(context);
        this.context = context;
        initView(itemViewClickListener);
        initWindow();
    }

    public final void initView(LiveCallApplyAdapter.OnItemViewClickListener itemViewClickListener) {
        contentView = View.inflate(context, R.layout.popup_lesson_call_apply, null);
        setContentView(contentView);
        countText = contentView.findViewById(R.id.tv_apply_count);
        RecyclerView listView = (RecyclerView) contentView.findViewById(R.id.rv_apply_list);
        listView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new LiveCallApplyAdapter(context);
        adapter.setItemViewClickListener(itemViewClickListener);
        listView.setAdapter(adapter);
        contentView.findViewById(R.id.iv_close).setOnClickListener(this::onCloseClick);
    }

    /**
     * The instrumentation enter and exit calls wrap the dismiss so the click is recorded around
     * it.
     */
    private void onCloseClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        dismiss();
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 设置发言申请列表
     */
    public void setApplyList(List<ContactPersonInfo> datas){
        if (adapter != null){
            adapter.setData(datas);
        }
        // A null or empty list clears the label; otherwise the size is shown in brackets, so three
        // applicants give "(3)".
        if (datas != null && datas.size() > 0){
            countText.setText("(" + datas.size() + ")");
        }else {
            countText.setText("");
        }
    }

    public final void initWindow() {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);

        ColorDrawable drawable = new ColorDrawable(context.getResources().getColor(android.R.color.white));
        setBackgroundDrawable(null);
        setOutsideTouchable(true);

        // A spec of 0 is MeasureSpec.UNSPECIFIED, so the content reports its natural size rather
        // than the MATCH_PARENT window width set above.
        contentView.measure(0, 0);
        height = contentView.getMeasuredHeight();
        width = contentView.getMeasuredWidth();
    }

    /**
     * Example: a parent at screen x 100 that is 200 px wide, with a measured popup width of 300,
     * puts the popup's left edge at 100 + 100 - 150 = 50.
     */
    public void showCenteredAbove(View parent){
        int[] parentLeftAndTop = new int[2];
        parent.getLocationOnScreen(parentLeftAndTop);
        // Gravity 0 with screen coordinates; the popup's bottom sits at the parent's top, and its
        // x is shifted left by half the measured width from the parent's horizontal centre.
        showAtLocation(parent,0,parentLeftAndTop[0] + parent.getWidth() / 2 - width / 2, parentLeftAndTop[1] - height);
    }
}
