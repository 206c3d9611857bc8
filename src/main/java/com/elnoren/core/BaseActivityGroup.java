/*
 * An activity group that finds views through a shared helper and lets subclasses veto finishing
 * when a child finishes. It hands back presses to the current child activity and reapplies a
 * stored window brightness on every start.
 */
package com.elnoren.core;

import android.app.Activity;
import android.app.ActivityGroup;
import android.view.View;

import com.elnoren.core.util.BrightnessUtil;
import com.elnoren.core.util.StatusBarUtil;
import com.elnoren.core.util.AndroidUtil;

public class BaseActivityGroup extends ActivityGroup {
  @SuppressWarnings("unchecked")
  public <T extends View> T findViewOf(int id) {
    return (T) AndroidUtil.findActivityView(this, id);
  }
  
  @Override
  public void finishFromChild(Activity child) {
    if (canFinishFromChild()) {
      super.finishFromChild(child);
    }
  }
  
  public boolean canFinishFromChild() {
    return true;
  }
  
  @Override
  public void onBackPressed() {
    // With no current child the back press is dropped, so back never finishes the group itself.
    Activity activity = getLocalActivityManager().getCurrentActivity();
    if (activity != null) {
      activity.onBackPressed();
    }
  }
  
  @Override
  public void onStart() {
    super.onStart();
    float bl = BrightnessUtil.getBrightness(this);
    if (bl >= 0) {
      StatusBarUtil.setWindowBrightness(this, bl);
    }
  }
}
