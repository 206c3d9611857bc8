/*
 * Declares Retrofit endpoints for notebooks: fixed and book notebooks, uploading notebook records,
 * and listing default, own and opened notebooks along with the opened notes inside them. Each
 * method maps its arguments onto query parameters or form fields and returns a LiveData of
 * Resource2 around the decoded body. Paths are relative to the Retrofit instance's base URL.
 */
package ud;

import androidx.lifecycle.LiveData;

import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.bean.TShareNoteDataList;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;

import app.net2.Resource2;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Query;
import retrofit2.http.POST;
import retrofit2.http.GET;

/**
 * Two of the list calls here are form POSTs, so their paging and filter values travel in the body
 * rather than the URL.
 */
public interface NoteBookApi {

    /**
     * Holds the same value as NoteApi.noteHost; both constants end in '/' so that relative paths
     * append directly.
     */
    String noteHost = "https://note.service.example/";
    String bookHost = "https://book.service.example/";


    /**
     * noteBookType is an int and is always sent; a null tag is left out of the URL.
     */
    @GET("apis/note_notebook/getFixedNotebook")
    LiveData<Resource2<TData<NoteBook>>> getFixedNotebook(@Query("puid") String puid,
                                                          @Query("noteBookType") int noteBookType,
                                                          @Query("tag") String tag);


    /**
     * Although it is named like a getter, it sends a notebook name, intro and openState, and the
     * answer is TData<String> rather than a NoteBook.
     */
    @GET("apis/notebook/getBookNoteBook")
    LiveData<Resource2<TData<String>>> getBookNotebook(@Query("puid") String puid,
                                                       @Query("bookId") String bookId,
                                                       @Query("noteBookName") String noteBookName,
                                                       @Query("noteBookIntro") String noteBookIntro,
                                                       @Query("openState") int openState,
                                                       @Query("tag") String tag);

    /**
     * The boolean deleted is written under the form key delete, so with default conversion it
     * becomes delete=true or delete=false, unlike NoteApi.addNotebook's int delete. sort as a
     * double turns 3 into 3.0. The response is a raw String.
     */
    @FormUrlEncoded
    @POST("apis/note_notebook/uploadNotebook")
    LiveData<Resource2<String>> uploadNotebook(@Field("puid") String puid,
                                               @Field("cid") String cid,
                                               @Field("name") String name,
                                               @Field("pcid") String pcid,
                                               @Field("openedState") int openedState,
                                               @Field("top") int top,
                                               @Field("sort") double sort,
                                               @Field("delete") boolean deleted,
                                               @Field("friendsGroupIds") String friendsGroupIds,
                                               @Field("circleGroupIds") String circleGroupIds,
                                               @Field("version") int version,
                                               @Field("introduce") String introduce,
                                               @Field("usersGroupId") String usersGroupId,
                                               @Field("deptIds") String deptIds,
                                               @Field("tag") String tag);

    /**
     * Sends only puid; the list decodes as TDataList<NoteBook>.
     */
    @GET("apis/note_notebook/getDefaultNotebooks")
    LiveData<Resource2<TDataList<NoteBook>>> getDefaultNotebooks(@Query("puid") String puid);

    /**
     * noteCids is a single String, so several ids must already be joined. getDetail, contSize,
     * maxW, page and pageSize are ints and are always written into the form.
     */
    @FormUrlEncoded
    @POST("apis/note_note/getOpenedNoteList")
    LiveData<Resource2<TShareNoteDataList>> getOpenedNoteList(@Field("puid") String puid,
                                                              @Field("fpuid") String fpuid,
                                                              @Field("notebookCid") String notebookCid,
                                                              @Field("noteCids") String noteCids,
                                                              @Field("getDetail") int getDetail,
                                                              @Field("kw") String kw,
                                                              @Field("contSize") int contSize,
                                                              @Field("maxW") int maxW,
                                                              @Field("page") int page,
                                                              @Field("pageSize") int pageSize);

    /**
     * The path ends in getNotebookList2. lastUpdateTime is a long and is written in decimal
     * alongside page and pageSize. The body is returned as a raw String.
     */
    @GET("apis/note_notebook/getNotebookList2")
    LiveData<Resource2<String>> getNotebookList(@Query("puid") String puid,
                                                @Query("lastUpdateTime") long lastUpdateTime,
                                                @Query("page") int page,
                                                @Query("pageSize") int pageSize);


    /**
     * Pages by a String lastValue plus pageSize instead of a page number; a null lastValue is left
     * out of the form.
     */
    @FormUrlEncoded
    @POST("apis/note_notebook/getOpenedNotebookList")
    LiveData<Resource2<TDataList<NoteBook>>> getOpenedNotebookList(@Field("puid") String puid,
                                                                   @Field("fpuid") String fpuid,
                                                                   @Field("notebookCid") String notebookCid,
                                                                   @Field("lastValue") String lastValue,
                                                                   @Field("pageSize") int pageSize);
}
