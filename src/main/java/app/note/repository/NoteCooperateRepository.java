/*
 * Wraps NoteApi for notes shared with co-editors: adding and removing cooperators, listing
 * cooperative notes and their members, fetching a note's update feed and a praise by URL. Each
 * method obtains a Retrofit for the notes host from RetrofitProvider, creates the NoteApi proxy
 * and returns that API's LiveData directly, so threading and error reporting stay in the API layer
 * through Resource2. No state is kept apart from the shared instance.
 */
package app.note.repository;

import androidx.lifecycle.LiveData;

import app.net2.RetrofitProvider;
import app.net2.Resource2;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.CooperateNoteMembers;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;
import com.gartetor.to.TDataPageOffList;
import com.gartetor.to.TMsg;
import ud.NoteApi;

public class NoteCooperateRepository {
    public static NoteCooperateRepository instance = new NoteCooperateRepository();

    public static NoteCooperateRepository getInstance() {
        return instance;
    }


    /**
     * puids is a single string handed over unchanged; the repository does no splitting or joining,
     * and createrPuid goes along with it to addCooperator.
     */
    public LiveData<Resource2<TData<String>>> addCooperateMembers(String noteCid, String puids, String createrPuid) {
        return RetrofitProvider.createRetrofit("https://notes.example/")
                .create(NoteApi.class)
                .addCooperator(noteCid, puids, createrPuid);

    }

    public LiveData<Resource2<TData<String>>> removeCooperateMember(String noteCid, String puid, String createrPuid) {
        return RetrofitProvider.createRetrofit("https://notes.example/")
                .create(NoteApi.class)
                .deleteCooperator(noteCid, puid, createrPuid);

    }

    /**
     * Unlike the other calls here, the user puid comes from the account currently held by
     * AccountManager instead of a parameter; updateTime, pageSize, mMaxW and kw are passed through
     * unchanged.
     */
    public LiveData<Resource2<TDataPageOffList<NoteInfo>>> getNoteList(String updateTime, int pageSize, int mMaxW, String kw) {
        return RetrofitProvider.createRetrofit("https://notes.example/")
                .create(NoteApi.class)
                .getCooperateNotes(AccountManager.getInstance().getAccount().getPuid(),
                        updateTime,
                        pageSize,
                        mMaxW,
                        kw);
    }

    public LiveData<Resource2<TData<CooperateNoteMembers>>> getCooperateMembers(String noteCid, String puid) {
        return RetrofitProvider.createRetrofit("https://notes.example/")
                .create(NoteApi.class)
                .getCooperators(noteCid, puid);

    }

    /**
     * type and maxW are forwarded unchanged; the response is wrapped in TMsg rather than the TData
     * used by the other calls in this class.
     */
    public LiveData<Resource2<TMsg<DynamicDataInfo>>> getDynamicList(String puid, String noteCid, int type, int maxW) {
        return RetrofitProvider.createRetrofit("https://notes.example/")
                .create(NoteApi.class)
                .getUpdatedNote(puid, noteCid, type, maxW);
    }


    /**
     * The caller supplies the whole URL, so no path is built here from puid or note ids.
     */
    public LiveData<Resource2<TData<PraiseResult>>> praiseByUrl(String url) {
        return RetrofitProvider.createRetrofit("https://notes.example/")
                .create(NoteApi.class)
                .fetchPraiseByUrl(url);
    }


}
