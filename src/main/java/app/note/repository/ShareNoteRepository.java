/*
 * Fetches note activities for a friends group from the groups host: the single method obtains a
 * Retrofit from RetrofitProvider, creates the NoteApi proxy and returns the LiveData of
 * getNoteActivities with all nine arguments passed in order.
 */
package app.note.repository;

import androidx.lifecycle.LiveData;

import app.net2.RetrofitProvider;
import app.net2.Resource2;
import com.elnoren.mobile.note.bean.TShareNoteDataList;
import ud.NoteApi;

public class ShareNoteRepository {
    public static ShareNoteRepository instance = new ShareNoteRepository();

    public static ShareNoteRepository getInstance() {
        return instance;
    }

    /**
     * Returns the same response type as NoteShareRepository.getShareNoteList, but takes
     * friendsGroupId in place of noteCids, has no getDetail argument and goes through NoteApi
     * instead of NoteBookApi.
     */
    public LiveData<Resource2<TShareNoteDataList>> getGroupShareNoteList(String puid, String fpuid, String notebookCid, String friendsGroupId, String kw, int contSize, int maxW, int page, int pageSize) {
        return RetrofitProvider.createRetrofit("https://groups.example/")
                .create(NoteApi.class)
                .getNoteActivities(puid,
                        fpuid,
                        notebookCid,
                        friendsGroupId,
                        kw,
                        contSize,
                        maxW,
                        page,
                        pageSize);
    }
}
