/*
 * Holds the signed-in user's profile for the add-friend screen. For a guest, loadUserProfile does
 * nothing. Otherwise it asks UserRepository for the profile and forwards the message payload, or
 * null, into userProfile.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.elnoren.mobile.group.UserProfile;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.to.TMsg;

import app.api.UserRepository;

public class AddFriendViewModel extends AndroidViewModel {
    public MediatorLiveData<UserProfile> userProfile = new MediatorLiveData<>();
    public UserRepository repository;

    public AddFriendViewModel(@NonNull Application application) {
        super(application);
        repository = new UserRepository();
    }

    /**
     * Returns an empty string until a profile has been posted.
     */
    public String getInviteCode2() {
        return userProfile.getValue() == null ? "" : userProfile.getValue().getInviteCode();
    }

    public MediatorLiveData<UserProfile> getUserProfile() {
        return userProfile;
    }


    public void loadUserProfile() {
        AccountManager manager = AccountManager.getInstance();
        // Guests get no load and no emission, so the profile stays at its previous value.
        if (manager.isGuest()) {
            return;
        }
        Account account = manager.getAccount();
        LiveData<TMsg<UserProfile>> userProfileSource = repository.fetchUserProfile(account.getPuid(), account.getPuid(), account.getUid());
        // Every call adds a newly fetched LiveData as another source, so repeated loads all feed
        // the same userProfile.
        userProfile.addSource(userProfileSource, new Observer<TMsg<UserProfile>>() {
            @Override
            public void onChanged(@Nullable TMsg<UserProfile> userProfileTMsg) {
                // A null wrapper becomes a null profile, which the screen stores as "not loaded".
                userProfile.postValue(userProfileTMsg == null ? null : userProfileTMsg.getMsg());
            }
        });
    }
}
