/*
 * Answers local search requests from the page. execute reads searchWords, type, page and pageSize,
 * then picks one of five searches by type: contacts, group chats, message records, notices or
 * notes. Each search observes LiveData bound to the current fragment and sends every emitted
 * result to the page's callback as JSON. An unmatched type does nothing, and empty search words
 * end a search with no callback.
 */
package com.elnoren.mobile.webapp.jsprotocal.common;

import android.app.Activity;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.content.GsonHolder;

import com.elnoren.android.log.LogFacade;
import com.elnoren.core.ContextHelper;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.ui.search.ChatSearchBean;
import com.elnoren.mobile.chat.ui.search.ClientSearchType;
import com.elnoren.mobile.chat.viewmodel.MessageSearchViewModel;
import com.elnoren.mobile.note.bean.NoteListData;
import com.elnoren.mobile.note.viewmodel.NoteListViewModel;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.NoticeSyncManager;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.bean.ClientSearchResultBean;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_SEARCH_LOCAL_DATA_LIST")
public class LocalDataSearchProtocol extends BaseJsExecutor {

    /**
     * Log tag used for every log line in this class.
     */
    public String tag = "CLIENT_SEARCH_LOCAL_DATA_LIST";

    /**
     * Set on each execute call to the current fragment. Observers added here are removed by
     * LiveData once that fragment is destroyed, so earlier searches' observers stay registered
     * until then.
     */
    public LifecycleOwner lifecycleOwner;
    /**
     * Created once on first use and reused for later message searches.
     */
    public MessageSearchViewModel messageSearchViewModel;
    /**
     * Fragment-scoped view model, created once on first note search.
     */
    public NoteListViewModel noteListViewModel;

    public LocalDataSearchProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String arg) {
        if (TextUtils.isEmpty(arg)) {
            return;
        }
        LogFacade.createWriter().getLogger().i(tag, "execute = " + arg);
        // If parsing fails the error is only logged and the defaults below stay in place. Because
        // searchWords stays null, whichever search is chosen returns early.
        JSONObject jsonObject = null;
        String searchWords = null;
        int type = -1;
        int page = 0;
        int pageSize = 0;
        try {
            jsonObject = new JSONObject(arg);
            searchWords = jsonObject.optString("searchWords");
            type = jsonObject.optInt("type", -1);
            page = jsonObject.optInt("page", 0);
            pageSize = jsonObject.optInt("pageSize", 0);
        } catch (JSONException e) {
            LogFacade.createWriter().getLogger().e(tag, "JSONException e = " + e);
        }
        lifecycleOwner = getFragment();
        // Without a fragment there is no lifecycle owner to observe with. The page then gets a
        // plain failure text instead of JSON.
        if (lifecycleOwner == null){
            triggerCallback("获取数据失败");
            return;
        }
        if (type == ClientSearchType.CLIENT_SEARCH_TYPE_CONTACT_SINGLE_CHAT.getType()) {
            searchContacts(searchWords, type);
        } else if (type == ClientSearchType.CLIENT_SEARCH_TYPE_GROUP_CHAT.getType()) {
            searchGroupChats(searchWords, type);
        } else if (type == ClientSearchType.CLIENT_SEARCH_TYPE_MESSAGE_RECORD.getType()) {
            searchMessageRecords(searchWords, type);
        } else if (type == ClientSearchType.CLIENT_SEARCH_TYPE_NOTICE.getType()) {
            searchNotices(type, searchWords, page, pageSize);
        } else if (type == ClientSearchType.CLIENT_SEARCH_TYPE_NOTE.getType()) {
            searchNotes(type, searchWords);
        }
    }

    /**
     * The offset is page times pageSize, so page 2 with size 20 searches from item 40 and returns
     * at most 20.
     */
    public final void searchNotices(int type, String searchWords, int page, int pageSize) {
        if (TextUtils.isEmpty(searchWords)) {
            return;
        }
        LogFacade.createWriter().getLogger().i(tag, "getNoticeList = " + searchWords);
        NoticeSyncManager.getInstance(ContextHelper.getContext())
                .searchNotices(searchWords, page * pageSize, pageSize)
                .observe(lifecycleOwner, new Observer<List<NoticeInfo>>() {
                    @Override
                    public void onChanged(List<NoticeInfo> chatSearchBeans) {
                        ClientSearchResultBean bean = new ClientSearchResultBean();
                        bean.setNoticeList(chatSearchBeans);
                        // lastPage is 1 when the list is null or shorter than pageSize, for
                        // example 15 items with size 20. With pageSize 0 a non-null list never
                        // counts as last.
                        bean.setLastPage(chatSearchBeans == null || chatSearchBeans.size() < pageSize ? 1 : 0);
                        bean.setPageCount(page);
                        bean.setSearchWords(searchWords);
                        bean.setType(type);
                        bean.setPageSize(pageSize);
                        triggerCallback(GsonHolder.gson().toJson(bean));
                        LogFacade.createWriter().getLogger().i(tag, " searchNoticeInfoFromExecutor = " + GsonHolder.gson().toJson(bean));
                    }
                });
    }

    /**
     * The page receives {"list","type","searchWords"}, where "list" is a Gson JSON string nested
     * as a string value, not a JSON array.
     */
    public final void searchContacts(String searchWords, final int type) {
        if (TextUtils.isEmpty(searchWords)) {
            return;
        }
        LogFacade.createWriter().getLogger().i(tag, "getContact = " + searchWords);
        ChatManager.getInstance().searchChatsLive(getActivity(), searchWords)
                .observe(this.lifecycleOwner, new Observer<List<ChatSearchBean>>() {
                    @Override
                    public void onChanged(List<ChatSearchBean> chatSearchBeans) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("list", GsonHolder.gson().toJson(chatSearchBeans));
                            jsonObject.put("type", type);
                            jsonObject.put("searchWords", searchWords);

                            LogFacade.createWriter().getLogger().i(tag, "loadSearchContactSingleChatExecutor = " + jsonObject);

                            triggerCallback(jsonObject.toString());
                        } catch (JSONException e) {
                            LogFacade.createWriter().getLogger().i(tag, "loadSearchContactSingleChatExecutor = eeee" + e);
                        }
                    }
                });
    }

    /**
     * Same reply shape as searchContacts, filled from the combined group-and-chat search.
     */
    public void searchGroupChats(String searchWords, final int type) {
        if (TextUtils.isEmpty(searchWords)) {
            return;
        }
        LogFacade.createWriter().getLogger().i(tag, "getChatGroupList = " + searchWords);
        ChatManager.getInstance().searchGroupsAndChatsLive(getActivity(), searchWords).observe(this.lifecycleOwner, new Observer<List<ChatSearchBean>>() {
            @Override
            public void onChanged(List<ChatSearchBean> chatSearchBeans) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("list", GsonHolder.gson().toJson(chatSearchBeans));
                    jsonObject.put("type", type);
                    jsonObject.put("searchWords", searchWords);

                    LogFacade.createWriter().getLogger().i(tag, "loadSearchGroupChatExecutor = " + jsonObject);

                    triggerCallback(jsonObject.toString());
                } catch (JSONException e) {
                    LogFacade.createWriter().getLogger().i(tag, "loadSearchGroupChatExecutor e= " + e);
                }
            }
        });
    }

    /**
     * Same reply shape as searchContacts. The view model here is built directly from the
     * application, not through a ViewModelProvider.
     */
    public void searchMessageRecords(String searchWords, final int type) {
        if (TextUtils.isEmpty(searchWords)) {
            return;
        }
        LogFacade.createWriter().getLogger().i(tag, "getMessageRecord = " + searchWords);
        if (messageSearchViewModel == null) {
            messageSearchViewModel = new MessageSearchViewModel(getActivity().getApplication());
        }
        messageSearchViewModel.searchChatList(searchWords).observe(this.lifecycleOwner, new Observer<List<ChatSearchBean>>() {
            @Override
            public void onChanged(List<ChatSearchBean> chatSearchBeans) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("list", GsonHolder.gson().toJson(chatSearchBeans));
                    jsonObject.put("type", type);
                    jsonObject.put("searchWords", searchWords);

                    LogFacade.createWriter().getLogger().i(tag, "searchMessageRecordFromExecutor = " + jsonObject.toString());

                    triggerCallback(jsonObject.toString());
                } catch (JSONException e) {
                    LogFacade.createWriter().getLogger().i(tag, "searchMessageRecordFromExecutor = eeee" + e);
                }
            }
        });

    }

    /**
     * 搜索笔记
     */
    public final void searchNotes(int type, String searchWords) {
        if (TextUtils.isEmpty(searchWords)) {
            return;
        }
        LogFacade.createWriter().getLogger().i(tag, "getNoteList = " + searchWords);
        if (noteListViewModel == null) {
            // getFragment() is non-null here because execute returned earlier when it was null.
            noteListViewModel = new ViewModelProvider(getFragment()).get(NoteListViewModel.class);
        }
        noteListViewModel.searchNoteListAsync(searchWords).observe(this.lifecycleOwner, new Observer<NoteListData>() {
            @Override
            public void onChanged(NoteListData noteListData) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    // "notes" and "notebooks" are left out when missing, so an empty result
                    // carries only type and searchWords.
                    if (noteListData != null && noteListData.getNoteList() != null) {
                        jsonObject.put("notes", GsonHolder.gson().toJson(noteListData.getNoteList()));
                    }
                    if (noteListData != null && noteListData.getList_notebook() != null) {
                        jsonObject.put("notebooks", GsonHolder.gson().toJson(noteListData.getList_notebook()));
                    }
                    jsonObject.put("type", type);
                    jsonObject.put("searchWords", searchWords);

                    LogFacade.createWriter().getLogger().i(tag, "searchNoteListFromExecutor = " + jsonObject);
                    triggerCallback(jsonObject.toString());
                } catch (JSONException e) {
                    LogFacade.createWriter().getLogger().i(tag, "searchNoteListFromExecutor = eeee" + e);
                }
            }
        });
    }
}
