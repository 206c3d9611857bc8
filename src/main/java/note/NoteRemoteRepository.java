/*
 * Gives one shared access point for calls to the note services, each returning a LiveData that
 * carries a Resource2 result. getInstance creates the repository lazily with double-checked
 * locking on the volatile field. Every method builds a fresh Retrofit-backed NoteApi for each
 * call, so no client object is kept between requests.
 */
package note;

import androidx.lifecycle.LiveData;

import com.elnoren.libhtmleditor.bean.CreatePptActiveResponse;

import app.net2.Resource2;
import app.net2.RetrofitProvider;
import app.note.api.NoteApi;

import java.util.Map;

public class NoteRemoteRepository {

    public static final String NOTE_BASE_URL = "https://note.example/";

    public static final String NOTE_CREATE_BASE_URL = "https://learn.example/";

    public volatile static NoteRemoteRepository instance;

    public static NoteRemoteRepository getInstance() {
        if (null == instance) {
            synchronized (NoteRemoteRepository.class) {
                if (null == instance) {
                    instance = new NoteRemoteRepository();
                }
            }
        }
        return instance;
    }


    public LiveData<Resource2<String>> postToNoteServer(String url, Map<String, String> params) {
        NoteApi noteApi = RetrofitProvider.createTokenRetrofit(NOTE_BASE_URL).create(NoteApi.class);
        return noteApi.postRequest(url, params);
    }


    public LiveData<Resource2<String>> getFromNoteServer(String url, Map<String, String> params) {
        NoteApi noteApi = RetrofitProvider.createTokenRetrofit(NOTE_BASE_URL).create(NoteApi.class);
        return noteApi.getRequest(url, params);
    }

    /**
     * Unlike the two generic calls, this one goes to NOTE_CREATE_BASE_URL and builds its client
     * through createRetrofitBuilder rather than createTokenRetrofit.
     */
    public LiveData<Resource2<CreatePptActiveResponse>> createPptActive(Map<String, String> params) {
        NoteApi noteApi = RetrofitProvider.createRetrofitBuilder().build(NOTE_CREATE_BASE_URL).create(NoteApi.class);
        return noteApi.createPpt(params);
    }
}
