/*
 * Fans every MiPush callback out to two delegate receivers created in the constructor, the agoo
 * receiver first and the chat receiver second, so both push stacks see the same messages through
 * one registered receiver. Command results and arrived notifications also go to the base class
 * first, while clicks, pass-through messages and register results go only to the two delegates. A
 * successful register result also hands the returned token to EMPushHelper.
 */
package com.elnoren.mobile.push.mfr;

import android.content.Context;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.chat.receiver.CXEMMiMsgReceiver;
import com.hyphenate.push.EMPushHelper;
import com.hyphenate.push.EMPushType;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import org.android.agoo.xiaomi.MiPushBroadcastReceiver;

/**
 * 小米推送Receiver
 */
public class MyXMPushMessageReceiver extends PushMessageReceiver {
	public final MiPushBroadcastReceiver agooReceiver;
	public final CXEMMiMsgReceiver emReceiver;

	public MyXMPushMessageReceiver(){
		agooReceiver = new MiPushBroadcastReceiver();
		emReceiver = new CXEMMiMsgReceiver();
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		super.onCommandResult(context, message);
		agooReceiver.onCommandResult(context, message);
		emReceiver.onCommandResult(context, message);
	}

	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
		super.onNotificationMessageArrived(context, message);
		agooReceiver.onNotificationMessageArrived(context, message);
		emReceiver.onNotificationMessageArrived(context, message);

	}

	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
		agooReceiver.onNotificationMessageClicked(context, message);
		emReceiver.onNotificationMessageClicked(context, message);
	}

	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		agooReceiver.onReceivePassThroughMessage(context, message);
		emReceiver.onReceivePassThroughMessage(context, message);
	}

	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
		agooReceiver.onReceiveRegisterResult(context, message);
		emReceiver.onReceiveRegisterResult(context, message);

		// The token is the first command argument; with null or empty arguments cmdArg1 stays
		// null.
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
		// Only a register command with result code 0 counts as success; any other command or code
		// still reaches both delegates above but is not reported to EMPushHelper.
		if ("register".equals(command)) {
			if (message.getResultCode() == 0L) {
				LogFacade.createWriter().trace().i("UmengHelper","友盟推送注册成功：regId：-------->  " + cmdArg1);
				EMPushHelper.getInstance().onReceiveToken(EMPushType.MIPUSH,cmdArg1);
			}
		}
	}
}
