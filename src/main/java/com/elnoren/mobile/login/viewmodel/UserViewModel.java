/*
 * Backs a user-profile screen: it loads another user's profile, the units they belong to and their
 * class groups, and turns contact data into gray-marked label text. Each load method attaches a
 * repository LiveData to one of three MediatorLiveData outputs and detaches it once a usable
 * response arrives. The results are also cached in fields: the loaded profile in userProfile, the
 * filtered units in userUnits, and the classes in userUnitClassMap. Several methods dereference
 * userProfile, so they depend on loadUserProfile having delivered a profile first.
 * getClassMapForUnits joins the two caches and needs both unit and class loads to have finished.
 */
package com.elnoren.mobile.login.viewmodel;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import app.api.UserDataSource;

import com.elnoren.library.network.ApiDataEmptyException;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.manager.ChatCourseRepository;
import com.elnoren.mobile.chat.manager.CreateChatOrAddMemberManager;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.login.model.AttentionState;
import com.elnoren.mobile.login.model.ResponseStatus;
import com.elnoren.mobile.login.model.UserUnitClass;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.main.branch.model.UserUnit;
import com.elnoren.mobile.main.branch.model.UserUnitItem;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.model.UnitConfigInfo;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.manager.AttentionManager;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.gartetor.task.TaskListener;
import com.gartetor.to.TMsg;

import app.net2.Resource2;

import app.util4.CommonUtils2;

import app.contacts.ContactPersonDao;

import app.error.ErrorMessages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UserViewModel extends AndroidViewModel {
    private UserProfile userProfile;
    /**
     * Starts empty and is overwritten each time buildAttentionLabel runs, so it reflects the last
     * label built rather than stored contact data.
     */
    private String userRemark =  "";
    private UserFlower userFlower;
    private PersonGroupDataManager contactManager;
    private ContactPersonDao remarkManager;
    private UserDataSource repository;
    private MediatorLiveData<List<UserUnitItem>> userUnitItems;
    /**
     * One list instance is reused: it is cleared and refilled on each successful unit load, and
     * the same object is pushed to observers and returned by getUserUnits.
     */
    private ArrayList<UserUnitItem> userUnits;
    private MediatorLiveData<ResponseStatus<List<UserUnitClass>>> classStatus;
    /**
     * Keyed by the schoolid of each class, which getClassMapForUnits matches against the string
     * form of a unit item's fid.
     */
    private Map<String, List<UserUnitClass>> userUnitClassMap;
    private MediatorLiveData<TMsg<UserProfile>> profileResult ;
    public UserViewModel(@NonNull Application application) {
        super(application);
        userUnitItems = new MediatorLiveData<>();
        userUnits = new ArrayList<>();
        classStatus = new MediatorLiveData<>();
        userUnitClassMap = new HashMap<>();
        profileResult = new MediatorLiveData<>();
        repository = new UserDataSource();
        contactManager = PersonGroupDataManager.getInstance(application);
        remarkManager = ContactPersonDao.getInstance(application);
    }

    /**
     * Requires userProfile to be set by loadUserProfile, since both the alias lookup and
     * getGroupNames read it. When showRemark is false, the cached remark is reset to empty, so the
     * label shows only the group part.
     */
    public SpannableString buildAttentionLabel(Context context, boolean showRemark, boolean isFriend){
        if (showRemark) {
            userRemark = ContactPersonDao.getInstance(context).getAliasByPuid(userProfile.getPuid());
        } else {
            userRemark = "";
        }

        String groupName = getGroupNames(userProfile);
        return buildLabelText(context, isFriend, userRemark, groupName);
    }

    /**
     * Expects group to be null/blank or to begin with the three-character label prefix that
     * getGroupNames prepends; the fixed span offsets below cover exactly that prefix, and a
     * shorter group would put them past the end of the text.
     */
    public SpannableString buildLabelText(Context context, boolean isFriend, String remark, String group){
        SpannableString spString = null;
        if (isFriend) {
            // With neither a remark nor a group, a default placeholder string is shown entirely in
            // gray.
            if (CommonUtils2.isBlank(remark) && CommonUtils2.isBlank(group)) {
                remark = context.getString(R.string.make_group_default);
                spString = new SpannableString(remark);
                ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(Color.parseColor("#FF999999"));
                spString.setSpan(foregroundSpan, 0, remark.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (!CommonUtils2.isBlank(remark) && !CommonUtils2.isBlank(group)) {
                // endIndex marks where the separator goes. Example: remark "Ann" (3 chars) plus
                // group gives "Ann，" and then the prefix at offsets 4 to 7, so only the group
                // label prefix turns gray.
                int endIndex = remark.length();
                remark = remark + "，" + group;
                spString = new SpannableString(remark);
                ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(
                        Color.parseColor("#FF999999"));
                spString.setSpan(foregroundSpan, endIndex + 1, endIndex + 4,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (!CommonUtils2.isBlank(remark) && CommonUtils2.isBlank(group)) {
                // A remark alone needs no coloring; the fallback at the end wraps the plain
                // remark.
                spString = null;
            } else if (CommonUtils2.isBlank(remark) && !CommonUtils2.isBlank(group)) {
                // The added prefix is three characters and the group prefix another three, so the
                // span 0..6 grays both labels and leaves the group names in the default color.
                remark = "备注、" + group;
                spString = new SpannableString(remark);
                ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(
                        Color.parseColor("#FF999999"));
                spString.setSpan(foregroundSpan, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            // For non-friends the remark is ignored and only the group or a placeholder label is
            // shown.
            if (CommonUtils2.isBlank(group)) {
                remark = context.getString(R.string.group_label);
                spString = new SpannableString(remark);
                ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(
                        Color.parseColor("#FF999999"));
                spString.setSpan(foregroundSpan, 0, remark.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                remark = group;
                spString = new SpannableString(remark);
                ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(
                        Color.parseColor("#FF999999"));
                // Grays only the three-character group label prefix, leaving the joined group
                // names uncolored.
                spString.setSpan(foregroundSpan, 0, 3,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if(spString != null){
            return spString;
        } else {
            return new SpannableString(remark);
        }
    }



    public int getScreenWidth(FragmentActivity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // Reads the metrics of the default display, so the result is the full display width in
        // pixels rather than the width of this activity's content area.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public int measureWidth(final View childView) {
        // UNSPECIFIED with size 0 lets the view report its natural width with no parent
        // constraint.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        childView.measure(w, h);
        return childView.getMeasuredWidth();
    }

    /**
     * 在后台线程中将用户资料保存到本地
     */
    public void updateProfile(final UserProfile up) {
        // The write runs on a throwaway thread with no callback, so callers cannot tell when or
        // whether the local save finished.
        new Thread() {
            @Override
            public void run() {
                remarkManager.insertOrUpdateFromProfile(up);
            }
        }.start();
    }
    public void loadUserUnits(String puid) {
        // The viewed user's puid and the signed-in account's puid are both sent, so the server can
        // answer based on what this viewer may see.
        final String mPuid = AccountManager.getInstance().getAccount().getPuid();
        final LiveData<Resource2<ResponseResult<UserUnit>>> liveData = repository.fetchUserSchoolPrivacy(puid, mPuid);
        userUnitItems.addSource(liveData, new Observer<Resource2<ResponseResult<UserUnit>>>() {
            @Override
            public void onChanged(@Nullable Resource2<ResponseResult<UserUnit>> response) {
                // Non-success responses are ignored and leave the source attached, so a later
                // emission from the same LiveData can still complete the load.
                if (response.isSuccess()) {
                    ResponseResult<UserUnit> responseResult = response.data;
                    // Only a result code of 1 replaces the cached units. Any other code skips the
                    // clear, and the previous list is republished unchanged.
                    if (responseResult != null && responseResult.getResult() == 1) {
                        UserUnit unit = responseResult.getData();
                        List<UserUnitItem> resultItems = filterItemsByConfig(unit.getConfigList());
                        // Cleared even when filtering yields null, such as when the account has no
                        // unit configs, so observers then receive an empty list.
                        userUnits.clear();
                        if (resultItems != null && !resultItems.isEmpty()) {
                            userUnits.addAll(resultItems);
                        }
                    }
                    // Detached after the first successful response so that repeated calls do not
                    // leave stale sources feeding the same mediator.
                    userUnitItems.removeSource(liveData);
                    userUnitItems.setValue(userUnits);
                }


            }
        });
    }

    public ArrayList<UserUnitItem> getUserUnits() {
        return userUnits;
    }


    /**
     * Returns null, not an empty map, when no units are loaded. Units whose fid has no classes are
     * left out. Example: units with fid 7 and 9, classes only under "7" → {"7": [...]}.
     */
    public HashMap<String, List<UserUnitClass>> getClassMapForUnits() {

        HashMap<String, List<UserUnitClass>> map = new HashMap<>();
        if (userUnits == null || userUnits.isEmpty()) {
            return null;
        }
        for (UserUnitItem item : userUnits) {
            String fid = item.getFid() + "";
            List<UserUnitClass> classes = userUnitClassMap.get(fid);
            if (classes != null && !classes.isEmpty()) {
                map.put(fid, classes);
            }
        }

        return map;
    }

    /**
     * Copies only the listed identity and contact fields; anything else on a new Account stays at
     * its default.
     */
    public Account toAccount(UserProfile userProfile) {
        if (userProfile == null) {
            return null;
        }
        Account account = new Account();
        account.setUid(userProfile.getUid());
        account.setName(userProfile.getName());
        account.setSex(userProfile.getSex());
        account.setPic(userProfile.getPic());
        account.setFid(userProfile.getFid());
        account.setDept(userProfile.getDept());
        account.setRights(userProfile.getRights());
        account.setEmail(userProfile.getEmail());
        account.setPhone(userProfile.getPhone());
        account.setPuid(userProfile.getPuid());
        return account;
    }

    public MediatorLiveData<ResponseStatus<List<UserUnitClass>>> getClassStatus() {
        return classStatus;
    }

    public MediatorLiveData<TMsg<UserProfile>> getProfileResult() {
        return profileResult;
    }

    public MediatorLiveData<List<UserUnitItem>> getUserUnitItems() {
        return userUnitItems;
    }

    public void loadUserUnitClasses(String puid) {
        final LiveData<Resource2<ResponseStatus<List<UserUnitClass>>>> liveData = repository
            .fetchPersonByUserId(puid);
        classStatus.addSource(liveData, new Observer<Resource2<ResponseStatus<List<UserUnitClass>>>>() {
            @Override
            public void onChanged(@Nullable Resource2<ResponseStatus<List<UserUnitClass>>> response) {
                // As with units, only a successful response is handled; others leave the source
                // attached.
                if (response.isSuccess()) {
                    ResponseStatus<List<UserUnitClass>> classList = response.data;
                    // The cache is cleared before the status check, so a failed-status reply
                    // empties it while still publishing that status to observers.
                    userUnitClassMap.clear();
                    if (classList != null && classList.isStatus()) {
                        List<UserUnitClass> classes = classList.getData();
                        if (classes != null && !classes.isEmpty()) {
                            Map<String, List<UserUnitClass>> classMap = buildClassMap(classes);
                            userUnitClassMap.putAll(classMap);
                        }
                    }
                    classStatus.removeSource(liveData);
                    classStatus.setValue(classList);
                }
            }
        });
    }

    /**
     * Groups classes by schoolid, drops entries whose three group names are all blank, and keeps
     * one entry per distinct name triple within a school. Example: two rows for school "5" both
     * named (A, B, null) → one entry under "5".
     */
    private Map<String, List<UserUnitClass>> buildClassMap(List<UserUnitClass> classList) {
        Map<String, List<UserUnitClass>> map = new HashMap<>();
        for (UserUnitClass uuc : classList) {
            String schoolid = uuc.getSchoolid();
            if (CommonUtils2.isBlank(uuc.getGroup1Name()) && CommonUtils2.isBlank(uuc.getGroup2Name()) && CommonUtils2.isBlank(uuc.getGroup3Name())) {
                continue;
            }
            List<UserUnitClass> list = map.get(schoolid);
            // A new list is only put into the map at the end of the loop body, so a skipped blank
            // entry never creates an empty school key.
            if (list == null) {
                list = new ArrayList<UserUnitClass>();
            }
            boolean hasClassExist = false;
            for (Iterator<UserUnitClass> iterator = list.iterator(); iterator.hasNext(); ) {
                UserUnitClass userUnitClass = iterator.next();
                String group1Name = userUnitClass.getGroup1Name();
                String group2Name = userUnitClass.getGroup2Name();
                String group3Name = userUnitClass.getGroup3Name();
                // The first occurrence of a name triple wins; later duplicates are not added.
                if (TextUtils.equals(group1Name, uuc.getGroup1Name()) &&
                        TextUtils.equals(group2Name, uuc.getGroup2Name()) &&
                        TextUtils.equals(group3Name, uuc.getGroup3Name())) {
                    hasClassExist = true;
                    break;
                }
            }
            if (!hasClassExist) {
                list.add(uuc);
            }
            map.put(schoolid, list);
        }
        return map;
    }

    // 只保留对当前账号所属单位可见的条目
    private List<UserUnitItem> filterItemsByConfig(List<UserUnitItem> originInfos) {
        // Both null returns lead loadUserUnits to publish an empty list.
        if (originInfos == null) {
            return null;
        }

        List<UnitConfigInfo> unitConfigInfoList = AccountManager.getInstance().getAccount().getUnitConfigInfos();
        if (unitConfigInfoList == null) {
            return null;
        }
        List<UserUnitItem> resultInfos = new ArrayList<UserUnitItem>();

        for (UserUnitItem moreApp : originInfos) {
            String showUserFids = moreApp.getShowUserFids();
            String[] array = null;
            if (!CommonUtils2.isBlank(showUserFids)) {
                // Matching is on exact strings after splitting on commas, so an id written with
                // surrounding spaces in this list will not match.
                array = showUserFids.split(",");
            }
            // Keeps the item if any of the account's unit fids appears in its comma list. Example:
            // showUserFids "12,34" and account fids [34] → kept; blank showUserFids → never kept.
            for (UnitConfigInfo unitConfig : unitConfigInfoList) {
                int result = -1;
                int fid = unitConfig.getFid();
                if (array != null) {
                    result = Arrays.asList(array).indexOf("" + fid);
                }
                if (result >= 0) {
                    resultInfos.add(moreApp);
                    break;
                }
            }
        }
        return resultInfos;
    }

    public UserFlower getUserFlower() {
        return userFlower;
    }

    /**
     * The signed-in account's puid is sent as the acting user. The LiveData is returned for the
     * caller to observe, not routed through a mediator.
     */
    public LiveData<Resource2<TMsg<String>>> setPsuidsStatus(String psuids, String status) {
        Account account = AccountManager.getInstance().getAccount();
        return repository.updateShieldingState(account.getPuid(), psuids, status);
    }

    public void setUserFlower(UserFlower userFlower) {
        this.userFlower = userFlower;
    }

    /**
     * Like setPsuidsStatus, this acts as the current account and hands the raw request LiveData to
     * the caller.
     */
    public LiveData<Resource2<ResponseResult>> setBanState(String fpuid, String banState) {
        Account account = AccountManager.getInstance().getAccount();
        return repository.updateBanState(account.getPuid(), fpuid, banState);
    }

    public LiveData<Resource2<ResponseResult<AttentionState>>> getAttentionState(String followedUid, String followedPuid) {
        return repository.fetchFollowState(followedUid, followedPuid);
    }

    public void loadUserProfile(String puid, String uid) {
        final Account account = AccountManager.getInstance().getAccount();
        final LiveData<Resource2<TMsg<UserProfile>>> liveData = repository.fetchUserProfileData(account.getPuid(),
                puid, uid);
        // Unlike the other loaders, the source is removed on any non-loading response, so both
        // success and error end the request.
        profileResult.addSource(liveData,response -> {
            if(response.isLoading()){
                // 正在请求网络
            } else {
                profileResult.removeSource(liveData);
                if(response.isSuccess()){
                    TMsg<UserProfile> msg = response.data;
                    // A successful but empty body is turned into a message carrying the empty-data
                    // error text, so observers always get a non-null TMsg.
                    if (msg == null) {
                        msg = new TMsg<>();
                        msg.setErrorMsg(ErrorMessages.getMessage(new ApiDataEmptyException()));
                    } else {
                        UserProfile up = msg.getMsg();
                        // The cached profile is replaced only when one is present, so an empty
                        // message keeps the previous profile.
                        if (up != null) {
                            userProfile = up;
                        }
                    }
                    profileResult.setValue(msg);
                } else if(response.isError()){
                    // Errors are reported through the same TMsg channel as successes, with the
                    // error text taken from the throwable.
                    TMsg<UserProfile> msg = new TMsg<>();
                    msg.setErrorMsg(ErrorMessages.getMessage(response.throwable));
                    profileResult.setValue(msg);
                }
            }

        });
    }
    public void setUserRemark(String rmk) {
        this.userRemark = rmk;
    }
    /**
     * 获取分组名称
     */
    public String getGroupNames(UserProfile userProfile) {
        // Looks up groups by uid when it is present and by puid otherwise. Returns null when
        // neither yields any groups.
        List<PersonGroup> groups = null;
        if (!CommonUtils2.isBlank(userProfile.getUid())) {
            groups = contactManager.getGroupsOfUid(userProfile.getUid());
        } else if( !CommonUtils2.isBlank(userProfile.getPuid())) {
            groups = contactManager.getGroupsOfPuid(userProfile.getPuid());
        }
        if (groups == null || groups.isEmpty()) {
            return null;
        }
        int size = groups.size();
        String groupName = "";
        // Joins the names with the enumeration mark and no trailing one. Example: groups A and B →
        // "A、B", then the prefix gives "分组：A、B".
        for (int i = 0; i < size; i++) {
            if (i != size - 1) {
                groupName = groupName + groups.get(i).getName()
                        + "、";
            } else {
                groupName = groupName + groups.get(i).getName();
            }
        }
        groupName = "分组：" + groupName;
        return groupName;

    }
    /*更新本地数据：关注之后更改相应数据库状态*/
    public void updateAttention(Context mContext, boolean isFocus,boolean isFans ) {
        // Following marks the contact as related, with isFans recording whether they follow back;
        // unfollowing removes the local friend entry. The follow state is then updated in both
        // cases.
        if(isFocus){
            //已关注对方
            contactManager.updateEachOther(userProfile.getUid(), isFans);
        } else {
            //已取消关注对方
            contactManager.removeFriendLocal(userProfile.getUid(), userProfile.getPuid());
        }
        // 更新关注状态
        AttentionManager.getInstance( mContext).updateFollowStateWithFollower(userProfile.getUid(), userProfile.getPuid(), isFocus, isFans);
    }

    /**
     * Does nothing until a profile is loaded. Course info is saved only when called from the
     * course-chat source with a non-null course.
     */
    public void shareCourse(Context mContext, int type, ChatCourseInfo courseInfo){
        if (userProfile == null) {
            return;
        }
        if (CommonConstants.FROM_COURSE_CHAT == type && courseInfo != null) {
            ChatCourseRepository chatCourseRep = ChatCourseRepository.getInstance(mContext);
            chatCourseRep.saveCourseInfo(userProfile.getUid(), userProfile.getPuid(), courseInfo);
        }
    }

    /**
     * Builds a one-person selection from the loaded profile's email, phone and name, then starts
     * chat creation; results arrive through taskListener.
     */
    public void startPersonSelection(FragmentActivity activity, TaskListener taskListener) {
        SelPersonInfo personInfo = new SelPersonInfo();
        ContactPersonInfo cpi = new ContactPersonInfo();
        cpi.setEmail(userProfile.getEmail());
        cpi.setPhone(userProfile.getPhone());
        cpi.setName(userProfile.getName());
        cpi.setType(2);
        personInfo.list_person.add(cpi);
        CreateChatOrAddMemberManager manager = new CreateChatOrAddMemberManager(
                activity, personInfo, taskListener);
        manager.createChat();
    }

    /**
     * Unlike startPersonSelection, this carries uid, puid and department fields, and uses the
     * profile passed in rather than the cached one.
     */
    public SelPersonInfo toSelPersonInfo(UserProfile userProfile){
        SelPersonInfo personInfo = new SelPersonInfo();
        ContactPersonInfo cpi = new ContactPersonInfo();
        List<ContactPersonInfo> personInfos = new ArrayList<>();
        cpi.setUid(userProfile.getUid());
        cpi.setPuid(userProfile.getPuid());
        cpi.setName(userProfile.getName());
        cpi.setDeptID(userProfile.getFid());
        cpi.setDept(userProfile.getDept());
        cpi.setPhone(userProfile.getPhone());
        cpi.setEmail(userProfile.getEmail());
        personInfos.add(cpi);
        personInfo.addPersonList(personInfos);

        return personInfo;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public String getUserRemark() {
        return userRemark;
    }
}
