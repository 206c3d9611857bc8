/*
 * Shows a focusable popup with a seven-column grid of emoji images taken from
 * SmileUtils.listPanelSmile, placed just above an anchor view. The constructor inflates the
 * content view and then calls initView, which wires the grid to EmojiAdapter. The adapter's
 * ViewHolder lets recycled grid cells skip a new findViewById. A tap passes the tapped SmileData
 * to the listener set through setListener, if there is one, and then dismisses the popup, so
 * callers should register the listener before showing it.
 */
package com.elnoren.mobile.conferencesw.barrage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class LessonBarrageEmojiDialog extends PopupWindow {
    public static final String TAG = "LessonBarrageEmojiDialog";

    public Context context;
    public View contentView;

    public RelativeLayout container;
    public GridView emojiGrid;
    public EmojiAdapter adapter;

    public OnEmojiSelectedListener listener;

    public LessonBarrageEmojiDialog(@NonNull Context context) {
        // The popup starts with no content view. The true argument makes it focusable, so it takes
        // key and touch focus while it is shown.
        super(null, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Inflated with a null parent, so the root's layout params are ignored and the popup's own
        // wrap-content size governs.
        contentView = LayoutInflater.from(context).inflate(R.layout.lesson_barrage_emoji_dialog, null);
        setContentView(contentView);
        // Must be assigned before initView, because the adapter's getView inflates grid cells
        // through this context.
        this.context = context;

        initView();
    }

    public final void initView() {
        container = contentView.findViewById(R.id.ll_container);

        emojiGrid = contentView.findViewById(R.id.gv_emoji);
        emojiGrid.setNumColumns(7);
        adapter = new EmojiAdapter(SmileUtils.listPanelSmile);
        emojiGrid.setAdapter(adapter);
        emojiGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                SmileUtils.SmileData item = adapter.getItem(position);
                // The listener is null until setListener is called, and the popup still dismisses
                // on a tap in that case.
                if (listener != null) {
                    listener.onEmojiSelected(item);
                }
                dismiss();
                NBSActionInstrumentation.onItemClickExit();
            }
        });
    }

    public void setListener(OnEmojiSelectedListener listener) {
        this.listener = listener;
    }

    // Shows the popup above the anchor with a 5dp gap
    public void showAboveAnchor(View anchor) {
        int anchorHeight = anchor.getHeight();
        // Measuring with UNSPECIFIED in both directions gives the content's natural height before
        // the popup is shown, when its real height is not yet known.
        int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        contentView.measure(measureSpec, measureSpec);
        int contentViewHeight = contentView.getMeasuredHeight();
        // showAsDropDown places the popup below the anchor, so the offset lifts it by the anchor
        // height, the content height and 5dp. For example, with an anchor of 120px, content of
        // 400px and 5dp = 15px at density 3, offsetY = -535, which leaves the popup's bottom 15px
        // above the anchor's top.
        int offsetY = (int) (-anchorHeight - contentViewHeight - DimensionUtils.dpToPx(context, 5.0f));
        showAsDropDown(anchor, 0, offsetY);
    }

    public static class ViewHolder {
        public ImageView icon;
    }

    public class EmojiAdapter extends BaseAdapter {
        public List<SmileUtils.SmileData> smileList;

        public EmojiAdapter(List<SmileUtils.SmileData> listPanelSmile) {
            this.smileList = listPanelSmile;
        }

        @Override
        public int getCount() {
            // A null list gives a count of 0, so the grid stays empty, and getItem then returns
            // null.
            return smileList == null ? 0 : smileList.size();
        }

        @Override
        public SmileUtils.SmileData getItem(int position) {
            return smileList == null ? null : smileList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.lesson_barrage_emoji_dialog_item, parent, false);
                viewHolder.icon = convertView.findViewById(R.id.icon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Reads the list directly; the grid calls this only for positions below getCount.
            SmileUtils.SmileData smileData = smileList.get(position);
            viewHolder.icon.setImageResource(smileData.resId);
            return convertView;
        }
    }

    public interface OnEmojiSelectedListener {
        void onEmojiSelected(SmileUtils.SmileData smileData);
    }

}
