/*
 * Paints for drawing an outlined shape: a white 1.5 dp anti-aliased stroke with a soft shadow, and
 * a fill whose alpha is set as a percentage.
 */
package paint;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import com.elnoren.android.util.DimensionUtils;

public class OutlinePaints extends BasePaints {

    public OutlinePaints(Context context) {
        super(context);
    }

    @Override
    public void initPaints(Context context) {
        // The fill color stays at Paint's default, black; setAlpha changes only its alpha.
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);

        strokePaint = new Paint();
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setShadowLayer(6, 1, 1, Color.parseColor("#40000000"));
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(DimensionUtils.dpToPx(context,1.5f));
    }

    public void setAlpha(int alpha) {
        fillPaint.setAlpha(toAlpha(alpha));
    }
}
