/*
 * Keeps process-wide lists of the signed-in user's friend groups, grouped members, followed people
 * and followers in static fields guarded by the class lock, seeds them from the two DAOs when the
 * singleton is first built, and refreshes them from the friend API. Each server call goes through
 * request, which posts on a pooled thread and applies a successful answer (result 1) to the lists
 * and often the DAOs while still on that thread. It then hands the answer to finish on the main
 * thread. Read methods return copies or single values taken under the lock. Paging state for
 * followed people and followers is kept separately, and resetState clears it all without dropping
 * the instance.
 */
package com.elnoren.study.contacts;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.util.ObjectSerializer;
import com.elnoren.mobile.group.Group;
import com.elnoren.study.account.AccountManager;
import com.gartetor.task.TaskCallback;
import com.gartetor.task.TaskListener;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;
import com.gartetor.util.HttpUtil2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.contacts.PersonGroupDao;
import app.contacts.PersonInGroupDao;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The people the signed-in user follows (the user's friends, loaded page by page), the person
 * groups the user sorts them into, and who is in which group. The lists are loaded from the
 * contacts server, kept for the whole app and stored in PersonGroupDao / PersonInGroupDao (rows of
 * group 0 are the followed people, other rows group members); changes go to the server first and
 * are applied to the kept lists when it agrees. Callbacks run on the main thread:
 * a TaskListener gets onPreExecute before the request and onPostExecute with the server's answer
 * (null when there was none); a TaskCallback also gets onComplete or onError.
 */
public class PersonGroupDataManager {

    public static final String FRIEND_API = "https://contactsyd.example/apis/friend/";
    /**
     * Sent as pageSize with both paged lists; the server's pageCount, not this value, decides when
     * paging stops.
     */
    public static final int PAGE_SIZE = 100;
    /** getNamedContacts type of the people the user follows; any other type is the people following the user. */
    public static final int TYPE_ATTENTION = 1;
    /** The follower lists of a person (isfollower 0: who follows them), as profiles ask them too. */
    public static final String FOLLOWERS_API = "https://learn.example/v2apis/friend/getFollowers";

    /**
     * Set once by getInstance; the lists below are static, so they are shared with the static copy
     * methods and survive resetState as objects.
     */
    private static PersonGroupDataManager instance;
    /**
     * Held in ascending norder after a server load; addPersonGroup appends new groups at the end.
     */
    private static final List<PersonGroup> personGroups = new ArrayList<>();
    /** One entry for each person in each of the user's groups. */
    private static final List<ContactPersonInfo> groupedContacts = new ArrayList<>();
    /** The people the user follows, as far as their pages are loaded. */
    private static final List<ContactPersonInfo> attentions = new ArrayList<>();
    /** The people who follow the user, as far as their pages are loaded. */
    private static final List<ContactPersonInfo> fans = new ArrayList<>();
    /**
     * Last followed-people page applied and the page count the server reported for it.
     */
    private static int attentionPage;
    private static int attentionPageCount;
    /**
     * Application context when there is one, so the long-lived singleton holds no activity; used
     * for DAO access.
     */
    private final Context context;
    /**
     * groupsLoaded turns true after a successful group load; attentionLoaded is recomputed on each
     * followed-people page, so a reset reload makes it false again until the last page.
     */
    private static boolean attentionLoaded;
    private static boolean groupsLoaded;
    /**
     * Follower paging state: last page applied, the server's page count and its total;
     * hasMorePages and getTotalCount read these.
     */
    private static int friendPage;
    private static int friendPageCount;
    private static int friendTotal;

    /**
     * Every listener result is posted through this, so callbacks land on the main thread whichever
     * thread started the call.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();

    /**
     * Seeds the lists from the local database under the class lock: every group row, the
     * followed-people rows and the grouped-member rows; followers are not stored, so fans starts
     * empty.
     */
    private PersonGroupDataManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (PersonGroupDataManager.class) {
            personGroups.addAll(PersonGroupDao.getInstance(this.context).getAll());
            attentions.addAll(PersonInGroupDao.getInstance(this.context).getByAttention(true));
            groupedContacts.addAll(PersonInGroupDao.getInstance(this.context).getByAttention(false));
        }
    }

    /**
     * Synchronized so concurrent first calls build one instance; the context of any later call is
     * ignored.
     */
    public static synchronized PersonGroupDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new PersonGroupDataManager(context);
        }
        return instance;
    }

    /**
     * Read without the lock; true once a page number reaches the server's page count.
     */
    public static boolean isAttentionLoaded() {
        return attentionLoaded;
    }

    /**
     * A new list, so callers can iterate or change it without the lock; the group objects in it
     * are the kept ones.
     */
    public static synchronized List<PersonGroup> getPersonGroupsCopy() {
        return new ArrayList<>(personGroups);
    }

    public static synchronized List<ContactPersonInfo> getGroupedContactsCopy() {
        return new ArrayList<>(groupedContacts);
    }

    /** Forgets everything, as after the user signs out. */
    public static void resetState() {
        // Clears lists and counters but keeps the instance, so the constructor does not run again
        // and the lists refill only from server loads.
        synchronized (PersonGroupDataManager.class) {
            personGroups.clear();
            groupedContacts.clear();
            attentions.clear();
            fans.clear();
            attentionPage = 0;
            attentionPageCount = 0;
            attentionLoaded = false;
            groupsLoaded = false;
            friendPage = 0;
            friendPageCount = 0;
            friendTotal = 0;
        }
    }

    // ---- what is kept ----

    public void addGroupedContacts(List<ContactPersonInfo> persons) {
        // A null list is ignored; each person is added unless an entry with the same uid and gid
        // is kept, so the same member twice in one group stays once while one uid in two groups
        // stays twice. A null uid never matches and is always added. Only memory changes, not the
        // DAO.
        if (persons == null) {
            return;
        }
        synchronized (PersonGroupDataManager.class) {
            for (ContactPersonInfo person : persons) {
                if (person != null && indexOf(groupedContacts, person.getUid(), person.getGid()) < 0) {
                    groupedContacts.add(person);
                }
            }
        }
    }

    public void removeGroupedContacts(List<ContactPersonInfo> persons) {
        if (persons == null) {
            return;
        }
        synchronized (PersonGroupDataManager.class) {
            for (ContactPersonInfo person : persons) {
                // Removes the first entry matching both uid and gid for each person; null and
                // unmatched persons are skipped.
                int index = person == null ? -1 : indexOf(groupedContacts, person.getUid(), person.getGid());
                if (index >= 0) {
                    groupedContacts.remove(index);
                }
            }
        }
    }

    public void addPersonGroup(PersonGroup group) {
        if (group == null) {
            return;
        }
        synchronized (PersonGroupDataManager.class) {
            // Ids are compared as strings, so an id already kept is not added again;
            // findPersonGroupById takes the class lock a second time on the same thread, which
            // Java allows.
            if (findPersonGroupById("" + group.getId()) == null) {
                personGroups.add(group);
            }
        }
    }

    public PersonGroup findPersonGroupById(String groupId) {
        synchronized (PersonGroupDataManager.class) {
            for (PersonGroup group : personGroups) {
                // Because ids are compared as text, "07" does not find group 7, and a null groupId
                // finds nothing.
                if (TextUtils.equals("" + group.getId(), groupId)) {
                    return group;
                }
            }
        }
        return null;
    }

    /** The grouped contact with this puid in the group of this id, or null when the group holds no such person. */
    public ContactPersonInfo findGroupedContact(String puid, int groupId) {
        synchronized (PersonGroupDataManager.class) {
            for (ContactPersonInfo person : groupedContacts) {
                // Matching needs both gid and puid, so the same person in another group is not
                // returned.
                if (person.getGid() == groupId && TextUtils.equals(person.getPuid(), puid)) {
                    return person;
                }
            }
        }
        return null;
    }

    /**
     * Collects members whose gid, as text, equals groupId; an unknown or null id gives an empty
     * list.
     */
    public List<ContactPersonInfo> getContactsInGroup(String groupId) {
        List<ContactPersonInfo> members = new ArrayList<>();
        synchronized (PersonGroupDataManager.class) {
            for (ContactPersonInfo person : groupedContacts) {
                if (TextUtils.equals("" + person.getGid(), groupId)) {
                    members.add(person);
                }
            }
        }
        return members;
    }

    /** The people the user follows for TYPE_ATTENTION, else the members of the user's groups. */
    public List<ContactPersonInfo> getNamedContacts(int type) {
        synchronized (PersonGroupDataManager.class) {
            // A copy of attentions for TYPE_ATTENTION and a copy of fans for any other value.
            return new ArrayList<>(type == TYPE_ATTENTION ? attentions : fans);
        }
    }

    /** The user's groups that have the person with this uid in them. */
    public List<PersonGroup> getGroupsOfUid(String uid) {
        List<PersonGroup> groups = new ArrayList<>();
        synchronized (PersonGroupDataManager.class) {
            for (ContactPersonInfo person : groupedContacts) {
                // findPersonGroupById returns the kept instance, so contains drops repeats when a
                // uid appears in one group more than once; rows whose gid has no kept group are
                // skipped.
                PersonGroup group = TextUtils.equals(person.getUid(), uid) ? findPersonGroupById("" + person.getGid()) : null;
                if (group != null && !groups.contains(group)) {
                    groups.add(group);
                }
            }
        }
        return groups;
    }

    /**
     * Same as getGroupsOfUid, matching on puid.
     */
    public List<PersonGroup> getGroupsOfPuid(String puid) {
        List<PersonGroup> groups = new ArrayList<>();
        synchronized (PersonGroupDataManager.class) {
            for (ContactPersonInfo person : groupedContacts) {
                PersonGroup group = TextUtils.equals(person.getPuid(), puid) ? findPersonGroupById("" + person.getGid()) : null;
                if (group != null && !groups.contains(group)) {
                    groups.add(group);
                }
            }
        }
        return groups;
    }

    /**
     * Counts only the followed people loaded so far, not a server total.
     */
    public int getFriendCount() {
        synchronized (PersonGroupDataManager.class) {
            return attentions.size();
        }
    }

    /** How many people follow the user on the server, loaded or not. */
    public int getTotalCount() {
        synchronized (PersonGroupDataManager.class) {
            // Example: server total 230 with two pages of 100 loaded gives 230; before any page
            // friendTotal is 0, so the loaded size counts.
            return Math.max(friendTotal, fans.size());
        }
    }

    /**
     * Read without the lock. Example: after page 1 of 3 this is true; both counters start at 0, so
     * it is false until a page loads.
     */
    public boolean hasMorePages() {
        return friendPage < friendPageCount;
    }

    /** Whether a friend of this group id is in a group of the user's own (group 0 is none). */
    public boolean isMoved(int groupId) {
        // Only the id is checked: any positive id counts as a group, and 0 or a negative id as
        // none.
        return groupId > 0;
    }

    public boolean isFriendByUid(String uid) {
        synchronized (PersonGroupDataManager.class) {
            // A null uid is never found, so it reads as not followed.
            return indexOfUid(attentions, uid) >= 0;
        }
    }

    public boolean isFriendByPuid(String puid) {
        synchronized (PersonGroupDataManager.class) {
            return indexOfPuid(attentions, puid) >= 0;
        }
    }

    /** 1 when the user follows the person with this uid, else 0. */
    public int getFollowStatus(String uid) {
        synchronized (PersonGroupDataManager.class) {
            return indexOfUid(attentions, uid) >= 0 ? 1 : 0;
        }
    }

    /** 0 for someone the user does not follow, 1 for someone followed, 2 when they follow back. */
    public int getRelationByUid(String uid) {
        synchronized (PersonGroupDataManager.class) {
            int index = indexOfUid(attentions, uid);
            // Example: a followed person with eachother 1 gives 2, with any other eachother value
            // 1, and an unknown uid gives 0.
            return index < 0 ? 0 : attentions.get(index).getEachother() == 1 ? 2 : 1;
        }
    }

    /**
     * Same result as getRelationByUid, looked up by puid.
     */
    public int getRelationByPuid(String puid) {
        synchronized (PersonGroupDataManager.class) {
            int index = indexOfPuid(attentions, puid);
            return index < 0 ? 0 : attentions.get(index).getEachother() == 1 ? 2 : 1;
        }
    }

    /** After the user follows this person: keeps them followed, noting whether they follow back. */
    public void updateEachOther(String uid, boolean followsBack) {
        // A uid not in the list gets a new entry carrying only that uid, so puid and name lookups
        // miss it until the list reloads; memory only, the DAO is not written.
        synchronized (PersonGroupDataManager.class) {
            int index = indexOfUid(attentions, uid);
            ContactPersonInfo person;
            if (index >= 0) {
                person = attentions.get(index);
            } else {
                person = new ContactPersonInfo();
                person.setUid(uid);
                attentions.add(person);
            }
            person.setEachother(followsBack ? 1 : 0);
        }
    }

    /** After the user stops following this person: drops them from the lists and the groups. */
    public void removeFriendLocal(String uid, String puid) {
        synchronized (PersonGroupDataManager.class) {
            // Walks both lists from the end so a removal does not skip the next entry; a person
            // matches on uid or on puid, and a null argument matches nothing on its field.
            // Followers and the DAOs are left unchanged.
            for (List<ContactPersonInfo> list : new List[]{attentions, groupedContacts}) {
                for (int i = list.size() - 1; i >= 0; i--) {
                    ContactPersonInfo person = list.get(i);
                    if (uid != null && TextUtils.equals(person.getUid(), uid) || puid != null && TextUtils.equals(person.getPuid(), puid)) {
                        list.remove(i);
                    }
                }
            }
        }
    }

    /** The name the user gave a friend, or defaultName for anyone who is not a named friend. */
    public String getRemarkByUidOrDefault(String uid, String defaultName) {
        synchronized (PersonGroupDataManager.class) {
            int index = indexOfUid(attentions, uid);
            // A null or empty remark falls back to defaultName, as does an unknown uid.
            return index >= 0 && !TextUtils.isEmpty(attentions.get(index).getName()) ? attentions.get(index).getName() : defaultName;
        }
    }

    public String getRemarkByPuidOrDefault(String puid, String defaultName) {
        synchronized (PersonGroupDataManager.class) {
            int index = indexOfPuid(attentions, puid);
            return index >= 0 && !TextUtils.isEmpty(attentions.get(index).getName()) ? attentions.get(index).getName() : defaultName;
        }
    }

    /**
     * True only for a followed person whose topsign is exactly 1.
     */
    public boolean isTopByUid(String uid) {
        synchronized (PersonGroupDataManager.class) {
            int index = indexOfUid(attentions, uid);
            if (index >= 0) {
                return attentions.get(index).getTopsign() == 1;
            }
            return false;
        }
    }

    /**
     * Sets the flag in memory, then tells the server in the background with no listener.
     */
    public void markTop(String uid) {
        setTopSign(uid, 1);
    }

    public void clearTopSign(String uid) {
        setTopSign(uid, 0);
    }

    /** The names of the circles among groups whose ids are listed, joined by commas. */
    public String joinGroupNames(String[] groupIds, List<Group> groups) {
        // For each id in order, appends the name of the first Group with that id; ids with no
        // match add nothing. Example: ids ["3", "9"] with groups 3 named A and 9 named B give
        // "A,B"; with only group 3 present, "A".
        StringBuilder names = new StringBuilder();
        if (groupIds == null || groups == null) {
            return "";
        }
        for (String id : groupIds) {
            for (Group group : groups) {
                if (group != null && TextUtils.equals(group.getId(), id)) {
                    if (names.length() > 0) {
                        names.append(',');
                    }
                    names.append(group.getName());
                    break;
                }
            }
        }
        return names.toString();
    }

    // ---- loading ----

    public void getPersonGroupsAsync(final TaskListener listener) {
        // Read without the lock; cached groups still go through deliverLater, so the listener sees
        // the same callback order as after a server load.
        if (groupsLoaded) {
            deliverLater(listener, getPersonGroupsCopy());
        } else {
            loadPersonGroupsFromServer(listener);
        }
    }

    public void loadPersonGroupsFromServer(final TaskListener listener) {
        // Asks getFriendGroups with only the user's puid.
        request(listener, "getFriendGroups", params(), new TypeToken<TDataList<PersonGroup>>() {
        }.getType(), new Apply<TDataList<PersonGroup>>() {
            @Override
            public void apply(TDataList<PersonGroup> answer) {
                List<PersonGroup> list = listOf(answer);
                // Sorted ascending by norder so the kept list and the DAO hold groups in the
                // user's order.
                Collections.sort(list, new Comparator<PersonGroup>() {
                    @Override
                    public int compare(PersonGroup a, PersonGroup b) {
                        return a.getNorder() - b.getNorder();
                    }
                });
                // The list is swapped under the lock, then the DAO is rewritten outside it on the
                // worker thread.
                synchronized (PersonGroupDataManager.class) {
                    personGroups.clear();
                    personGroups.addAll(list);
                    groupsLoaded = true;
                }
                PersonGroupDao.getInstance(context).deleteAll();
                PersonGroupDao.getInstance(context).insertAll(list);
            }
        });
    }

    /** Loads the next page of the people following the user, or the first again when reset. */
    public void refreshFriendsPage(final TaskListener listener, final boolean reset) {
        // Example: reset gives page 1; otherwise, after page 2 comes page 3. The page is recorded
        // only when the server answers with result 1.
        final int page = reset ? 1 : friendPage + 1;
        Map<String, String> params = params();
        // Asks who follows the signed-in user (isfollower 0), at the full FOLLOWERS_API address
        // instead of under FRIEND_API.
        params.put("uid", AccountManager.getInstance().getAccount().getUid());
        params.put("isfollower", "0");
        params.put("page", "" + page);
        params.put("pageSize", "" + PAGE_SIZE);
        request(listener, FOLLOWERS_API, params, new TypeToken<TDataList<ContactPersonInfo>>() {
        }.getType(), new Apply<TDataList<ContactPersonInfo>>() {
            @Override
            public void apply(TDataList<ContactPersonInfo> answer) {
                synchronized (PersonGroupDataManager.class) {
                    // Clearing waits until page 1 has arrived, so a failed reset keeps the old
                    // followers.
                    if (reset) {
                        fans.clear();
                    }
                    for (ContactPersonInfo person : listOf(answer)) {
                        // A uid seen on an earlier page is kept once.
                        if (indexOfUid(fans, person.getUid()) < 0) {
                            fans.add(person);
                        }
                    }
                    friendPage = page;
                    // Without page data the current page becomes the last and the total falls back
                    // to what is loaded, so hasMorePages turns false.
                    friendPageCount = answer.getData() == null ? page : answer.getData().getPageCount();
                    friendTotal = answer.getData() == null ? fans.size() : answer.getData().getAllCount();
                }
            }
        });
    }

    /** Loads the next page of the people the user follows, or the first again when reset. */
    private void loadAttentionPage(final TaskListener listener, final boolean reset) {
        // Page numbers work as in refreshFriendsPage; only a successful apply advances
        // attentionPage.
        final int page = reset ? 1 : attentionPage + 1;
        Map<String, String> params = params();
        params.put("page", "" + page);
        params.put("pageSize", "" + PAGE_SIZE);
        request(listener, "getAttentionList", params, new TypeToken<TDataList<ContactPersonInfo>>() {
        }.getType(), new Apply<TDataList<ContactPersonInfo>>() {
            @Override
            public void apply(TDataList<ContactPersonInfo> answer) {
                List<ContactPersonInfo> stored;
                synchronized (PersonGroupDataManager.class) {
                    if (reset) {
                        attentions.clear();
                    }
                    for (ContactPersonInfo person : listOf(answer)) {
                        if (indexOfUid(attentions, person.getUid()) < 0) {
                            // New followed people are stored with gid 0, the marker that separates
                            // followed rows from group-member rows.
                            person.setGid(0);
                            attentions.add(person);
                        }
                    }
                    attentionPage = page;
                    attentionPageCount = answer.getData() == null ? page : answer.getData().getPageCount();
                    // Example: with 250 followed and a server page count of 3, pages 1 and 2 leave
                    // this false and page 3 sets it true; missing page data sets the count to the
                    // current page, which ends paging.
                    attentionLoaded = attentionPage >= attentionPageCount;
                    // A snapshot is taken under the lock and written to the DAO after the lock is
                    // released.
                    stored = new ArrayList<>(attentions);
                }
                PersonInGroupDao.getInstance(context).refreshAttention(stored);
            }
        });
    }

    public void loadMyAttention(TaskListener listener) {
        // Once every page is loaded, the kept list is delivered without a request.
        if (attentionLoaded) {
            deliverLater(listener, getNamedContacts(TYPE_ATTENTION));
        } else {
            loadMyAttentionFromServer(listener);
        }
    }

    /** Loads every page of the people the user follows. */
    public void loadMyAttentionFromServer(final TaskListener listener) {
        // One callback object drives every page. finish calls onError before onPostExecute, so the
        // failure stored here is seen in the same delivery and cleared before the next page.
        loadAttentionPage(new TaskCallback<Object>() {
            private Throwable failure;

            @Override
            public void onError(Throwable error) {
                failure = error;
            }

            @Override
            public void onPostExecute(Object result) {
                Throwable error = failure;
                failure = null;
                // Another page is requested only when this one succeeded (a TData with result 1
                // and no error) and the last page is not reached yet; an error, a refused answer
                // or the last page passes the final result and error to the caller's listener.
                if (error == null && result instanceof TData && ((TData<?>) result).getResult() == 1 && !attentionLoaded) {
                    loadAttentionPage(this, false);
                } else {
                    finish(listener, result, error);
                }
            }
        }, true);
    }

    /** Loads who is in which of the user's groups. */
    public void loadGroupedContactsFromServer(final TaskListener listener) {
        // Replaces the whole grouped-member list and its DAO rows with the server's answer; an
        // answer without a list empties both.
        request(listener, "getGroupMembers", params(), new TypeToken<TDataList<ContactPersonInfo>>() {
        }.getType(), new Apply<TDataList<ContactPersonInfo>>() {
            @Override
            public void apply(TDataList<ContactPersonInfo> answer) {
                List<ContactPersonInfo> stored;
                synchronized (PersonGroupDataManager.class) {
                    groupedContacts.clear();
                    groupedContacts.addAll(listOf(answer));
                    stored = new ArrayList<>(groupedContacts);
                }
                PersonInGroupDao.getInstance(context).refreshAll(stored);
            }
        });
    }

    // ---- changes ----

    public void createGroup(String name, TaskListener listener) {
        Map<String, String> params = params();
        params.put("name", name);
        request(listener, "createFriendGroup", params, new TypeToken<TData<PersonGroup>>() {
        }.getType(), new Apply<TData<PersonGroup>>() {
            @Override
            public void apply(TData<PersonGroup> answer) {
                // The group is kept only when the server returns it, and addPersonGroup skips an
                // id that is already kept.
                if (answer.getData() != null) {
                    addPersonGroup(answer.getData());
                    PersonGroupDao.getInstance(context).insertOrUpdate(answer.getData());
                }
            }
        });
    }

    public void renameGroup(final String groupId, final String name, TaskListener listener) {
        Map<String, String> params = params();
        params.put("groupId", groupId);
        params.put("name", name);
        request(listener, "renameFriendGroup", params, new TypeToken<TData<Object>>() {
        }.getType(), new Apply<TData<Object>>() {
            @Override
            public void apply(TData<Object> answer) {
                // Renames the kept group object in place and updates its DAO row; an id not kept
                // changes nothing locally.
                PersonGroup group = findPersonGroupById(groupId);
                if (group != null) {
                    group.setName(name);
                    PersonGroupDao.getInstance(context).update(group);
                }
            }
        });
    }

    /** Saves the groups' order as the list has it. */
    public void updateGroupOrder(final List<PersonGroup> ordered, TaskListener listener) {
        // Example: groups with ids 5, 2, 8 in this order send "5,2,8"; on success they get norder
        // 0, 1, 2 and become the kept list. The DAO is not updated here.
        StringBuilder ids = new StringBuilder();
        for (PersonGroup group : ordered) {
            ids.append(ids.length() > 0 ? "," : "").append(group.getId());
        }
        Map<String, String> params = params();
        params.put("groupIds", ids.toString());
        request(listener, "sortFriendGroups", params, new TypeToken<TData<Object>>() {
        }.getType(), new Apply<TData<Object>>() {
            @Override
            public void apply(TData<Object> answer) {
                synchronized (PersonGroupDataManager.class) {
                    for (int i = 0; i < ordered.size(); i++) {
                        ordered.get(i).setNorder(i);
                    }
                    personGroups.clear();
                    personGroups.addAll(ordered);
                }
            }
        });
    }

    /**
     * The empty source id parses to 0, so moveContacts removes nothing and only adds the members
     * to groupId.
     */
    public void addContactsToGroup(String groupName, final String groupId, final List<ContactPersonInfo> persons,
                                   TaskListener listener) {
        moveContacts("addFriendsToGroup", "", groupId, persons, listener);
    }

    /**
     * Each member leaves fromGroupId and joins toGroupId.
     */
    public void transferContacts(String fromGroupId, String toGroupId, ArrayList<ContactPersonInfo> persons,
                                 TaskListener listener) {
        moveContacts("moveFriendsToGroup", fromGroupId, toGroupId, persons, listener);
    }

    /**
     * After the user confirms, the members move to group "0", which parses to 0 and so only
     * removes them from groupId.
     */
    public void confirmRemoveMembers(Activity activity, final String groupId, final List<ContactPersonInfo> persons,
                                     final TaskListener listener) {
        confirm(activity, "从分组中移除选中的好友？", new Runnable() {
            @Override
            public void run() {
                moveContacts("moveFriendsToGroup", groupId, "0", persons, listener);
            }
        });
    }

    /** groupIds: the ids, comma separated; groups: the same groups when the caller has them. */
    public void confirmDeleteGroups(Activity activity, final String groupIds, final ArrayList<PersonGroup> groups,
                                    final TaskListener listener) {
        // Ids come from the comma-separated text, trimmed and with blanks dropped; only when none
        // remain are the given groups' ids used. Example: "3, ,5" gives 3 and 5.
        final List<String> ids = new ArrayList<>();
        for (String id : TextUtils.split(groupIds == null ? "" : groupIds, ",")) {
            if (!id.trim().isEmpty()) ids.add(id.trim());
        }
        if (ids.isEmpty() && groups != null) {
            for (PersonGroup group : groups) ids.add("" + group.getId());
        }
        // The request is sent only from the dialog's positive button.
        confirm(activity, "删除分组后，组内好友将移出分组，确定删除？", new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = params();
                params.put("groupIds", TextUtils.join(",", ids));
                request(listener, "deleteFriendGroups", params, new TypeToken<TData<Object>>() {
                }.getType(), new Apply<TData<Object>>() {
                    @Override
                    public void apply(TData<Object> answer) {
                        // On success the groups, and every member row with one of those gids,
                        // leave memory; then each group row is deleted from the DAO.
                        synchronized (PersonGroupDataManager.class) {
                            for (int i = personGroups.size() - 1; i >= 0; i--) {
                                if (ids.contains("" + personGroups.get(i).getId())) {
                                    personGroups.remove(i);
                                }
                            }
                            for (int i = groupedContacts.size() - 1; i >= 0; i--) {
                                if (ids.contains("" + groupedContacts.get(i).getGid())) {
                                    groupedContacts.remove(i);
                                }
                            }
                        }
                        for (String id : ids) {
                            PersonGroupDao.getInstance(context).delete(id);
                        }
                    }
                });
            }
        });
    }

    /**
     * Calls removeFriend with the callback only if the user accepts the dialog.
     */
    public void confirmRemoveFriend(Activity activity, final String uid, final String puid, final TaskCallback callback) {
        confirm(activity, "确定删除该好友？", new Runnable() {
            @Override
            public void run() {
                removeFriend(uid, puid, callback);
            }
        });
    }

    /** Stops following the person, on the server and then here. */
    public void removeFriend(final String uid, final String puid, TaskListener listener) {
        // On success removeFriendLocal drops the person from the followed people and the groups in
        // memory.
        Map<String, String> params = params();
        params.put("friendUid", uid);
        params.put("friendPuid", puid);
        request(listener, "deleteFriend", params, new TypeToken<TData<Object>>() {
        }.getType(), new Apply<TData<Object>>() {
            @Override
            public void apply(TData<Object> answer) {
                removeFriendLocal(uid, puid);
            }
        });
    }

    /** Asks to follow the person; classId names the class they were met in, when there is one. */
    public void requestAddFriend(String uid, String puid, String classId, TaskListener listener) {
        Map<String, String> params = params();
        params.put("friendUid", uid);
        params.put("friendPuid", puid);
        // A null classId is sent as an empty value.
        params.put("classId", classId == null ? "" : classId);
        request(listener, "addFriend", params, new TypeToken<TDataList<ContactPersonInfo>>() {
        }.getType(), new Apply<TDataList<ContactPersonInfo>>() {
            @Override
            public void apply(TDataList<ContactPersonInfo> answer) {
                // Each person the server returns is added as a followed person with gid 0, unless
                // the uid is already kept; the DAO is not written.
                synchronized (PersonGroupDataManager.class) {
                    for (ContactPersonInfo person : listOf(answer)) {
                        if (indexOfUid(attentions, person.getUid()) < 0) {
                            person.setGid(0);
                            attentions.add(person);
                        }
                    }
                }
            }
        });
    }

    /**
     * A name that is empty after trimming closes the dialog without a request.
     */
    public void showCreateGroupDialog(Activity activity, final TaskListener listener) {
        final EditText input = new EditText(activity);
        input.setHint("分组名称");
        new AlertDialog.Builder(activity).setTitle("新建分组").setView(input)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> {
                    String name = input.getText().toString().trim();
                    if (!name.isEmpty()) {
                        createGroup(name, listener);
                    }
                }).show();
    }

    // ---- helpers ----

    private interface Apply<T> {
        /**
         * Runs on the worker thread, only for an answer with result 1, before the listener is
         * told.
         */
        void apply(T answer);
    }

    /**
     * Every request carries the signed-in user's puid, so an account must be present whenever a
     * request is built.
     */
    private Map<String, String> params() {
        Map<String, String> params = new HashMap<>();
        params.put("puid", AccountManager.getInstance().getAccount().getPuid());
        return params;
    }

    /**
     * The topsign changes in memory before the request and whatever its answer; with no listener
     * and no apply, the server's reply is not used.
     */
    private void setTopSign(final String uid, int top) {
        synchronized (PersonGroupDataManager.class) {
            int index = indexOfUid(attentions, uid);
            if (index >= 0) {
                attentions.get(index).setTopsign(top);
            }

        }
        Map<String, String> params = params();
        params.put("uid", uid);
        params.put("top", "" + top);
        request(null, "setFollowTop", params, new TypeToken<TData<Object>>() {
        }.getType(), null);
    }

    /**
     * Sends the persons' uids joined by commas (empty for an empty list), with the source and
     * target ids; a null fromGroupId is sent as empty.
     */
    private void moveContacts(String action, final String fromGroupId, final String toGroupId,
                              final List<ContactPersonInfo> persons, TaskListener listener) {
        StringBuilder uids = new StringBuilder();
        for (ContactPersonInfo person : persons) {
            uids.append(uids.length() > 0 ? "," : "").append(person.getUid());
        }
        Map<String, String> params = params();
        params.put("fromGroupId", fromGroupId == null ? "" : fromGroupId);
        params.put("groupId", toGroupId);
        params.put("uids", uids.toString());
        request(listener, action, params, new TypeToken<TDataList<ContactPersonInfo>>() {
        }.getType(), new Apply<TDataList<ContactPersonInfo>>() {
            @Override
            public void apply(TDataList<ContactPersonInfo> answer) {
                // Null, empty or non-numeric ids become 0, meaning no group.
                int from = parseInt(fromGroupId);
                int to = parseInt(toGroupId);
                List<ContactPersonInfo> stored;
                synchronized (PersonGroupDataManager.class) {
                    for (ContactPersonInfo person : persons) {
                        // Example: moving a uid from "3" to "7" removes its gid-3 row and adds one
                        // with gid 7, unless a gid-7 row for that uid exists. A source of 0
                        // removes nothing and a target of 0 adds nothing.
                        int index = indexOf(groupedContacts, person.getUid(), from);
                        if (from > 0 && index >= 0) {
                            groupedContacts.remove(index);
                        }
                        if (to > 0 && indexOf(groupedContacts, person.getUid(), to) < 0) {
                            // The gid is set on the object deepCopy returns, not on the caller's
                            // person.
                            ContactPersonInfo member = ObjectSerializer.deepCopy(person);
                            member.setGid(to);
                            groupedContacts.add(member);
                        }
                    }
                    stored = new ArrayList<>(groupedContacts);
                }
                // The DAO is rewritten from a snapshot of the whole member list.
                PersonInGroupDao.getInstance(context).refreshAll(stored);
            }
        });
    }

    /**
     * Posts to the friend API off the main thread; applies a successful answer (result 1) to the kept
     * lists before the listener hears of it.
     */
    private <T extends TData<?>> void request(final TaskListener listener, final String action,
                                             final Map<String, String> params, final Type type, final Apply<T> apply) {
        // onPreExecute runs on the calling thread before the work is queued.
        if (listener != null) {
            listener.onPreExecute();
        }
        ThreadPools.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                T answer = null;
                Throwable error = null;
                try {
                    String text = HttpUtil2.post(action.startsWith("https://") ? action : FRIEND_API + action, params);
                    answer = text == null ? null : gson.<T>fromJson(text, type);
                    // An answer whose result is not 1 reaches the listener unchanged and without
                    // error, and the lists stay as they were.
                    if (answer != null && answer.getResult() == 1 && apply != null) {
                        apply.apply(answer);
                    }
                } catch (RuntimeException e) {
                    error = e;
                }
                final T result = answer;
                // A null answer without an exception becomes an IllegalStateException naming the
                // action, so a TaskCallback always gets either onError or onComplete.
                final Throwable failure = error != null ? error
                        : result == null ? new IllegalStateException("no answer from " + action) : null;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        finish(listener, result, failure);
                    }
                });
            }
        });
    }

    /**
     * A TaskCallback hears onError or onComplete first; every listener then gets onPostExecute
     * with the result, which may be null after a failure.
     */
    @SuppressWarnings("unchecked")
    private static void finish(TaskListener listener, Object result, Throwable error) {
        if (listener == null) {
            return;
        }
        if (listener instanceof TaskCallback) {
            if (error != null) {
                ((TaskCallback<Object>) listener).onError(error);
            } else {
                ((TaskCallback<Object>) listener).onComplete(result);
            }
        }
        listener.onPostExecute(result);
    }

    /**
     * onPreExecute runs now and the result arrives on a later pass of the main loop, the same
     * order as a server load.
     */
    private void deliverLater(final TaskListener listener, final Object result) {
        if (listener == null) {
            return;
        }
        listener.onPreExecute();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                finish(listener, result, null);
            }
        });
    }

    /**
     * A null answer, page or list gives an empty list; otherwise a new list, so apply code can
     * change it freely.
     */
    private static <T> List<T> listOf(TDataList<T> answer) {
        TList<T> page = answer == null ? null : answer.getData();
        return page == null || page.getList() == null ? new ArrayList<T>() : new ArrayList<>(page.getList());
    }

    /**
     * A null uid returns -1 without scanning.
     */
    private static int indexOfUid(List<ContactPersonInfo> list, String uid) {
        for (int i = 0; uid != null && i < list.size(); i++) {
            if (TextUtils.equals(list.get(i).getUid(), uid)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Matches uid and gid together, so one person is found once per group.
     */
    private static int indexOf(List<ContactPersonInfo> list, String uid, int gid) {
        for (int i = 0; uid != null && i < list.size(); i++) {
            if (TextUtils.equals(list.get(i).getUid(), uid) && list.get(i).getGid() == gid) {
                return i;
            }
        }
        return -1;
    }

    private static int indexOfPuid(List<ContactPersonInfo> list, String puid) {
        for (int i = 0; puid != null && i < list.size(); i++) {
            if (TextUtils.equals(list.get(i).getPuid(), puid)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns 0 for null, empty or non-numeric text, which callers read as no group.
     */
    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The negative button only closes the dialog; the action runs on the main thread when the
     * positive one is pressed.
     */
    private static void confirm(Activity activity, String message, final Runnable action) {
        new AlertDialog.Builder(activity).setMessage(message)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> action.run())
                .show();
    }
}
