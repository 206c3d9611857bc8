/*
 * Shows a small popup with the current alpha value as text, placed so that its content is centered
 * horizontally on a given point and raised above it by the text's height. showAtPosition measures
 * the content and opens the window. updatePosition then moves the window using those earlier
 * measurements, so it needs a prior showAtPosition.
 */
package imageedit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.imageeditlibrary.R;

public class AlphaPopup extends PopupWindow {
    public Context context;
    public FrameLayout container;
    public TextView alphaPercent;

    public AlphaPopup(Context context) {
        super(context);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.image_edit_watermark_view_alpha_popup_window, null);
        setContentView(view);
        setupWindow();
        bindViews(view);
    }

    public final void setupWindow() {
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public final void bindViews(View view) {
        container = view.findViewById(R.id.fl_container);
        alphaPercent = view.findViewById(R.id.tv_alpha_percent);
    }


    public void showAtPosition(View parent, int progress, int x, int y) {
        alphaPercent.setText(String.valueOf(progress));

        // Zero specs mean MeasureSpec.UNSPECIFIED, which lets the content take its natural size
        // before it is attached; without this, the measured sizes read zero. For x = 300 and a
        // measured width of 80, the left edge lands at 260.
        container.measure(0, 0);

        showAtLocation(parent, Gravity.LEFT | Gravity.TOP, x - container.getMeasuredWidth() / 2, y - alphaPercent.getMeasuredHeight());
    }

    public void updatePosition(int progress, int x, int y) {
        // The new text is not re-measured, so the offsets reuse the sizes taken in showAtPosition.
        alphaPercent.setText(String.valueOf(progress));
        update(x - container.getMeasuredWidth() / 2, y - alphaPercent.getMeasuredHeight(), getWidth(), getHeight());
    }

}
