/*
 * Backs a profile screen for one target user: it holds the target's ids, fetches the profile,
 * units, classes, counts, follow state, remark and background value through MineRepository, and
 * exposes each result as a MediatorLiveData. Each loader adds the repository LiveData as a source,
 * posts the parsed value on success, and usually removes the source once the response stops
 * loading. Derived getters and permission checks read whatever values are current at call time, so
 * answers change as loads complete. The profile value must be present before most loaders and
 * actions run, because they read its puid or uid directly. checkMessagePermission gives its
 * fullest answer only after attentionState and userUnit have loaded.
 */
package com.elnoren.study.mine;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.manager.ChatCourseRepository;
import com.elnoren.mobile.chat.manager.CreateChatOrAddMemberManager;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.DeptDesc;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.login.model.AttentionState;
import com.elnoren.mobile.login.model.UserUnitClass;
import com.elnoren.mobile.login.ui.UserUnitNavigator;
import com.elnoren.mobile.main.Model.CurrentUserAuth;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.main.branch.model.Unit;
import com.elnoren.mobile.main.branch.model.UserUnit;
import com.elnoren.mobile.main.branch.model.UserUnitItem;
import com.elnoren.mobile.main.ui.UserAuthManager;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.model.UnitConfigInfo;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.elnoren.study.contacts.bean.ResponseCareUserBean;
import com.elnoren.study.contacts.bean.TContactDataList;
import com.gartetor.loader.Result;
import com.gartetor.task.TaskCallback;
import com.gartetor.task.TaskListener;
import com.gartetor.to.TData;
import com.gartetor.to.TMsg;

import app.callback2.CallBackHub;
import app.contacts.ContactPersonDao;
import app.net2.Resource2;
import app.social.bean.GroupsChangedEvent;
import app.tabs.UserUnitFilter;
import app.util4.CommonUtils2;
import app.util4.ImageUrlUtils;

import appinfo.AppInfo2;
import com.gartetor.util.StringUtils3;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public class PersonalInfoViewModel extends AndroidViewModel {
    public static final String TAG = "PersonalInfoViewModel";
    /**
     * Identify the viewed user before any profile exists. refreshProfile fills either one from the
     * fetched profile when it is empty, and loadRemark, getPuidIfPermitted and checkCareStatus
     * read them directly.
     */
    public String targetUid;
    public String targetPuid;
    /**
     * Every network and cache request in this class goes through this one repository instance.
     */
    public MineRepository repository = new MineRepository();
    /**
     * Most getters return null, -1, false or "0" while this is empty, but several loaders and
     * actions dereference its value without a check, so they require it to be set first.
     */
    public MediatorLiveData<UserProfile> profile = new MediatorLiveData<>();
    public MediatorLiveData<UserUnit> userUnit = new MediatorLiveData<>();
    public MediatorLiveData<List<UserUnitClass>> unitClasses = new MediatorLiveData<>();
    /**
     * loadSignature fills this with the repository's cached home-background value and then with
     * the photo URL it fetches, not with any text signature.
     */
    public MediatorLiveData<String> signature = new MediatorLiveData<>();
    public MediatorLiveData<Integer> followerCount = new MediatorLiveData<>();
    public MediatorLiveData<Integer> followingCount = new MediatorLiveData<>();
    public MediatorLiveData<UserStatistic> statistic = new MediatorLiveData<>();
    /**
     * Filled by loadStatistic, which also guards itself with countLoading rather than
     * statisticLoading.
     */
    public MediatorLiveData<StatisticCount> praiseCount = new MediatorLiveData<>();
    public MediatorLiveData<AttentionState> attentionState = new MediatorLiveData<>();
    public MediatorLiveData<Boolean> messageAllowed = new MediatorLiveData<>();
    public MediatorLiveData<String> remark = new MediatorLiveData<>();
    /**
     * Holds the course-role answer from checkMessagePermission so later calls skip that request;
     * null means no successful answer has been cached yet.
     */
    public Boolean cachedMessageAllowed;
    /**
     * Each flag is set before a request starts and cleared when its response stops loading; a
     * loader called while its flag is set returns at once, so only one request of each kind runs
     * at a time.
     */
    public boolean unitLoading, countLoading, statisticLoading;
    public boolean unitClassLoading;
    public boolean shareLoading;

    public PersonalInfoViewModel(@NonNull Application application) {
        super(application);
    }

    public MediatorLiveData<UserProfile> getProfileLive() {
        return profile;
    }


    public MediatorLiveData<UserUnit> getUserUnitLive() {
        return userUnit;
    }

    public MediatorLiveData<List<UserUnitClass>> getUnitClassesLive() {
        return unitClasses;
    }

    public MediatorLiveData<String> getSignatureLive() {
        return signature;
    }


    public MediatorLiveData<Integer> getFollowerCountLive() {
        return followerCount;
    }
    public MediatorLiveData<Integer> getFollowingCountLive() {
        return followingCount;
    }

    /**
     * Counts below 10000 print as plain digits. Larger ones are read as count / 10000 by moving
     * the decimal point, truncated to one place and given the 万 suffix. Example: 123456 becomes
     * 12.3456, then 12.3, giving "12.3万"; 10000 gives "1.0万".
     */
    public final String formatCount(long count) {
        String text = "" + count;
        if (count >= 10000) {
            // The count is scaled exactly (no float division), so ROUND_DOWN cuts the true value.
            BigDecimal bigDecimal = BigDecimal.valueOf(count, 4);
            bigDecimal = bigDecimal.setScale(1, BigDecimal.ROUND_DOWN);
            float floatValue = bigDecimal.floatValue();
            text = floatValue + "万";
        }
        return text;
    }

    public MediatorLiveData<UserStatistic> getStatisticLive() {
        return statistic;
    }

    public MediatorLiveData<StatisticCount> getPraiseCountLive() {
        return praiseCount;
    }


    public MediatorLiveData<AttentionState> getAttentionLive() {
        return attentionState;
    }


    public MediatorLiveData<String> getRemarkLive() {
        return remark;
    }


    /**
     * Sends the signed-in account's puid and the profile's puid with the new flag; the returned
     * LiveData comes straight from the repository and is not observed here. Requires a loaded
     * profile.
     */
    public LiveData<Resource2<ResponseResult<String>>> updateSignBan(int signBan) {
        Account account = AccountManager.getInstance().getAccount();
        String puid = account.getPuid();
        UserProfile userProfile = profile.getValue();
        String targetPuid = userProfile.getPuid();
        return repository.setSignBan(puid, targetPuid, signBan);
    }

    /**
     * 过滤学校数据，只保留当前账号有机构配置的 fid
     * @param fList
     */
    public List<Integer> filterConfiguredUnits(List<Integer> fList) {
        // Keeps each entry of fList whose fid matches some configured unit of the account, in
        // fList's order and with its duplicates. Example: fList [3, 7, 3] with configured fids {3}
        // gives [3, 3]. fList must not be null.
        List<Integer> result = new ArrayList<>();
        List<UnitConfigInfo> unitConfigInfos = AccountManager.getInstance().getAccount().getUnitConfigInfos();
        // No configuration list means no unit can match, so checkMessagePermission then finds no
        // shared unit.
        if (unitConfigInfos == null) {
            return result;
        }

        for (Integer item : fList) {
            for (UnitConfigInfo unitConfigInfo : unitConfigInfos) {
                if (Objects.equals(unitConfigInfo.getFid(), item)) {
                    result.add(item);
                    break;
                }
            }
        }
        return result;
    }

    public String getTargetPuid() {
        return targetPuid;
    }

    /**
     * Saves the course info under the profile's uid and puid; a null argument does nothing, and a
     * non-null one needs a loaded profile.
     */
    public void sendCourseInfo(ChatCourseInfo chatCourseInfo) {
        UserProfile profile = this.profile.getValue();
        //保存课程信息
        if (chatCourseInfo != null) {
            ChatCourseRepository.getInstance(getApplication()).saveCourseInfo(profile.getUid(), profile.getPuid(), chatCourseInfo);
        }


    }

    public LiveData<Boolean> getMessageAllowedLive() {
        return messageAllowed;
    }

    public String getTargetUid() {
        return targetUid;
    }


    public String getPhone() {
        UserProfile userProfile = profile.getValue();
        return userProfile != null ? userProfile.getPhone() : null;
    }

    public String getPuid5() {
        UserProfile userProfile = profile.getValue();
        return userProfile != null ? userProfile.getPuid() : null;
    }

    /**
     * A sized URL is built only when the picture is not blank and both sizes are positive;
     * otherwise the raw picture value, which may be null, is returned.
     */
    public String getAvatarUrl(int width, int height) {
        UserProfile userProfile = profile.getValue();
        String pic = userProfile != null ? userProfile.getPic() : null;
        return !CommonUtils2.isBlank(pic) && width > 0 && height > 0 ? buildSizedAvatarUrl(pic, width, height) : pic;
    }

    public String getDept() {
        UserProfile userProfile = profile.getValue();
        return userProfile != null ? userProfile.getDept() : null;
    }


    /**
     * Joins the name (null becomes "") with the puid in full-width parentheses when the app is in
     * debug mode or the role is 1, 2 or 5, the same roles isAdminRole accepts. Example: name "Li",
     * puid "123", role 2 gives "Li（123）". When neither condition holds, the appended puid is ""
     * and only the name remains.
     */
    public String getDisplayName() {
        UserProfile userProfile = profile.getValue();
        if(userProfile == null){
            return null;
        }
        String name = getName();
        if (name == null) name = "";
        String puid = "";

        if (AppInfo2.isDebugMode()) {
            puid = userProfile.getPuid();
        }

        CurrentUserAuth userAuth = UserAuthManager.getInstance().getUserAuth();
        if (userAuth != null) {
            switch (userAuth.getRole()) {
                case 1:
                case 2:
                case 5:
                    puid = userProfile.getPuid();
                    break;
            }
        }

        return name + (!CommonUtils2.isBlank(puid) ? ("（" + puid + "）") : puid);
    }

    /**
     * -1 stands for no loaded profile.
     */
    public int getSex() {
        UserProfile userProfile = profile.getValue();
        return userProfile != null ? userProfile.getSex() : -1;
    }

    /**
     * With no statistic loaded the count is 0, so this returns "0"; larger values go through
     * formatCount.
     */
    public String getFormattedNum16() {
        UserStatistic userStatistic = statistic.getValue();
        long count = userStatistic != null ? userStatistic.getNum16() : 0;
        return formatCount(count);
    }

    public String getFormattedNum17() {
        UserStatistic userStatistic = statistic.getValue();
        long count = userStatistic != null ? userStatistic.getNum17() : 0;
        return formatCount(count);
    }

    /**
     * Uses the praise total filled by loadStatistic, or 0 before it arrives.
     */
    public String getFormattedPraiseCount() {
        StatisticCount statisticCount = praiseCount.getValue();
        long count = statisticCount != null ? statisticCount.getTotalPraiseCount() : 0;
        return formatCount(count);
    }

    /**
     * Builds a "unit name | department description" line for the profile. Non-admins choose from
     * the filtered unit items and admins from fidDetailList. Both paths prefer the unit whose fid
     * matches the profile's fid, or the account's fid, and otherwise take the unit with the
     * smallest fid. Returns null when no profile is loaded or no unit qualifies.
     */
    public String getUnitDescription() {
        UserProfile userProfile = profile.getValue();
        if (userProfile == null) return null;

        List<UserUnitItem> unitItems = null;
        // Admins leave unitItems null, so the first block below is skipped and selectedUnit stays
        // null for them.
        if (!isAdminRole()) {
            unitItems = UserUnitFilter.filterUnitItems(userUnit.getValue());
        }
        UserUnitItem selectedUnit = null;

        // 尝试根据个人信息中的 fid，查找对应的机构信息
        int fid = 0;
        // A fid that is not numeric throws inside the try block and leaves fid at 0, the same as a
        // missing fid.
        if (profile.getValue().getFid() != null) {
            try {
                fid = Integer.parseInt(profile.getValue().getFid());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 0 means the profile had no usable fid, so the signed-in account's fid is tried next.
        if (fid == 0) {
            // 使用当前用户的 fid
            if (AccountManager.getInstance().getAccount().getFid() != null) {
                try {
                    fid = Integer.parseInt(AccountManager.getInstance().getAccount().getFid());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Example: items with fids [12, 4, 9] and fid 9 select the unit with fid 9. With fid 0, no
        // match is found, the list is sorted to [4, 9, 12] and fid 4 is taken.
        if (unitItems != null && !unitItems.isEmpty()) {
            for (UserUnitItem unitItem : unitItems) {
                if (unitItem.getFid() == fid) {
                    selectedUnit = unitItem;
                    break;
                }
            }
            if (selectedUnit == null) {
                // 没有找到时，使用 fid 最小的机构
                Collections.sort(unitItems, new Comparator<UserUnitItem>(){
                    @Override
                    public int compare(UserUnitItem o1, UserUnitItem o2) {
                        return Integer.compare(o1.getFid(), o2.getFid());
                    }
                });
                selectedUnit = unitItems.get(0);
            }
            if (selectedUnit != null && CommonUtils2.isBlank(selectedUnit.getName())) {
                // 有机构信息，但是名称为空，也认为没有
                selectedUnit = null;
            }
        }

        //-------------------------------------------------------------
        // 另一种机构信息
        Unit selectionUnit2 = null;
        // Because non-admins skip the inner check and admins never fill selectedUnit above, only
        // admins reach this alternative unit lookup.
        if (selectedUnit == null) {
            // 查看管理员身份的机构信息
            if (isAdminRole()) {
                // userUnit may not hold a value yet (not loaded, or the load failed).
                UserUnit unitValue = userUnit.getValue();
                List<Unit> fidDetailList = unitValue != null ? unitValue.getFidDetailList() : null;
                if (fidDetailList != null && !fidDetailList.isEmpty()) {
                    // With fid still 0 there is nothing to match, so the smallest-fid fallback
                    // below is used directly.
                    if (fid != 0) {
                        for (Unit unit : fidDetailList) {
                            if (unit.getFid() == fid) {
                                selectionUnit2 = unit;
                                break;
                            }
                        }
                    }

                    if (selectionUnit2 == null) {
                        // 没有找到时，使用 fid 最小的机构
                        Collections.sort(fidDetailList, new Comparator<Unit>(){
                            @Override
                            public int compare(Unit o1, Unit o2) {
                                return Integer.compare(o1.getFid(), o2.getFid());
                            }
                        });
                        selectionUnit2 = fidDetailList.get(0);
                    }
                }
            }
        }
        //-------------------------------------------------------------
        String unitDescription = null;
        // selectedUnit always has a non-blank name here, because blank names were discarded above.
        // Example: name "North School" with description "Math" gives "North School | Math";
        // without a description, just "North School".
        if (selectedUnit != null) {
            List<DeptDesc> deptDescList = userProfile.getDeptDesc();
            if (deptDescList == null) {
                deptDescList = new ArrayList<>();
            }
            DeptDesc deptDesc = findDeptDesc("" + selectedUnit.getFid(), deptDescList);
            unitDescription =
                    (CommonUtils2.isBlank(selectedUnit.getName()) ? "" : (selectedUnit.getName())) +
                            (deptDesc == null || CommonUtils2.isBlank(deptDesc.getDeptDesc()) ? "" : (" | " + deptDesc.getDeptDesc()));
        }
        // The admin path formats the same way but takes the name from getSchoolname(), so a blank
        // school name with no description yields "".
        if (unitDescription == null && selectionUnit2 != null) {
            List<DeptDesc> deptDescList = userProfile.getDeptDesc();
            if (deptDescList == null) {
                deptDescList = new ArrayList<>();
            }
            DeptDesc deptDesc = findDeptDesc("" + selectionUnit2.getFid(), deptDescList);
            unitDescription =
                    (CommonUtils2.isBlank(selectionUnit2.getSchoolname()) ? "" : (selectionUnit2.getSchoolname())) +
                            (deptDesc == null || CommonUtils2.isBlank(deptDesc.getDeptDesc()) ? "" : (" | " + deptDesc.getDeptDesc()));

        }
        return unitDescription;
    }

    /**
     * Returns the first entry whose fid string equals the given one, or null. Callers build the
     * key with "" + int, so an entry stored as "012" does not match fid 12. The list must not be
     * null, which is why callers substitute an empty list.
     */
    public DeptDesc findDeptDesc(String fid, List<DeptDesc> deptDescList) {
        for (DeptDesc info : deptDescList) {
            if (Objects.equals(info.getFid(), fid)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Uses the same debug-or-admin gate as getDisplayName. Before the profile arrives it falls
     * back on targetPuid; otherwise, or without permission, it returns null.
     */
    public String getPuidIfPermitted() {
        UserProfile userProfile = profile.getValue();
        String puid = null;
        if (userProfile != null) {
            // 已获得资料时使用资料中的 puid
            if (AppInfo2.isDebugMode()
                    || isAdminRole())
                puid = userProfile.getPuid();
        } else {
            if (AppInfo2.isDebugMode()
                    || isAdminRole()) {
                puid = getTargetPuid();
            }
        }
        return puid;
    }

    /**
     * Each of these status checks returns false while no profile is loaded, then compares one
     * profile field with a fixed value.
     */
    public boolean isSignBanned() {
        UserProfile userProfile = profile.getValue();
        return userProfile != null && userProfile.getSign_ban() == 1;
    }

    public boolean isShielded() {
        UserProfile userProfile = profile.getValue();
        return userProfile != null && userProfile.getIsShield() == 1;
    }

    public boolean isRealNameSigned() {
        UserProfile userProfile = profile.getValue();
        return userProfile != null && "1".equals(userProfile.getSign_rname());
    }

    public boolean isStatusInvalid() {
        UserProfile userProfile = profile.getValue();
        return userProfile != null && userProfile.getStatus() == -1;
    }

    public boolean isAdminRole() {
        CurrentUserAuth currentUserAuth = UserAuthManager.getInstance().getUserAuth();
        if (currentUserAuth != null) {
            switch (currentUserAuth.getRole()) {
                case 1:
                case 2:
                case 5:
                    return true;
            }
        }
        return false;
    }

    /**
     * Admins count fidDetailList and everyone else counts the filtered unit items; true only when
     * there are at least two.
     */
    public boolean hasMultipleUnits() {
        if (isAdminRole()) {
            UserUnit userUnit1 = userUnit.getValue();
            List<Unit> fidDetailList = userUnit1 != null ? userUnit1.getFidDetailList() : null;
            return fidDetailList != null && fidDetailList.size() > 1;
        }
        List<UserUnitItem> unitItems = UserUnitFilter.filterUnitItems(userUnit.getValue());
        return unitItems != null && unitItems.size() > 1;
    }

    /**
     * getProfileLive returns the profile field, so this is false whenever no profile value is set.
     */
    public boolean hasSmartService() {
        MediatorLiveData<UserProfile> profileLive = getProfileLive();
        return profileLive != null && profileLive.getValue() != null && profileLive.getValue().isSmartService();
    }

    /**
     * True when a profile is loaded and getHiddenPhone() is anything other than 1; false without a
     * profile.
     */
    public boolean isPhoneHidden() {
        UserProfile userProfile = profile.getValue();
        return userProfile != null && userProfile.getHiddenPhone() != 1;
    }

    /**
     * Requests the first page of up to 20 contacts and uses only the total from getAllCount.
     * isFollower 1 updates followerCount and 0 updates followingCount; any other value builds the
     * source but attaches no observer, so nothing is posted. A failed request or a result other
     * than 1 leaves the previous count in place. Requires a loaded profile.
     */
    public void loadFollowCounts(int isFollower) {
        UserProfile userProfile = profile.getValue();
        // 异步加载关注列表
        LiveData<Resource2<TContactDataList<ContactPersonInfo>>> source =
                repository.getContacts(userProfile.getPuid(), userProfile.getUid(),
                        isFollower, -1, 1, 20);
        if (isFollower == 1) {
            followerCount.addSource(source, new Observer<Resource2<TContactDataList<ContactPersonInfo>>>() {
                @Override
                public void onChanged(@Nullable Resource2<TContactDataList<ContactPersonInfo>> apiResponse) {
                    // Once the response is final the source is detached, so each call observes
                    // exactly one request.
                    if (!apiResponse.isLoading()) {
                        followerCount.removeSource(source);
                    }
                    if (apiResponse.isSuccess()) {
                        TContactDataList<ContactPersonInfo> result = apiResponse.data;
                        if (result.getResult() == 1) {
                            int count = result.getData() != null ? result.getData().getAllCount() : 0;
                            followerCount.postValue(count);
                        }
                    }
                }
            });
        } else if (isFollower == 0) {
            followingCount.addSource(source, new Observer<Resource2<TContactDataList<ContactPersonInfo>>>() {
                @Override
                public void onChanged(@Nullable Resource2<TContactDataList<ContactPersonInfo>> apiResponse) {
                    if (!apiResponse.isLoading()) {
                        followingCount.removeSource(source);
                    }
                    if (apiResponse.isSuccess()) {
                        TContactDataList<ContactPersonInfo> result = apiResponse.data;
                        if (result.getResult() == 1) {
                            int count = result.getData() != null ? result.getData().getAllCount() : 0;
                            followingCount.postValue(count);
                        }
                    }
                }
            });
        }
    }

    /**
     * Posts the fetched follow state and syncs the local contact store with it: both flags true
     * marks the pair as mutual, follower only marks them as not mutual, and every other
     * combination removes the local friend entry. A GroupsChangedEvent is then posted so other
     * screens can reload their groups. Requires a loaded profile.
     */
    public void loadAttentionState() {
        UserProfile userProfile = profile.getValue();
        LiveData<Resource2<ResponseResult<AttentionState>>> source = repository.getAttentionState(userProfile.getPuid(), userProfile.getUid());
        attentionState.addSource(source, new Observer<Resource2<ResponseResult<AttentionState>>>() {
            @Override
            public void onChanged(@Nullable Resource2<ResponseResult<AttentionState>> apiResponse) {
                if (!apiResponse.isLoading()) {
                    attentionState.removeSource(source);
                }
                if (apiResponse.isSuccess()) {
                    ResponseResult<AttentionState> result = apiResponse.data;
                    if (result != null && result.getResult() == 1) {
                        AttentionState attentionState = result.getData();
                        if(attentionState != null){
                            PersonalInfoViewModel.this.attentionState.postValue(attentionState);
                            if (attentionState.isFollower() && attentionState.isFollowed()){
                                PersonGroupDataManager.getInstance(getApplication()).updateEachOther(userProfile.getUid(), true);
                            }else if (attentionState.isFollower()){
                                PersonGroupDataManager.getInstance(getApplication()).updateEachOther(userProfile.getUid(), false);
                            }else{
                                PersonGroupDataManager.getInstance(getApplication()).removeFriendLocal(userProfile.getUid(), userProfile.getPuid());
                            }
                            EventBus.getDefault().post(new GroupsChangedEvent());
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows the cached value at once, then fetches the current one. On success it saves the new
     * value back to the cache and posts it, so the next call starts from the newer cache. Requires
     * a loaded profile.
     */
    public void loadSignature() {
        UserProfile userProfile = profile.getValue();
        // 先使用本地缓存的值，再异步更新
        String cached = repository.getHomeBackground(getApplication(), userProfile.getPuid());
        // setValue delivers synchronously and, under LiveData's rules, must be called on the main
        // thread; the network result later uses postValue.
        signature.setValue(cached);
        LiveData<Resource2<Result<String>>> source = repository.getPhotoUrl(userProfile.getPuid());
        signature.addSource(source, new Observer<Resource2<Result<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result<String>> apiResponse) {
                if (!apiResponse.isLoading()) {
                    signature.removeSource(source);
                }
                if (apiResponse.isSuccess()) {
                    Result<String> result = apiResponse.data;
                    if (result.getResult() == 1) {
                        String latest = result.getData();
                        repository.setHomeBackground(getApplication(), userProfile.getPuid(), latest);
                        signature.postValue(latest);
                    }
                }
            }
        });
    }

    /**
     * Fetches the target's profile using the account puid and whichever target ids are known.
     * Every state, including loading and failure, is re-emitted on the returned LiveData. This
     * method does not write the profile field itself. On a successful result of 1 with a profile,
     * a background thread fills any empty target id and stores the profile in the local contact
     * table.
     */
    public LiveData<Resource2<TMsg<UserProfile>>> refreshProfile() {
        MediatorLiveData<Resource2<TMsg<UserProfile>>> resultLive = new MediatorLiveData<>();
        Account account = AccountManager.getInstance().getAccount();
        LiveData<Resource2<TMsg<UserProfile>>> source = repository.getUserProfile(account.getPuid(), targetPuid, targetUid);
        resultLive.addSource(source, new Observer<Resource2<TMsg<UserProfile>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TMsg<UserProfile>> apiResponse) {
                if (!apiResponse.isLoading()) {
                    resultLive.removeSource(source);
                }
                if (apiResponse.isSuccess()) {
                    TMsg<UserProfile> result = apiResponse.data;
                    if (result != null && result.getResult() == 1) {
                        UserProfile userProfile = result.getMsg();
                        // 后台更新用户信息
                        if (userProfile != null) {
                            ContactPersonDao personInfoDao = ContactPersonDao.getInstance(getApplication());
                            // The store write runs off the main thread, and so do the target id
                            // updates, so those ids may still be empty when resultLive emits the
                            // success value.
                            new Thread(() -> {
                                if (TextUtils.isEmpty(targetUid)) {
                                    setTargetUid(userProfile.getUid());
                                }
                                if (TextUtils.isEmpty(targetPuid)) {
                                    setTargetPuid(userProfile.getPuid());
                                }
                                personInfoDao.insertOrUpdateFromProfile(userProfile);
                            }).start();
                        }
                    }
                }
                // Runs after the source may already have been removed above; the final value is
                // still emitted because the removal only stops future updates.
                resultLive.setValue(apiResponse);
            }
        });
        return resultLive;
    }

    /**
     * Prefers targetPuid and falls back on the profile's puid; if neither is known, null is passed
     * on to the repository.
     */
    public void loadRemark() {
        String puid = targetPuid;
        if (puid == null) {
            UserProfile userProfile = profile.getValue();
            if (userProfile != null) {
                puid = userProfile.getPuid();
            }
        }
        LiveData<String> source = repository.loadRemark(getApplication(), puid);
        remark.addSource(source, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                // The source is removed on its first emission, so only the first value the
                // repository emits is posted.
                remark.removeSource(source);
                remark.postValue(s);
            }
        });
    }

    /**
     * Decides whether the user may send messages and posts the answer to messageAllowed. An
     * account fid of "0" always gives false. Otherwise a smart-service profile or an admin role
     * allows it. Failing that, right bit 0x80 must be clear, and then mutual following or a shared
     * configured unit allows it. An allowed result can still be narrowed by the student rule
     * below.
     */
    public void checkMessagePermission() {
        boolean permitted = false;
        Account account = AccountManager.getInstance().getAccount();
        if (!Objects.equals(account.getFid(), "0")) {
            // 2. 智能服务号以及管理员角色
            if (hasSmartService() || isAdminRole()) {
                permitted = true;
            } else {
                // 权限位 0x80 被设置时不允许发消息
                if (profile.getValue() == null || (profile.getValue().getRights() & 0x80L) != 128L) {
                    // 1. 互相关注
                    AttentionState value = attentionState.getValue();
                    if (value != null && value.isFollower() && value
                            .isFollowed()) {
                        permitted = true;
                    }
                    if (!permitted) {
                        // 3. 在同机构
                        UserUnit value1 = userUnit.getValue();
                        if (value1 != null) {
                            //过滤固定机构
                            List<Integer> fList = value1.getFidList();
                            List<Integer> result = filterConfiguredUnits(fList);
                            permitted = !result.isEmpty();
                        }
                    }
                }
            }
        }
        if (!permitted) {
            messageAllowed.postValue(false);
        } else {
            // 判断是否包含学生免发消息
            if (isStudentMessageForbidden()) {
                // 包含了学生则去查询授课列表
                if (cachedMessageAllowed != null) {
                    messageAllowed.postValue(cachedMessageAllowed);
                } else {
                    // 查询是否有授课关系
                    LiveData<Resource2<CourseUserRoles>> roLiveData = repository.getUserRoles(AccountManager.getInstance().getAccount().getPuid(),
                            profile.getValue().getPuid());
                    // observeForever needs no lifecycle owner, so the answer is delivered even
                    // when no screen is currently observing.
                    roLiveData.observeForever(new Observer<Resource2<CourseUserRoles>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<CourseUserRoles> resource2) {
                            Objects.requireNonNull(resource2);
                            if (!resource2.isLoading()) {
                                boolean allowed = true;
                                if (resource2.isSuccess()) {
                                    CourseUserRoles courseUserRoles = resource2.data;
                                    Objects.requireNonNull(courseUserRoles);
                                    if (courseUserRoles.isStatus()) {
                                        boolean curUid = courseUserRoles.isCurUid();
                                        boolean targetUid = courseUserRoles.isTargetUid();
                                        // Allowed when either the current user or the target holds
                                        // the checked course role. Example: curUid false and
                                        // targetUid true gives true.
                                        allowed = curUid || targetUid;
                                        cachedMessageAllowed = allowed;
                                    }
                                }
                                // A failed request or a false status still posts true, and because
                                // nothing is cached, the next call asks the server again.
                                messageAllowed.postValue(allowed);
                            }
                        }
                    });
                }
            } else {
                messageAllowed.postValue(true);
            }
        }
    }

    /**
     * True when any unit config with forbidSendMessageBetweenStu == 1 has a fid in the target's
     * fid list. A null fid list is treated as empty. With no unit data loaded, or no unit config
     * list on the account, the result is false.
     */
    public final boolean isStudentMessageForbidden() {
        if (userUnit.getValue() == null) return false;
        List<UnitConfigInfo> unitConfigInfos = AccountManager.getInstance().getAccount().getUnitConfigInfos();
        if (unitConfigInfos == null) return false;
        List<Integer> fidList = userUnit.getValue().getFidList();
        if (fidList == null) {
            fidList = new ArrayList<>();
        }
        boolean isForbidden = false;
        for (UnitConfigInfo unitConfig : unitConfigInfos) {
            if (unitConfig.getForbidSendMessageBetweenStu() == 1) {
                // The inner break ends only the fid scan; the isForbidden check below then ends
                // the scan over configs. Example: configs with fid 5 (flag 0) and fid 9 (flag 1),
                // together with fidList [9], give true.
                for (int f : fidList) {
                    if (f == unitConfig.getFid()) {
                        isForbidden = true;
                        break;
                    }
                }
            }
            if (isForbidden) {
                break;
            }
        }
        return isForbidden;
    }

    /**
     * Fetches the praise totals the account sees for the profile's user and posts them to
     * praiseCount only when the result is 1 and data is present. It returns early without a
     * profile or while a previous request is still loading.
     */
    public void loadStatistic() {
        UserProfile userProfile = profile.getValue();
        if (userProfile == null) return;
        if (countLoading) return;
        countLoading = true;
        Account account = AccountManager.getInstance().getAccount();
        LiveData<Resource2<TData<StatisticCount>>> source = repository.getStatisticCount(account.getPuid(), profile.getValue().getPuid());
        praiseCount.addSource(source, new Observer<Resource2<TData<StatisticCount>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<StatisticCount>> apiResponse) {
                if (!apiResponse.isLoading()) {
                    countLoading = false;
                    praiseCount.removeSource(source);
                }
                if (apiResponse.isSuccess()) {
                    TData<StatisticCount> result = apiResponse.data;
                    if (result.getResult() == 1 && result.getData() != null) {
                        StatisticCount statisticCount = result.getData();
                        praiseCount.postValue(statisticCount);
                    }
                }
            }
        });
    }

    /**
     * 加载用户机构班级信息
     */
    public void loadUnitClasses() {
        // Unlike the other loaders this reads the profile without a null check, so it requires a
        // loaded profile. A successful status with no list posts an empty list, so observers
        // always receive a non-null list.
        if (unitClassLoading) return;
        unitClassLoading = true;
        LiveData<Resource2<ResponseResult<List<UserUnitClass>>>> source = repository.getUnitClassList(profile.getValue().getPuid());
        unitClasses.addSource(source, new Observer<Resource2<ResponseResult<List<UserUnitClass>>>>() {
            @Override
            public void onChanged(@Nullable Resource2<ResponseResult<List<UserUnitClass>>> apiResponse) {
                if (!apiResponse.isLoading()) {
                    unitClassLoading = false;
                    unitClasses.removeSource(source);
                }
                if (apiResponse.isSuccess()) {
                    ResponseResult<List<UserUnitClass>> result = apiResponse.data;
                    if (result != null && result.isStatus()) {
                        List<UserUnitClass> list = result.getData();
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        unitClasses.postValue(list);
                    }
                }
            }
        });
    }


    /**
     * 加载用户机构信息
     */
    public void loadUserUnit() {
        // Fetches the units the account sees for the profile's user. On a result of 1 it posts a
        // UserUnit whose fid, config and detail lists are never null, substituting an empty object
        // when the data is missing, so readers can iterate over them directly.
        UserProfile userProfile = profile.getValue();
        if (userProfile == null) return;
        if (unitLoading) return;
        unitLoading = true;
        Account account = AccountManager.getInstance().getAccount();
        LiveData<Resource2<ResponseResult<UserUnit>>> source = repository.getUserUnit(account.getPuid(), userProfile.getPuid());
        userUnit.addSource(source, new Observer<Resource2<ResponseResult<UserUnit>>>() {
            @Override
            public void onChanged(@Nullable Resource2<ResponseResult<UserUnit>> apiResponse) {
                if (!apiResponse.isLoading()) {
                    // Only the flag is reset here; this loader does not remove its source when
                    // loading ends.
                    unitLoading = false;
                }
                if (apiResponse.isSuccess()) {
                    ResponseResult<UserUnit> result = apiResponse.data;
                    if (result != null && result.getResult() == 1) {
                        UserUnit userUnit = result.getData();
                        if (userUnit == null) {
                            userUnit = new UserUnit();
                        }
                        if (userUnit.getFidList() == null) {
                            userUnit.setFidList(new ArrayList<>());
                        }
                        if (userUnit.getConfigList() == null) {
                            userUnit.setConfigList(new ArrayList<>());
                        }
                        if (userUnit.getFidDetailList() == null) {
                            userUnit.setFidDetailList(new ArrayList<>());
                        }
                        PersonalInfoViewModel.this.userUnit.postValue(userUnit);
                    }
                }
            }
        });
    }

    /**
     * 加载用户统计信息
     */
    public void loadUserStatistic() {
        // Posts whatever data a successful response carries, even null, so a success with no body
        // clears an earlier statistic.
        UserProfile userProfile = profile.getValue();
        if (userProfile == null) return;
        if (statisticLoading) return;
        statisticLoading = true;
        String targetPuid = userProfile.getPuid();
        LiveData<Resource2<UserStatistic>> source = repository.getUserStatistic(targetPuid);
        statistic.addSource(source, new Observer<Resource2<UserStatistic>>() {
            @Override
            public void onChanged(@Nullable Resource2<UserStatistic> apiResponse) {
                if (!apiResponse.isLoading()) {
                    statisticLoading = false;
                    statistic.removeSource(source);
                }
                if (apiResponse.isSuccess()) {
                    UserStatistic statisticCount = apiResponse.data;
                    statistic.postValue(statisticCount);
                }
            }
        });
    }

    /**
     * Sends the account's puid, the profile's puid and the new status; the caller observes the
     * returned LiveData. Requires a loaded profile.
     */
    public LiveData<Resource2<TMsg<String>>> updateStatus(int status) {
        Account account = AccountManager.getInstance().getAccount();
        UserProfile userProfile = profile.getValue();
        String targetPuid = userProfile.getPuid();
        return repository.updateGroupStatus(account.getPuid(), targetPuid, status);

    }

    /**
     * 生成指定尺寸的头像地址
     *
     * @param url    图片原始路径
     * @param width  宽
     * @param height 高
     */
    public String buildSizedAvatarUrl(String url, int width, int height) {
        // URLs from the host checked below are rewritten to a 120-pixel square and ignore width
        // and height. Any other URL gets w and h query parameters, joined with & when a query
        // already exists. Example: "a/b.png" at 80x80 becomes "a/b.png?w=80&h=80", and
        // "a/b.png?x=1" becomes "a/b.png?x=1&w=80&h=80". A null URL is returned unchanged.
        if (url != null) {
            if (url.contains("photo.example")) {
                url = ImageUrlUtils.squareUrl(url, 120);
            } else
                url += (url.contains("?") ? "&" : "?") + String.format("w=%d&h=%d", width, height);
        }
        return url;
    }

    /**
     * 添加或移除关心列表
     */
    public LiveData<Resource2<TData<String>>> addOrRemoveCare(int modeType) {
        // Uses uids rather than puids and passes modeType through unchanged to the repository.
        // Requires a loaded profile.
        LogFacade.createWriter().getLogger().info(TAG, "addOrRemoveToCareList = " + modeType);
        Account account = AccountManager.getInstance().getAccount();
        UserProfile profile = this.profile.getValue();
        return repository.editFans(account.getUid(), profile.getUid(), modeType);
    }

    /**
     * 分享个人名片
     */
    public void shareProfile(Fragment fragment) {
        // Does nothing without a profile; otherwise it wraps the profile as a single shared
        // contact and opens the notice editor with it.
        UserProfile p = profile.getValue();
        if (p == null) {
            return;
        }
        SelPersonInfo personInfo = buildSelPersonInfo(p);
        UserUnitNavigator.openNoticeEditor(fragment, personInfo);
    }

    /**
     * 创建待分享的用户信息
     */
    public static SelPersonInfo buildSelPersonInfo(UserProfile p) {
        // The shared contact carries the profile's fid as its department id, together with name,
        // department, phone and email, in a list of exactly one.
        SelPersonInfo personInfo = new SelPersonInfo();
        ContactPersonInfo sharePerson = new ContactPersonInfo();
        List<ContactPersonInfo> list = new ArrayList<>();
        sharePerson.setUid(p.getUid());
        sharePerson.setPuid(p.getPuid());
        sharePerson.setName(p.getName());
        sharePerson.setDeptID(p.getFid());
        sharePerson.setDept(p.getDept());
        sharePerson.setPhone(p.getPhone());
        sharePerson.setEmail(p.getEmail());
        list.add(sharePerson);
        personInfo.addPersonList(list);
        return personInfo;
    }

    /**
     * 关注&取消关注个人
     */
    public void toggleAttention(Fragment fragment, int reqCode) {
        // Needs both the profile and the follow state. The requested state is the opposite of
        // isFollower(), and the validate-friend screen opened with reqCode carries it out.
        UserProfile p = profile.getValue();
        AttentionState attentionState = this.attentionState.getValue();
        if (p == null || attentionState == null) {
            return;
        }
        boolean like = !attentionState.isFollower();
        UserUnitNavigator.openValidateFriendFromFragment(fragment, p, like, reqCode);
    }

    /**
     * 点击Profile
     */
    public void handleProfileClick(Fragment fragment, int enterType, int fromCode, ChatCourseInfo c) {
        // FROM_FINISH closes the hosting activity. A profile with a uid opens the chat, first
        // saving course info when opened from a course. A profile without a uid sends a contact
        // invite instead, and shareLoading blocks repeat taps until the task's onPostExecute
        // clears it.
        UserProfile p = profile.getValue();
        if (p == null) {
            return;
        }
        if (enterType == CommonConstants.FROM_FINISH) {
            fragment.getActivity().finish();
        } else if (!CommonUtils2.isBlank(p.getUid())) {
            if (fromCode == CommonConstants.FROM_COURSE) {
                sendCourseInfo(c);
            }
            UserUnitNavigator.openChat(fragment.getContext(), p);
        } else {
            if (shareLoading) {
                return;
            }
            shareLoading = true;
            sendContactInvite(fragment.getContext(), new TaskCallback() {
                @Override
                public void onPreExecute() {

                }

                @Override
                public void onPostExecute(Object o) {
                    shareLoading = false;
                }
            });
        }
    }

    public LiveData<Resource2<TData<ResponseCareUserBean>>> checkCareStatus() {
        // Compares the account's uid with targetUid, which may still be empty until refreshProfile
        // fills it.
        LogFacade.createWriter().getLogger().info(TAG, "checkCareFormTuid...");
        Account account = AccountManager.getInstance().getAccount();
        return repository.checkFans(account.getUid(), targetUid);
    }


    // ===================== 辅助方法 =====================

    public String getName() {
        UserProfile userProfile = profile.getValue();
        return userProfile != null ? userProfile.getName() : null;
    }

    public void setTargetPuid(String targetPuid) {
        this.targetPuid = targetPuid;
    }

    public void setTargetUid(String targetUid) {
        this.targetUid = targetUid;
    }

    public void copyPhone(Fragment fragment) {
        // Copies and shows a toast only when the profile has a non-blank phone; otherwise nothing
        // happens.
        String text = "";
        //复制手机号
        UserProfile profile = this.profile.getValue();
        if (profile != null) {
            text = profile.getPhone();
        }
        if (!CommonUtils2.isBlank(text)) {
            StringUtils3.copyToClipboard(getApplication(), text);
            CxToast.makeText(fragment.getContext(), R.string.copy_success).show();
        }
    }

    public void openChat(Fragment fragment) {
        // Passes the loaded profile to the forward callback's openUserProfile; without a profile
        // it does nothing.
        UserProfile data = profile.getValue();
        if (data != null) {
            CallBackHub.getForwardCallBack().openUserProfile(fragment.getContext(), data);
        }
    }

    public void sendContactInvite(Context context, TaskListener listener) {
        // Builds a type-2 contact from the profile's email, phone and name, with no uid, and lets
        // CreateChatOrAddMemberManager create the chat, reporting to listener. Requires a loaded
        // profile.
        UserProfile p = profile.getValue();
        SelPersonInfo personInfo = new SelPersonInfo();

        ContactPersonInfo personInfo1 = new ContactPersonInfo();
        personInfo1.setEmail(p.getEmail());
        personInfo1.setPhone(p.getPhone());
        personInfo1.setName(p.getName());
        personInfo1.setType(2);
        personInfo.list_person.add(personInfo1);
        CreateChatOrAddMemberManager mgr = new CreateChatOrAddMemberManager
                (context, personInfo, listener);
        mgr.createChat();
    }


}
