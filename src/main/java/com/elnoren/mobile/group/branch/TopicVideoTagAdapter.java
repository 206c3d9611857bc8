/*
 * Draws each tag in the upload screen's tag flow layout as an inflated label, coloured by whether
 * its position is in the activity's selected positions. It reaches the activity through the
 * UploadProgressHandler that creates it.
 */
package com.elnoren.mobile.group.branch;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.TopicVideoTagInfo;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;

import java.util.List;

public class TopicVideoTagAdapter extends TagAdapter {
    public final UploadProgressHandler uploadHandler;

    public TopicVideoTagAdapter(UploadProgressHandler handler, List datas) {
        super(datas);
        uploadHandler = handler;
    }

    /**
     * Only TopicVideoTagInfo items get a title and colour; other items get the bare layout.
     * Example: if position 3 is in the selected positions it shows #0099FF, otherwise #666666.
     */
    @Override
    public View getView(FlowLayout parent, int position, Object t) {
        View videosView = LayoutInflater.from(uploadHandler.activity.getApplicationContext()).inflate(R.layout.layout_topic_vtab, null);
        TextView tv_tab_name = (TextView) videosView.findViewById(R.id.tv_tab_name);
        if (t instanceof TopicVideoTagInfo) {
            tv_tab_name.setText("" + ((TopicVideoTagInfo) t).getTitle());
            if (TopicUploadActivity.getSelectedTagPositions(uploadHandler.activity).contains(position)) { // 已选中
                tv_tab_name.setTextColor(Color.parseColor("#0099FF"));
            } else {
                tv_tab_name.setTextColor(Color.parseColor("#666666"));
            }
        }
        return videosView;
    }
}
