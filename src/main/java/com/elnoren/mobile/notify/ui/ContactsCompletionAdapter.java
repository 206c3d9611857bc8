/*
 * Backs an Android autocomplete list that searches people, departments, teams and chat groups for
 * a typed keyword and shows each hit as a row. The constructor picks one of two Filter classes
 * from the pick type stored in PickConfigManager: PickFilter when it is 1 or 2, SearchFilter
 * otherwise. Each filter's performFiltering stores the constraint in the shared keyword field,
 * gathers matches from a remote roster search and local DAOs, and returns one mixed Parcelable
 * list. publishResults copies that list into items and reports its size to the listener. getView
 * then draws each item by its runtime type, highlights the keyword in names, and shows an
 * EmptyItem placeholder when nothing matched.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.notify.bean.NoticeConfig;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.PersonsDeptsInfo;
import com.elnoren.study.contacts.manager.PickConfigManager;
import com.elnoren.study.contacts.manager.UnitDeptCountManager;
import com.elnoren.study.contacts.manager.UserLoadManager;
import com.gartetor.R;
import com.gartetor.to.TList;
import com.gartetor.to.TMsgList2;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.CircleImageView;

import app.config3.AppSecretConfig;
import app.contacts.ContactDepartmentDao;
import app.contacts.ContactPersonDao;
import app.contacts.PersonsDeptsDao;
import app.content.GsonHolder;
import app.sso.HttpHelper;
import app.util4.CommonUtils2;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 联系人搜索adapter
 */
public class ContactsCompletionAdapter extends BaseAdapter implements Filterable {
    private final static String TAG = "ContactsCompletionAdapter";
    /**
     * Receives the size of items after each publish, or 0 when the filter returned null or the
     * constraint was empty. When a non-empty keyword matches nothing, the list holds only the
     * EmptyItem placeholder, so the count reported is 1, not 0.
     */
    public interface OnFilterResultListener {
        void onResultCount(int count);
    }

    /**
     * String.format fills the seven placeholders in order: fid, puid, serviceId, deptId, keyword,
     * page and pageSize; SearchFilter passes the account puid and the encoded keyword, and leaves
     * the other ids blank.
     */
    private String searchUrl = "https://structureyd.service.example/apis/roster/searchRosterUser?fid=%s&puid=%s&serviceId=%s&deptId=%s&keyword=%s&page=%s&pageSize=%s";

    /**
     * The single placeholder takes a person's puid; fillPhotoUrlList uses it only for people whose
     * pic is empty.
     */
    private String photoUrl = "https://photo.service.example/p/%s_80";
    private Activity activity;
    /**
     * Stays 0 unless the host is a CreateNoticeEditorActivity; SearchFilter compares it with
     * CommonConstants.MODE_CONTACT_ONLY to limit results to friends.
     */
    private int mode; //按创建通知的选人传入
    /**
     * Rows shown by the adapter; only publishResults replaces its contents, so getCount and
     * getView always see the last published result.
     */
    private List<Parcelable> items = new ArrayList<>();
    /**
     * Inflated once and reused for every EmptyItem row; it gets no ViewHolder tag.
     */
    private View emptyView;
    private Filter filter;
    private OnFilterResultListener listener;
    /**
     * keyword holds the last non-null constraint and is read by highlighting, group filtering and
     * the local searches; the two fid strings are set only by initFilter.
     */
    private String keyword, contactFids, structureFids;
    /**
     * True only when the matching fid string is non-empty; PickFilter picks its data sources from
     * these two flags.
     */
    private boolean hasContact, hasStructure;
    private ContactPersonDao chatManager;
    private ChatManager chatInfoManager;
    private ContactDepartmentDao departmentManager;
    private PickConfigManager pickManager;

    /**
     * Chooses the filter once, so a change to the pick type later does not affect an adapter that
     * already exists.
     */
    public ContactsCompletionAdapter(@NonNull Activity activity) {
        this.activity = activity;
        if (activity instanceof CreateNoticeEditorActivity) {
            mode = ((CreateNoticeEditorActivity) activity).getPickMode();
        }
        chatManager = ContactPersonDao.getInstance(activity);
        departmentManager = ContactDepartmentDao.getInstance(activity);
        chatInfoManager = ChatManager.getInstance(activity);
        pickManager = PickConfigManager.getInstance(activity);
        int pickType = pickManager.getPickType();
        // Pick type 1 uses the notice fid getters and 2 uses the mail fid getters; any other value
        // falls back to the general SearchFilter.
        if (pickType == 1 || pickType == 2) {
            initFilter(pickType);
        } else {
            filter = new SearchFilter();
        }
    }

    /**
     * Must run before PickFilter is created, because PickFilter reads hasContact, hasStructure and
     * both fid strings set here.
     */
    private void initFilter(int pickType) {
        if (pickType == 1) {
            contactFids = pickManager.getNoticeContactFids();
            structureFids = pickManager.getNoticeStructureFids();
        } else if (pickType == 2) {
            contactFids = pickManager.getMailContactFids();
            structureFids = pickManager.getMailStructureFids();
        }
        // The flags are only ever set to true here, and they start out false, so an empty fid
        // string leaves its source switched off.
        if (!TextUtils.isEmpty(contactFids)) hasContact = true;
        if (!TextUtils.isEmpty(structureFids)) hasStructure = true;
        LogFacade.createWriter().getLogger().i(TAG, "loadContact=" + hasContact + ",loadStructureyd=" + hasStructure + ",fromPick="+pickType);
        filter = new PickFilter();
    }

    public void setListener(OnFilterResultListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids are not stable across two filter results.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return buildItemView(position, convertView, parent);
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * Fills a row based on the item's runtime type: EmptyItem, ContactPersonInfo,
     * ContactsDepartmentInfo, or otherwise Group.
     */
    private View buildItemView(int position, View convertView, ViewGroup parent) {
        Parcelable item = items.get(position);

        // Returns the shared placeholder view right away and skips the holder logic and the width
        // adjustment.
        if (item instanceof EmptyItem) {
            if (emptyView == null) {
                emptyView = LayoutInflater.from(activity).inflate(com.elnoren.mobile.R.layout.item_notice_person_none, parent, false);
                // Makes the placeholder row as tall as the whole screen.
                emptyView.getLayoutParams().height = ScreenUtil.getScreenSize(activity).getHeight();
            }
            return emptyView;
        }

        ViewHolder holder;

        // The tag check also covers a recycled emptyView passed back as convertView: it has no
        // tag, so a fresh row is inflated instead of casting null to ViewHolder.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(activity).inflate(com.elnoren.mobile.R.layout.item_notice_person, parent, false);
            holder = new ViewHolder(convertView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (item instanceof ContactPersonInfo) {
            ContactPersonInfo person = (ContactPersonInfo) item;
            // Falls back to the default head portrait drawable when the person's pic cannot be
            // loaded; pic may have been filled from photoUrl earlier.
            ImageLoader2.loadImage(activity, person.getPic(), holder.avatar, R.drawable.icon_user_head_portrait);
            holder.nameView.setText(highlightName(person.getShowName()));
           // setSourceLabel always makes deptView visible for people, so adjustItemMaxWidth
           // subtracts the label's width from the name's space.
           setSourceLabel(holder.deptView, person);
            holder.selfTagView.setVisibility(View.GONE);
            String desc = person.getDescription();
            String deptDesc = person.getDeptDesc();
            // The tip line prefers deptDesc, then description, and hides itself when both are
            // empty.
            if (!TextUtils.isEmpty(deptDesc)) {
                holder.groupTipView.setText(deptDesc);
                holder.groupTipView.setVisibility(View.VISIBLE);
            } else if (TextUtils.isEmpty(desc)) {
                holder.groupTipView.setVisibility(View.GONE);
            } else {
                holder.groupTipView.setText(desc);
                holder.groupTipView.setVisibility(View.VISIBLE);
            }
        } else if (item instanceof ContactsDepartmentInfo) {
            ContactsDepartmentInfo department = (ContactsDepartmentInfo) item;
            // Departments whose open value is 2 get the functional department icon and show their
            // unit in the label; all other departments hide the label.
            if (department.getOpen() == 2) {
                holder.avatar.setImageResource(com.elnoren.mobile.R.drawable.icon_functional_department);
                holder.deptView.setText(department.getUnit());
                holder.deptView.setVisibility(View.VISIBLE);
                holder.selfTagView.setVisibility(View.GONE);
            } else {
                // Departments with custom equal to 1 get the team icon; all other departments get
                // the plain department icon.
                if (department.getCustom() == 1) {
                    holder.avatar.setImageResource(com.elnoren.mobile.R.drawable.icon_search_result_team);
                    holder.deptView.setVisibility(View.GONE);
                    String uid = "" + department.getCreatorid();
                    if (TextUtils.equals(uid, AccountManager.getInstance().getAccount().getUid())) {
                        holder.selfTagView.setVisibility(View.GONE);
                    } else {
                        holder.selfTagView.setVisibility(View.GONE);
                    }
                } else {
                    holder.avatar.setImageResource(com.elnoren.mobile.R.drawable.icon_search_result_dept);
                    holder.deptView.setVisibility(View.GONE);
                    holder.selfTagView.setVisibility(View.GONE);
                }

            }
            holder.nameView.setText(highlightName(department.getName()));
            // Department rows never show the tip line, so a recycled person row does not leave a
            // stale description behind.
            holder.groupTipView.setVisibility(View.GONE);
        } else {
            // The filters add only four item types, so any item that is not one of the first three
            // is a Group here.
            Group group = (Group) item;
            holder.avatar.setImageResource(com.elnoren.mobile.R.drawable.icon_search_result_group);
            holder.nameView.setText(highlightName(group.getName()));
            holder.selfTagView.setVisibility(View.GONE);
            holder.deptView.setVisibility(View.GONE);
            holder.groupTipView.setVisibility(View.VISIBLE);
            // The member count is shown only for values from 1 to 100000: a count of 25 shows the
            // shared-with text, then 25, then the people text; 0, a negative count or 150000 hides
            // the line.
            if (group.getMem_count() > 100000 || group.getMem_count() <= 0) {
                holder.groupTipView.setVisibility(View.GONE);
            } else {
                holder.groupTipView.setVisibility(View.VISIBLE);
                String tvStatics = activity.getString(com.elnoren.mobile.R.string.grouplist_Sharedwith) + group.getMem_count() + activity.getString(com.elnoren.mobile.R.string.grouplist_people);
                holder.groupTipView.setText(tvStatics);
            }
        }

        // Runs after every visibility change above, because the width it computes depends on which
        // labels are visible.
        adjustItemMaxWidth(holder);

        return convertView;
    }

    /**
     * 根据显示内容动态调整联系人名称栏的最大宽度
     */
    private void adjustItemMaxWidth(ViewHolder holder) {
        // For example, on a 1080 px wide screen at density 3, 82 dp is 246 px, leaving 834; a
        // visible 120 px label then takes 120 + 45, leaving 669 for the name.
        int width = (int) (ScreenUtil.getScreenSize(activity).getWidth() - DimensionUtils.dpToPx(activity, 82.0F));
        if (holder.selfTagView.getVisibility() == View.VISIBLE) {
            // Passing 0 gives an UNSPECIFIED measure spec, so the measured width is the label's
            // natural text width.
            holder.selfTagView.measure(0, 0);
            width -= holder.selfTagView.getMeasuredWidth() + DimensionUtils.dpToPx(activity, 5.0F);
        }
        if (holder.deptView.getVisibility() == View.VISIBLE) {
            holder.deptView.measure(0, 0);
            width -= holder.deptView.getMeasuredWidth() + DimensionUtils.dpToPx(activity, 15.0F);
        }
        holder.nameView.setMaxWidth(width);
    }

    /**
     * Wraps the name in a span so the matching keyword can be colored; it reads the shared keyword
     * field, so rows use the most recent constraint.
     */
    private SpannableString highlightName(String name) {
        SpannableString spannableString = new SpannableString(name);
        return StringUtils3.highlightKeyword(spannableString, keyword, Color.parseColor("#33adff"));
    }

    /**
     * The general search: it combines a remote roster search or a friend search with local
     * departments, teams and groups into one list.
     */
    private class SearchFilter extends Filter {

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // 选中某个选项填充到输入框的结果 搜索联系人未发现时返回自己
            if (resultValue instanceof EmptyItem) {
                // Picking the placeholder puts the typed keyword back into the input; picking any
                // real item clears the text.
                return keyword;
            }
            return "";
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<ContactsDepartmentInfo> listFunc = new ArrayList<>();
            // A null result makes publishResults report 0 and leave items as they are.
            if (constraint == null) { //不可以出现null
                return null;
            }

            // Stored before any search, because the helper methods and highlightName read the
            // field, not the parameter.
            keyword = constraint.toString();

            List<Parcelable> listAllData = new ArrayList<>();
            // With receiver type 1, remote roster people come first and matching local people are
            // added after them; any other type searches only local friends.
            if (NoticeConfig.getInstance(activity).getReceiverType() == 1) {
                LogFacade.createWriter().getLogger().i(TAG, "performFiltering =  if");
                List<ContactPersonInfo> listPerson = Collections.synchronizedList(new ArrayList<ContactPersonInfo>());
                listPerson.clear();
                String uid = AccountManager.getInstance().getAccount().getPuid();
                try {
                    // Asks for the first page only, with up to 200 users, and leaves fid,
                    // serviceId and deptId blank. The keyword is URL-encoded before it is
                    // inserted into the URL.
                    String url = String.format(searchUrl, "", uid, "", "", Uri.encode(keyword), 1, 200);
                    // The shared HttpHelper adds the app secret config through its interceptor;
                    // any failure here or in JSON parsing jumps to the catch.
                    String response = HttpHelper.getTextWithInterceptor(url, new AppSecretConfig().build());

                    TMsgList2<TList<ContactPersonInfo>> pDeptinfo = GsonHolder.gson().fromJson(response, new TypeToken<TMsgList2<TList<ContactPersonInfo>>>() {
                    }.getType());
                    // Only result 1 with a non-empty list adds people; any other response leaves
                    // the remote part empty without throwing.
                    if (pDeptinfo.getResult() == 1) {

                        if (pDeptinfo.getData() != null && !pDeptinfo.getData().getList().isEmpty()) {
                            List<ContactPersonInfo> listPersonTmp = pDeptinfo.getData().getList();
                            fillPhotoUrlList(listPersonTmp);
                            listPerson.addAll(listPersonTmp);
                            listAllData.addAll(listPerson);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // With an empty keyword, listFunc stays empty. The empty list is then skipped by
                    // the emptiness check before the add.
                    if (!TextUtils.isEmpty(keyword)) {
                        // This exact keyword lists every open department by searching with an
                        // empty string, instead of matching names that contain it.
                        if (TextUtils.equals(keyword, "职能部门")) {
                            listFunc = departmentManager.searchOpenContacts("");
                        } else {
                            listFunc = departmentManager.searchOpenContacts(keyword);
                        }
                    }
                    // Teams and groups are searched even when the keyword is empty.
                    List<ContactsDepartmentInfo> listTeam = departmentManager.searchContacts(keyword, false);
                    // Groups are loaded in full and then narrowed to non-folder groups whose name
                    // contains the keyword.
                    List<Group> listGroup = GroupManager.getInstance(activity).getAllGroups();
                    listGroup = filterGroupList(listGroup);

                    List<ContactPersonInfo> listP = new ArrayList<>();
                    // Local people whose puid already appears in the remote results are dropped,
                    // so each person shows once and the remote entry wins.
                    listP = chatManager.searchPersonsByType(keyword, false);
                    if (!CommonUtils2.anyCollectionEmpty(listP)) {
                        // The loop runs backwards so that remove(i) only shifts entries that have
                        // already been checked.
                        for (int i = listP.size() - 1; i >= 0; i--) {
                            ContactPersonInfo person = listP.get(i);
                            boolean exist = false;
                            if (!CommonUtils2.anyCollectionEmpty(listAllData)) {
                                for (int j = 0; j < listAllData.size(); j++) {
                                    if (listAllData.get(j) instanceof ContactPersonInfo && TextUtils.equals(((ContactPersonInfo) listAllData.get(j)).getPuid(), person.getPuid())) {
                                        exist = true;
                                        break;
                                    }
                                }
                            }
                            if (exist) {
                                listP.remove(i);
                            }
                        }
                        listAllData.addAll(listP);
                    }
                    // Final order: remote people, the remaining local people, functional
                    // departments, teams, groups.
                    if (!CommonUtils2.anyCollectionEmpty(listFunc)) listAllData.addAll(listFunc);
                    if (!CommonUtils2.anyCollectionEmpty(listTeam)) listAllData.addAll(listTeam);
                    if (!CommonUtils2.anyCollectionEmpty(listGroup)) listAllData.addAll(listGroup);

                    // The placeholder guarantees at least one row, so the list shows the empty
                    // view instead of vanishing.
                    if (listAllData.size() == 0) {
                        listAllData.add(new EmptyItem());
                    }
                }
            } else {
                LogFacade.createWriter().getLogger().i(TAG, "performFiltering =  else");
                // Friend matches go through sortPersonChatInfo, which adds department descriptions
                // (pick type is not 1 or 2 here) and moves recent chat contacts to the front.
                List<ContactPersonInfo> listPerson = chatManager.searchFriendsByKeyword(keyword);
                listPerson = sortPersonChatInfo(keyword, listPerson, null);
                // In contact-only mode the department, team and group searches are skipped
                // entirely.
                if (mode == CommonConstants.MODE_CONTACT_ONLY) {
                    if (!CommonUtils2.anyCollectionEmpty(listPerson)) listAllData.addAll(listPerson);

                    if (listAllData.size() == 0) {
                        listAllData.add(new EmptyItem());
                    }
                } else {
                    if (!TextUtils.isEmpty(keyword)) {
                        if (TextUtils.equals(keyword, "职能部门")) {
                            listFunc = departmentManager.searchOpenContacts("");
                        } else {
                            listFunc = departmentManager.searchOpenContacts(keyword);
                        }
                    }
                    // listFunc is never null on this path as long as searchOpenContacts returns a
                    // list, because it starts as an empty list.
                    LogFacade.createWriter().getLogger().i(TAG, "performFiltering =  else" + "---" +
                            "keyWord" + keyword + "---" + "职能部门--" + Arrays.toString(toDepartmentNames(listFunc).toArray()) + "搜索结果size为" + listFunc.size());
                    List<ContactsDepartmentInfo> listTeam = departmentManager.searchContacts(keyword, false);
                    LogFacade.createWriter().getLogger().i(TAG, "performFiltering =  else" + "---" +
                            "keyWord" + keyword + "---" + "团队--" + Arrays.toString(toDepartmentNames(listTeam).toArray()) + "搜索结果size为" + listTeam.size());

                    List<Group> listGroup = GroupManager.getInstance(activity).getAllGroups();
                    listGroup = filterGroupList(listGroup);
                    if (!CommonUtils2.anyCollectionEmpty(listPerson))
                        listAllData.addAll(listPerson);
                    if (!CommonUtils2.anyCollectionEmpty(listFunc))
                        listAllData.addAll(listFunc);
                    if (!CommonUtils2.anyCollectionEmpty(listTeam))
                        listAllData.addAll(listTeam);
                    if (!CommonUtils2.anyCollectionEmpty(listGroup))
                        listAllData.addAll(listGroup);

                    if (listAllData.size() == 0) {
                        listAllData.add(new EmptyItem());
                    }
                }
            }

            // count and values always come from the same list, which holds at least the
            // placeholder.
            FilterResults results = new FilterResults();
            results.count = listAllData.size();
            results.values = listAllData;

            return results;
        }
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // An empty constraint is treated like a null result: the listener hears 0, and items
            // keeps its old rows.
            if (results == null || TextUtils.isEmpty(constraint)) {
                if (listener != null) {
                    listener.onResultCount(0);
                }
                return;
            }

            // Clears and refills the same list instance rather than replacing it, so the adapter
            // keeps reading the field it already holds.
            items.clear();
            List<Parcelable> listAllData = (List<Parcelable>) results.values;
            if (!CommonUtils2.anyCollectionEmpty(listAllData)) {
                items.addAll(listAllData);
            }
            if (listener != null) {
                listener.onResultCount(items.size());
            }
        }
    }

    /**
     * Builds the names in reverse order of the input; the result is only used in log output.
     */
    private List<String> toDepartmentNames(List<ContactsDepartmentInfo> infos) {
        List<String> list = new ArrayList<>();
        for (int i = infos.size() - 1; i >= 0; i--) {
            list.add(infos.get(i).toString());
        }
        return list;
    }


    /**
     * Runs a remote roster search limited to the given fids and the current keyword. It returns an
     * empty list when the result is not 1 or the list is empty, and passes request and parsing
     * errors on to the caller.
     */
    private List<ContactPersonInfo> loadStructurePersons(String fids) throws Exception {
        List<ContactPersonInfo> listPerson = Collections.synchronizedList(new ArrayList<ContactPersonInfo>());
        listPerson.clear();
        String url = ApiUrls.searchRosterUserUrl(activity, fids, keyword);
        String response = HttpHelper.getTextWithInterceptor(url, new AppSecretConfig().build());
        TMsgList2<TList<ContactPersonInfo>> pDeptinfo = GsonHolder.gson().fromJson(response, new TypeToken<TMsgList2<TList<ContactPersonInfo>>>() {
        }.getType());
        if (pDeptinfo.getResult() == 1) {
            if (pDeptinfo.getData() != null && !pDeptinfo.getData().getList().isEmpty()) {
                List<ContactPersonInfo> listPersonTmp = pDeptinfo.getData().getList();
                fillPhotoUrlList(listPersonTmp);
                listPerson.addAll(listPersonTmp);
            }
        }
        return listPerson;
    }

    /**
     * Search used when picking for a notice or a mail: it takes people only from the configured
     * contact fids and/or structure fids, then adds departments, teams and groups like
     * SearchFilter.
     */
    private class PickFilter extends Filter {

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // 选中某个选项填充到输入框的结果 搜索联系人未发现时返回自己
            if (resultValue instanceof EmptyItem) {
                return keyword;
            }
            return "";
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if (constraint == null) { //不可以出现null
                return null;
            }

            keyword = constraint.toString();

            List<Parcelable> listAllData = new ArrayList<>();
            // Chooses sources from the flags set in initFilter; with neither source, only
            // departments, teams and groups can appear.
            if (hasContact && hasStructure) {
                List<ContactPersonInfo> listStructure = null;
                try {
                    // If this throws, listStructure stays null, and sortPersonChatInfo treats null
                    // as an empty list, so local contacts still show.
                    listStructure = loadStructurePersons(structureFids);
                } catch (Exception e) {
                    LogFacade.createWriter().getLogger().e(TAG, "PickFilter CandS --" + e);
                } finally {
                    // The last argument joins the uids of people stored under the contact fids, so
                    // the local search is limited to those departments.
                    List<ContactPersonInfo> listContact = chatManager.searchPersonsInDeptList(keyword, true, 1, contactFids, joinPersonUids(contactFids));
                    List<ContactPersonInfo> listSorted = sortPersonChatInfo(keyword, listContact, listStructure);
                    // Adds local people from searchPersonsByType whose puid is not already in the
                    // sorted list.
                    List<ContactPersonInfo> listMerged = mergeContactsList(listSorted);
                    if(listSorted != null) listAllData.addAll(listMerged);
                }
            } else if (hasStructure) {
                // Starts as an empty list so that a failed remote call still leaves something for
                // mergeContactsList to add local people to.
                List<ContactPersonInfo> list1 = new ArrayList<>();
                try {
                    List<ContactPersonInfo> listStructure = loadStructurePersons(structureFids);
                    list1 = sortPersonChatInfo(keyword, null, listStructure);
                } catch (Exception e) {
                    LogFacade.createWriter().getLogger().e(TAG, "PickFilter loadStruct --" + e);
                } finally {
                    // Runs in finally, so local matches are merged even when the structure request
                    // failed.
                    list1 = mergeContactsList(list1);
                    if(list1 != null)listAllData.addAll(list1);
                }
            } else if (hasContact) {
                // Contact-only picking does not run mergeContactsList, so only people under the
                // contact fids, sorted by recent chats, are shown.
                List<ContactPersonInfo> list1 = chatManager.searchPersonsInDeptList(keyword, true, 1, contactFids, joinPersonUids(contactFids));
                list1 = sortPersonChatInfo(keyword, list1, null);
                if (!CommonUtils2.anyCollectionEmpty(list1))
                    listAllData.addAll(list1);
            } else {
                // Nothing is added here; loadOtherData still adds departments, teams, groups or
                // the placeholder.
                LogFacade.createWriter().getLogger().w(TAG, " no contact & struct data!!");
            }

            // Adds departments, teams and groups after the people, and adds the placeholder if the
            // list is still empty.
            loadOtherData(listAllData);

            FilterResults results = new FilterResults();
            results.count = listAllData.size();
            results.values = listAllData;

            return results;
        }
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Same publishing rules as SearchFilter: nothing is cleared for a null result or an
            // empty constraint.
            if (results == null || TextUtils.isEmpty(constraint)) {
                if (listener != null) {
                    listener.onResultCount(0);
                }
                return;
            }

            items.clear();
            List<Parcelable> listAllData = (List<Parcelable>) results.values;
            if (!CommonUtils2.anyCollectionEmpty(listAllData)) {
                items.addAll(listAllData);
            }
            if (listener != null) {
                listener.onResultCount(items.size());
            }
        }
    }

    /**
     * Appends local keyword matches that are not already present by puid and returns the same list
     * it was given, or a new one for null. Example: puids [A, B] plus local [B, C] gives [A, B,
     * C].
     */
    private List<ContactPersonInfo> mergeContactsList(List<ContactPersonInfo> list1) {
        if (list1 == null) {
            list1 = new ArrayList<>();
        }
        List<ContactPersonInfo> listP = chatManager.searchPersonsByType(keyword, false);
        if (!CommonUtils2.anyCollectionEmpty(listP)) {
            for (int i = listP.size() - 1; i >= 0; i--) {
                ContactPersonInfo person = listP.get(i);
                boolean exist = false;
                if (!CommonUtils2.anyCollectionEmpty(list1)) {
                    for (int j = 0; j < list1.size(); j++) {
                        // Matching is by puid only; two entries that both have a null puid also
                        // count as the same person.
                        if (list1.get(j) instanceof ContactPersonInfo && TextUtils.equals(list1.get(j).getPuid(), person.getPuid())) {
                            exist = true;
                            break;
                        }
                    }
                }
                if (exist) {
                    listP.remove(i);
                }
            }
            list1.addAll(listP);
        }
        return list1;
    }

    /**
     * Returns a new list and never null; an empty keyword keeps every non-folder group, because
     * every name contains the empty string.
     */
    private List<Group> filterGroupList(List<Group> listGroup) {
        List<Group> resultList = new ArrayList();
        if (!CommonUtils2.anyCollectionEmpty(listGroup)) {
            for (Group g : listGroup) {
                // String.contains is case-sensitive, so "abc" does not match a group named "ABC".
                if (g.getIsFolder() == 0 && g.getName().contains(keyword)) {//非文件夹
                    resultList.add(g);
                }
            }
        }
        return resultList;
    }

    /**
     * Looks up the person-department rows for the given ids and joins their uids with commas, for
     * example "11,12"; an empty ids string or no rows gives an empty string.
     */
    private String joinPersonUids(String ids) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(ids)) {
            List<PersonsDeptsInfo> listfids = PersonsDeptsDao.getInstance(activity).queryByPpath("", ids);
            if(listfids != null && listfids.size()>0){
                for (int i = 0; i < listfids.size(); i++) {
                    builder.append(listfids.get(i).getUid() + ",");
                }
            }
            if (!TextUtils.isEmpty(builder.toString())) {
                // The loop appends a comma after every uid, so exactly one trailing comma is
                // removed here.
                if (builder.substring(builder.length() - 1, builder.length()).equals(",")) {
                    builder.deleteCharAt(builder.length() - 1);
                }
            }
        }
        return builder.toString();
    }

    /**
     * Appends to listAll in place rather than returning a new list; it uses the same
     * functional-department keyword rule as SearchFilter.
     */
    private void loadOtherData(List<Parcelable> listAll) {
        List<ContactsDepartmentInfo> listFunc = new ArrayList();
        if (!TextUtils.isEmpty(keyword)) {
            if (TextUtils.equals(keyword, "职能部门")) {
                listFunc = departmentManager.searchOpenContacts("");
            } else {
                listFunc = departmentManager.searchOpenContacts(keyword);
            }
        }
        List<ContactsDepartmentInfo> listTeam = departmentManager.searchContacts(keyword, false);
        List<Group> listGroup = GroupManager.getInstance(activity).getAllGroups();
        listGroup = filterGroupList(listGroup);
        // Sizes are logged before the adds, so listAllData shows only the people count.
        LogFacade.createWriter().getLogger().i(TAG, "loadOtherData listAllData=" + listAll.size() + ",listFunc=" +listFunc.size() + ",listTeam=" + listTeam.size() + ",listGroup=" + listGroup.size());
        if (!CommonUtils2.anyCollectionEmpty(listFunc)) listAll.addAll(listFunc);
        if (!CommonUtils2.anyCollectionEmpty(listTeam)) listAll.addAll(listTeam);
        if (!CommonUtils2.anyCollectionEmpty(listGroup)) listAll.addAll(listGroup);
        if (listAll.size() == 0) {
            listAll.add(new EmptyItem());
        }
    }

    /**
     * 将接口返回数据集对象添加imgurl，若为空，则拼接对应联系人头像url
     */
    private void fillPhotoUrlList(List<ContactPersonInfo> list1) {
        // Changes the given people in place; a pic that is already set, or a person with no puid,
        // is left unchanged.
        for (int i = 0; i < list1.size(); i++) {
            ContactPersonInfo person = list1.get(i);
            if (TextUtils.isEmpty(person.getPic()) && !TextUtils.isEmpty(person.getPuid())) {
                String url = String.format(photoUrl, person.getPuid());
                person.setPic(url);
            }
        }
    }

    /**
     * 通讯录和接口返回数据结合，最近联系人优先排在前
     */
    private List<ContactPersonInfo> sortPersonChatInfo(String keyword, List<ContactPersonInfo> listC, List<ContactPersonInfo> listSt) {
        // Null inputs become empty lists, so a failed remote load (listSt null) or a missing local
        // search (listC null) still gives a usable result.
        if (listC == null) {
            listC = new ArrayList<>();
        }
        if (listSt == null) {
            listSt = new ArrayList<>();
        }
        LogFacade.createWriter().getLogger().i(TAG, "sortPersonChatInfo lC=" + listC.size() + ",listSt=" + listSt.size());

        List<ContactPersonInfo> findlist = Collections.synchronizedList(new ArrayList<ContactPersonInfo>());
        List<ContactPersonInfo> siilst = Collections.synchronizedList(new ArrayList<ContactPersonInfo>());

        List<ContactPersonInfo> listWithDept = new ArrayList<>();
        // For pick types 1 and 2 the local list is used as it is; otherwise UnitDeptCountManager
        // returns a copy with department descriptions filled in, which may be null.
        int pickType = pickManager.getPickType();
        if(pickType == 1 || pickType == 2){
           listWithDept.addAll(listC);
        }else {
            //加部门信息
            listWithDept = UnitDeptCountManager.getInstance(activity).fillDeptDescriptions(listC);
        }
        List<ContactPersonInfo> listWithDeptCopy = new ArrayList<>();

        // findlist starts with all local people, then each remote person is added only if no local
        // entry has the same puid, so local data wins duplicates.
        if (listWithDept != null && !listWithDept.isEmpty()) {
            listWithDeptCopy.addAll(listWithDept);
            findlist.addAll(listWithDept);
        }
        for (int i = 0; i < listSt.size(); i++) {
            ContactPersonInfo info = listSt.get(i);
            boolean flag = false;
            for (int j = 0; j < listWithDeptCopy.size(); j++) {
                if (TextUtils.equals(listWithDeptCopy.get(j).getPuid(), info.getPuid())) {
                    //已存在相同人员
                    flag = true;
                    break;
                }
            }
            if (!flag) {//没有该人员,则放入结果列表
                findlist.add(info);
            }
        }

        List<ContactPersonInfo> siilstCopy = new ArrayList<>();
        if(listWithDept != null){
            siilstCopy.addAll(findlist);
        }

        //最近联系人
        UserLoadManager.getInstance(activity).sortPersons(findlist, this.keyword);
        // The shuffled order comes from sortPersons, which uses the keyword field; the recent-chat
        // search uses the parameter, and both filters pass that same field.
        List<ContactPersonInfo> listChat = chatInfoManager.searchContacts(keyword);
        if (listChat != null && !listChat.isEmpty()) {
            siilst.addAll(listChat);
        }

        // When chats match, the result is those chat contacts first, then every other findlist
        // entry in its sorted order. Example: findlist [A, B, C] and chats [C, D] give [C, D, A,
        // B].
        if (siilst != null && !siilst.isEmpty()) {
            for (int i = 0; i < findlist.size(); i++) {
                ContactPersonInfo info = findlist.get(i);
                boolean flag = false;
                for (int j = 0; j < siilst.size(); j++) {
                    if (siilst.get(j) instanceof ContactPersonInfo && TextUtils.equals(siilst.get(j).getPuid(), info.getPuid())) {
                        //已存在相同人员
                        flag = true;
                        break;
                    }
                }
                if (!flag) {//最近联系人里没有该人员,则追加到后面
                    siilst.add(findlist.get(i));
                }
            }
            // findlist is emptied and refilled in place, so the returned list is still the same
            // object it was built as.
            findlist.clear();
            findlist.addAll(siilst);
        }
        return findlist;
    }

    private boolean mergeIntoList(List<ContactPersonInfo> listPerson, ContactPersonInfo dept) {
        int index = listPerson.indexOf(dept);
        if (index > -1) {
            ContactPersonInfo temp = listPerson.get(index);
            if (!TextUtils.isEmpty(temp.getPuid())) {//已有puid,直接保留本地已有的数据
            } else {//没有puid,整个替换一下
                listPerson.remove(index);
                dept.setLastReadTime(temp.getLastReadTime());//浏览时间采用本地的
                dept.setType(temp.getType());
                listPerson.add(index, dept);
            }
            return true;
        }
        return false;
    }

    private boolean matchesKeyword(ContactPersonInfo personInfo, String kw) {
        if (containsKeyword(personInfo.getName(), kw)) {
            return true;
        }
        if (containsKeyword(personInfo.getFullpinyin(), kw)) {
            return true;
        }
        if (containsKeyword(personInfo.getSimplepinyin(), kw)) {
            return true;
        }
        // 关键字超过3个字符时才匹配手机号和邮箱
        if (kw.length() > 3) {
            if (containsKeyword(personInfo.getPhone(), kw)) {
                return true;
            }
            if (containsKeyword(personInfo.getEmail(), kw)) {
                return true;
            }
        }
        return false;
    }

    private boolean containsKeyword(String value, String kw) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        if (value.replaceAll(" ", "").contains(kw)) {
            return true;
        }
        return false;
    }


    /**
     * Caches the five child views of a person row so recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {
        private CircleImageView avatar;
        private TextView nameView;
        private TextView deptView;
        private TextView selfTagView;
        private TextView groupTipView;

        private ViewHolder(View convertView) {
            avatar = (CircleImageView) convertView.findViewById(com.elnoren.mobile.R.id.ivPhoto);
            nameView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tv_name);
            deptView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tv_dept);
            selfTagView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tv_self_tag);
            groupTipView = (TextView) convertView.findViewById(com.elnoren.mobile.R.id.tv_group_tip);
        }
    }

    /**
     * Always makes the label visible and not clickable, then picks its text from type, falling
     * back to cata and then to the organization-contacts text.
     */
    private void setSourceLabel(TextView sourceLabelView, ContactPersonInfo contactPersonInfo) {
        sourceLabelView.setVisibility(View.VISIBLE);
        int type =contactPersonInfo.getType();
        sourceLabelView.setClickable(false);
        // Checked in order: type 11, 14, 8 and 19 each map to a fixed string; cata 2 reuses the
        // team string given for type 8.
        if (type == 11) {
            sourceLabelView.setText(R.string.common_all_web);
        }else if (type == 14){
            sourceLabelView.setText(activity.getString(com.elnoren.study.contacts.R.string.pcenter_contents_contants));
        }else if(type == 8){
            sourceLabelView.setText(com.elnoren.mobile.R.string.pcenter_contents_hint_team);
        } else if (type == 19) {
            sourceLabelView.setText(R.string.forward_messages);
        }else if (contactPersonInfo.getCata()==2){
            sourceLabelView.setText(com.elnoren.mobile.R.string.pcenter_contents_hint_team);
        } else {
            sourceLabelView.setText(com.elnoren.study.contacts.R.string.pcenter_message_SendWeChat_OrganizationContacts);
        }
    }

    /**
     * Marker row meaning "no results"; it has no state, so parceling writes nothing and reading
     * creates a fresh instance.
     */
    public static class EmptyItem implements Parcelable {

        public EmptyItem() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }

        /**
         * Required by the Parcelable contract; it rebuilds an item through the Parcel constructor,
         * which reads no data.
         */
        public static final Creator<EmptyItem> CREATOR = new Creator<EmptyItem>() {
            @Override
            public EmptyItem createFromParcel(Parcel in) {
                return new EmptyItem(in);
            }

            @Override
            public EmptyItem[] newArray(int size) {
                return new EmptyItem[size];
            }
        };

        protected EmptyItem(Parcel in) {
        }
    }

}
