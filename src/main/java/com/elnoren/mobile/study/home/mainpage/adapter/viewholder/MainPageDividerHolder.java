/*
 * Shows a section-header row in the home list. When bindData gets a log whose cataid is
 * "id_divider_recent_use", it fills the title and the "enter" text with its trailing arrow. It
 * also makes taps on the enter text reach the DividerClickListener given to setClickCallback.
 */
package com.elnoren.mobile.study.home.mainpage.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class MainPageDividerHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView titleView;
    public TextView enterView;
    public DividerClickListener clickCallback;


    public MainPageDividerHolder(View itemView) {
        super(itemView);
        // The views are looked up once here, so they exist before bindData dereferences them.
        initViews();
    }

    public void bindData(ResourceLog log, int position) {
        // Only this cataid fills the texts; for any other log the recycled row keeps whatever it
        // last showed.
        if ("id_divider_recent_use".equals(log.getCataid())) {
            //this is divider
            titleView.setText(R.string.string_home_micro_app);
            enterView.setText(R.string.string_home_record_all);
            enterView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_home_record_all_arrow, 0);
            // clickCallback is read when the tap happens, so a callback set after binding is still
            // called, and a null one makes the tap do nothing.
            enterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickCallback != null) {
                        clickCallback.onDividerClick();
                    }
                }
            });
        }
    }

    public final void initViews() {
        titleView = itemView.findViewById(R.id.tv_title);
        enterView = itemView.findViewById(R.id.tv_enter);
    }

    public void setClickCallback(DividerClickListener clickCallback) {
        this.clickCallback = clickCallback;
    }

    @Override
    public void onClick(View v) {
        if (clickCallback == null) return;
        switch (v.getId()) {

        }
    }

    /**
     * Receives taps on the enter text of the recent-use divider.
     */
    public interface DividerClickListener {

        void onDividerClick();

    }
}
