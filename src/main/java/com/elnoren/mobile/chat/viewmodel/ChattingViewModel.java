/*
 * Chat-screen state that passes chat-app and OpenAI-reply requests straight to the ChatRepository
 * singleton. It also keeps a one-entry cache of the contact last stored by setContactInfo, which
 * getContactInfo serves without a repository call when the uid matches.
 */
package com.elnoren.mobile.chat.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import app.chat.ChatRepository;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.chat.bean.ChatAppBean;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.to.TDataList;

import app.net2.Resource2;

public class ChattingViewModel extends AndroidViewModel {

    public ChattingViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<Resource2<TDataList<ChatAppBean>>> getChatApps(String groupId) {
        LogFacade.createWriter().log("getChatApp");
        return ChatRepository.getInstance().getChatApps(groupId);
    }

    public String currentUid = "";
    public ContactPersonInfo currentContact;

    /**
     * A non-empty uid equal to currentUid returns a new LiveData that already holds
     * currentContact, even if that is null. An empty uid always goes to the repository because of
     * the isEmpty check. Repository lookups do not update the cache.
     */
    public LiveData<ContactPersonInfo> getContactInfo(String uid) {
        if (!TextUtils.isEmpty(uid) && TextUtils.equals(uid, currentUid)) {
            MediatorLiveData<ContactPersonInfo> result = new MediatorLiveData<>();
            result.setValue(currentContact);
            return result;
        }
        return ChatRepository.getInstance().getContactPerson(getApplication(), uid);
    }

    /**
     * This is what fills the cache read by getContactInfo. It stores whatever it is given, null
     * included, and replaces any earlier entry.
     */
    public void setContactInfo(String uid, ContactPersonInfo info) {
        this.currentUid = uid;
        this.currentContact = info;
    }


    public LiveData<Resource2<String>> fetchOpenAiReply(String openai, String imUsername){
        return ChatRepository.getInstance().getGptWindow(openai, imUsername);
    }


}
