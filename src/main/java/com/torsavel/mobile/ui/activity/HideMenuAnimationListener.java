/*
 * Tracks the menu's hide animation on the server screen. The menu layout is set to gone at the
 * start, on each repeat and at the end. When the animation ends, the show-menu button is made
 * visible and run through the activity's fade-in animation, and each step is logged.
 */
package com.torsavel.mobile.ui.activity;

import android.view.View;
import android.view.animation.Animation;

import com.torsavel.mobile.utils.LogHelper;

public class HideMenuAnimationListener implements Animation.AnimationListener {
    public final ServerScreenNewActivity serverActivity;
    public HideMenuAnimationListener(ServerScreenNewActivity serverScreenNewActivity) { this.serverActivity = serverScreenNewActivity; }

    @Override public void onAnimationRepeat(Animation animation) {ServerScreenNewActivity.getMenuLayout(serverActivity).setVisibility(View.GONE);LogHelper.logErrorFormat("ServerScreenNewActivity","hideMenu --top_out.onAnimationRepeat");}

    @Override public void onAnimationStart(Animation animation) {ServerScreenNewActivity.getMenuLayout(serverActivity).setVisibility(View.GONE);LogHelper.logErrorFormat("ServerScreenNewActivity","hideMenu --top_out.onAnimationStart");}

    /**
     * Only the end callback reveals the button, so it appears after the menu has finished hiding.
     */
    @Override public void onAnimationEnd(Animation animation) { ServerScreenNewActivity.getMenuLayout(serverActivity).setVisibility(View.GONE); ServerScreenNewActivity.getShowMenuButton(serverActivity).setVisibility(View.VISIBLE); ServerScreenNewActivity.getShowMenuButton(serverActivity).startAnimation(serverActivity.fadeInAnim);LogHelper.logErrorFormat("ServerScreenNewActivity","hideMenu --top_out.onAnimationEnd , showBtn visiable");}

}
