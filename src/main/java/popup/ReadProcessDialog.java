/*
 * Bottom popup with a seek bar for moving through the book and a button that shows the position
 * and asks for page-number entry. setBookStorage must run before the user drags, because
 * onProgressChanged reads bookStorage. The bar runs from 0 to getPageNums minus getStartPage, and
 * a drag adds getStartPage to show an actual page number. The listener gets the raw progress with
 * false on each user change, then once with true when the touch ends, and a separate callback for
 * the button.
 */
package popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import com.elnoren.reader.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import reader.model.ReaderContext;

/**
 * Description 阅读进度修改弹窗
 *
 */
@NBSInstrumented
public class ReadProcessDialog extends BasePopup implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    public SeekBar progressSeekBar;
    public Button gotoPageButton;
    public ReaderContext bookStorage;
    public OnReadProgressActionListener listener;

    public ReadProcessDialog(Context context) {
        super(context);
    }

    @Override
    public void initWindowStyle() {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        setAnimationStyle(R.style.lib_reader_pdz_popupwindow_bottom_anim);
    }

    @Override
    public int getLayoutId() {
        return R.layout.lib_reader_pdz_popup_read_progress;
    }

    @Override
    public void initViews(View view) {
        progressSeekBar = (SeekBar) view.findViewById(R.id.sb_setting_read_progress);
        gotoPageButton = (Button) view.findViewById(R.id.btn_goto_page);
    }

    @Override
    public void initListeners() {
        gotoPageButton.setOnClickListener(this);
        progressSeekBar.setOnSeekBarChangeListener(this);
    }

    public void setOnReadProgressActionListener(OnReadProgressActionListener listener) {
        this.listener = listener;
    }

    public void setBookStorage(ReaderContext bookStorage) {
        this.bookStorage = bookStorage;
        // Example: start page 1 with 300 pages gives a max of 299, so progress 0 shows page 1 and
        // progress 299 shows page 300.
        int progressMax = bookStorage.getPageNums() - bookStorage.getStartPage();
        progressSeekBar.setMax(progressMax);

        int currentChapterId = bookStorage.getCurrentPage().getPageNo();
        // The current page number is used only when the page type is 6. Any other type puts the
        // bar at 1.
        if (bookStorage.getCurrentPage().getPageType() != 6) {
            currentChapterId = 1;
        }

        progressSeekBar.setProgress(currentChapterId);

        String progressStr = String.format("", currentChapterId, bookStorage.getPageNums());
        gotoPageButton.setText(progressStr);
    }

    public void showAtBottom() {
        if (context instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) context;
            showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags update the button text, so setProgress calls from setBookStorage do not
        // reach the listener.
        if (fromUser) {
            // Example: progress 9 with start page 1 shows page 10.
            int actualPageNo = progress + bookStorage.getStartPage();
            String progressStr = String.format("", actualPageNo, bookStorage.getPageNums());
            gotoPageButton.setText(progressStr);
            if (listener != null) {
                // Passes the raw bar progress, not the offset page number, with false to mark an
                // ongoing drag.
                listener.onProgressChange(seekBar.getProgress(), false);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            // Sent once when the touch ends, with true, so the listener can act on the final
            // position only.
            listener.onProgressChange(seekBar.getProgress(), true);
        }
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        // Only the goto-page button is handled. The call is skipped when no listener is set.
        if (view.getId() == R.id.btn_goto_page) {
            if (listener != null) {
                listener.onGotoPageClick();
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public interface OnReadProgressActionListener {
        /**
         * @param progress         进度值
         * @param isStopTrackTouch 是否停止拖动
         */
        void onProgressChange(int progress, boolean isStopTrackTouch);

        /**
         * 页码跳转
         */
        void onGotoPageClick();
    }
}
