/*
 * Wraps note, group, learning, export and recommendation requests as static calls that each build
 * a Retrofit client through RetrofitProvider and invoke one NoteApi method. Some methods return
 * the resulting LiveData for the caller to observe. Others observe it themselves, against a
 * LifecycleOwner (often the Context cast to one) or with observeForever, and pass each Resource2
 * on to the caller's Observer; the dynamic-list loaders instead split it into the branches of
 * DynamicListCallback. Many requests add the puid of the current AccountManager account, and some
 * add an MD5 sign built from their arguments. Two helpers rewrite a Base64 note resource at the
 * byte level.
 */
package com.elnoren.mobile.note.util;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.group.CooperateNoteReply;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.group.ReplyPosition;
import com.elnoren.mobile.group.TDynamicRecommendData;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.CooperateResource;
import com.elnoren.mobile.note.bean.LessonPlan;
import com.elnoren.mobile.note.bean.TDataDynamicList;
import com.elnoren.mobile.note.bean.TDataPageOffListNew;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendResponse4Note;
import app.textcodec.Base642;
import com.elnoren.mobile.util.ObjectSerializer;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TMsg;
import com.gartetor.util.DocumentNameUtils;

import app.content.GsonHolder;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import ud.NoteApi;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import okhttp3.RequestBody;

/**
 *     Desc: 笔记相关网络接口封装类
 */
public class NoteApiCalls {

    public static final String TYPE_WORD = "word";
    public static final String TYPE_PDF = "pdf";

    /**
     * Callback for the dynamic-list loaders below, which call it from their LiveData observers.
     * The tag passed to each loader comes back unchanged, so one callback can serve several lists
     * and tell their results apart.
     */
    public interface DynamicListCallback<T> {
        /**
         * listData is the data of a successful Resource2 and may be null. position echoes
         * viewPagerCurPos for most loaders, but the recommend loaders pass their start offset here
         * instead.
         */
        void onSuccess(@Nullable T listData, String tag, int position);
        /**
         * Receives the throwable carried by a Resource2 in the error state.
         */
        void onError(Throwable throwable, String tag);
        /**
         * Called when the observed Resource2 is in the loading state; it carries only the tag.
         */
        void onEmpty(String tag);
    }

    /**
     * 获取回复定位信息
     *
     * @return 定位结果LiveData
     */
    public static LiveData<Resource2<TData<ReplyPosition>>> getReplyPosition(String puid, String sid1, String replyId, String replyUuid) {
        // Returns the LiveData without observing it, so the caller decides which lifecycle
        // receives the result. The four arguments go to getCurrentReply in the same order.
        return RetrofitProvider.createTokenRetrofit("https://notes.example/")
                .create(NoteApi.class)
                .getCurrentReply(puid, sid1, replyId, replyUuid);
    }


    /**
     * 获取教案内容
     *
     * @param callback 结果回调
     */
    public static void getLessonPlan(Context context, String id, final Observer<Resource2<TData<LessonPlan>>> callback) {
        // The result is observed against the context, so context must be a LifecycleOwner such as
        // an activity; any other Context fails the cast with a ClassCastException before the
        // request is observed.
        RetrofitProvider.createRetrofitMaybeToken("https://learn.example/", true)
                .create(NoteApi.class).getTeachplanContent(id)
                .observe((LifecycleOwner) context, new Observer<Resource2<TData<LessonPlan>>>() {
                    @Override
                    public void onChanged(@androidx.annotation.Nullable Resource2<TData<LessonPlan>> net2) {
                        // A null callback is allowed: the request is still made, and its result is
                        // dropped.
                        if (callback != null) callback.onChanged(net2);
                    }
                });
    }

    /**
     * Unlike setReplyTop, this takes puid from the caller instead of reading it from the current
     * account, and observes against an explicit LifecycleOwner, so no cast is involved.
     */
    public static void updateReplyChoice(
            LifecycleOwner lifecycleOwner,
            int choice,
            String puid,
            String replyUuid,
            String relationId,
            Observer<Resource2<TData<String>>> callback) {
        RetrofitProvider.createTokenRetrofit("https://notes.example/")
                .create(NoteApi.class)
                .setReplyChoice(choice, puid, replyUuid, relationId)
                .observe(lifecycleOwner, new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> net2) {
                        if (callback != null) callback.onChanged(net2);
                    }
                });
    }

    public static void setReplyTop(Context context,
                                   int top,
                                   String replyUuid,
                                   String relationId,
                                   Observer<Resource2<TData<String>>> callback) {
        // The puid is read from the current account at call time, so an account must be available
        // when this method runs.
        RetrofitProvider.createTokenRetrofit("https://notes.example/")
                .create(NoteApi.class)
                .setReplyTop(top, AccountManager.getInstance().getAccount().getPuid(), replyUuid, relationId)
                .observe((LifecycleOwner) context, new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> net2) {
                        if (callback != null) callback.onChanged(net2);
                    }
                });
    }

    public static void getSignedResult(String cid,
                                       String rid,
                                       Observer<Resource2<TData<String>>> callback){
        // The sign is the uppercased MD5 of the plain concatenation cid + rid + puid with no
        // separators. For cid "c1", rid "r2" and puid "p3", the hashed text is "c1r2p3". The
        // server request must receive the same three values in the same order.
        String md5 = DocumentNameUtils.md5(cid + rid + AccountManager.getInstance().getAccount().getPuid() + "").toUpperCase();
        // Uses createRetrofit, not createTokenRetrofit, so this request relies on the MD5 sign
        // rather than on the token client.
        RetrofitProvider.createRetrofit("https://data.example/")
                .create(NoteApi.class)
                .getRecommendAnalysis(cid, rid, AccountManager.getInstance().getAccount().getPuid(), md5)
                .observeForever(new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> net2) {
                        if (callback != null) callback.onChanged(net2);
                    }
                });
    }

    public static void getSignedResults(String cid,
                                        String rids,
                                        Observer<Resource2<TData<String>>> callback){
        // Same sign scheme as getSignedResult, with the rids string hashed in place of a single
        // rid, so the rids text must be passed exactly as it is sent.
        String md5 = DocumentNameUtils.md5(cid + rids + AccountManager.getInstance().getAccount().getPuid() + "").toUpperCase();
        RetrofitProvider.createRetrofit("https://data.example/")
                .create(NoteApi.class)
                .getRecommendsBatch(cid, rids, AccountManager.getInstance().getAccount().getPuid(), md5)
                .observeForever(new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> net2) {
                        if (callback != null) callback.onChanged(net2);
                    }
                });
    }

    /**
     * 保存教案
     */
    public static void saveLessonPlan(Context context,String id,String teachPlanVersion,int updateOrCover,String title,String content,final Observer<Resource2<TData<String>>> callback) {
        // The arguments are reordered for updateTeachplan: id, title, content, teachPlanVersion
        // and then updateOrCover, not the order of this method's parameters.
        RetrofitProvider.createRetrofitMaybeToken("https://learn.example/", true)
                .create(NoteApi.class).updateTeachplan(id,title,content,teachPlanVersion,updateOrCover)
                .observe((LifecycleOwner) context, new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@androidx.annotation.Nullable Resource2<TData<String>> net2) {
                        if (callback!=null){
                            callback.onChanged(net2);
                        }
                    }
                });
    }


    /**
     * Posts a prepared RequestBody to the given url through postBodyByUrl. The body is built by
     * the caller; this method only forwards the result.
     */
    public static void uploadBody(LifecycleOwner lifecycleOwner, String url, RequestBody body, Observer<Resource2<TData<String>>> callback) {
        RetrofitProvider.createTokenRetrofit("https://notes.example/")
                .create(NoteApi.class)
                .postBodyByUrl(url, body)
                .observe(lifecycleOwner, new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> net2) {
                        if (callback != null) callback.onChanged(net2);
                    }
                });
    }

    /**
     * Posts params as a form to url. context must be a LifecycleOwner for the cast in the observe
     * call.
     */
    public static void postForm(Context context, String url, HashMap<String, String> params, Observer<Resource2<TData<String>>> callback) {
        RetrofitProvider.createTokenRetrofit("https://notes.example/")
                .create(NoteApi.class)
                .postFormByUrl(url, params)
                .observe((LifecycleOwner) context, new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> net2) {
                        if (callback != null) callback.onChanged(net2);
                    }
                });
    }

    /**
     * Same as postForm, but the response reaches the callback as a raw String in Resource2 instead
     * of a parsed TData, and it observes against an explicit LifecycleOwner.
     */
    public static void postFormString(LifecycleOwner lifecycleOwner, String url, HashMap<String, String> params, Observer<Resource2<String>> callback) {
        RetrofitProvider.createTokenRetrofit("https://notes.example/")
                .create(NoteApi.class)
                .postStringByUrl(url, params)
                .observe(lifecycleOwner, new Observer<Resource2<String>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<String> net2) {
                        if (callback != null) callback.onChanged(net2);
                    }
                });
    }

    // 将资源中音视频附件的名称替换为去掉名称后的附件JSON（URL编码后Base64）
    public static String appendAttachmentsToResource(String noteResource, List<Attachment> atts){
        LogFacade.createWriter().i("converAttCoopResource","--coopResource="+ noteResource);
        // With an empty resource or a null or empty list, the input string is returned unchanged
        // and is never decoded.
        if ((!TextUtils.isEmpty(noteResource) && atts != null) && (!atts.isEmpty())) {
            // All replacements work on the decoded bytes. The result is Base64-encoded again only
            // after every attachment has been processed.
            byte[] byteData = Base642.decode(noteResource);
            LogFacade.createWriter().i("converAttCoopResource", "" + byteData);
            // Attachments are handled one after another on the same byteData, so a later name is
            // searched for in text that earlier replacements have already changed.
            for (Attachment attachment : atts) {
                // 只处理音频和视频附件
                if ((attachment.getAtt_video() != null) || (attachment.getAtt_voice() != null)) {
                    String name = attachment.getName();

                    // The name is cleared on a deep copy so the caller's attachment keeps its
                    // name; the copy's JSON then stands for the attachment without its name.
                    Attachment aCopy = ObjectSerializer.deepCopy(attachment);
                    aCopy.setName("");
                    String replace_name = GsonHolder.gson().toJson(aCopy);

                    LogFacade.createWriter().i("converAttCoopResource", "--name==" + name + "--replace_name==" + replace_name);

                    // An attachment with an empty name is skipped, because there would be no byte
                    // pattern to search for.
                    if ((!TextUtils.isEmpty(name) && !TextUtils.isEmpty(replace_name))) {
                        try {
                            // If UTF-8 encoding throws, replace_name stays as the plain JSON and
                            // is still Base64-encoded on the next line, so a replacement happens
                            // in either case.
                            replace_name = URLEncoder.encode(replace_name, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            LogFacade.createWriter().i("converAttCoopResource", "" + e);
                            e.printStackTrace();
                        }
                        // The replacement is Base64 of the URL-encoded JSON. For example, JSON
                        // {"a":1} is URL-encoded to %7B%22a%22%3A1%7D, and those bytes are then
                        // Base64-encoded.
                        replace_name = Base642.encode(replace_name.getBytes());
                        LogFacade.createWriter().i("converAttCoopResource", "--name111==" + name + "--replace_name==" + replace_name);
                        // String.getBytes() uses the platform default charset for both the search
                        // pattern and the replacement.
                        byte[] match = name.getBytes();
                        byte[] replace = replace_name.getBytes();

                        byte[] replaceMatch = {};
                        byte[] replaceSource = {};

                        // Concatenating onto an empty array only yields a copy of match and
                        // replace; no prefix bytes are added.
                        replaceMatch = ByteArrayUtil.concat(replaceMatch, match);
                        replaceSource = ByteArrayUtil.concat(replaceSource, replace);

                        try {
                            // On failure only a log entry is written, and byteData keeps its
                            // earlier value, so the loop continues with the next attachment.
                            byteData = ByteArrayUtil.replaceAll(byteData, replaceMatch, replaceSource, 0);
                        } catch (UnsupportedEncodingException e) {
                            LogFacade.createWriter().i("converAttCoopResource", "" + e);
                        }
                    }
                }
            }
            // Reached whenever the guard passed, even if no attachment matched, so the returned
            // string is always a fresh encoding of the decoded bytes.
            noteResource = Base642.encode(byteData);
            LogFacade.createWriter().i("converAttCoopResource", "--coopResource22222=" + noteResource);
        }

        return noteResource;
    }

    // 将资源中的图片本地路径替换为图片URL
    public static String appendImagesToResource(String noteResource,List<NoteImage> imgs){
        LogFacade.createWriter().i("converImgCoopResource","--coopResource="+ noteResource);
        // The same guard as appendAttachmentsToResource applies: an empty resource or an empty or
        // null image list returns the input unchanged.
        if ((!TextUtils.isEmpty(noteResource) && imgs != null) && (!imgs.isEmpty())) {
            byte[] byteData = Base642.decode(noteResource);
            LogFacade.createWriter().i("converImgCoopResource", "" + byteData);

            for (NoteImage noteImage : imgs) {
                // Each image swaps its local path for its remote URL in the decoded resource
                // bytes.
                String path = noteImage.getLocalPath();
                String imgUrl = noteImage.getImgUrl();
                LogFacade.createWriter().i("converImgCoopResource", "--path=" + path + "---url=" + imgUrl);

                // Images that lack a local path or a URL are skipped.
                if ((!TextUtils.isEmpty(path) && !TextUtils.isEmpty(imgUrl))) {
                    // 本地绝对路径补全 file:// 前缀
                    if (path.startsWith("/")) {
                        path = "file://" + path;
                    }

                    byte[] match = path.getBytes();
                    byte[] replace = imgUrl.getBytes();

                    byte byteMatch = (byte) path.length();
                    byte byteReplace = (byte) imgUrl.length();
                    byte[] nByteMatch = {};
                    byte[] nByteSource = {};

                    if (byteMatch >= 0) {
                        nByteMatch = new byte[]{};
                    }

                    if (byteReplace >= 0) {
                        nByteSource = new byte[]{};
                    }

                    // As in the attachment helper, the concatenations produce plain copies of the
                    // path and URL bytes, which are used as the search pattern and the
                    // replacement.
                    nByteMatch = ByteArrayUtil.concat(nByteMatch, match);
                    nByteSource = ByteArrayUtil.concat(nByteSource, replace);

                    try {
                        // The replacement result becomes the new byteData, so later images are
                        // searched for in the text already rewritten by earlier ones.
                        byteData = ByteArrayUtil.replaceAll(byteData, nByteMatch, nByteSource, 0);
                    } catch (Exception e) {
                        LogFacade.createWriter().tracker().log("converImgCoopResource--e=" + e + "--coopResource=" + noteResource);
                        // Any exception returns the original input string, so replacements made by
                        // earlier images in this call are discarded as well.
                        return noteResource;
                    }
                }
            }
            // The resource is encoded again only after every image has been handled without an
            // exception.
            noteResource = Base642.encode(byteData);
            LogFacade.createWriter().i("converImgCoopResource", "--coopResource22222=" + noteResource);
        }
        return noteResource;
    }

    /**
     * Sends the current account's puid with cid, type and sync to exportRichText. The result
     * arrives as a DalneTiaFile1 inside TData, and context must be a LifecycleOwner.
     */
    public static void exportToDalneTia(Context context, String cid, String type, String sync, Observer<Resource2<TData<DalneTiaFile1>>> callback) {
        RetrofitProvider.createTokenRetrofit("https://export.example/")
                .create(NoteApi.class)
                .exportRichText(AccountManager.getInstance().getAccount().getPuid(), cid, type, sync)
                .observe((LifecycleOwner) context, new Observer<Resource2<TData<DalneTiaFile1>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<DalneTiaFile1>> net2) {
                        if (callback != null) callback.onChanged(net2);
                    }
                });
    }

    /**
     * Returns unobserved LiveData from generateOrCleanInviteSign. method is forwarded as given and
     * selects the server-side operation, so this method does no checking of it.
     */
    public static LiveData<Resource2<TData<String>>> callNoteMethod(
            String cid, String method, String puid) {
        return RetrofitProvider.createTokenRetrofit("https://notes.example/")
                .create(NoteApi.class)
                .generateOrCleanInviteSign(cid, method, puid);
    }


    public static void listTopicReplies(Context context, String id, String lastValue,int pageSize,int order,int maxW,int from, Observer<Resource2<TDataList<TopicReply>>> callback) {
        RetrofitProvider.createTokenRetrofit("https://notes.example/")
                .create(NoteApi.class)
                .getNoteReplies(id,AccountManager.getInstance().getAccount().getPuid(),maxW,lastValue,pageSize,order,from)
                .observe((LifecycleOwner) context, new Observer<Resource2<TDataList<TopicReply>>>() {
                    @Override
                    public void onChanged(@androidx.annotation.Nullable Resource2<TDataList<TopicReply>> net2) {
                        if (callback != null) callback.onChanged(net2);
                    }
                });
    }

    public static LiveData<Resource2<TDataPageOffListNew<CooperateNoteReply>>>  listCommonReplies(String sid1, String sid2, String offsetValue,int pageSize,int order,int userShard,String productName, int maxWidth,int fromReplyMe) {
        // This sign hashes only sid1 and is not uppercased, unlike the signs in getSignedResult
        // and getSignedResults.
        String md5 = DocumentNameUtils.md5(sid1 + "");
        return RetrofitProvider.createTokenRetrofit("https://notes.example/")
                .create(NoteApi.class)
                .getCommonReplies(sid1, sid2, AccountManager.getInstance().getAccount().getPuid(), offsetValue,pageSize,order,md5,userShard,productName,maxWidth,fromReplyMe);
    }

    /**
     * Returns the note detail as a raw String, leaving parsing to the caller. needCoopResource and
     * checkCooperate are forwarded as integer flags without any change.
     */
    public static LiveData<Resource2<String>> queryNoteCooperate(String cid, int needCoopResource,int checkCooperate) {
        return RetrofitProvider.createTokenRetrofit("https://notes.example/")
                .create(NoteApi.class)
                .getNoteDetailPc(AccountManager.getInstance().getAccount().getPuid(), cid, needCoopResource,checkCooperate);
    }

    /**
     * The response type is TMsg rather than TData, unlike getNoteByCategory, which also yields a
     * NoteInfo.
     */
    public static void getNoteInfo(Context context, String noteCid, int needCoopResource, Observer<Resource2<TMsg<NoteInfo>>> callback) {
        RetrofitProvider.createTokenRetrofit("https://notes.example/")
                .create(NoteApi.class)
                .getNoteInfo(AccountManager.getInstance().getAccount().getPuid(), noteCid,needCoopResource)
                .observe((LifecycleOwner)context, new Observer<Resource2<TMsg<NoteInfo>>>() {
                    @Override
                    public void onChanged(@androidx.annotation.Nullable Resource2<TMsg<NoteInfo>> net2) {
                        if (callback != null) callback.onChanged(net2);
                    }
                });
    }

    /**
     * Both cooperate-resource calls return unobserved LiveData of the same type. This one sends
     * only cid.
     */
    public static LiveData<Resource2<TData<CooperateResource>>> getCooperateResource(String cid) {
        return RetrofitProvider.createTokenRetrofit("https://notes.example/")
                .create(NoteApi.class)
                .getCooperateResource(cid);
    }

    /**
     * Sends cid together with a puid supplied by the caller, through getResourceInviteSign instead
     * of getCooperateResource.
     */
    public static LiveData<Resource2<TData<CooperateResource>>> getCooperateResourceByUser(
            String cid, String puid) {
        return RetrofitProvider.createTokenRetrofit("https://notes.example/")
                .create(NoteApi.class)
                .getResourceInviteSign(cid, puid);
    }

    public static void loadGroupDynamics(Context context,
                                         String puid,
                                         int pageSize,
                                         String kw,
                                         int maxW,
                                         String index_updateTime,
                                         String index_Id,
                                         final String tag,
                                         final int viewPagerCurPos,
                                         final DynamicListCallback<TDataDynamicList<DynamicDataInfo>> callback) {
        // Shared shape of every dynamic-list observer. Success passes data, tag and position on;
        // error passes the throwable; loading calls onEmpty. A state that is none of these causes
        // no callback, and a null callback suppresses all three branches.
        Observer<Resource2<TDataDynamicList<DynamicDataInfo>>> observer =
                new Observer<Resource2<TDataDynamicList<DynamicDataInfo>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TDataDynamicList<DynamicDataInfo>> resource2) {
                        // resource2 is dereferenced before the null check on callback, so the
                        // observer depends on LiveData delivering a non-null Resource2.
                        if (resource2.isSuccess() && callback != null) {
                            callback.onSuccess(resource2.data, tag, viewPagerCurPos);
                        } else if (resource2.isError() && callback != null) {
                            callback.onError(resource2.throwable, tag);
                        } else if (resource2.isLoading() && callback != null) {
                            callback.onEmpty(tag);
                        }
                    }
                };
        // Paging is driven by index_updateTime and index_Id, which the caller takes from the
        // previous page; pageSize and kw are forwarded unchanged.
        RetrofitProvider.createTokenRetrofit("https://groups.example/")
                .create(NoteApi.class)
                .getAllActivities(puid, pageSize, kw, maxW, index_updateTime, index_Id)
                .observe((LifecycleOwner) context, observer);
    }


    /**
     * Same flow as loadGroupDynamics, against getAttentionActivities, with the queryPrivate and
     * unitPrivate flags added after the paging keys.
     */
    public static void loadPrivateGroupDynamics(Context context,
                                                String puid,
                                                int pageSize,
                                                String kw,
                                                int maxW,
                                                String index_updateTime,
                                                String index_Id,
                                                final String tag,
                                                final int viewPagerCurPos,
                                                final int queryPrivate,
                                                final int unitPrivate,
                                                final DynamicListCallback<TDataDynamicList<DynamicDataInfo>> callback) {
        Observer<Resource2<TDataDynamicList<DynamicDataInfo>>> observer =
                new Observer<Resource2<TDataDynamicList<DynamicDataInfo>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TDataDynamicList<DynamicDataInfo>> resource2) {
                        if (resource2.isSuccess() && callback != null) {
                            callback.onSuccess(resource2.data, tag, viewPagerCurPos);
                        } else if (resource2.isError() && callback != null) {
                            callback.onError(resource2.throwable, tag);
                        } else if (resource2.isLoading() && callback != null) {
                            callback.onEmpty(tag);
                        }
                    }
                };
        RetrofitProvider.createTokenRetrofit("https://groups.example/")
                .create(NoteApi.class)
                .getAttentionActivities(puid, pageSize, kw, maxW, index_updateTime, index_Id,queryPrivate,unitPrivate)
                .observe((LifecycleOwner) context, observer);
    }


    /**
     * Same flow as loadGroupDynamics, with friendsGroupId placed right after puid in the
     * getFriendsGroupActivities request.
     */
    public static void loadFriendsGroupDynamics(Context context,
                                                String puid, String friendsGroupId, int pageSize, String kw,
                                                int maxW, String index_updateTime, String index_Id,
                                                final String tag, final int viewPagerCurPos,
                                                final DynamicListCallback<TDataDynamicList<DynamicDataInfo>> callback) {
        Observer<Resource2<TDataDynamicList<DynamicDataInfo>>> observer =
                new Observer<Resource2<TDataDynamicList<DynamicDataInfo>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TDataDynamicList<DynamicDataInfo>> resource2) {
                        if (resource2.isSuccess() && callback != null) {
                            callback.onSuccess(resource2.data, tag, viewPagerCurPos);
                        } else if (resource2.isError() && callback != null) {
                            callback.onError(resource2.throwable, tag);
                        } else if (resource2.isLoading() && callback != null) {
                            callback.onEmpty(tag);
                        }
                    }
                };
        RetrofitProvider.createTokenRetrofit("https://groups.example/")
                .create(NoteApi.class)
                .getFriendsGroupActivities(puid, friendsGroupId, pageSize, kw, maxW, index_updateTime, index_Id)
                .observe((LifecycleOwner) context, observer);
    }


    /**
     * Same flow as loadGroupDynamics, sent to getMyActivities with the same parameter order.
     */
    public static void loadSubscribedDynamics(Context context,
                                              String puid, int pageSize, String kw,
                                              int maxW, String index_updateTime, String index_Id,
                                              final String tag, final int viewPagerCurPos,
                                              final DynamicListCallback<TDataDynamicList<DynamicDataInfo>> callback) {
        Observer<Resource2<TDataDynamicList<DynamicDataInfo>>> observer =
                new Observer<Resource2<TDataDynamicList<DynamicDataInfo>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TDataDynamicList<DynamicDataInfo>> resource2) {
                        if (resource2.isSuccess() && callback != null) {
                            callback.onSuccess(resource2.data, tag, viewPagerCurPos);
                        } else if (resource2.isError() && callback != null) {
                            callback.onError(resource2.throwable, tag);
                        } else if (resource2.isLoading() && callback != null) {
                            callback.onEmpty(tag);
                        }
                    }
                };
        RetrofitProvider.createTokenRetrofit("https://groups.example/")
                .create(NoteApi.class)
                .getMyActivities(puid, pageSize, kw, maxW, index_updateTime, index_Id)
                .observe((LifecycleOwner) context, observer);
    }

    /**
     * Same flow as loadGroupDynamics, with fid placed right after puid in the getUnitActivities
     * request.
     */
    public static void loadFolderDynamics(Context context,
                                          String puid, String fid, int pageSize, String kw,
                                          int maxW, String index_updateTime, String index_Id,
                                          final String tag, final int viewPagerCurPos,
                                          final DynamicListCallback<TDataDynamicList<DynamicDataInfo>> callback) {
        Observer<Resource2<TDataDynamicList<DynamicDataInfo>>> observer =
                new Observer<Resource2<TDataDynamicList<DynamicDataInfo>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TDataDynamicList<DynamicDataInfo>> resource2) {
                        if (resource2.isSuccess() && callback != null) {
                            callback.onSuccess(resource2.data, tag, viewPagerCurPos);
                        } else if (resource2.isError() && callback != null) {
                            callback.onError(resource2.throwable, tag);
                        } else if (resource2.isLoading() && callback != null) {
                            callback.onEmpty(tag);
                        }
                    }
                };
        RetrofitProvider.createTokenRetrofit("https://groups.example/")
                .create(NoteApi.class)
                .getUnitActivities(puid, fid, pageSize, kw, maxW, index_updateTime, index_Id)
                .observe((LifecycleOwner) context, observer);
    }

    /**
     * Has no viewPagerCurPos. The numeric start offset takes its place as the position reported
     * back to onSuccess.
     */
    public static void loadRecommendDynamics(Context context,
                                             String puid, String cpuid, int pageSize, int start, String kw,
                                             int maxW, String type,
                                             String index_updateTime, String index_Id,
                                             final String tag,
                                             final DynamicListCallback<TDataDynamicList<DynamicDataInfo>> callback) {
        Observer<Resource2<TDataDynamicList<DynamicDataInfo>>> observer =
                new Observer<Resource2<TDataDynamicList<DynamicDataInfo>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TDataDynamicList<DynamicDataInfo>> resource2) {
                        if (resource2.isSuccess() && callback != null) {
                            // start is captured by the anonymous observer, which needs it to be
                            // effectively final.
                            callback.onSuccess(resource2.data, tag, start);
                        } else if (resource2.isError() && callback != null) {
                            callback.onError(resource2.throwable, tag);
                        } else if (resource2.isLoading() && callback != null) {
                            callback.onEmpty(tag);
                        }
                    }
                };
        RetrofitProvider.createTokenRetrofit("https://recommend.example/")
                .create(NoteApi.class)
                .queryCommendDynamics(puid, cpuid, pageSize, start, kw, maxW, type, index_updateTime, index_Id)
                .observe((LifecycleOwner) context, observer);
    }


    /**
     * Same flow as loadRecommendDynamics, but the result is parsed as TDynamicRecommendData of
     * DynamicRecommend, so it needs a callback of that type.
     */
    public static void loadRecommendFeed(Context context,
                                         String puid, String cpuid, int pageSize, int start, String kw,
                                         int maxW,
                                         String type, String index_updateTime, String index_Id,
                                         final String tag,
                                         final DynamicListCallback<TDynamicRecommendData<DynamicRecommend>> callback
    ) {
        Observer<Resource2<TDynamicRecommendData<DynamicRecommend> > > observer =
                new Observer<Resource2<TDynamicRecommendData<DynamicRecommend>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TDynamicRecommendData<DynamicRecommend> > resource2) {
                        if (resource2.isSuccess() && callback != null) {
                            callback.onSuccess(resource2.data, tag, start);
                        } else if (resource2.isError() && callback != null) {
                            callback.onError(resource2.throwable, tag);
                        } else if (resource2.isLoading() && callback != null) {
                            callback.onEmpty(tag);
                        }
                    }
                };



        RetrofitProvider.createTokenRetrofit("https://recommend.example/")
                .create(NoteApi.class)
                .getCommendDynamicRecommends(puid, cpuid, pageSize, start, kw, maxW, type, index_updateTime, index_Id)
                .observe((LifecycleOwner) context, observer);
    }

    /**
     * Sends the current account's puid first, then maxW, noteCid and category, in an order that
     * differs from this method's parameters.
     */
    public static void getNoteByCategory(final Context context, final int maxW, final String noteCid,final int category,final Observer<Resource2<TData<NoteInfo>>> callback) {
        RetrofitProvider.createTokenRetrofit("https://notes.example/")
                .create(NoteApi.class)
                .getNoteByCategory(AccountManager.getInstance().getAccount().getPuid(), maxW,noteCid,category)
                .observe((LifecycleOwner) context, new Observer<Resource2<TData<NoteInfo>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<NoteInfo>> net2) {
                        if (callback != null) callback.onChanged(net2);
                    }
                });
    }

    /**
     * Returns unobserved LiveData and adds the current account's puid before cid. The remaining
     * six ints are forwarded in the order shown.
     */
    public static LiveData<Resource2<TData<NoteInfo>>> getNoteVersion(
            String cid, int enterMarkType, int anonymous, int version, int maxW,int needCoopResource, int checkCooperate) {
        return RetrofitProvider.createTokenRetrofit("https://notes.example/")
                .create(NoteApi.class)
                .getOpenedNote(AccountManager.getInstance().getAccount().getPuid(), cid, enterMarkType, anonymous, version, maxW,needCoopResource, checkCooperate);
    }

    public static void loadTaggedDynamics(Context context,
                                          String type,
                                          String duration,
                                          String number,
                                          String tags,
                                          String tagnumber,
                                          int client,
                                          int maxW,
                                          final String tag,
                                          final int viewPagerCurPos,
                                          final DynamicListCallback<TDataDynamicList<DynamicDataInfo>> callback) {
        // The unit-private flag is read from the account's unit config once, at call time, so a
        // config change later does not affect a request already in flight.
        int isUnitPrivate = AccountManager.getInstance().getAccount().getUnitConfigInfo().getUnitPrivate();
        Observer<Resource2<TDataDynamicList<DynamicDataInfo>>> observer =
                new Observer<Resource2<TDataDynamicList<DynamicDataInfo>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TDataDynamicList<DynamicDataInfo>> resource2) {
                        if (resource2.isSuccess() && callback != null) {
                            callback.onSuccess(resource2.data, tag, viewPagerCurPos);
                        } else if (resource2.isError() && callback != null) {
                            callback.onError(resource2.throwable, tag);
                        } else if (resource2.isLoading() && callback != null) {
                            callback.onEmpty(tag);
                        }
                    }
                };
        // No puid is sent here. The only account-derived value in this request is isUnitPrivate,
        // which goes last.
        RetrofitProvider.createTokenRetrofit("https://recommend.example/")
                .create(NoteApi.class)
                .getRandomCommend(type,
                        duration,
                        number,
                        tags,
                        tagnumber,
                        client,
                        maxW,
                        isUnitPrivate
                )
                .observe((LifecycleOwner) context, observer);
    }

    public static void requestRecommendation(final Context context,
                                             String resourceId,
                                             String resourceType,
                                             String source,
                                             final Observer<Resource2<RecommendResponse4Note>> callback){
        // The sign hashes a query-string-shaped text in a fixed key order: resourceId,
        // resourceType, source, uid. For values 1, note, app and puid p, the hashed text is
        // "resourceId=1&resourceType=note&source=app&uid=p". Its result is not uppercased.
        String md5 = DocumentNameUtils.md5("resourceId=" + resourceId +
                "&resourceType=" + resourceType +
                "&source=" + source +
                "&uid=" + AccountManager.getInstance().getAccount().getPuid() + "");
        // Uses the plain createRetrofit client, so the MD5 sign travels with the request instead
        // of a token-client request.
        RetrofitProvider.createRetrofit("https://rec.example/")
                .create(NoteApi.class)
                .getRelatedRecommend(resourceId,
                        resourceType,
                        source,
                        AccountManager.getInstance().getAccount().getPuid(),
                        md5)
                .observe((LifecycleOwner) context, new Observer<Resource2<RecommendResponse4Note>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<RecommendResponse4Note> net2) {
                        if (callback != null) callback.onChanged(net2);
                    }
                });
    }


    public static LiveData<Resource2<String>> getRecommendSign(String source, String resourceId, long time){
        // The time comes first in the hashed text: time 1700 and resourceId "r" give "1700r". The
        // same time value is sent alongside the sign, so the two must match.
        String md5 = DocumentNameUtils.md5("" + time + resourceId);
        return RetrofitProvider.createTokenRetrofit("https://rec.example/")
                .create(NoteApi.class)
                .getVoiceUrl(source, resourceId, md5, time);
    }

    /**
     * Creates a teaching-plan entry through insertTeachplan on the learning client, with the
     * arguments in the order shown. context must be a LifecycleOwner for the observe call.
     */
    public static void saveCourseNote(Context context, String courseId, String parentFolderId, String title, String content, int isPublic,
                                      Observer<Resource2<TData<String>>> callback) {
        RetrofitProvider.createTokenRetrofit("https://learn.example/")
                .create(NoteApi.class)
                .insertTeachplan(courseId, parentFolderId, title, content, isPublic)
                .observe((LifecycleOwner) context, new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> net2) {
                        if (callback != null) callback.onChanged(net2);
                    }
                });
    }
}
