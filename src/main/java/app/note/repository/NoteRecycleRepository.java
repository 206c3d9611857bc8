/*
 * Recycle-bin calls for notes: clearing and restoring resources by cid and reading resource
 * counts. Every method reads the user puid from the account held by AccountManager at call time,
 * then returns the LiveData produced by the single API call it makes; no local data is touched.
 */
package app.note.repository;

import androidx.lifecycle.LiveData;

import app.net2.RetrofitProvider;
import app.net2.Resource2;

import com.elnoren.mobile.note.bean.NoteRecyclebinResouceCount;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;
import ud.NoteApi;

public class NoteRecycleRepository {
    public static NoteRecycleRepository instance = new NoteRecycleRepository();

    public static NoteRecycleRepository getInstance() {
        return instance;
    }

    /**
     * 清空的资源id列表 clearRecycleBinNotes
     */
    public LiveData<Resource2<TData<String>>> clearRecycleBinNotes(String cids, boolean isClearData) {
        // isClearData is sent as 1 for true and 0 for false; cids is one string passed through
        // unchanged.
        return RetrofitProvider.createRetrofit("https://notes.example/")
                .create(NoteApi.class)
                .deleteResource(AccountManager.getInstance().getAccount().getPuid(),
                        cids,
                        isClearData ? 1 : 0);
    }

    public LiveData<Resource2<TData<Integer>>> getCooperateRecycleCount() {
        // Unlike the other calls this one goes to the cooperate host, with the note package's NoteApi.
        return RetrofitProvider.createRetrofit("https://cooperate.example/")
                .create(com.elnoren.mobile.note.NoteApi.class)
                .getCooperatorResourceCount(AccountManager.getInstance().getAccount().getPuid());
    }

    /**
     * Uses the same NoteApi type as getCooperateRecycleCount but goes to the notes host and
     * returns a NoteRecyclebinResouceCount rather than a plain Integer.
     */
    public LiveData<Resource2<TData<NoteRecyclebinResouceCount>>> getRecycleBinResourceCount() {
        return RetrofitProvider.createRetrofit("https://notes.example/")
                .create(com.elnoren.mobile.note.NoteApi.class)
                .getRecyclebinResourceCount(AccountManager.getInstance().getAccount().getPuid());
    }

    /**
     * cids is passed as given; the count methods above are not refreshed by this call.
     */
    public LiveData<Resource2<TData<String>>> restoreRecycleNotes(String cids) {
        return RetrofitProvider.createRetrofit("https://notes.example/")
                .create(NoteApi.class)
                .restoreResource(AccountManager.getInstance().getAccount().getPuid(),
                        cids);

    }
}
