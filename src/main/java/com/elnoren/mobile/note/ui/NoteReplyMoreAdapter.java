/*
 * Binds the list row that offers to show earlier replies. Tapping its text passes the row's reply
 * to the TopicReplyCallback, and the divider is shown only when this row is the last item in the
 * provider's data.
 */
package com.elnoren.mobile.note.ui;

import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.TopicReplyCallback;
import com.elnoren.mobile.note.bean.NoteReplyMoreBean;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import com.chad.library.adapter.base.provider.BaseItemProvider;

/**
 * 显示“显示之前回复”
 */
public class NoteReplyMoreAdapter extends BaseItemProvider<Parcelable, BaseViewHolder> {

    public TopicReplyCallback replyListener;

    public void setReplyListener(TopicReplyCallback replyListener) {
        this.replyListener = replyListener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_note_reply_more;
    }

    @Override
    public int getItemViewType() {
        // The view type number under which this provider receives its items; it must differ from
        // the header provider's 600.
        return 1000;
    }

    @Override
    public void convert(BaseViewHolder helper, Parcelable item, int position) {
        // Assumes every item routed here is a NoteReplyMoreBean.
        bindReplyMore((NoteReplyMoreBean) item, helper, position);
    }

    /**
     * 绑定点击事件
     */
    public void bindReplyMore(NoteReplyMoreBean bean, BaseViewHolder baseHolder, int position) {
        TextView replyView = baseHolder.getView(R.id.tvReplyMore);
        replyView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                // Reads the listener at click time, so one set after binding still gets the tap;
                // with none set, the tap does nothing.
                TopicReplyCallback listener = replyListener;
                if (listener != null) {
                    listener.onReplyShare(bean.getTopicReply());
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // 处理分割线
        baseHolder.setVisible(R.id.bottomline, false);
        if (data != null && !data.isEmpty()) {
            // Compared by reference, so only the very bean object at the end of the list shows the
            // divider.
            if (data.get(data.size() - 1) == bean) {
                baseHolder.setVisible(R.id.bottomline, true);
            } else {
                baseHolder.setVisible(R.id.bottomline, false);
            }
        }
    }
}
