/*
 * Shows NoticeInfo items as NoticeBaseItem rows, reusing the recycled view when one is passed and
 * filling it through setData. getView only forwards to createItemView.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.widget.NoticeBaseItem;

import java.util.List;

public class NoticeAdapter extends BaseAdapter {

    public List<NoticeInfo> notices;
    public Context context;

    public NoticeAdapter(List<NoticeInfo> notices, Context context) {
        this.notices = notices;
        this.context = context;
    }

    /**
     * Any convertView is cast to NoticeBaseItem, which matches because this adapter only creates
     * that type; a null item skips setData and returns the view as it is.
     */
    public View createItemView(int position, View convertView) {
        NoticeBaseItem view = (NoticeBaseItem) (convertView == null ? new NoticeBaseItem(context) : convertView);
        NoticeInfo info = (NoticeInfo) getItem(position);
        if (info != null) {
            view.setData(info);
        }
        return view;
    }


    @Override
    public int getCount() {
        return notices == null ? 0 : notices.size();
    }

    @Override
    public Object getItem(int position) {
        // Null when the list itself is null.
        return notices == null ? null : notices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, convertView);
    }

}
