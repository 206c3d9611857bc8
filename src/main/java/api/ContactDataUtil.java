/*
 * Wraps contact and contact-group endpoints so callers get results through a LiveData Observer or
 * a returned LiveData. Every method creates a token Retrofit client for one of two base hosts,
 * builds a ContactsApi proxy, and calls one endpoint. Observer-style methods attach with
 * observeForever and forward each Resource2 emission to the caller's observer when it is non-null.
 * The post-person lookup is split in two: fetchPostPersons cleans the comma-separated id lists and
 * returns the LiveData, and loadPostPersons calls it and then attaches the observer. No state is
 * shared between calls apart from the TAG constant.
 */
package api;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.elnoren.android.log.LogFacade;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.PersonGroup;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TDataListNew;
import com.gartetor.to.TMsg;
import com.gartetor.to.TMsgList;
import com.gartetor.util.StringUtils3;

import app.net2.Resource2;
import app.net2.RetrofitProvider;

import app.contacts.api.ContactsApi;

public class ContactDataUtil {
    /**
     * Used as the log tag in fetchPostPersons.
     */
    public static final String TAG = "ContactDataUtil";


    //查询联系人列表
    public static void getContactPage(int isfollower, int topSign, int page, int pageSize, final Observer<Resource2<TDataList<ContactPersonInfo>>> observer) {

        // A new Retrofit client and proxy are built on every call; nothing is cached between
        // calls.
        RetrofitProvider.createTokenRetrofit("https://learn.example/").create(ContactsApi.class).getFollowersPage(isfollower, topSign, page, pageSize).
                observeForever(
                        contacts -> {
                            // The request is issued even when observer is null, and its result is
                            // then dropped.
                            if (observer != null) {
                                observer.onChanged(contacts);
                            }
                        });
    }
    //查询联系人列表

    public static void getContactPageByType(int isfollower, int topSign, int page, int pageSize, final Observer<Resource2<TDataList<ContactPersonInfo>>> observer) {
        // Same query as getContactPage, but through getFollowers with a fixed fifth argument of 1.
        RetrofitProvider.createTokenRetrofit("https://learn.example/").create(ContactsApi.class).getFollowers(isfollower, topSign, page, pageSize, 1)
                .observeForever(
                        contacts -> {
                            // observeForever has no lifecycle owner, so this lambda receives every
                            // later emission of that LiveData, not only the first.
                            if (observer != null) {
                                observer.onChanged(contacts);

                            }
                        });
    }

    //按uid、puid批量查询联系人
    public static void getPostPersons(String uids, String puids, final Observer<Resource2<TDataListNew<ContactPersonInfo>>> observer) {
        LogFacade.createWriter().tag("getPersonsByPost");
        // The caller's own puid comes from the signed-in account, so an account must be available
        // before this runs.
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // Unlike fetchPostPersons, the uid and puid lists are sent exactly as given, with no
        // cleaning and no event value.
        RetrofitProvider.createTokenRetrofit("https://useryd.example/").create(ContactsApi.class).getUsersForCByUids(puid, uids, puids).
                observeForever(
                        contacts -> {
                            if (observer != null) {
                                observer.onChanged(contacts);

                            }
                        });
    }

    //按uid、puid批量查询联系人，先清理空值和多余的逗号
    public static LiveData<Resource2<TDataListNew<ContactPersonInfo>>> fetchPostPersons(String event, String uids, String puids) {
        // Logs the lists before cleaning, so the log shows what the caller passed in.
        LogFacade.createWriter().logger().i(TAG, "getPersonsByPostNew 3= " + uids + " ;puid= " + puids);
        if (StringUtils3.isEmpty(event)) {
            // An empty or null event falls back to the literal "cxdefault".
            event = "cxdefault";
        }
        if (!StringUtils3.isEmpty(uids)) {
            if (uids.contains("undefined")) {
                // Removes every "undefined" substring, which leaves empty slots between commas.
                // For example, "a,undefined,,b," becomes "a,,,b,".
                uids = uids.replace("undefined", "");
            }
            // Repeated replace passes collapse every run of commas into one, so the empty slots
            // left by removed "undefined" entries between commas are collapsed here.
            if (uids.contains(",,")) {
                // Continuing the example, "a,,,b," collapses to "a,b,".
                uids = removeDuplicateCommas(uids);
            }
            if (uids.startsWith(",")) {
                // After the collapse step there can be at most one leading comma, so one substring
                // call is enough.
                uids = uids.substring(1);
            }
            if (uids.endsWith(",")) {
                // Finishes the example as "a,b". An input of "," alone ends up as an empty string
                // and is still sent.
                uids = uids.substring(0, uids.length() - 1);
            }
        }
        // The puid list gets the same cleaning steps as the uid list, in the same order.
        if (!StringUtils3.isEmpty(puids)) {
            if (puids.contains("undefined")) {
                puids = puids.replace("undefined", "");
            }
            if (puids.contains(",,")) {
                puids = removeDuplicateCommas(puids);
            }
            if (puids.startsWith(",")) {
                puids = puids.substring(1);
            }
            if (puids.endsWith(",")) {
                puids = puids.substring(0, puids.length() - 1);
            }
        }
        // The account's own puid goes with every request, separate from the cleaned puids list.
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // The caller receives this LiveData unobserved, so it decides how and when to observe it.
        return RetrofitProvider.createTokenRetrofit("https://useryd.example/").create(ContactsApi.class).getUsersForC(event, puid, uids, puids);
    }

    public static void loadPostPersons(String event, String uids, String puids,
                                       final Observer<Resource2<TDataListNew<ContactPersonInfo>>> observer) {
        // When both lists are empty or null, no request is made and the observer is never called.
        if (StringUtils3.isEmpty(uids) && StringUtils3.isEmpty(puids)) {
            return;
        }
        final LiveData<Resource2<TDataListNew<ContactPersonInfo>>> fetch = fetchPostPersons(event, uids, puids);
        // Guards against the call adapter handing back null, in which case the observer is never
        // notified.
        if (fetch != null) {
            // The cast pins the lambda's type to the exact Observer generic type expected by
            // observeForever.
            fetch.observeForever((Observer<Resource2<TDataListNew<ContactPersonInfo>>>) response -> {
                if (observer != null) {
                    observer.onChanged(response);

                }
            });
        }

    }

    //查询联系人信息
    public static void getPersonsInfo(String uids, String puids, final Observer<Resource2<TMsgList<ContactPersonInfo>>> observer) {
        // Uses the learn host and TMsgList results, while the single-user lookups below use the
        // other host and TMsg.
        RetrofitProvider.createTokenRetrofit("https://learn.example/").create(ContactsApi.class).getUserForC(uids, puids).
                observeForever(
                        contacts -> {
                            if (observer != null) {
                                observer.onChanged(contacts);

                            }
                        });
    }

    //查询联系人信息
    public static LiveData<Resource2<TMsg<ContactPersonInfo>>> getPersonInfo(String myPuid, String puid, String uid) {
        // Builds the same request as observePersonInfo but returns the LiveData instead of
        // attaching a forever observer.
        return RetrofitProvider.createTokenRetrofit("https://useryd.example/").create(ContactsApi.class).getUser(myPuid, puid, uid);
    }

    //查询联系人信息
    public static void observePersonInfo(String myPuid, String puid, String uid, final Observer<Resource2<TMsg<ContactPersonInfo>>> observer) {
        // myPuid identifies the requesting user, and puid and uid identify the contact being
        // looked up.
        RetrofitProvider.createTokenRetrofit("https://useryd.example/").create(ContactsApi.class).getUser(myPuid, puid, uid).
                observeForever(
                        contacts -> {
                            if (observer != null) {
                                observer.onChanged(contacts);

                            }
                        });
    }


    //查询联系人群组
    public static void getPersonGroups(String tid, String puid, int page, int pageSize, final Observer<Resource2<TDataList<PersonGroup>>> observer) {
        // Page and pageSize are passed through unchanged; this method neither checks nor validates
        // paging values.
        RetrofitProvider.createTokenRetrofit("https://learn.example/").create(ContactsApi.class).getPersonGroups(tid, puid, page, pageSize).
                observeForever(
                        contacts -> {
                            if (observer != null) {
                                observer.onChanged(contacts);

                            }
                        });
    }

    //分页查询联系人
    public static void getGroupPersonPage(String tid, String puid, int page, int pageSize, final Observer<Resource2<TDataList<ContactPersonInfo>>> observer) {

        // Fetches one page of contacts for the group identified by tid and puid, using the same
        // paging pass-through.
        RetrofitProvider.createTokenRetrofit("https://learn.example/").create(ContactsApi.class).getPersonUserGroup(tid, puid, page, pageSize).
                observeForever(
                        contacts -> {
                            if (observer != null) {
                                observer.onChanged(contacts);

                            }
                        });
    }


    //保存联系人
    public static void saveFollowedContact(String uid, String puid, String followedUid, String followedPuid, String gids, String alias, final Observer<Resource2<TDataList<ContactPersonInfo>>> observer) {

        // gids and alias go with the follow request. The result type is a list of
        // ContactPersonInfo, not a confirmation string.
        RetrofitProvider.createTokenRetrofit("https://learn.example/").create(ContactsApi.class).addFollowUser(uid, puid, followedUid, followedPuid, gids, alias).
                observeForever(
                        contacts -> {
                            if (observer != null) {
                                observer.onChanged(contacts);

                            }
                        });
    }

    //保存联系人(取消关注)
    public static void cancelFollow(String uid, String puid, String followedUid, String followedPuid, final Observer<Resource2<TData<String>>> observer) {

        // The result is a single string payload wrapped in TData.
        RetrofitProvider.createTokenRetrofit("https://learn.example/").create(ContactsApi.class).deleteFollowUser(uid, puid, followedUid, followedPuid).
                observeForever(
                        contacts -> {
                            if (observer != null) {
                                observer.onChanged(contacts);

                            }
                        });
    }


    //保存联系人(移动联系人)
    public static void moveContacts(String tid, String puid, String ogid, String gid, String tids, String puids, final Observer<Resource2<TData<String>>> observer) {

        // Moves the contacts listed in tids and puids from group ogid to group gid in one request.
        RetrofitProvider.createTokenRetrofit("https://learn.example/").create(ContactsApi.class).changeFriendGroup(tid, puid, ogid, gid, tids, puids).
                observeForever(
                        contacts -> {
                            if (observer != null) {
                                observer.onChanged(contacts);

                            }
                        });
    }

    //查询联系人群组信息
    public static void getPersonGroup(String tid, String puid, String name, final Observer<Resource2<TData<PersonGroup>>> observer) {
        // Despite the method's name, this calls the addPersonGroup endpoint with the given name
        // and returns the resulting PersonGroup.
        RetrofitProvider.createTokenRetrofit("https://learn.example/").create(ContactsApi.class).addPersonGroup(tid, puid, name).
                observeForever(
                        contactGroups -> {
                            if (observer != null) {
                                observer.onChanged(contactGroups);

                            }
                        });


    }

    /**
     * 通讯录-更新群组名称
     */
    public static void renameGroup(String tid, String puid, String gid, String name, Observer<Resource2<TData<String>>> observer) {
        // Sends the new name for group gid. The response carries a TData string.
        RetrofitProvider.createTokenRetrofit("https://learn.example/").create(ContactsApi.class).renamePersonGroup(tid, puid, gid, name).
                observeForever(response -> {
                    if (observer != null) {
                        observer.onChanged(response);

                    }
                });
    }

    /**
     * 去掉重复的逗号
     */
    public static String removeDuplicateCommas(String uid) {
        // Works only on commas, so other characters are left untouched. A null argument throws
        // NullPointerException here.
        if(uid.contains(",,")){
            // String.replace works on non-overlapping pairs from left to right, so ",,,," becomes
            // ",," and then ",". Recursion continues until no pair is left, so the depth grows
            // with the log of the longest comma run.
            return removeDuplicateCommas(uid.replace(",,", ","));
        }
        return uid;
    }

    /**
     * 通讯录-删除群组
     */
    public static void deleteGroup(String tid, String puid, String gids, Observer<Resource2<TData<String>>> observer) {
        // The third endpoint argument is passed as null, and the group ids travel in gids as the
        // fourth.
        RetrofitProvider.createTokenRetrofit("https://learn.example/").create(ContactsApi.class).deletePersonGroup(tid, puid, null, gids).
                observeForever(response -> {
                    if (observer != null) {
                        observer.onChanged(response);

                    }
                });
    }


    /**
     * 通讯录-把成员移出群组
     */
    public static void removeGroupMembers(String tid, String puid, String gid, String tids, String puids, Observer<Resource2<TDataList<String>>> observer) {
        // The removed members are named by the parallel tids and puids lists, and the response is
        // a TDataList of strings.
        RetrofitProvider.createTokenRetrofit("https://learn.example/").create(ContactsApi.class).removeUsersFromPersonGroup(tid, puid, gid, tids, puids).
                observeForever(response -> {
                    if (observer != null) {
                        observer.onChanged(response);

                    }
                });
    }

    /**
     * 通讯录-获取群组成员UID
     */
    public static void getGroupMemberIds(String tid, String puid, String gid, String tids, String puids, Observer<Resource2<TDataList<String>>> observer) {
        // Takes the same argument order as removeGroupMembers, but only queries member ids.
        RetrofitProvider.createTokenRetrofit("https://learn.example/").create(ContactsApi.class).getGroupMemberIds(tid, puid, gid, tids, puids).
                observeForever(contacts -> {
                    if (observer != null) {
                        observer.onChanged(contacts);

                    }
                });
    }


    //查询群成员
    public static void getPersonsInGroup(String tid, String puid, String gid, String puids, String tids, Observer<Resource2<TDataList<ContactPersonInfo>>> observer) {
        // Note the argument order here is puids before tids, matching this method's own parameter
        // list.
        RetrofitProvider.createTokenRetrofit("https://learn.example/").create(ContactsApi.class).getPersonsInGroup(tid, puid, gid, puids, tids)
                .observeForever(
                        response -> {
                            if (observer != null) {
                                observer.onChanged(response);

                            }
                        });
    }

}
