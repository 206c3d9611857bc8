/*
 * Lists the device's contacts, marks which ones are registered users, and lets the user pick some
 * of them or open a chat or card for one. onAttach reads the arguments into fields: mode,
 * selection, keyword and whether the fragment is embedded in a search screen. onCreateView then
 * builds the list and adapter from those fields, and onActivityCreated starts the first load.
 * ContactSearchManager supplies local contacts, renderSearchResults sends their phone numbers to
 * the user-status service and swaps in the server records it gets back, and AttentionManager then
 * fills in follow state before the adapter refreshes. The shared selectedPersons list is handed
 * back to the caller as "selectedItems", with RESULT_OK or with result code 11 from onBackPressed.
 */
package com.elnoren.study.contacts.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.app.BaseSearchFragment;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.elnoren.study.contacts.ContactFlowerLoader;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.manager.AttentionManager;
import com.elnoren.study.contacts.manager.ContactSearchManager;
import com.elnoren.study.contacts.viewmodel.ContactAllViewModel;
import com.elnoren.study.contacts.widget.ContactsPersonList;
import com.elnoren.study.contacts.widget.DeptItemView;
import com.elnoren.study.contacts.widget.LetterBar;
import com.elnoren.study.contacts.widget.PersonItemView;
import com.gartetor.R;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.task.RequestTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TMsg;
import com.gartetor.to.TMsgList;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONArray;

import callback.RequestCallback;
import app.callback2.CallBackHub;

@NBSInstrumented
public class SystemContactsFragment extends BaseSearchFragment
        implements View.OnClickListener, ContactsPersonAdapter.ActionListener {

    /**
     * Compared with the "from" argument in onAttach to set isAddGroupMember.
     */
    public static final String ADD_GROUP_MEMBER = "addGroupMember";
    /**
     * Used when opening SystemContactsSearchActivity; onActivityResult handles result code 11
     * (updated selection) and RESULT_OK (finish with the search screen's data) for it.
     */
    public static final int REQUEST_SEARCH_CONTACTS = 1;
    /**
     * Used when opening ValidateFriendActivity; when it returns, the list redraws so changed
     * follow state shows.
     */
    public static final int REQUEST_VALIDATE_FRIEND = 3;
    /**
     * Passed to openContactCard; a RESULT_OK under this code finishes the activity in select and
     * pick-one modes.
     */
    public static final int REQUEST_SELECT_PERSON = 5;
    public static int nextCode = 2046;
    public static final int REQUEST_PREVIEW = 0xff00;
    public static final int REQUEST_PICK_FILE = 0xff02;
    /**
     * Results under this code are forwarded to the forward callback from CallBackHub, but only on
     * RESULT_OK.
     */
    public static final int REQUEST_CALLBACK_HUB = 0xff01;

    public static Executor executor = ThreadPools.getExecutor();
    public ArrayList<ForwardPictureInfo> forwardPictures;
    public NBSTraceUnit traceUnit;

    public ContactSearchManager contactSearchManager;
    public AttentionManager attentionManager;

    public SSImageLoader imageLoader = SSImageLoader.getInstance();

    /**
     * Comes from the KEY_FROM_TYPE argument. TYPE_BROWSE turns off choiceMode, and TYPE_SELECT and
     * TYPE_PICK_ONE control how results are returned.
     */
    public int fromType;
    public int selectLimit;
    public View titleBar;
    public View searchBar;
    public View waitView;
    public FragmentActivity hostActivity;
    public ContactAllViewModel viewModel;
    /**
     * Holds the LiveData from the most recent sendFriendInvite call.
     */
    public LiveData<TMsg<String>> updateResult;
    public ContactsPersonList personList;
    public boolean isAddGroupMember;
    public ContactsPersonAdapter contactsPersonAdapter;
    public TextView titleText;
    public Button rightButton;
    public Button backButton;
    public LinearLayout selectedLayout;
    /**
     * Not null after onAttach, which falls back to an empty list. The adapter is given this same
     * instance, and it is what gets returned as "selectedItems".
     */
    public ArrayList<ContactPersonInfo> selectedPersons;
    public RelativeLayout contentLayout;
    public TextView hasContactsText;
    public RelativeLayout relativeLayout;
    public TextView countText;
    public ImageView loadImageView;
    /**
     * The current query. Async callbacks compare the keyword they captured against this field and
     * drop their result when the two differ.
     */
    public String searchKeyword;
    /**
     * When true, initViews hides the title bar and search header, and renderSearchResults skips
     * the permission hint for an empty result.
     */
    public boolean fromSearch = false;
    public boolean choiceMode = true;

    @Override
    public void onQueryChanged(String query) {
        super.onQueryChanged(query);
        // Each query change starts a new contact search. Results from earlier searches are not
        // cancelled and may still arrive later, but they are ignored.
        searchKeyword = query;
        loadSearchResults();
    }

    @Override
    public void onDeptSelect(DeptItemView itemView) {

    }

    @Override
    public void onDeptItemClick(ContactsDepartmentInfo department) {

    }

    @Override
    public void onDeptMoreClick(ContactsDepartmentInfo department) {

    }

    @Override
    public void onDeptArrowClick(ContactsDepartmentInfo department) {

    }

    @Override
    public void onDeptDelete(ContactsDepartmentInfo department) {

    }

    @Override
    public void onDeptClick(ContactsDepartmentInfo department) {

    }

    /**
     * Shows an invite prompt with the contact's display name; the positive button sends the
     * invite. The long-press listener also calls this, for contacts that have status 2 and a phone
     * number.
     */
    @Override
    public void onPersonItemClick(final ContactPersonInfo person) {
        new CustomerDialog(hostActivity)
                .addMessage(person.getShowName() + "还没有使用示例客户端\n快邀请你的小伙伴吧")
                .setNegativeButton("取消", null)
                .setPositiveButton("发送", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        sendFriendInvite(person);
                    }
                }).show();
    }

    @Override
    public void onPersonInfoClick(ContactPersonInfo person) {

    }

    @Override
    public void onPersonMoreClick(ContactPersonInfo person) {

    }

    @Override
    public void onFollowClick(ContactPersonInfo person, boolean checked) {
        Intent intent = new Intent(getActivity(), ValidateFriendActivity.class);
        String phoneNum = person.getPhone();
        // Uses the phone number as the account, and falls back to the email when the phone is
        // empty.
        intent.putExtra("account", (TextUtils.isEmpty(phoneNum)) ? person.getEmail() : phoneNum);
        intent.putExtra("name", person.getName());
        // removeFriend is the inverse of the new checked state, so unchecking asks to remove the
        // friend.
        intent.putExtra("removeFriend", !checked);
        intent.putExtra("friendid", person.getUid());
        intent.putExtra("friendPid", person.getPuid());
        startActivityForResult(intent, REQUEST_VALIDATE_FRIEND);
    }

    @Override
    public void onPersonChecked(ContactPersonInfo person, boolean checked) {
    }

    @Override
    public void onOpenChatGroup() {

    }

    /**
     * Does not empty the selection: it returns the current selection with RESULT_OK and closes the
     * activity.
     */
    @Override
    public void clearSelection() {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("selectedItems", selectedPersons);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load uses the keyword taken from the "keywords" argument in onAttach, which
        // may be null.
        loadSearchResults();
        boolean inSearchActivity = getActivity() instanceof SystemContactsSearchActivity;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SEARCH_CONTACTS) {
            // Result code 11 is what onBackPressed sets, so this is the search screen handing back
            // its edited selection.
            if (resultCode == 11 && data != null) {
                ArrayList<ContactPersonInfo> selected = data.getParcelableArrayListExtra("selectedItems");
                if (selected != null) {
                    // Copies the new items into the existing list instead of replacing it, because
                    // the adapter holds a reference to this same instance.
                    selectedPersons.clear();
                    selectedPersons.addAll(selected);
                    selected.clear();
                }
                personList.getExpandableListAdapter().notifyDataSetChanged();
                updateDoneButton();
            } else if (resultCode == Activity.RESULT_OK) {
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        } else if (requestCode == REQUEST_VALIDATE_FRIEND) {
            personList.getExpandableListAdapter().notifyDataSetChanged();
        } else if (requestCode == REQUEST_SELECT_PERSON) {
            if (resultCode == Activity.RESULT_OK) {
                // In other modes a confirmed contact card leaves this screen open.
                if (fromType == CommonConstants.TYPE_SELECT || fromType == CommonConstants.TYPE_PICK_ONE) {
                    Intent i = new Intent();
                    i.putParcelableArrayListExtra("selectedItems", selectedPersons);
                    getActivity().setResult(Activity.RESULT_OK, i);
                    getActivity().finish();
                }
            }
        } else if (requestCode == REQUEST_CALLBACK_HUB) {
            if (resultCode == Activity.RESULT_OK) {
                CallBackHub.getForwardCallBack().handleActivityResult(requestCode, resultCode, data);
            }
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Kept so async callbacks can check whether the activity was destroyed and can show
        // toasts.
        hostActivity = getActivity();
        contactSearchManager = new ContactSearchManager(activity);
        attentionManager = new AttentionManager(activity);
        // Scoped to this fragment, so the invite request state lives as long as the fragment.
        viewModel = new ViewModelProvider(this).get(ContactAllViewModel.class);
        Bundle bundle = super.getArguments();
        if (bundle != null) {
            String from = bundle.getString("from");
            fromType = bundle.getInt(CommonConstants.KEY_FROM_TYPE);
            selectLimit = bundle.getInt(CommonConstants.KEY_SELECT_LIMIT);
            // May be null; the check after this block replaces null with an empty list.
            selectedPersons = bundle.getParcelableArrayList("selectedItems");
            isAddGroupMember = ADD_GROUP_MEMBER.equals(from);
            choiceMode = bundle.getBoolean("choiceModel", true);
            // Browse mode always turns off selection, whatever "choiceModel" says.
            if (fromType == CommonConstants.TYPE_BROWSE) {
                choiceMode = false;
            }
            fromSearch = bundle.getBoolean("isFromSearch");

            // Overwrites the "isFromSearch" argument read just above: only the inherited listener
            // decides whether this is the embedded search instance.
            fromSearch = listener != null;

            searchKeyword = bundle.getString("keywords");

        }

        if (selectedPersons == null) {
            selectedPersons = new ArrayList<>();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Always returns result code 11 with the current selection, so a parent instance that
        // opened this one with REQUEST_SEARCH_CONTACTS can sync its list. Returning true consumes
        // the back press.
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("selectedItems", selectedPersons);
        getActivity().setResult(11, intent);
        getActivity().finish();
        return true;

    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Opens the search screen with this fragment's arguments plus the current choice mode, the
        // selection and its size as "selCount". The bundle returned by getArguments is written
        // into directly when it exists.
        if (v.equals(searchBar)) {
            Intent i = new Intent(getActivity(), SystemContactsSearchActivity.class);
            Bundle bundle = getArguments();
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putBoolean("choiceModel", choiceMode);
            bundle.putParcelableArrayList("selectedItems", selectedPersons);
            bundle.putInt("selCount", selectedPersons.size());
            i.putExtras(bundle);
            startActivityForResult(i, REQUEST_SEARCH_CONTACTS);
        } else if (v.equals(backButton)) {
            getActivity().onBackPressed();
        } else if (v.equals(rightButton)) {
            // With an empty selection, the Done button does nothing. Each early return calls
            // onClickEventExit so every onClickEventEnter is paired with an exit.
            if (fromType == CommonConstants.TYPE_SELECT) {
                if (selectedPersons.isEmpty()) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                Intent iData = new Intent();
                iData.putParcelableArrayListExtra("selectedItems", selectedPersons);

                getActivity().setResult(Activity.RESULT_OK, iData);
                getActivity().finish();
            } else {
                if (selectedPersons.isEmpty()) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                Intent iData = new Intent();
                iData.putParcelableArrayListExtra("selectedItems", selectedPersons);
                getActivity().setResult(Activity.RESULT_OK, iData);
                getActivity().finish();
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.study.contacts.ui.SystemContactsFragment", container);
        // The search bar is inflated apart from the layout because initViews either adds it as a
        // list header or hides it. It must exist before initViews runs.
        searchBar = inflater.inflate(R.layout.search_bar_normal, null);
        View view = inflater.inflate(com.elnoren.study.contacts.R.layout.system_contacts, null);
        initViews(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.study.contacts.ui.SystemContactsFragment");
        return view;
    }

    @Override
    public void onDestroy() {
        // Lets the attention manager release what it holds before the fragment is destroyed.
        attentionManager.onDetach();
        super.onDestroy();
    }


    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }


    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.study.contacts.ui.SystemContactsFragment");
        super.onResume();

        // Recomputes the Done label and redraws rows, because the selection or follow state may
        // have changed in a screen opened from here.
        updateDoneButton();
        if (contactsPersonAdapter != null) {
            contactsPersonAdapter.notifyDataSetChanged();
        }
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.study.contacts.ui.SystemContactsFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.study.contacts.ui.SystemContactsFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.study.contacts.ui.SystemContactsFragment");
    }

    /**
     * Relies on choiceMode, fromSearch, fromType, selectedPersons and attentionManager, which
     * onAttach sets up, so it must run after onAttach.
     */
    public final void initViews(View v) {
        titleBar = v.findViewById(R.id.titleBar);
        titleText = v.findViewById(com.elnoren.study.contacts.R.id.tvTitle);
        hasContactsText = v.findViewById(com.elnoren.study.contacts.R.id.tv_iscontacts_have);
        contentLayout = v.findViewById(com.elnoren.study.contacts.R.id.rl_relativelayout);
        contentLayout.setVisibility(View.VISIBLE);
        titleText.setText(getString(com.elnoren.study.contacts.R.string.pcenter_message_SendWeChat_PhoneContacts));

        backButton = v.findViewById(R.id.btnBack);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        rightButton = v.findViewById(com.elnoren.study.contacts.R.id.btnRight);
        // The right button is only made visible in choice mode; otherwise it keeps the visibility
        // from the layout.
        if (choiceMode) {
            rightButton.setVisibility(View.VISIBLE);
        }
        rightButton.setOnClickListener(this);
        v.findViewById(R.id.btnDone).setVisibility(View.GONE);

        searchBar.setOnClickListener(this);
        personList = v.findViewById(com.elnoren.study.contacts.R.id.listView);
        if (fromSearch) {
            titleBar.setVisibility(View.GONE);
            searchBar.setVisibility(View.GONE);
        } else {
            titleBar.setVisibility(View.VISIBLE);
            searchBar.setVisibility(View.VISIBLE);
            // The search bar becomes the list's first row only in the standalone screen; the
            // embedded search instance has its own search input.
            personList.addHeaderView(searchBar);

        }

        contactsPersonAdapter = new ContactsPersonAdapter(getActivity());
        contactsPersonAdapter.setSelectable(choiceMode);
        // The adapter shares this list instance, so toggling a row changes the selection the
        // fragment returns.
        contactsPersonAdapter.setSelectedPersons(selectedPersons);
        contactsPersonAdapter.setFrom(fromType);
        contactsPersonAdapter.setActionListener(this);
        contactsPersonAdapter.setFollowStatusManager(attentionManager);

        personList.setAdapter(contactsPersonAdapter);
        personList.setOnSelectedItemUpdateListener(new ContactsPersonList.OnSelectedItemUpdateListener() {
            @Override
            public void onUpdate(List<ContactPersonInfo> selectedPersons) {
                // Called whenever the list reports a selection change, which keeps the Done count
                // in step with the toggled rows.
                updateDoneButton();
            }
        });

        waitView = v.findViewById(com.elnoren.study.contacts.R.id.pbWait);
        loadImageView = v.findViewById(com.elnoren.study.contacts.R.id.ivLoad);
        loadImageView.setOnClickListener(this);

        selectedLayout = v.findViewById(com.elnoren.study.contacts.R.id.llSelected);

        LetterBar letterBar = v.findViewById(com.elnoren.study.contacts.R.id.vg_letter_bar);
        personList.setLetterBar(letterBar);

        personList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Department children are ignored, and the click is always consumed because the
                // method returns true.
                Object object = personList.getExpandableListAdapter().getChild(groupPosition, childPosition);
                if (!(object instanceof ContactsDepartmentInfo)) {
                    if (v instanceof PersonItemView) {
                        PersonItemView personItemView = (PersonItemView) v;
                        // Without choice mode, the selection becomes a fresh list holding only the
                        // clicked person. Pick-one mode then opens the contact card; other modes
                        // open a chat unless the person's type is 4.
                        if (!choiceMode) {
                            ContactPersonInfo person = personItemView.getPersonInfo();
                            selectedPersons = new ArrayList<>();
                            selectedPersons.add(person);
                            if (fromType == CommonConstants.TYPE_PICK_ONE) {
                                openPersonDetail(personItemView.getPersonInfo());
                            } else {
                                if (person.getType() != 4) {
                                    CallBackHub.getUserProfileCallBack().openChat(getContext(), person.getUid(), null);
                                }
                            }
                        } else {
                            // In choice mode a tap only flips the row's selected state; the list's
                            // update listener then refreshes the Done button.
                            personItemView.toggleSelect();
                        }
                    }
                }

                return true;
            }
        });

        personList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Status 2 is what renderSearchResults gives every local contact before the
                // lookup. Entries not replaced by a server record keep it, so only those with a
                // phone number get the invite prompt on long press.
                Object object = parent.getItemAtPosition(position);
                if (object instanceof ContactPersonInfo) {
                    ContactPersonInfo person = (ContactPersonInfo) object;
                    if (person.getStatus() == 2 && !TextUtils.isEmpty(person.getPhone())) {
                        onPersonItemClick(person);
                    }
                }
                return true;
            }
        });
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    public final void loadSearchResults() {
        // The keyword is captured before the async search so onPostExecute can tell whether a
        // newer query has replaced it.
        final String keyword = searchKeyword;
        contactSearchManager.searchPersons(keyword, new TaskCallback() {
            @Override
            public void onPreExecute() {
                waitView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(Object result) {
               // Skips all view updates once the host activity is destroyed.
               if (ImageLoader2.isActivityDestroyed(hostActivity)) return;
               if (!TextUtils.equals(keyword, searchKeyword)) return;
                if (result instanceof List) {
                    List<ContactPersonInfo> persons = new ArrayList<>();
                    if (persons.size() > 0) {
                        persons.clear();
                    }
                    List<ContactPersonInfo> searchedPersons = (List<ContactPersonInfo>) result;
                    // The raw search list is passed on unchanged; renderSearchResults works out
                    // registration state and fills the list view.
                    renderSearchResults(searchedPersons);
                }
                waitView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Receives only the contacts that matched server records. It collects their puids with
     * ContactFlowerLoader and asks AttentionManager for their follow states, then redraws the rows
     * when that finishes. An empty or null list returns at once.
     */
    public final void loadFlowersForPersons(List<ContactPersonInfo> personInfos) {
        if (personInfos == null || personInfos.isEmpty()) {
            return;
        }
        List<String> contactPuids = new ArrayList<>();
        ContactFlowerLoader contactFlowerLoader = new ContactFlowerLoader(hostActivity);
        contactFlowerLoader.collectPuids(personInfos);
        attentionManager.queryPersonStates(personInfos, new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                contactsPersonAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Sets the person's flower count from the first record whose puid equals the person's. Empty
     * puids on either side never match. For example, with records puids ["a","b","b"] and person
     * "b", the count of the first "b" is used.
     */
    public final void applyFlowerToPerson(ContactPersonInfo person, List<FriendFlowerData> friendFlowerData) throws ConcurrentModificationException {
        for (FriendFlowerData data : friendFlowerData) {
            if (!TextUtils.isEmpty(data.getPuid()) && !TextUtils.isEmpty(person.getPuid())) {
                if (TextUtils.equals(data.getPuid(), person.getPuid())) {
                    person.setUserFlowerData(data.getCount());
                    break;
                }
            }
        }
    }

    /**
     * Flow: mark local contacts as unregistered, send their numbers to the user-status service,
     * then replace each match in place with the server record. A newer keyword makes both the
     * success and the error callback drop their result.
     */
    public final void renderSearchResults(final List<ContactPersonInfo> persons) {
        // An empty local result outside the search screen usually means no contact permission. The
        // flag set here also suppresses the "no results" toast further down.
        if (!fromSearch && persons.isEmpty()) {
            showPermissionHint("请检查是否开启手机通讯录访问权限?");
            permissionHintShown = true;
        }
        //按手机号查询已注册的用户
        final String keyword = searchKeyword;
        String url = ApiUrls.buildUserStatusUrl(1);
        Map<String, Object> param = new HashMap<>();
        if (persons != null && !persons.isEmpty()) {
            personList.setVisibility(View.VISIBLE);
            JSONArray phones = new JSONArray();
            for (ContactPersonInfo person : persons) {
                // Every local contact starts with status 2; registered ones are replaced by server
                // records that carry their own status.
                person.setStatus(2);
                try {
                    if (!TextUtils.isEmpty(person.getPhone())) {
                        // Numbers are sent as longs. A phone with spaces, dashes or a plus sign
                        // throws NumberFormatException, so it is logged and left out of the
                        // lookup, but the contact is still shown.
                        phones.put(Long.parseLong(person.getPhone()));
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

            }
            // If no contact has a usable phone number, no request is sent and the local entries
            // are shown as they are.
            if (phones.length() == 0) {
                personList.setListPerson(persons);
                return;
            }
            // The JSON array goes out as a single string parameter named "phones".
            param.put("phones", phones.toString());
            RequestTask<ContactPersonInfo> task = new RequestTask<>(hostActivity, url, param, ContactPersonInfo.class, null);
            task.execute(new RequestCallback() {
                @Override
                public void onComplete(Object data) {
                    if (!TextUtils.equals(keyword, searchKeyword)) return;
                    TMsgList<ContactPersonInfo> tMsgList = (TMsgList<ContactPersonInfo>) data;
                    List<ContactPersonInfo> tMpersons = tMsgList.getMsg();
                    List<ContactPersonInfo> listFollow = new ArrayList<>();
                    // Only result 1 with a non-null list is merged. Each server record replaces
                    // the first local contact with the same non-empty phone at the same index and
                    // takes that contact's name as its description. For example, local [A(111),
                    // B(222)] and server [X(222)] become [A, X], X shows B's name, and listFollow
                    // is [X].
                    if (tMsgList.getResult() == 1 && tMpersons != null) {
                        for (ContactPersonInfo tMperson : tMpersons) {
                            for (int i = 0; i < persons.size(); i++) {
                                ContactPersonInfo person = persons.get(i);
                                if (!TextUtils.isEmpty(person.getPhone()) && TextUtils.equals(person.getPhone(), tMperson.getPhone())) {
                                    tMperson.setShowDesc(person.getName());
                                    persons.remove(i);
                                    persons.add(i, tMperson);
                                    listFollow.add(tMperson);
                                    break;
                                }
                            }
                        }
                    }
                    // Without a successful merge, listFollow stays empty and loadFlowersForPersons
                    // returns at once, so the local list is shown as is.
                    personList.setListPerson(persons);
                    loadFlowersForPersons(listFollow);
                }

                @Override
                public void onError(Throwable pThrowable) {
                    if (!TextUtils.equals(keyword, searchKeyword)) return;
                    // On a request error the local contacts are still shown, all with status 2.
                    personList.setListPerson(persons);
                }
            });

        } else {
            // permissionHintShown is only ever set to true, so after the permission hint appears
            // this toast stays off for the fragment's lifetime.
            if (!permissionHintShown) {
                CxToast.makeText(hostActivity, "抱歉，没找到相应的结果").show();
            }
            personList.setVisibility(View.GONE);
        }
    }

    public boolean permissionHintShown = false;

    /**
     * Swaps the contact content for the hasContactsText view and hides the search bar, so there is
     * nothing left to search from.
     */
    public final void showPermissionHint(String msg) {
        contentLayout.setVisibility(View.GONE);
        hasContactsText.setVisibility(View.VISIBLE);
        searchBar.setVisibility(View.GONE);
    }


    /**
     * Only acts in choice mode. With 3 selected the label reads done text plus "(3)" in opaque
     * blue and clickable; with none it is the plain label in grey and not clickable.
     */
    public final void updateDoneButton() {
        if (choiceMode && (selectedPersons != null)) {
            int selectedNum = selectedPersons.size();
            if (selectedNum > 0) {
                rightButton.setText(getString(R.string.comment_done) + "(" + selectedNum + ")");
                rightButton.setTextColor(0xFF0099FF);
                rightButton.setClickable(true);
            } else {
                rightButton.setText(getString(R.string.comment_done));
                rightButton.setTextColor(0xFF999999);
                rightButton.setClickable(false);
            }
        }
    }

    public final void openPersonDetail(final ContactPersonInfo person) {
        // Without fragment arguments no card opens. Otherwise the card's result comes back under
        // REQUEST_SELECT_PERSON.
        Bundle bundle = this.getArguments();
        if (bundle == null) {
            return;
        }
        CallBackHub.getForwardCallBack().openContactCard(getActivity(), this, person, bundle, REQUEST_SELECT_PERSON);
    }


    //send friend invite
    public void sendFriendInvite(final ContactPersonInfo pData) {
        // Closes any open swipe row, then asks the ViewModel to invite the contact by uid, phone
        // and email.
        personList.dismissSwipe();
        updateResult = viewModel.updateContact(pData.getUid(), pData.getPhone(), pData.getEmail());
        // Each call observes a new LiveData with the view lifecycle owner, so the observer goes
        // away with the view. Result 1 shows the server message or a default success text; any
        // other result shows the error message or a default failure text. A null value only hides
        // the wait view.
        updateResult.observe(getViewLifecycleOwner(), new Observer<TMsg<String>>() {
            @Override
            public void onChanged(@Nullable TMsg<String> pStringTMsg) {
                waitView.setVisibility(View.GONE);
                if (pStringTMsg != null) {
                    String info;
                    if (pStringTMsg.getResult() == 1) {
                        info = pStringTMsg.getMsg();
                        if (TextUtils.isEmpty(info)) {
                            info = "发送邀请成功";
                        }
                    } else {
                        info = pStringTMsg.getErrorMsg();
                        if (TextUtils.isEmpty(info)) {
                            info = "发送邀请失败";
                        }
                    }
                    CxToast.makeText(hostActivity, info).show();
                }
            }
        });

    }
}
