/*
 * A footer bar for a one-to-one chat screen that lets the user clear or search the chat history
 * with the person given to setPersonData. Construction inflates the footer layout and wires the
 * clear text and the search row to onClick. Tapping clear opens a confirmation dialog whose
 * positive button runs clearChatRecord. That method deletes the Hyphenate conversation for the
 * person's uid, shows a toast and notifies the ConversationOperateListener. Both actions read
 * personInfo, so setPersonData must have received a non-null person before the user taps either
 * control.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.ui.ChatRecordSearchActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import app.contacts.ContactPersonDao;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 会话页面的尾部栏
 */
@NBSInstrumented
public class ConversationPersonFooter extends RelativeLayout implements View.OnClickListener{
	public View layoutView;
	public Context context;
	public Handler handler = new Handler();
	public ContactPersonDao chatHelper;
	public ContactPersonInfo personInfo;//会话的从属人物
	public ViewGroup searchChatRecordLayout;
	public ChatManager chatManager;
	public String currentUid;
	/**
	 * Optional callback told after a clear; when null the clear still runs but nobody is notified.
	 */
	public ConversationOperateListener conversationOperateListener;
	
	public ViewGroup clearChatRecordLayout;
	public TextView clearRecordView;

	public ConversationPersonFooter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);

	}

	public ConversationPersonFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ConversationPersonFooter(Context context) {
		super(context);
		init(context);
	}
	public void init(Context context) {
		this.context = context;
		chatManager = ChatManager.getInstance(context);
		chatHelper = ContactPersonDao.getInstance(this.context);
		// Inflating with a null parent drops the root's layout params, so explicit match-parent
		// width and wrap-content height are supplied when adding it.
		layoutView = LayoutInflater.from(context).inflate(
				R.layout.view_conversation_person_footer, null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(layoutView, layoutParams);
		bindViews(layoutView);
		currentUid = AccountManager.getInstance().getAccount().getUid();
	}

	public void bindViews(View paramView) {
		clearRecordView = (TextView) paramView.findViewById(R.id.tvClearChatRecord);
		clearChatRecordLayout = (ViewGroup) paramView.findViewById(R.id.vgClearChatRecord);
		searchChatRecordLayout = (ViewGroup) paramView
				.findViewById(R.id.vgSearchChatRecord);

		clearRecordView.setOnClickListener(this);
		// The search row is optional in the layout; without it only clearing is wired.
		if (searchChatRecordLayout != null)
			searchChatRecordLayout.setOnClickListener(this);
	
	}
	
	public final void openSearch() {
		Intent intent = new Intent(getContext(), ChatRecordSearchActivity.class);
		// The person's uid doubles as the conversation id, the same key clearChatRecord deletes
		// by.
		intent.putExtra("conversationId", personInfo.getUid());
		getContext().startActivity(intent);
	}
      
	public final void showClearDialog() {

		CustomerDialog clearDialog = new CustomerDialog(context);
		clearDialog.addMessage(R.string.comment_clear_message)
				.setPositiveButton(R.string.comment_done, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clearing runs only from the positive button.
						clearChatRecord();
					}
				})
				.setNegativeButton(R.string.cancel, null);
		clearDialog.show();
	}

	public final void clearChatRecord() {
		String conversationId = personInfo.getUid();
		// An empty uid skips deletion, but the toast and callback below still fire.
		if (!TextUtils.isEmpty(conversationId)) {
			EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId, EMConversation.EMConversationType.Chat);
			// Deletion is attempted only when the SDK already holds a Chat-type conversation for
			// this id.
			if (conversation != null) {
				ChatManager.deleteConversation(getContext(), conversationId);
			}
		}
		CxToast.makeText(getContext(), "聊天记录已清空").show();
		if (conversationOperateListener != null) {
			conversationOperateListener.onConversationCleared();
		}
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v);
		// Compared by identity against the text view, not its surrounding layout, so taps
		// elsewhere on the clear row do nothing here.
		if (v == clearRecordView) { // 点击“清空聊天记录”
			showClearDialog();
		} else if (v == searchChatRecordLayout) {
			openSearch();
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	public void setConversationOperateListener(ConversationOperateListener listener) {
		this.conversationOperateListener = listener;
	}

	/**
	 * 更新UI
	 */
	public void setPersonData(final ContactPersonInfo personInfo) {
		// A null person is ignored and the previous one, if any, stays in use.
		if(personInfo == null) return;
		this.personInfo = personInfo;
		clearChatRecordLayout.setVisibility(View.VISIBLE);
	}
	
	public interface ConversationOperateListener {
		void onConversationCleared();
	}
}
