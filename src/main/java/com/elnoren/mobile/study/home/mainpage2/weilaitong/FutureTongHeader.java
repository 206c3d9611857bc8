/*
 * Shows four rounded, differently tinted function tiles and reports taps on them as HomeFunction
 * items. The constructor inflates the layout and binds every tile, title and icon first. setData
 * then copies a list of at least four functions into funcList and paints the first four onto the
 * tiles in order. A tap is turned into its tile position, 0 to 3, looked up in funcList and handed
 * to the listener set through setOnFuncClickListener, so taps before setData or with no listener
 * do nothing.
 */
package com.elnoren.mobile.study.home.mainpage2.weilaitong;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import home.function.HomeFunction;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class FutureTongHeader extends RelativeLayout implements View.OnClickListener {

    public TextView funcTitle;
    public ImageView funcIcon;
    public View funcLayout;
    public View funcLayout2;
    public View funcLayout3;
    public View funcLayout4;
    public TextView funcTitle2;
    public ImageView funcIcon2;
    public TextView funcTitle3;
    public ImageView funcIcon3;
    public TextView funcTitle4;
    public ImageView funcIcon4;
    /**
     * Null until setOnFuncClickListener is called; notifyFuncClick checks it before each use.
     */
    public FuncClickListener funcClickListener;
    /**
     * The header's own copy of the last accepted list; tile positions index into it.
     */
    public List<HomeFunction> funcList = new ArrayList<>();

    public FutureTongHeader(Context context) {
        this(context, null);
    }

    public FutureTongHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FutureTongHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Builds a new drawable on each call, so the tiles never share one. The radius is 8dp
     * converted to pixels for this context's density, and Color.parseColor throws
     * IllegalArgumentException for a color string it cannot parse.
     */
    public static GradientDrawable createBackground(Context context, String bgColor) {
        GradientDrawable background = new GradientDrawable();
        final float radius = DimensionUtils.dpToPx(context, 8);
        background.setCornerRadius(radius);
        background.setColor(Color.parseColor(bgColor));
        return background;
    }

    /**
     * Must run before setData or any other method that touches the views, because the tile fields
     * stay null until these lookups; every constructor calls it.
     */
    public final void initViews() {
        View.inflate(getContext(), R.layout.view_future_tong_header, this);
        funcLayout = findViewById(R.id.rl_func);
        funcLayout2 = findViewById(R.id.rl_func2);
        funcLayout3 = findViewById(R.id.rl_func3);
        funcLayout4 = findViewById(R.id.rl_func4);
        funcTitle = findViewById(R.id.tv_func);
        funcTitle2 = findViewById(R.id.tv_func2);
        funcTitle3 = findViewById(R.id.tv_func3);
        funcTitle4 = findViewById(R.id.tv_func4);
        funcIcon = findViewById(R.id.iv_func);
        funcIcon2 = findViewById(R.id.iv_func2);
        funcIcon3 = findViewById(R.id.iv_func3);
        funcIcon4 = findViewById(R.id.iv_func4);
        funcLayout.setBackground(createBackground(getContext(), "#FFECED"));
        funcLayout2.setBackground(createBackground(getContext(), "#E0F6FF"));
        funcLayout3.setBackground(createBackground(getContext(), "#E4EEFF"));
        funcLayout4.setBackground(createBackground(getContext(), "#FFF4EA"));
        // One listener serves all four tiles; onClick tells them apart by reference.
        funcLayout.setOnClickListener(this);
        funcLayout2.setOnClickListener(this);
        funcLayout3.setOnClickListener(this);
        funcLayout4.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Compares view references, not ids, so a click from any other view matches no branch and
        // only the instrumentation calls run.
        if (v == funcLayout) {
            notifyFuncClick(0);
        } else if (v == funcLayout2) {
            notifyFuncClick(1);
        } else if (v == funcLayout3) {
            notifyFuncClick(2);
        } else if (v == funcLayout4) {
            notifyFuncClick(3);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Ignores positions outside funcList, for example a tap on tile 3 while funcList is still
     * empty, and drops the event when no listener is set.
     */
    public final void notifyFuncClick(int index) {
        if (index >= 0 && index < funcList.size() && funcClickListener != null) {
            funcClickListener.onFuncClick(funcList.get(index));
        }
    }

    /**
     * A null list, or one with fewer than four items, is ignored and leaves the previous tiles and
     * funcList unchanged. With six items, all six are stored, but only the first four are shown
     * and reachable by taps.
     */
    public void setData(List<HomeFunction> list) {
        if (list == null || list.size() < 4) {
            return;
        }
        funcList.clear();
        funcList.addAll(list);
        setFuncUI(funcList.get(0));
        setFunc2UI(funcList.get(1));
        setFunc3UI(funcList.get(2));
        setFunc4UI(funcList.get(3));
    }

    private void setFuncUI(HomeFunction function) {
        funcTitle.setText(function.getName());
        funcIcon.setImageResource(function.getIconRes());
    }

    private void setFunc2UI(HomeFunction function) {
        funcTitle2.setText(function.getName());
        funcIcon2.setImageResource(function.getIconRes());
    }

    private void setFunc3UI(HomeFunction function) {
        funcTitle3.setText(function.getName());
        funcIcon3.setImageResource(function.getIconRes());
    }

    private void setFunc4UI(HomeFunction function) {
        funcTitle4.setText(function.getName());
        funcIcon4.setImageResource(function.getIconRes());
    }

    public void setOnFuncClickListener(FuncClickListener onFuncClickListener) {
        funcClickListener = onFuncClickListener;
    }

    public interface FuncClickListener {
        void onFuncClick(HomeFunction function);
    }
}
