/*
 * Turns each message posted by DialogManager's queue thread into a call to one DialogManager show
 * method. The message code, which is the request's DialogInfo index, picks the dialog, and the
 * DialogInfo travels in msg.obj. Codes 0 to 12, 14 and 15 each map to one dialog; 13 and any other
 * code reach default, and nothing is shown.
 */
package com.torsavel.mobile.base;

import android.os.Handler;
import android.os.Message;

import app.model.DialogInfo;

/**
 * 弹框消息统一处理类：统一处理弹框显示的消息
 *
 */
public final class DialogHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
      // The cast comes before the switch, so every message sent to this handler must carry a
      // DialogInfo, whatever its code.
      DialogInfo dlgInfo = (DialogInfo)msg.obj;
      switch (msg.what) {
        case 0:
          DialogManager.showIncompatibleDialog(dlgInfo);
          break;
        case 1:
          DialogManager.showChangeModeDialog(dlgInfo);
          break;
        case 2:
          DialogManager.showUpdatingDialog(dlgInfo);
          break;
        case 3:
          DialogManager.showTipDialog(dlgInfo);
          break;
        case 4:
          DialogManager.showUpdateDialog(dlgInfo);
          break;
        case 5:
          DialogManager.showReceiverNotOpenDialog(dlgInfo);
          break;
        case 6:
          DialogManager.showHostPinCodeDialog(dlgInfo);
          break;
        case 7:
          DialogManager.showDevNameDialog(dlgInfo);
          break;
        case 8:
          DialogManager.showFloatPermissionDialog(dlgInfo);
          break;
        case 9:
          DialogManager.showSwitchHostDialog(dlgInfo);
          break;
        case 10:
          DialogManager.showAcrossIpDialog(dlgInfo);
          break;
        case 11:
          DialogManager.showPinCodeInputDialog(dlgInfo);
          break;
        case 12:
          DialogManager.showNfcPermissionDialog(dlgInfo);
          break;
        case 14:
          DialogManager.showPlayRequestDialog(dlgInfo);
          break;
        case 15:
          DialogManager.showPullRequestDialog(dlgInfo);
          break;
        default:
          break;
      }
    }
  }
