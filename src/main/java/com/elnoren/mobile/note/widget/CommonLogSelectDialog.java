/*
 * Shows CommonLog entries in a grid inside a dialog and reports the one tapped. The adapter reads
 * commonLogs, selectedMark and listener each time it binds or handles a tap, and does not copy
 * them. Nothing tells the adapter when these fields change, so callers set them before the dialog
 * is shown. A tap on the outer container or on any cell dismisses the dialog.
 */
package com.elnoren.mobile.note.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.CommonLog;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog over the common-log list screen that lists the common logs in a grid, the selected one (by
 * its mark) in blue; a tap reports the chosen log and closes the dialog, as a tap outside the grid does.
 */
public class CommonLogSelectDialog extends Dialog {

    public interface CommonLogSelectListener {
        void onCommonLogSelected(CommonLog log);
    }

    public Context context;
    /**
     * A null list given to setCommonLogs becomes an empty one, so getCount returns 0 instead of
     * failing.
     */
    public List<CommonLog> commonLogs = new ArrayList<>();
    /**
     * Compared with each log's mark by TextUtils.equals, so a null selectedMark highlights only
     * logs whose mark is also null.
     */
    public String selectedMark;
    public CommonLogSelectListener listener;

    public CommonLogSelectDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public void setCommonLogs(List<CommonLog> commonLogs) {
        this.commonLogs = commonLogs == null ? new ArrayList<CommonLog>() : commonLogs;
    }

    public void setSelectedMark(String selectedMark) {
        this.selectedMark = selectedMark;
    }

    public void setCommonLogSelectListener(CommonLogSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common_log_select);
        // Closing from here never calls the listener, so the caller hears nothing when the dialog
        // is dismissed without a choice.
        findViewById(R.id.rlcontainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The enter and exit calls wrap the click for the NBS agent, and the real work
                // sits between them.
                NBSActionInstrumentation.onClickEventEnter(view);
                dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        GridView gridView = (GridView) findViewById(R.id.gridView);
        gridView.setAdapter(new CommonLogAdapter());
    }

    public class CommonLogAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return commonLogs.size();
        }

        @Override
        public Object getItem(int position) {
            return commonLogs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell keeps its inflated layout. The text, colour, background and click
            // listener are all set again below, so nothing carries over from the log the cell
            // showed before.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.popupwindow_item_dynamic, null);
            }
            final CommonLog log = commonLogs.get(position);
            TextView tvView = (TextView) convertView.findViewById(R.id.tv_item);
            tvView.setText(log.getName());
            // Example: with selectedMark "a", a log marked "a" is drawn in blue_0099ff and every
            // other log in color_333333.
            tvView.setTextColor(context.getResources().getColor(TextUtils.equals(log.getMark(), selectedMark)
                    ? R.color.blue_0099ff : R.color.color_333333));
            convertView.findViewById(R.id.ll_container).setBackgroundResource(R.drawable.dynamic_title_item_gray_bg);
            // Each bind makes a new listener that captures this position's log, so a recycled cell
            // reports the log it shows now.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    // Without a listener the tap still dismisses the dialog.
                    if (listener != null) {
                        listener.onCommonLogSelected(log);
                    }
                    dismiss();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            return convertView;
        }
    }
}
