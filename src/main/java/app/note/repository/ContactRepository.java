/*
 * Singleton repository for contact groups. Each method builds a fresh token-authenticated Retrofit
 * client and NoteApi proxy, then returns the API's LiveData of Resource2 unchanged, so loading and
 * errors are reported through that wrapper.
 */
package app.note.repository;

import androidx.lifecycle.LiveData;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;

import app.net2.Resource2;
import app.net2.RetrofitProvider;
import ud.NoteApi;

import java.util.HashMap;

public class ContactRepository {
    public static ContactRepository INSTANCE = new ContactRepository();

    public static ContactRepository getInstance() {
        return ContactRepository.INSTANCE;
    }

    public LiveData<Resource2<TData<String>>> saveGroupInfo(HashMap<String, String> params) {
        return RetrofitProvider.createTokenRetrofit("https://groupyd2.example/").create(NoteApi.class).addUsersGroup(params);
    }

    /**
     * Pages through a group's members; page and pageSize are passed to the API as given.
     */
    public LiveData<Resource2<TDataList<ContactPersonInfo>>> getContactPersons(String puid,
            String usersGroupId,
            int page,
            int pageSize) {
        return RetrofitProvider.createTokenRetrofit("https://groupyd2.example/").create(NoteApi.class).getGroupUsers(puid, usersGroupId, page, pageSize);
    }
}
