/*
 * Shows a full-screen popup at the bottom of the anchor's window where the user picks a
 * course-directory or sub-chapter layout, and reports the choice through ChapterTypeListener. The
 * listener is read when a button is clicked, so it can be set after show(). Every way the popup
 * closes, including backdrop taps, outside touches and cancel, ends in onDismiss through the
 * popup's dismiss listener.
 */
package app.note.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.util.PopupManager;
import com.elnoren.libhtmleditor.R;

public class ChapterPopup {
    public final Context context;
    public View anchor;
    public ChapterTypeListener listener;
    public interface ChapterTypeListener {
        /**
         * 课程目录
         */
        void onCourseChapter();

        /**
         * 分章节
         */
        void onSubChapter();

        void onDismiss();
    }

    public ChapterPopup(View anchor, Context context) {
        this.anchor = anchor;
        this.context = context;
    }

    public void setListener(ChapterTypeListener listener) {
        this.listener = listener;
    }

    /**
     * Each call inflates and shows a new PopupWindow and keeps no reference to it.
     */
    public void show() {
        View root = LayoutInflater.from(context).inflate(R.layout.layout_select_chapter_type_window, null);
        PopupWindow popupWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // 分章节
        TextView tvSubChapter = root.findViewById(R.id.tvSubChapter);
        // Tapping the backdrop container closes the popup without reporting a choice.
        root.findViewById(R.id.rlContainer).setOnClickListener(v -> {
            popupWindow.dismiss();
        });
        // The choice is reported and the popup closed only when a listener is set; with no
        // listener this tap has no effect.
        tvSubChapter.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSubChapter();
                popupWindow.dismiss();
            }
        });

        root.findViewById(R.id.tvCourseChapter).setOnClickListener(v -> {
            if (listener != null) {
                listener.onCourseChapter();
                popupWindow.dismiss();
            }
        });
        // Cancel closes the popup whether or not a listener is set.
        root.findViewById(R.id.tvCancel).setOnClickListener(v -> {
            if (listener == null) {
                popupWindow.dismiss();
                return;
            }
            if (listener != null) {
                popupWindow.dismiss();
            }
        });
        // Runs after any dismissal, so onDismiss follows onSubChapter or onCourseChapter when an
        // option was chosen.
        popupWindow.setOnDismissListener(() -> {
            if (listener != null) {
                listener.onDismiss();
            }
        });
        popupWindow.setOutsideTouchable(true);
        // A non-null background, together with the focusable and outside-touchable settings, lets
        // outside taps and the back key close the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        PopupManager.getInstance().addPopup(popupWindow);
    }
}
