/*
 * Reports a message as read for the current account by calling a server URL on a background
 * thread. When the JSON reply has result 1, it posts onSendSuccess with the message id back
 * through the handler.
 */
package com.elnoren.mobile.group.ui;

import android.os.Handler;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;

import app.sso.HttpHelper;

import org.json.JSONObject;

/**
 * 上报消息已读状态的任务
 */
public class MessageReadTask {
	
	public interface OnSendListener {
		public void onSendSuccess(int msgId);
	}
	
	public OnSendListener sendListener;
	/**
	 * The Handler binds to the Looper of the thread that constructs the task, so callbacks run on
	 * that thread and the task must be created on a thread that has a Looper.
	 */
	public Handler handler = new Handler();
	
	
	
	/**
	 * 执行
	 * @param bbsid
	 * @param msgId
	 */
	public void sendMemberRequest(String bbsid, final int msgId){
		final String url = ApiUrls.updateMessageReadStatusUrl(bbsid, AccountManager.getInstance().getAccount().getPuid(), msgId);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String json = HttpHelper.getText(url);
					if (StringUtils3.isEmpty(json)) return;
					JSONObject jsonObject = new JSONObject(json);
					int result = jsonObject.optInt("result");
					if (1 == result && sendListener != null && handler != null) {
						handler.post(new Runnable() {							
							@Override
							public void run() {
								sendListener.onSendSuccess(msgId);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	
	public void setSendListener(OnSendListener sendListener) {
		this.sendListener = sendListener;
	}
}
