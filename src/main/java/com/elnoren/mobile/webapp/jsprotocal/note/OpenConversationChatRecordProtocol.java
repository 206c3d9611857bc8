/*
 * Opens the chat-message search result for one conversation, driven by a page request carrying
 * conversationId and searchWords. The flow searches the conversation's local message store through
 * the Hyphenate client and groups the hits with MessageSearchViewModel. It then opens either the
 * search-result list, when several messages match, or the chat screen directly. Every failure path
 * is only logged, and no callback is sent back to the page.
 */
package com.elnoren.mobile.webapp.jsprotocal.note;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.bean.MessageSearchResult;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.mobile.chat.ui.MsgRecordSearchResultActivity;
import com.elnoren.mobile.chat.viewmodel.MessageSearchViewModel;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import java.util.List;

import org.json.JSONObject;

@Protocol(name = "CLIENT_OPEN_CONVERSATION_CHAT_RECORD")
public class OpenConversationChatRecordProtocol extends BaseJsExecutor {

    /**
     * Created lazily on the first search and reused for later searches through the same executor.
     */
    public MessageSearchViewModel messageSearchViewModel;
    /**
     * Used only for the informational log line; the error logs use protocolName instead.
     */
    public String tag = "ClientOpenConversationChatRecord";
    public OpenConversationChatRecordProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    public final void openChatRecordSearch(String jsonNoteInfo){
        try {
            LogFacade.createWriter()
                    .defaultLogger()
                    .i(tag,"openMessageSearchResult = " + jsonNoteInfo);
            JSONObject object = new JSONObject(jsonNoteInfo);
            // Missing keys become empty strings, so an absent conversationId leads to the
            // "conversation is null" log branch whenever the lookup returns null.
            String conversationId = object.optString("conversationId","");
            String searchWords = object.optString("searchWords","");
            EMConversation conversation= EMClient.getInstance().chatManager().getConversation(conversationId);
            if(conversation != null){
                // Searches older messages (direction UP) starting 10 seconds past now, so messages
                // stamped up to the current moment are included. The search returns at most 200
                // hits, with no sender filter.
                List<EMMessage> searchMsgList = conversation.searchMsgFromDB(searchWords,
                        System.currentTimeMillis() + 10000,
                        200,
                        null, EMConversation.EMSearchDirection.UP);
                // No matches: logs the conversation id and stops without opening anything.
                if(searchMsgList == null || searchMsgList.size() == 0){
                    LogFacade.createWriter()
                            .defaultLogger()
                            .e(protocolName,"searchMsgFromDB is null = " + conversationId);
                    return;
                }
                if(messageSearchViewModel == null){
                    messageSearchViewModel = new MessageSearchViewModel(getActivity().getApplication());
                }
               // Only the first group of the grouped results is used below.
               List<MessageSearchResult> searchResultList = messageSearchViewModel.groupMessages(searchMsgList,searchWords);
               if(searchResultList == null || searchResultList.size() ==0){
                   LogFacade.createWriter()
                           .defaultLogger()
                           .e(protocolName,"handleMsgSearchResult is null = " + conversationId);
                   return;
               }
               MessageSearchResult searchResult = searchResultList.get(0);
               // More than one matching message opens the result list. A group with a single
               // message jumps straight into that chat.
               if(searchResult.getListMsg().size() > 1){
                   Intent intentMsgSearch = new Intent(activity,MsgRecordSearchResultActivity.class);
                   intentMsgSearch.putExtra("", searchWords);
                   intentMsgSearch.putExtra("messageSearchResult",searchResult);
                   activity.startActivity(intentMsgSearch);
               }else {
                   int conversationType = searchResult.getConversationType();
                   ChatCourseInfo chatCourseInfo = searchResult.getChatCourseInfo();
                   Intent intent;
                   // A group carrying course info opens the course chat screen; otherwise the
                   // plain chat screen is opened.
                   if (chatCourseInfo != null) {
                       intent = new Intent(activity, CourseChatActivity.class);
                       intent.putExtra("chatCourseInfo", chatCourseInfo);
                   } else {
                       intent = new Intent(activity, ChattingActivity.class);
                   }
                   // The conversation type is compared with enum ordinals. Group chats and chat
                   // rooms pass the id as imGroupName, and any other type passes it as imUsername.
                   if (conversationType == EMConversation.EMConversationType.GroupChat.ordinal() ||
                           conversationType == EMConversation.EMConversationType.ChatRoom.ordinal()) {
                       intent.putExtra("imGroupName", searchResult.getId());
                   } else {
                       intent.putExtra("imUsername", searchResult.getId());
                   }
                   // The group's last-message time is passed as firstMsgTime.
                   intent.putExtra("firstMsgTime", searchResult.getLastMsgTime());
                   intent.putExtra("", searchWords);
                   intent.putExtra(CommonConstants.KEY_SOURCE, CommonConstants.SOURCE_CHAT_SEARCH);
                   activity.startActivity(intent);
               }
            }else {
                LogFacade.createWriter()
                        .defaultLogger()
                        .e(protocolName,"conversation is null = " + conversationId);
            }
        }catch (Exception e){
            LogFacade.createWriter()
                    .defaultLogger()
                    .e(protocolName,"openMessageSearchResult e = " + e);
        }
    }
    @Override
    public void execute(String params) {
        openChatRecordSearch(params);
    }
}
