/*
 * Wraps calls on the meeting service interface so that callers get results through an Observer or
 * a returned LiveData. Each method builds a token-bearing Retrofit client for the meeting base
 * URL, creates the service and issues one request. It then either returns the LiveData or
 * subscribes to it, forwarding each emitted Resource2 to the caller's observer when that observer
 * is not null. Some methods read the puid from the account held by AccountManager, and others take
 * it as an argument. Subscriptions use observeForever unless a Context is passed, in which case
 * that Context serves as the LifecycleOwner.
 */
package conference;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.conferencesw.bean.LessonGroupData;
import com.elnoren.mobile.conferencesw.bean.MeetExtend;
import com.elnoren.mobile.conferencesw.bean.MeetingBean;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.to.TData;
import com.gartetor.to.TDataListNew;

import app.net2.Resource2;
import app.net2.RetrofitProvider;

import java.util.HashMap;

public class MeetingApiHelper {
    /**
     * Used as the log tag by fetchMeetingSetting, fetchWatermarkInfo and setMeetParams.
     */
    public static final String TAG = "HyDataUtil";


    /**
     * The current account's puid goes into the puid parameter and memberPuid names the member.
     * isBan is passed through unchanged as an int query value. The service call takes classid
     * before uuid, the reverse of this method's parameter order.
     */
    public static void removeClazzMember(String uuid, String memberPuid, String classid, int isBan, final Observer<Resource2<TData<String>>> observer) {
        RetrofitProvider.createTokenRetrofit(MeetingService.baseUrl)
                .create(MeetingService.class).delClazzUser(AccountManager.getInstance().getAccount().getPuid(), memberPuid, classid, uuid, isBan).observeForever(new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> response) {
                // With a null observer the request is still sent, but its response is dropped.
                if (observer != null) {
                    observer.onChanged(response);
                }
            }
        });
    }

    /**
     * The result is forwarded to the observer when one is given, so callers can learn whether the
     * meeting ended.
     */
    public static void endMeetingWithStatus(String uuid, String endStatus, final Observer<Resource2<TData<String>>> observer) {
        // The puid comes from the current account, while endMeeting sends only what its map holds.
        RetrofitProvider.createTokenRetrofit(MeetingService.baseUrl)
                .create(MeetingService.class).endMeetingWithStatus(AccountManager.getInstance().getAccount().getPuid(), uuid,
                endStatus).observeForever(new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> response) {
                if (observer != null) {
                    observer.onChanged(response);
                }

            }
        });
    }

    /**
     * The map is sent as-is as query parameters to the same endpoint as endMeetingWithStatus. No
     * puid is added here, so the caller must include whatever identity keys the endpoint needs. As
     * in endMeetingWithStatus, the result is forwarded to the observer when one is given.
     */
    public static void endMeeting(HashMap<String, String> map, final Observer<Resource2<TData<String>>> observer) {
        RetrofitProvider.createTokenRetrofit(MeetingService.baseUrl)
                .create(MeetingService.class).endMeeting(map).observeForever(new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> response) {
                if (observer != null) {
                    observer.onChanged(response);
                }

            }
        });
    }

    /**
     * Returns the request's LiveData without subscribing, so the caller decides how to observe it.
     * observeMeeting sends the same request but subscribes on the caller's behalf.
     */
    public static LiveData<Resource2<TData<MeetingBean>>> getMeetingLiveData(String id, String classId, String qrcode, String ext) {
        return RetrofitProvider.createTokenRetrofit(MeetingService.baseUrl)
                .create(MeetingService.class).getMeeting(AccountManager.getInstance().getAccount().getPuid(), id, classId, qrcode, ext);
    }

    /**
     * The context is cast to LifecycleOwner, so it must implement that interface or a
     * ClassCastException is thrown. Forwarded updates then follow that owner's lifecycle and stop
     * once it is destroyed.
     */
    public static void observeMeeting(Context context, String id, String classId, String qrcode, String ext, final Observer<Resource2<TData<MeetingBean>>> observer) {
        RetrofitProvider.createTokenRetrofit(MeetingService.baseUrl)
                .create(MeetingService.class).getMeeting(AccountManager.getInstance().getAccount().getPuid(), id, classId, qrcode, ext).observe((LifecycleOwner) context, new Observer<Resource2<TData<MeetingBean>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<MeetingBean>> response) {
                if (observer != null) {
                    observer.onChanged(response);
                }
            }
        });
    }

    /**
     * Uses the same lifecycle-bound pattern and context requirement as observeMeeting, sending the
     * current account's puid together with the qrcode.
     */
    public static void observeMeetingRoomId(Context context, String qrcode, final Observer<Resource2<TData<String>>> observer) {
        RetrofitProvider.createTokenRetrofit(MeetingService.baseUrl)
                .create(MeetingService.class).getMeetingRoomId(AccountManager.getInstance().getAccount().getPuid(), qrcode).observe((LifecycleOwner) context, new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> response) {
                if (observer != null) {
                    observer.onChanged(response);
                }
            }
        });
    }

    /**
     * Unlike observeMeeting, this method takes the puid from the caller rather than reading it
     * from AccountManager. Each emission goes through dispatchMeetingSetting, which applies the
     * null check.
     */
    public static void fetchMeetingSetting(String puid, String uuid, Observer<Resource2<TData<MeetExtend>>> observer) {
        LogFacade.createWriter().i(TAG, "getMeetingSetting..");
        RetrofitProvider.createTokenRetrofit(MeetingService.baseUrl)
                .create(MeetingService.class).getMeetingSetting(puid, uuid).observeForever(t -> dispatchMeetingSetting(observer, t));
    }

    /**
     * The seven values are sent as separate query parameters. The result is a TDataListNew list
     * wrapper rather than the single TData used by most calls here.
     */
    public static void fetchWatermarkInfo(String uuid, String puid, String name, String fid, String schoolName, String phone, String aliasName,
                                          Observer<Resource2<TDataListNew<String>>> observer) {
        LogFacade.createWriter().i(TAG, "getWatermarkInfo..");
        RetrofitProvider.createTokenRetrofit(MeetingService.baseUrl)
                .create(MeetingService.class).getWatermarkInfo(uuid, puid, name, fid, schoolName, phone, aliasName)
                .observeForever(t -> dispatchWatermarkInfo(observer, t));
    }

    /**
     * Takes raw Observer and Resource2 types, so the compiler does not check that the observer
     * matches the response; callers must pair them, as fetchMeetingSetting does.
     */
    public static void dispatchMeetingSetting(Observer observer, Resource2 t) {
        if (observer != null) {
            observer.onChanged(t);
        }
    }

    /**
     * Uses the same raw-typed, null-checked forwarding as dispatchMeetingSetting, and serves
     * fetchWatermarkInfo.
     */
    public static void dispatchWatermarkInfo(Observer observer, Resource2 response) {
        if (observer != null) {
            observer.onChanged(response);
        }
    }

    /**
     * Sends no puid. groupId moves after activityId to match the service's parameter order, and
     * opt passes through unchanged. Nothing is forwarded here, so the caller must observe the
     * returned LiveData.
     */
    public static LiveData<Resource2<TData<String>>> manageGroup(String meet_uuid, long groupId, String activityId, String userAttendIds, int opt) {
        return RetrofitProvider.createTokenRetrofit(MeetingService.baseUrl)
                .create(MeetingService.class).manageGroup(meet_uuid, activityId, groupId, userAttendIds, opt);
    }

    /**
     * Sends one option as a type and value pair by GET to meetSet.
     */
    public static void setMeetOption(String puid, String uuid, String type, int value, final Observer<Resource2<TData<String>>> observer) {
        RetrofitProvider.createTokenRetrofit(MeetingService.baseUrl)
                .create(MeetingService.class).setMeetOption(puid, uuid, type, value).observeForever(new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> response) {
                if (observer != null) {
                    observer.onChanged(response);
                }
            }
        });
    }

    /**
     * Posts the params string as a form field in the request body, to the same meetSet path that
     * setMeetOption reaches through the query string.
     */
    public static void setMeetParams(String puid, String uuid, String params, final Observer<Resource2<TData<String>>> observer) {
        LogFacade.createWriter().i(TAG, "meetSet..");
        RetrofitProvider.createTokenRetrofit(MeetingService.baseUrl)
                .create(MeetingService.class).setMeetParams(puid, uuid, params).observeForever(new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> response) {
                if (observer != null) {
                    observer.onChanged(response);
                }
            }
        });
    }

    /**
     * The service method is named queryDetailGroup. type is passed through unchanged as an int.
     */
    public static void queryGroupDetail(String meet_uuid, String meet_classId, String activityId, int type, final Observer<Resource2<TData<LessonGroupData>>> observer) {
        RetrofitProvider.createTokenRetrofit(MeetingService.baseUrl)
                .create(MeetingService.class).queryDetailGroup(meet_uuid, meet_classId, activityId, type).observeForever(new Observer<Resource2<TData<LessonGroupData>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<LessonGroupData>> response) {
                if (observer != null) {
                    observer.onChanged(response);
                }
            }
        });
    }

    /**
     * The subscribed observer is empty, so the result and any error are ignored. The puid is read
     * from the current account.
     */
    public static void reportGPoint(String meetcode, int meetid, String createid, int join, int out) {
        RetrofitProvider.createTokenRetrofit(MeetingService.baseUrl)
                .create(MeetingService.class).reportGPoint(AccountManager.getInstance().getAccount().getPuid(), meetcode, meetid, createid, join, out).observeForever(new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> response) {

            }
        });
    }

    /**
     * Sends its values as form fields. isEnd and tag are ints passed through without checks, and
     * the ContactPersonInfo result is forwarded only when an observer is given.
     */
    public static void shareScreen(String shareUid, String uuid, int isEnd, String channelId, String openVideoPeople, int tag, String groupId, String activityId, final Observer<Resource2<TData<ContactPersonInfo>>> observer) {
        RetrofitProvider.createTokenRetrofit(MeetingService.baseUrl)
                .create(MeetingService.class).shareScreenPointer(shareUid, uuid, isEnd, channelId, openVideoPeople, tag, groupId, activityId).observeForever(new Observer<Resource2<TData<ContactPersonInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<ContactPersonInfo>> response) {
                if (observer != null) {
                    observer.onChanged(response);
                }
            }
        });
    }

    /**
     * As in reportGPoint, the result is discarded. The service call takes meetid before meetcode,
     * the reverse of this method's parameters.
     */
    public static void reportYPoint(String meetcode, int meetid, int level) {
        RetrofitProvider.createTokenRetrofit(MeetingService.baseUrl)
                .create(MeetingService.class).reportYPoint(meetid, meetcode, AccountManager.getInstance().getAccount().getPuid(), level).observeForever(new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> response) {

            }
        });
    }

    /**
     * meet_classId is sent under the query name classId, not meet_classId as in queryGroupDetail.
     */
    public static void stopGroupActivity(String meet_uuid, String meet_classId, String activityId, final Observer<Resource2<TData<String>>> observer) {
        RetrofitProvider.createTokenRetrofit(MeetingService.baseUrl)
                .create(MeetingService.class).stopGroupActivity(meet_uuid, meet_classId, activityId).observeForever(new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> response) {
                if (observer != null) {
                    observer.onChanged(response);
                }
            }
        });
    }
}
