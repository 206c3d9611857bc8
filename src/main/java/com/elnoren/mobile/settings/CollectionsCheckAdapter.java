/*
 * Backs a list of RSS collections where each row shows the site name and a checkbox that mirrors
 * whether readOffline equals 1. Rows are inflated once, their views are cached in a ViewHolder
 * through setTag, and getView rebinds them each time. A tap on the checkbox writes 1 or 0 into the
 * item at that position. It then passes the item and its new state to the optional
 * OnItemCheckedChangedListener, so the list and the listener see the same change.
 */
package com.elnoren.mobile.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.rss.RssCollectionsInfo;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class CollectionsCheckAdapter extends BaseAdapter {

    public Context context;
    public List<RssCollectionsInfo> collections;
    public LayoutInflater inflater;

    /**
     * Item数据有选择变化是的监听器
     */
    public OnItemCheckedChangedListener listener;

    public CollectionsCheckAdapter(Context context) {
        this(context, null);
    }

    public CollectionsCheckAdapter(Context context,
                                   List<RssCollectionsInfo> listNames) {
        super();
        this.context = context;
        this.collections = listNames;
        inflater = LayoutInflater.from(context);
    }

    public OnItemCheckedChangedListener getListener() {
        return listener;
    }

    public void setListener(OnItemCheckedChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so rows are not requested until a list is set.
        return collections != null ? collections.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return collections.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        RssCollectionsInfo info = collections.get(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.download_setting_list_item,
                    null);
            holder = new ViewHolder();
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.tv_downsetting_selectedName);
            holder.checkBox = (CheckBox) convertView
                    .findViewById(R.id.cb_downSetting_selectedName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameText.setText(info.getSiteName());

        // Only the exact value 1 counts as checked; any other value shows the box unchecked.
        if (info.getReadOffline() == 1) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        final CheckBox box = holder.checkBox;
        // A click listener is used instead of a checked-change listener, so the setChecked calls
        // above do not reach it and only user taps update the item. It is attached again on every
        // bind, so a recycled checkbox acts on the current position.
        box.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Instrumentation enter and exit calls wrap the handler body.
                NBSActionInstrumentation.onClickEventEnter(v);
                if (v instanceof CompoundButton) {
                    boolean checked = ((CompoundButton) v).isChecked();
                    // The item is looked up again at click time, so the change goes into whatever
                    // the list holds at that position then.
                    RssCollectionsInfo realInfo = collections.get(position);
                    if (realInfo != null) {
                        int readOffline = checked ? 1 : 0;
                        realInfo.setReadOffline(readOffline);

                        if (listener != null) {
                            listener.onItemCheckedChanged(realInfo, checked);
                        }
                    }
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        return convertView;
    }

    static public interface OnItemCheckedChangedListener {

        /**
         * Item选择变化的回调
         *
         * @param info    发生变化的item数据
         * @param checked 是否被选中
         */
        void onItemCheckedChanged(RssCollectionsInfo info, boolean checked);
    }

    public class ViewHolder {
        public TextView nameText;
        public CheckBox checkBox;
    }
}
