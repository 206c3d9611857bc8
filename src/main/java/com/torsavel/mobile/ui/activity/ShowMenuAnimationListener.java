/*
 * Tracks the fade-out of the show-menu button on the server screen. The button is set to gone at
 * the start, on each repeat and at the end. When the fade ends, the menu layout is made visible
 * and run through the activity's top-in animation, and each step is logged.
 */
package com.torsavel.mobile.ui.activity;

import android.view.View;
import android.view.animation.Animation;

import com.torsavel.mobile.utils.LogHelper;

public class ShowMenuAnimationListener implements Animation.AnimationListener {
    public final ServerScreenNewActivity serverActivity;
    public ShowMenuAnimationListener(ServerScreenNewActivity serverScreenNewActivity) { this.serverActivity = serverScreenNewActivity; }

    @Override public void onAnimationRepeat(Animation animation) {ServerScreenNewActivity.getShowMenuButton(serverActivity).setVisibility(View.GONE);LogHelper.logErrorFormat("ServerScreenNewActivity","showMenu --fade_out.onAnimationRepeat , showBtn gone!!");}

    @Override public void onAnimationStart(Animation animation) {ServerScreenNewActivity.getShowMenuButton(serverActivity).setVisibility(View.GONE);LogHelper.logErrorFormat("ServerScreenNewActivity","showMenu --fade_out.onAnimationStart , showBtn gone!!");}

    @Override public void onAnimationEnd(Animation animation) {ServerScreenNewActivity.getShowMenuButton(serverActivity).setVisibility(View.GONE);LogHelper.logErrorFormat("ServerScreenNewActivity","showMenu --fade_out.onAnimationEnd , showBtn gone!!");//visiable menu after the btn faded out
        // The menu starts only from the end callback, so it stays hidden until the button has
        // faded out.
        ServerScreenNewActivity.getMenuLayout(serverActivity).setVisibility(View.VISIBLE); ServerScreenNewActivity.getMenuLayout(serverActivity).startAnimation(serverActivity.topInAnim); }
}
