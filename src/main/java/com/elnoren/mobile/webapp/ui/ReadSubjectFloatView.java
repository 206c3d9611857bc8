/*
 * A draggable floating button, drawn in its own system overlay window, that switches between a
 * single logo and a panel showing a second logo and a close icon. showFloat must run first: it
 * adds the view near the bottom-right corner, keeps its content hidden until showRoot is called,
 * and attaches a FloatWindowKeyboardAdjuster stored in dockHelper. Touches on the content go
 * through touchDetector. A drag moves the window, and a long press re-adds the window at its last
 * position together with a full-screen overlay; any touch on that overlay collapses the view back
 * to the logo. When a touch ends with the panel showing, autoHideTask collapses it three seconds
 * later.
 */
package com.elnoren.mobile.webapp.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.core.ContextHelper;
import com.elnoren.library.floatwindow.FloatWindowKeyboardAdjuster;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.ReadSubjectController;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import com.elnoren.android.util.DimensionUtils;

public class ReadSubjectFloatView extends FrameLayout {

    public View rootView;
    public RoundedImageView ivLogo;
    public View longClickView;
    public GestureDetector touchDetector;
    public int screenWidth;
    public int screenHeight;
    public RoundedImageView logo2View;
    public View closeView;
    /**
     * Used only to post and cancel autoHideTask.
     */
    public Handler handler=new Handler();
    public FloatWindowKeyboardAdjuster dockHelper;
    public FloatClickListener clickListener;
    public WindowManager windowManager;
    public FrameLayout touchOverlay;//展开全屏遮罩
    public GestureDetector overlayDetector;//全屏遮罩手势检测

    public ReadSubjectFloatView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public ReadSubjectFloatView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ReadSubjectFloatView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void showFloat(){
        // windowManager is assigned only here, so showExpanded, dismiss and the overlay methods
        // all need showFloat to have run first.
        windowManager= (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int windowType = WindowManager.LayoutParams.TYPE_PHONE;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            windowType = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, // 宽度
                WindowManager.LayoutParams.WRAP_CONTENT, // 高度
                windowType,  // 类型：悬浮窗
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, // 不获取焦点
                PixelFormat.RGBA_8888 // 像素格式
        );
        // 设置悬浮窗的起始位置
        params.gravity = Gravity.TOP | Gravity.LEFT;
        Point pointScreen=new Point();
        windowManager.getDefaultDisplay().getSize(pointScreen);
        int width=pointScreen.x;
        int height=pointScreen.y;
        // The view has not been laid out yet, so it is measured with UNSPECIFIED specs to learn
        // its natural size before it is placed.
        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        rootView.measure(widthMeasureSpec, heightMeasureSpec);
        int rootWidth = rootView.getMeasuredWidth();
        int rootHeight = rootView.getMeasuredHeight();
        // Places the window 15dp from the right edge and 110dp above the bottom edge. Example: a
        // 1080-pixel-wide screen, a 150-pixel-wide view and 45 pixels for 15dp give x = 885.
        params.x = width- rootWidth - (int) DimensionUtils.dpToPx(getContext(),15f);
        params.y = height-rootHeight-(int) DimensionUtils.dpToPx(getContext(),110f);
        // 添加悬浮窗到 WindowManager
        windowManager.addView(this, params);
        rootView.setVisibility(View.GONE);//初始时隐藏
        // A new adjuster is made each time the window is added; dismiss releases the current one.
        dockHelper=new FloatWindowKeyboardAdjuster(windowManager,this);
        dockHelper.registerKeyboardListener();
    }

    /**
     * 显示悬浮窗Logo视图
     */
    public void showRoot(){
        rootView.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏悬浮窗Logo视图
     */
    public void hideRoot() {
        rootView.setVisibility(View.GONE);
    }


    /**
     * 返回悬浮窗事件
     */
    public FloatClickListener getOnClickListener() {
        return clickListener;
    }

    public void setOnClickListener(FloatClickListener clickListener) {
        this.clickListener = clickListener;
    }


    public boolean isRootVisible() {
        return rootView.getVisibility() == View.VISIBLE;
    }


    public final void initViews(){
        // inflate with attachToRoot set to true returns the parent, so rootView is this view
        // itself. Once the view is added, its layout params are therefore the WindowManager
        // params, which onDown, onScroll and showAtAnchor read and change.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_read_subject_float, this, true);
        ivLogo = rootView.findViewById(R.id.ivLogo);
        longClickView = rootView.findViewById(R.id.rlLongClickView);
        logo2View = rootView.findViewById(R.id.ivLogo2);
        closeView = rootView.findViewById(R.id.ivClose);
        rootView.setOnTouchListener(rootTouchListener);
        // Starts in the logo state, with the panel hidden.
        longClickView.setVisibility(View.GONE);
        // 初始化手势检测器
        touchDetector = new GestureDetector(getContext(), dragGestureListener);
        // 获取屏幕宽高
        screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
    }

    public boolean isRootShown() {
        return rootView.getVisibility()==View.VISIBLE;
    }

    /**
     * 退出关闭悬浮窗
     */
    public void dismiss(){
        // Needs a window added by showFloat or showAtAnchor, because dockHelper and windowManager
        // are null before showFloat runs.
        dockHelper.release();//释放处理悬浮窗
        windowManager.removeView(this);
    }

    public OnTouchListener rootTouchListener=new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // When a touch ends or is cancelled while the panel is showing, a collapse is
            // scheduled for three seconds later; a later long press or drag removes it again.
            if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL){
                if(longClickView.getVisibility()==VISIBLE)
                    handler.postDelayed(autoHideTask,3000);//没有任何动作则隐藏（包括拖拽）
            }
            // Every event is passed to touchDetector, and its return value decides whether this
            // view consumes the touch.
            return touchDetector.onTouchEvent(event);
        }
    };

    public Runnable autoHideTask=new Runnable() {
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

        @Override
        public void run() {
            NBSRunnableInstrumentation.preRunMethod(this);
            // Skipped when the view is no longer attached to a window by the time the task runs,
            // for example after dismiss.
            if(isAttachedToWindow()){
                showLogo();
            }
            NBSRunnableInstrumentation.sufRunMethod(this);
        }
    };

    public GestureDetector.OnGestureListener dragGestureListener=new GestureDetector.SimpleOnGestureListener(){
        public int startX;
        public int startY;

        @Override
        public boolean onDown(MotionEvent e) {
            //位置在手势拖动时会动态变化
            // The position is read again on every down, because each drag moves the window.
            WindowManager.LayoutParams lp=(WindowManager.LayoutParams) rootView.getLayoutParams();//浮动窗口的起始位置
            startX=lp.x;
            startY=lp.y;
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            handler.removeCallbacks(autoHideTask);
            showExpanded();
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            //正常单独浮动按钮状态下的拖动
            handler.removeCallbacks(autoHideTask);
            // A drag switches to the panel layout but adds no overlay, so only autoHideTask or a
            // long press changes the state afterwards.
            ivLogo.setVisibility(View.GONE);longClickView.setVisibility(View.VISIBLE);
            // 计算新的位置
            float dx = e2.getRawX() - e1.getRawX();
            float dy = e2.getRawY() - e1.getRawY();
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) rootView.getLayoutParams();
            params.x = (int) (startX + dx);
            params.y = (int) (startY + dy);
            windowManager.updateViewLayout(rootView, params);
            dockHelper.resetShift();
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // In the logo state any tap counts as a click; in the panel state only taps inside the
            // second logo or the close icon do anything.
            if(ivLogo.getVisibility()==View.VISIBLE){
                if(clickListener!=null)clickListener.onClick();
            }else{
                // Both rectangles and e.getX()/getY() are relative to this view, which is the root
                // of its own window, so they can be compared directly.
                RectF logRectF=getIvLogo2Rectf();
                RectF closeRectF=getIvCloseRectf();
                if(logRectF.contains(e.getX(),e.getY())){
                    if(clickListener!=null)clickListener.onClick();
                    removeTouchOverlay();
                    ReadSubjectController.getInstance().hideFloatView();
                }else if(closeRectF.contains(e.getX(),e.getY())){
                    removeTouchOverlay();
                    ReadSubjectController.getInstance().hideFloatView();//直接隐藏
                    // Unlike a tap on the logo, closing also saves the float config with empty
                    // strings and false.
                    ReadSubjectController.saveFloatConfig(ContextHelper.getContext(),"","",false);
                }
            }
            return true;
        }
    };


    public GestureDetector.OnGestureListener overlayGestureListener = new GestureDetector.SimpleOnGestureListener() {
        /**
         * 单击退出展开，回到隐藏状态
         */
        @Override
        public boolean onDown(MotionEvent e) {
            // Any touch on the overlay collapses the panel, and showLogo removes the overlay
            // itself, so one touch ends the expanded state.
            showLogo();
            return super.onDown(e);
        }
    };

    public final void showExpanded(){
        ivLogo.setVisibility(View.GONE);longClickView.setVisibility(View.VISIBLE);
        // The window is removed and added again so it can take fresh layout params; dismiss also
        // releases the old dockHelper before a new one is made below.
        dismiss();//先将原有floatview退出
        // Drops any earlier overlay so that only one is attached at a time.
        removeTouchOverlay();
        createTouchOverlay();
        // Uses the window position kept in rootView's layout params after dismiss.
        showAtAnchor();//在当前位置展开悬浮窗图标和关闭图标
        dockHelper=new FloatWindowKeyboardAdjuster(windowManager,this);
        dockHelper.registerKeyboardListener();
    }

    public final void showLogo(){
        //收缩回logo状态
        ivLogo.setVisibility(View.VISIBLE);longClickView.setVisibility(View.GONE);
        removeTouchOverlay();
    }

    public final void createTouchOverlay() {
        touchOverlay = new FrameLayout(ContextHelper.getContext());
        overlayDetector=new GestureDetector(getContext(),overlayGestureListener);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        touchOverlay.setLayoutParams(layoutParams);
        touchOverlay.setClickable(false);  // 不拦截点击事件
        touchOverlay.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return overlayDetector.onTouchEvent(event);
            }
        });
        // 设置遮罩层的 WindowManager.LayoutParams
        int windowType = Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_PHONE
                : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        // MATCH_PARENT makes the overlay cover the whole screen, so a touch anywhere outside the
        // float reaches overlayDetector.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,  // 宽度
                WindowManager.LayoutParams.MATCH_PARENT,  // 高度
                windowType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,  // 不获取焦点
                PixelFormat.RGBA_8888  // 像素格式
        );
        params.gravity = Gravity.TOP | Gravity.LEFT;
        // 使用 WindowManager 将遮罩层添加到窗口
        windowManager.addView(touchOverlay, params);
    }

    public final void showAtAnchor(){
        WindowManager.LayoutParams lastParams=(WindowManager.LayoutParams) rootView.getLayoutParams();//浮动窗口的起始位置
        int x=lastParams.x;
        int y=lastParams.y;
        int windowType = WindowManager.LayoutParams.TYPE_PHONE;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            windowType = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, // 宽度
                WindowManager.LayoutParams.WRAP_CONTENT, // 高度
                windowType,  // 类型：悬浮窗
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, // 不获取焦点
                PixelFormat.RGBA_8888 // 像素格式
        );
        // 设置悬浮窗的起始位置
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = x;
        // Example: a last y of 800 and a view 120 pixels tall give y = 740, half the view's height
        // higher up.
        params.y = y-rootView.getHeight()/2;
        // 添加悬浮窗到 WindowManager
        windowManager.addView(this, params);
    }

    /**
     * Does nothing when no overlay is attached; clearing the field lets later calls skip the
     * removal.
     */
    public final void removeTouchOverlay() {
        if (touchOverlay != null) {
            windowManager.removeView(touchOverlay);
            touchOverlay = null;
        }
    }

    /**
     * A blank URL shows the default image on both logos; otherwise both load the URL, with that
     * image as the placeholder.
     */
    public void setLogo(String logoUrl){
        if(!StringUtils3.isBlank(logoUrl)){
            ImageLoader2.loadImage(getContext(),logoUrl,ivLogo,R.drawable.img_default_float);
            ImageLoader2.loadImage(getContext(),logoUrl,logo2View,R.drawable.img_default_float);
        }else{
            ivLogo.setImageResource(R.drawable.img_default_float);
            logo2View.setImageResource(R.drawable.img_default_float);
        }
    }


    /**
     * Bounds in window coordinates, built from the view's position in its window and its current
     * size.
     */
    private RectF getIvLogo2Rectf(){
        int location1[]=new int[2];
        logo2View.getLocationInWindow(location1);
        int[] re1 = {location1[0],location1[1]};
        return new RectF(re1[0],re1[1],re1[0]+logo2View.getWidth(),re1[1]+logo2View.getHeight());
    }

    private RectF getIvCloseRectf(){
        int location1[]=new int[2];
        closeView.getLocationInWindow(location1);
        int[] re1 = {location1[0],location1[1]};
        return new RectF(re1[0],re1[1],re1[0]+closeView.getWidth(),re1[1]+closeView.getHeight());
    }

    /**
     * The result is truncated toward zero: 15dp at a density of 2.5 gives 37.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                context.getResources().getDisplayMetrics());
    }



    /**
     * Callback for a tap on the logo, in either state.
     */
    public interface FloatClickListener{
        void onClick();
    }
}
