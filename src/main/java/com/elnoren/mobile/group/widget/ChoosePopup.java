/*
 * Shows a bottom-anchored choice sheet with camera, pick and cancel buttons, and forwards each tap
 * to a ChooseListener. The constructor loads both slide animations and builds the window once
 * through initPopup, so showOrHide can run at any time afterwards. showOrHide either shows the
 * window and slides the panel in, or slides it out and dismisses once the animation ends; the
 * animating flag keeps two hide animations from overlapping. Camera and pick only notify the
 * listener, while cancel or a tap on rlMain also hides the sheet.
 */
package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.PopupWindow;

import com.elnoren.core.util.PopupManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.widget.SimpleAnimationListener;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class ChoosePopup implements View.OnClickListener {

    public Context context;
    public PopupWindow popupWindow;
    /**
     * Holds the menuBtns sub-view, not the inflated root; both animations run on this view.
     */
    public View menuView;
    public Animation showAnim;
    public Animation hideAnim;
    /**
     * True from the start to the end of the hide animation, and makes any further hide request
     * return early.
     */
    public boolean animating;

    public ChooseListener listener;

    public interface ChooseListener {
        public void onCamera();

        public void onPick();

        public void onCancel();
    }

    public ChoosePopup(Context context) {
        super();
        this.context = context;
        showAnim = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
        hideAnim = AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom);
        // Runs here, so popupWindow and menuView are set before any other method is called.
        initPopup();
    }
    /**
     * Closes the window at once, with no slide-out animation and without touching animating; does
     * nothing if the window is not showing.
     */
    public void dismiss5(){
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public PopupWindow initPopup(){
        popupWindow = new PopupWindow(context);
        LayoutInflater inflater =LayoutInflater.from(context);
        // This local root shadows the field: the whole inflated layout becomes the content view,
        // while the field keeps only its menuBtns child.
        View menuView = inflater.inflate(R.layout.choosemenuview, null);
        this.menuView = menuView.findViewById(R.id.menuBtns);
        //设置窗口大小
        popupWindow.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        //设置点击菜单以外其他地方以及返回键回推出菜单功能
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.trans_50));
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setFocusable(true);

        popupWindow.setOutsideTouchable(true);
        //指定弹出的view
        popupWindow.setContentView(menuView);
        //与按钮绑定事件

        Button camera = (Button) menuView.findViewById(R.id.choose_camera);
        Button pick = (Button) menuView.findViewById(R.id.choose_pick);
        Button cannel = (Button) menuView.findViewById(R.id.choose_canncel);
        camera.setOnClickListener(this);
        pick.setOnClickListener(this);
        cannel.setOnClickListener(this);
        // The menuBtns id matches no branch in onClick, so taps on it do nothing.
        this.menuView.setOnClickListener(this);
        menuView.findViewById(R.id.rlMain).setOnClickListener(this);

        return popupWindow;
    }


    public void setListener(ChooseListener listener) {
        this.listener = listener;
    }


    /**
     * 显示或者隐藏
     */
    public void showOrHide(View parent,boolean isUp) {

        // Shows only when isUp is true and the window is hidden; isUp true while already showing
        // falls to the else branch and does nothing.
        if(isUp&&!popupWindow.isShowing()){
            if(parent==null||menuView==null) return;
            popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            // Registered only after showAtLocation; a null parent returns before this, so nothing
            // is registered.
            PopupManager.getInstance().addPopup(popupWindow);
            menuView.startAnimation(showAnim);
        }else{
            if(!isUp&&popupWindow.isShowing()){
                if(animating) return;
                // A new listener replaces the previous one on every hide, so only the latest
                // callbacks run.
                hideAnim.setAnimationListener(new SimpleAnimationListener() {
                    @Override
                    public void onAnimationStart(Animation arg0) {
                        animating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        // Posting delays the dismiss until after this animation callback returns,
                        // while animating is cleared straight away.
                        menuView.post(new Runnable() {
                            @Override
                            public void run() {
                                popupWindow.dismiss();
                            }
                        });
                        animating = false;
                    }
                });
                menuView.startAnimation(hideAnim);
            }

        }

    }

    @Override
    public void onClick(View v) {
        // Camera and pick leave the sheet open; closing it is left to the listener.
        if(v.getId() == R.id.choose_camera){
            if(listener!=null)
                listener.onCamera();
        }else if(v.getId() ==R.id.choose_pick){
            if(listener!=null)
                listener.onPick();

        }else if(v.getId() ==R.id.choose_canncel||v.getId()==R.id.rlMain){
            // A null parent is enough here because the hide path never reads it.
            showOrHide(null,false);
            if(listener!=null)
                listener.onCancel();
        }
    }
}
