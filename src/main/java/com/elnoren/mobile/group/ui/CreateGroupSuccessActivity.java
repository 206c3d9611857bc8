/*
 * Lets the user add members to an existing group. They can pick people through several picker
 * screens, or type a phone number or email address. Each picker is opened from the header rows
 * with its own request code. onActivityResult merges the returned people into selectedPersons,
 * then refreshes the selected-person strip and the confirm button. Confirming hands that selection
 * to GroupInviteActivity, and an OK result from it finishes this screen with OK. A typed phone or
 * email is added to selectedContacts, which buildSubmitParams turns into form fields.
 * submitMembers then sends them through a loader, and a status of 1 finishes the screen with
 * RESULT_OK. Both paths need group to have come from the launch bundle.
 */
package com.elnoren.mobile.group.ui;

import androidx.loader.app.LoaderManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import androidx.loader.content.Loader;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.elnoren.android.res.R;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.chat.manager.SelectedContactsParser;
import com.elnoren.mobile.chat.ui.MyChatGroupsFragment;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupResponseParser;
import com.elnoren.mobile.group.Response;
import com.elnoren.mobile.notify.ui.SelGroupReceiverActivity;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.ui.AddGroupMemberActivity;
import com.elnoren.study.contacts.ui.AllPersonSearchActivity;
import com.elnoren.study.contacts.ui.AttentionMemberFragment;
import com.elnoren.study.contacts.ui.MyAttentionMember2OneFragment;
import com.elnoren.study.contacts.ui.PersonGroupFragment;
import com.elnoren.study.contacts.ui.SelPersonAdapter;
import com.elnoren.study.contacts.ui.SystemContactsActivity;
import com.elnoren.study.contacts.widget.SelSearchPersonView;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.loader.DataLoader;
import com.gartetor.loader.Result;
import com.gartetor.widget.CircleImageView;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.umeng.analytics.MobclickAgent;

import app.launch.FragmentIntents;
import app.util4.CommonUtils2;
import selection.ContactSelectionCache;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Pattern;

@NBSInstrumented
public class CreateGroupSuccessActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes that onActivityResult uses to tell which picker answered. REQ_INVITE finishes
     * the screen, and REQ_CHAT_GROUPS and REQ_ADD_CUSTOM each have their own parsing.
     * REQ_SELECT_MEMBERS and REQ_MY_ATTENTION read "selectedItems" with the cache as fallback, and
     * any other code goes to the generic branch.
     */
    public static final int REQ_SEARCH_PERSON = 1;
    public static final int REQ_ADD_CUSTOM = 2;
    public static final int REQ_SYS_CONTACTS = 3;
    public static final int REQ_EXTRA = 4;
    public static final int REQ_SELECT_MEMBERS = 5;
    public static final int REQ_INVITE = 6;
    public static final int REQ_CHAT_GROUPS = 7;
    public static final int REQ_MY_ATTENTION = 8;
    /**
     * Single loader id for the add-members request. submitMembers destroys any loader with this id
     * before starting a new one, so each submit runs with fresh arguments.
     */
    public static final int LOADER_ID_SUBMIT = 65299;
    /**
     * Values read from the launch bundle's "from" int into mode. MODE_HIDDEN hides the right
     * button. MODE_CONFIRM makes it an invite button that shows the count. Any other value,
     * including 0 when no bundle was given, leaves it labelled "暂不添加".
     */
    public static final int MODE_HIDDEN = 1;
    public static final int MODE_CONFIRM = 2;
    public static final String FROM_CREATE_GROUP_SUCCESS = "createGropuSuccess";
    public static final String FROM_ADD_GROUP_MEMBER = "addGroupMember";
    public static final int DEFAULT_TYPE = 1;

    /**
     * Screen mode taken from the "args" bundle in onCreate; it decides how the right title button
     * and the search bar behave.
     */
    public int mode;
    public Context context;
    /**
     * Group being extended, read from the launch bundle; submitMembers returns at once while it is
     * null, and buildSubmitParams reads its ids.
     */
    public Group group;
    public String groupName;
    public int groupType;
    public View searchBarView;
    public String avatarPath;
    public SwipeListView memberListView;
    public LinearLayout hasMemberLayout;
    public EditText phoneOrEmailInput;
    public TextView titleView;
    public TextView groupNameView;
    public CircleImageView groupAvatarView;
    public MemberAdapter memberAdapter;
    public Button leftButton;
    public Button rightButton;
    public LoaderManager loaderManager;
    public RelativeLayout addGroupMemberItem;
    public RelativeLayout addCustomMemberItem;
    public RelativeLayout addMyFriendItem;
    public RelativeLayout addMyAttentionItem;
    public RelativeLayout addAttentionMyItem;
    public RelativeLayout addSysMemberItem;
    public RelativeLayout addedGroupItem;
    public RelativeLayout addedGroupChattingItem;
    public RelativeLayout addedPersonGroupItem;
    public NBSTraceUnit traceUnit;

    public SSImageLoader imageLoader;
    /**
     * Selection returned by the pickers, held as persons and departments. It feeds the strip
     * adapter, the confirm count and the "selectedItems" passed back into each picker so earlier
     * choices stay ticked.
     */
    public SelPersonInfo selectedPersons;
    public SelSearchPersonView searchPersonView;
    public SelPersonAdapter personAdapter;
    /**
     * Flat list that is actually submitted by buildSubmitParams. reloadSelectedContacts rebuilds
     * it from selectedPersons, and the typed phone or email path appends to it directly.
     */
    public ArrayList<ContactPersonInfo> selectedContacts;
    /**
     * Set by PhoneOrEmailWatcher after each edit; the add button trusts it instead of validating
     * the text again.
     */
    public boolean inputValid;
    public View loadingView;
    public TextView loadingText;
    public TextView addButtonText;

    public CreateGroupSuccessActivity() {
        imageLoader = SSImageLoader.getInstance();
        selectedPersons = new SelPersonInfo();
        selectedContacts = new ArrayList<>();
        inputValid = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Reports the touch to the gesture instrumentation before normal dispatch, and returns the
        // normal result unchanged.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Opens the invite screen only when at least one person or department is given; with both null
     * or empty nothing happens. Persons travel through ContactSelectionCache rather than the
     * bundle, while departments and addMemFrom go in the "args" bundle with the group. The
     * REQ_INVITE result is handled in onActivityResult.
     */
    public final void inviteMembers(ArrayList<ContactPersonInfo> selperson,
                               ArrayList<ContactsDepartmentInfo> departments, int addMemFrom) {
        if ((selperson != null && !selperson.isEmpty())
                || (departments != null && !departments.isEmpty())) {
            Intent intent = new Intent(this, GroupInviteActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("groupInfo", group);
            ContactSelectionCache.saveSelection(selperson, 10000);
            bundle.putParcelableArrayList("selectedDept", departments);
            bundle.putInt("addMemFrom", addMemFrom);
            intent.putExtra("args", bundle);
            startActivityForResult(intent, REQ_INVITE);
        }
    }

    /**
     * Hides the soft keyboard using the window token of the focused view; when nothing has focus
     * there is no token and the call is skipped.
     */
    public final void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        if (focus != null) {
            inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Builds the header strip that lists the current selection. It shares selectedPersons with its
     * adapter, so notifyDataSetChanged after changing selectedPersons is enough to redraw it. The
     * strip starts hidden until a picker returns people.
     */
    public final void initSearchPersonView() {
        searchPersonView = new SelSearchPersonView(this);
        personAdapter = new SelPersonAdapter(this, selectedPersons);
        searchPersonView.selectedListView.setAdapter(personAdapter);
        searchPersonView.selectedListView.setVisibility(View.GONE);
    }

    /**
     * With no selection the button is gray and not clickable, so confirming cannot start an empty
     * invite. Otherwise it turns blue and shows the count from getPersonList(11); for example
     * three people give "确定(3)".
     */
    public final void updateConfirmButton() {
        if (selectedPersons == null || selectedPersons.getSize() == 0) {// 没有选择
            rightButton.setTextColor(getResources().getColor(com.elnoren.mobile.R.color.gray_999999));
            rightButton.setClickable(false);
            rightButton.setText("确定");
        } else {
            rightButton.setTextColor(getResources().getColor(com.elnoren.mobile.R.color.normal_blue));
            rightButton.setClickable(true);
            rightButton.setText("确定("
                    + selectedPersons.getPersonList(11).size() + ")");
        }
    }

    /**
     * Label reflects whether the member list adapter holds any rows; it is called after a member
     * is deleted.
     */
    public final void updateRightButtonLabel() {
        if (memberAdapter == null || memberAdapter.getCount() == 0) {
            rightButton.setText("暂不添加");
        } else {
            rightButton.setText("完成");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The invite screen is handled first and returns early, so its result data is never parsed
        // as a selection; only RESULT_OK closes this screen and passes OK up.
        if (requestCode == REQ_INVITE) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
            return;
        }
        // Cancelled pickers or results without data leave the current selection untouched.
        if (resultCode == RESULT_OK && data != null) {
            ArrayList<ContactPersonInfo> selperson = null;
            if (requestCode == REQ_SELECT_MEMBERS) {
                selperson = data.getParcelableArrayListExtra("selectedItems");
                // A picker can leave its selection in ContactSelectionCache instead of the result
                // intent, so the cache is the fallback.
                if (selperson == null) { // 未随结果返回时从缓存中取
                    selperson = ContactSelectionCache.getSelection(true);
                }
            } else if (requestCode == REQ_MY_ATTENTION) {
                selperson = data.getParcelableArrayListExtra("selectedItems");
                if (selperson == null) { // 未随结果返回时从缓存中取
                    selperson = ContactSelectionCache.getSelection(true);
                }
            } else if (requestCode == REQ_CHAT_GROUPS) {
                // Chat-group picker packs its choice in the extras, which SelectedContactsParser
                // turns into person entries.
                selperson = SelectedContactsParser.fromBundle(data.getExtras());
            } else if (requestCode == REQ_ADD_CUSTOM) {
                // Custom picker always returns persons through the cache. If neither persons nor
                // departments came back, its keyword is tried as a phone or email through
                // handleSearchInput instead.
                selperson = ContactSelectionCache.getSelection(true);
                ArrayList<ContactsDepartmentInfo> selectedDeptItems = data.getParcelableArrayListExtra("selectedDeptItems");
                String kw = data.getStringExtra("kw");
                if ((selperson == null || selperson.isEmpty())
                        && (selectedDeptItems == null || selectedDeptItems.isEmpty())) {
                    handleSearchInput(kw);
                    return;
                }
            } else {
                // 选择联系人回调
                selperson = data.getParcelableArrayListExtra("selectedItems");
                ArrayList<ContactsDepartmentInfo> selectedDeptItems = data.getParcelableArrayListExtra("selectedDeptItems");
                String kw = data.getStringExtra("kw");
                // 没有选择找人，或者邮箱/电话号码
                if ((selperson == null || selperson.isEmpty())
                        && (selectedDeptItems == null || selectedDeptItems.isEmpty())) {
                    // Nothing was picked, so any text the user typed in the picker is tried as a
                    // direct phone or email invite; an empty keyword ends silently there.
                    handleSearchInput(kw);
                    return;
                }
            }
            // Replaces the person list held under 11, the same list used for the confirm count and
            // the invite.
            selectedPersons.setPersonList(selperson, 11);

            // Only a non-null empty list hides the strip; any other result shows it.
            if (selperson != null && selperson.isEmpty()) {
                searchPersonView.selectedListView.setVisibility(View.GONE);
            } else {
                searchPersonView.selectedListView.setVisibility(View.VISIBLE);
            }
            personAdapter.notifyDataSetChanged();
            updateConfirmButton();
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v.getId() == com.elnoren.mobile.R.id.btnRight) {
            // Right button acts only in confirm mode, inviting the persons stored under 11 with no
            // departments; in other modes the click does nothing here.
            if (mode == MODE_CONFIRM) {
                inviteMembers(selectedPersons.getPersonList(11), null, 0);
            }
        } else if (v.getId() == com.elnoren.mobile.R.id.add_group_member) {
            hideKeyboard();
            Bundle bundle = new Bundle();
            Intent intent = new Intent(this, AddGroupMemberActivity.class);
            bundle.putString("from", FROM_ADD_GROUP_MEMBER);
            // Current persons and departments are passed so the picker opens with them already
            // ticked; its answer arrives as REQ_SELECT_MEMBERS.
            bundle.putParcelableArrayList("selectedItems", selectedPersons.list_person);
            bundle.putParcelableArrayList("selectedDeptItems", selectedPersons.getDepartmentList(true));
            bundle.putBoolean("selUserInDept", false);
            bundle.putBoolean("onlyChoicePerson", true);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQ_SELECT_MEMBERS);
            overridePendingTransition(R.anim.cx_empty, com.gartetor.R.anim.slide_alpha_in_right);
            MobclickAgent.onEvent(this, "getIntoContacts");
        } else if (v.getId() == com.elnoren.mobile.R.id.add_custom_group_member) {
            hideKeyboard();
            Bundle bundle = new Bundle();
            Intent intent = new Intent(this, AddGroupMemberActivity.class);
            bundle.putString("from", FROM_ADD_GROUP_MEMBER);
            // Marks the picker as the custom source. Its answer comes back as REQ_ADD_CUSTOM,
            // which reads persons from ContactSelectionCache.
            bundle.putInt(CommonConstants.KEY_SELECT_FROM, CommonConstants.SELECT_FROM_CUSTOM);
            bundle.putParcelableArrayList("selectedItems",
                    selectedPersons.getPersonList(9));
            bundle.putParcelableArrayList("selectedDeptItems", selectedPersons.getDepartmentList(false));
            bundle.putBoolean("selUserInDept", false);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQ_ADD_CUSTOM);
            overridePendingTransition(R.anim.cx_empty, com.gartetor.R.anim.slide_alpha_in_right);
            MobclickAgent.onEvent(this, "getIntoContacts");
        } else if (v.getId() == com.elnoren.mobile.R.id.add_my_friend) {
        } else if (v.getId() == com.elnoren.mobile.R.id.add_sys_group_member) {
            hideKeyboard();
            Bundle bundle = new Bundle();
            Intent intent = new Intent(this, SystemContactsActivity.class);
            bundle.putString("from", FROM_ADD_GROUP_MEMBER);
            bundle.putParcelableArrayList("selectedItems", selectedPersons.list_person);
            // System contacts return through the generic branch of onActivityResult, which also
            // falls back to the keyword when nothing was chosen.
            bundle.putBoolean("choiceModel", true);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQ_SYS_CONTACTS);
            overridePendingTransition(R.anim.cx_empty, com.gartetor.R.anim.slide_alpha_in_right);
        } else if (v.getId() == com.elnoren.mobile.R.id.added_PersonGroup_member) {
            hideKeyboard();
            Intent intent = new Intent(this, PersonGroupFragment.class);
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("selectedItems", selectedPersons.getPersonList(13));
            bundle.putBoolean("isAddMember", true);
            // This flag goes on the intent, not the bundle; putExtras then merges the bundle in,
            // so the started screen sees both.
            intent.putExtra("showSearchHeader", true);
            bundle.putInt(CommonConstants.KEY_MODE, CommonConstants.MODE_SELECT);
            intent.putExtras(bundle);
            FragmentIntents.startFragmentActivityForResult(this, intent, REQ_SELECT_MEMBERS);
            overridePendingTransition(R.anim.cx_empty, com.gartetor.R.anim.slide_alpha_in_right);
        } else if (v.getId() == com.elnoren.mobile.R.id.add_my_attention) {
            hideKeyboard();
            Intent intent = new Intent(this, MyAttentionMember2OneFragment.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("choiceModel", true);
            bundle.putInt(CommonConstants.KEY_MODE, CommonConstants.MODE_SELECT);
            bundle.putParcelableArrayList("selectedItems",
                    selectedPersons.getPersonList(14));
            // Same fragment family as the attention-my row below, told apart by isfollower 1 here
            // and 0 there. This row answers as REQ_MY_ATTENTION, the other as REQ_SELECT_MEMBERS,
            // and both are parsed the same way.
            bundle.putInt("isfollower", 1);
            intent.putExtras(bundle);
            FragmentIntents.startFragmentActivityForResult(this, intent, REQ_MY_ATTENTION);
            overridePendingTransition(R.anim.cx_empty, com.gartetor.R.anim.slide_alpha_in_right);
        } else if (v.getId() == com.elnoren.mobile.R.id.add_attention_my) {
            hideKeyboard();
            Intent intent = new Intent(this, AttentionMemberFragment.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("choiceModel", true);
            bundle.putInt(CommonConstants.KEY_MODE, CommonConstants.MODE_SELECT);
            bundle.putParcelableArrayList("selectedItems",
                    selectedPersons.getPersonList(15));
            bundle.putInt("isfollower", 0);
            intent.putExtras(bundle);
            FragmentIntents.startFragmentActivityForResult(this, intent, REQ_SELECT_MEMBERS);
            overridePendingTransition(R.anim.cx_empty, com.gartetor.R.anim.slide_alpha_in_right);
        } else if (v.getId() == com.elnoren.mobile.R.id.btnLeft) {
            onBackPressed();
        } else if (v.getId() == com.elnoren.mobile.R.id.tv_add) {
            String pOrE = phoneOrEmailInput.getText().toString().trim();
            // inputValid already holds the watcher's verdict for the current text. A valid value
            // is either the phone or the email pattern, so the else below is always an email.
            if (inputValid) {
                // 隐藏键盘
                hideKeyboard();
                //构建联系人和发送邀请
                ContactPersonInfo contactPersonInfo = new ContactPersonInfo();
                contactPersonInfo.setName("");
                // Typed entries get an empty name and uid "-1" because no account is known; the
                // delete listener relies on that uid to remove them.
                contactPersonInfo.setUid("-1");

                // Type 2 marks a phone invite and type 3 an email invite; buildSubmitParams puts
                // both into the eps_name array.
                if (Pattern.matches("^(1[3|4|5|7|8])[\\d]{9}$", pOrE)) {// 手机邀请
                    // 用手机号邀请
                    contactPersonInfo.setType(2);
                    contactPersonInfo.setPhone(pOrE);

                } else {// 邮箱邀请
                    contactPersonInfo.setType(3);
                    contactPersonInfo.setEmail(pOrE);
                }
                selectedContacts.add(contactPersonInfo);
                //服务器添加群成员用户
                submitMembers();
            } else {
                // Invalid input picks a message by shape. An all-digit value is judged by length:
                // "1380013" has length 7 and gets the phone_less text formatted with 7. Eleven
                // digits that still fail the phone pattern get the fixed text. Anything with a
                // non-digit gets the email error.
                if (pOrE.length() == 0) {
                    CxToast.makeText(context, com.elnoren.mobile.R.string.message_create_group_name_null).show();
                } else if (Pattern.matches("^[0-9]+$", pOrE)) {
                    int len = pOrE.length();
                    String message = "";
                    if (len < 11) {
                        message = String.format(
                                context.getResources().getString(
                                        com.elnoren.mobile.R.string.message_create_group_phone_less),
                                len);
                    } else if (len > 11) {
                        message = String.format(
                                context.getResources().getString(
                                        com.elnoren.mobile.R.string.message_create_group_phone_more),
                                len);
                    } else if (len == 11) {
                        message = "亲，这个手机号不存在哦╯︿╰";
                    }
                    CxToast.makeText(context, message).show();
                } else {
                    CxToast.makeText(context, com.elnoren.mobile.R.string.message_create_group_email_error).show();
                }
            }

        } else if (v.getId() == com.elnoren.mobile.R.id.added_group) {
            openSelectGroup();
        } else if (v.getId() == com.elnoren.mobile.R.id.added_group_chatting) {
            openGroupChat();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Starts from this activity's own launch extras so the group arguments travel along, then adds
     * selection-mode flags and the current persons. The chat-group screen answers as
     * REQ_CHAT_GROUPS.
     */
    public final void openGroupChat() {
        hideKeyboard();
        Intent intent = new Intent(this, MyChatGroupsFragment.class);
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putInt(CommonConstants.KEY_MODE, CommonConstants.MODE_SELECT);
        bundle.putBoolean("choiceModel", true);
        bundle.putBoolean("onlyChoicePerson", true);
        bundle.putParcelableArrayList("selectedPersonItems", selectedPersons.list_person);
        intent.putExtras(bundle);
        FragmentIntents.startFragmentActivityForResult(CreateGroupSuccessActivity.this, intent, REQ_CHAT_GROUPS);
        overridePendingTransition(R.anim.cx_empty, com.gartetor.R.anim.slide_alpha_in_right);
    }

    /**
     * Forwards the launch extras plus the current persons to the group picker; its answer is
     * parsed like the other REQ_SELECT_MEMBERS results.
     */
    public final void openSelectGroup() {
        Intent intent = new Intent(this, SelGroupReceiverActivity.class);
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putParcelableArrayList("selectedItems", selectedPersons.list_person);
        bundle.putBoolean("onlyChoicePerson", true);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQ_SELECT_MEMBERS);
        overridePendingTransition(R.anim.cx_empty, com.gartetor.R.anim.slide_alpha_in_right);
    }

    /**
     * Keyword counterpart of the add button. It validates pOrE itself against both patterns
     * instead of reading inputValid, because the text comes from a picker rather than the input
     * field. A match is submitted at once; otherwise the same length-based error messages are
     * shown.
     */
    public final void handleSearchInput(String pOrE) {
        if (TextUtils.isEmpty(pOrE)) {
            return;
        }
        if (Pattern.matches("^(1[3|4|5|7|8])[\\d]{9}$", pOrE) ||
                Pattern.matches("^[a-zA-Z0-9_-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$", pOrE)) {
            //构建联系人
            ContactPersonInfo contactPersonInfo = new ContactPersonInfo();
            contactPersonInfo.setName("");
            contactPersonInfo.setUid("-1");
            // Either pattern matched, so a failed phone match here means the value is an email.
            if (Pattern.matches("^(1[3|4|5|7|8])[\\d]{9}$", pOrE)) {// 手机邀请
                // 用手机号邀请
                contactPersonInfo.setType(2);
                contactPersonInfo.setPhone(pOrE);

            } else {// 邮箱邀请
                contactPersonInfo.setType(3);
                contactPersonInfo.setEmail(pOrE);
            }
            selectedContacts.add(contactPersonInfo);
            //服务器添加群成员用户
            submitMembers();
        } else {
            if (pOrE.length() == 0) {
                CxToast.makeText(context, com.elnoren.mobile.R.string.message_create_group_name_null).show();
            } else if (Pattern.matches("^[0-9]+$", pOrE)) {
                int len = pOrE.length();
                String message = "";
                if (len < 11) {
                    message = String.format(
                            context.getResources().getString(
                                    com.elnoren.mobile.R.string.message_create_group_phone_less),
                            len);
                } else if (len > 11) {
                    message = String.format(
                            context.getResources().getString(
                                    com.elnoren.mobile.R.string.message_create_group_phone_more),
                            len);
                } else if (len == 11) {
                    message = "亲，这个手机号不存在哦╯︿╰";
                }
                CxToast.makeText(context, message).show();
            } else {
                CxToast.makeText(context, com.elnoren.mobile.R.string.message_create_group_email_error).show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends after the view is built, so the whole
        // setup is measured.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(com.elnoren.mobile.R.layout.creat_group_activity);
        loaderManager = getSupportLoaderManager();
        context = this;
        Intent intent = getIntent();
        // Group and mode come only from the "args" bundle. Without it group stays null and mode
        // stays 0, so submitMembers does nothing and the right button keeps its default label.
        Bundle bundle = intent.getBundleExtra("args");
        if (bundle != null) {
            group = (Group) bundle.get("groupInfo");
            mode = bundle.getInt("from");
        }
        groupName = intent.getStringExtra("name");
        groupType = intent.getIntExtra("groupType", DEFAULT_TYPE);
        avatarPath = intent.getStringExtra("groupAvterPath");
        // initView must run first because it assigns groupAvatarView, which loadGroupAvatar draws
        // into.
        initView();
        loadGroupAvatar();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public final void initView() {
        // Search bar header opens a person search. In confirm mode it passes the persons stored
        // under 11 and their count, so the search opens with that selection; the answer comes back
        // as REQ_SEARCH_PERSON through the generic branch.
        searchBarView = getLayoutInflater().inflate(com.gartetor.R.layout.search_bar_normal, null);
        SearchBar searchBar = (SearchBar) searchBarView.findViewById(com.elnoren.mobile.R.id.searchBar);
        searchBar.setSearchText(getString(com.elnoren.study.contacts.R.string.elnoren_finding_hint));
        searchBarView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                Intent intent = new Intent(CreateGroupSuccessActivity.this, AllPersonSearchActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("showContacts", true);
                bundle.putBoolean("choiceModel", true);
                if (mode == MODE_CONFIRM) {
                    ArrayList<ContactPersonInfo> personItems = selectedPersons.getPersonList(11);
                    int selCount = personItems.size();
                    bundle.putInt("selCount", selCount);
                    bundle.putParcelableArrayList("selectedItems", personItems);
                }
                intent.putExtras(bundle);
                startActivityForResult(intent, REQ_SEARCH_PERSON);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        titleView = (TextView) findViewById(com.elnoren.mobile.R.id.tvTitle);
        loadingView = findViewById(com.elnoren.mobile.R.id.pbWait);
        loadingText = (TextView) findViewById(com.elnoren.mobile.R.id.tvLoading);
        loadingView.setVisibility(View.GONE);

        titleView.setText(getResources().getString(com.elnoren.mobile.R.string.pcenter_notes_group_new_member));
        leftButton = (Button) findViewById(com.elnoren.mobile.R.id.btnLeft);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);

        memberListView = (SwipeListView) findViewById(com.elnoren.mobile.R.id.lvAddMember);
        memberListView.setSwipeMode(SwipeListView.MODE_RIGHT);
        // Swipe is disabled, so rows cannot be swiped open to reach delete; closeItem in the
        // delete listener only resets any open row.
        memberListView.setSwipeEnabled(false);
        rightButton = (Button) findViewById(com.elnoren.mobile.R.id.btnRight);
        rightButton.setText("暂不添加");
        rightButton.setTextColor(getResources().getColor(com.elnoren.mobile.R.color.normal_blue));
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        // Mode must already be set by onCreate. Confirm mode immediately calls
        // updateConfirmButton, which overwrites the add_group_member_sure text with the count or
        // the plain label.
        if (mode == MODE_HIDDEN) {
            rightButton.setVisibility(View.GONE);
        } else if (mode == MODE_CONFIRM) {
            rightButton.setText(this.getString(com.elnoren.mobile.R.string.add_group_member_sure));
            rightButton.setVisibility(View.VISIBLE);
            updateConfirmButton();
        }

        View groupHeaderView = LayoutInflater.from(this).inflate(com.elnoren.mobile.R.layout.creat_group_header, null);
        groupNameView = (TextView) groupHeaderView.findViewById(com.elnoren.mobile.R.id.groupName);
        groupNameView.setText(groupName);
        groupAvatarView = (CircleImageView) groupHeaderView.findViewById(com.elnoren.mobile.R.id.img_group);

        addedPersonGroupItem = (RelativeLayout) groupHeaderView.findViewById(com.elnoren.mobile.R.id.added_PersonGroup_member);
        addedPersonGroupItem.setOnClickListener(this);

        addMyAttentionItem = (RelativeLayout) groupHeaderView.findViewById(com.elnoren.mobile.R.id.add_my_attention);
        addMyAttentionItem.setOnClickListener(this);

        addAttentionMyItem = (RelativeLayout) groupHeaderView.findViewById(com.elnoren.mobile.R.id.add_attention_my);
        addAttentionMyItem.setOnClickListener(this);


        addGroupMemberItem = (RelativeLayout) groupHeaderView.findViewById(com.elnoren.mobile.R.id.add_group_member);
        addGroupMemberItem.setOnClickListener(this);

        addCustomMemberItem = (RelativeLayout) groupHeaderView
                .findViewById(com.elnoren.mobile.R.id.add_custom_group_member);
        addCustomMemberItem.setOnClickListener(this);

        addMyFriendItem = (RelativeLayout) groupHeaderView.findViewById(com.elnoren.mobile.R.id.add_my_friend);
        addMyFriendItem.setOnClickListener(this);
        addSysMemberItem = (RelativeLayout) groupHeaderView.findViewById(com.elnoren.mobile.R.id.add_sys_group_member);
        addSysMemberItem.setOnClickListener(this);

        addedGroupItem = (RelativeLayout) groupHeaderView.findViewById(com.elnoren.mobile.R.id.added_group);
        addedGroupItem.setOnClickListener(this);

        addedGroupChattingItem = (RelativeLayout) groupHeaderView.findViewById(com.elnoren.mobile.R.id.added_group_chatting);
        addedGroupChattingItem.setOnClickListener(this);

        hasMemberLayout = (LinearLayout) groupHeaderView.findViewById(com.elnoren.mobile.R.id.hasMember);
        hasMemberLayout.setOnTouchListener(null);

        phoneOrEmailInput = (EditText) groupHeaderView.findViewById(com.elnoren.mobile.R.id.phone_or_email);
        phoneOrEmailInput.addTextChangedListener(new PhoneOrEmailWatcher());

        addButtonText = (TextView) groupHeaderView.findViewById(com.elnoren.mobile.R.id.tv_add);
        addButtonText.setOnClickListener(this);

        View emailOrItem = groupHeaderView.findViewById(com.elnoren.mobile.R.id.llAddByEmailOrPhoneContainer);
        // The phone or email container starts hidden, so the add button and watcher are only
        // reachable if something shows it again.
        emailOrItem.setVisibility(View.GONE);

        // Header order defines the layout: search bar, then selected-person strip, then the group
        // header with the picker rows. All three must be added before setAdapter.
        memberListView.addHeaderView(searchBarView);
        initSearchPersonView();
        memberListView.addHeaderView(searchPersonView);
        memberListView.addHeaderView(groupHeaderView);

        memberAdapter = new MemberAdapter(this, new ArrayList<ContactPersonInfo>());
        memberAdapter.setOnItemListener(new MemberAdapter.OnMemberDeleteListener() {
            @Override
            public void onDelete(ContactPersonInfo member) {
                selectedContacts.remove(member);
                if (member.getType() == 1) {
                    // Matches are collected first and removed afterwards, so list_dept is not
                    // changed while the loop walks it.
                    ArrayList<ContactsDepartmentInfo> list = new ArrayList<>();
                    for (ContactsDepartmentInfo deptInfo : selectedPersons.list_dept) {
                        if (deptInfo.getId().equals(member.getDept())) {
                            list.add(deptInfo);
                        }
                    }
                    selectedPersons.list_dept.removeAll(list);
                } else {
                    // Typed phone and email entries all share uid "-1", so the exact object is
                    // removed before the uid-based removal.
                    if ("-1".equals(member.getUid())) {
                        selectedPersons.list_person.remove(member);
                    }
                    selectedPersons.removeAllPersonByUid(member.getUid());
                }
                // hasMemberLayout is hidden when selectedContacts is empty after the remove, which
                // is checked before the list is rebuilt.
                if (selectedContacts.size() == 0) {
                    hasMemberLayout.setVisibility(View.GONE);
                }
                // Rebuilds selectedContacts from selectedPersons, then closes any open row and
                // relabels the right button.
                reloadSelectedContacts();
                memberListView.closeItem();
                updateRightButtonLabel();
            }
        });
        memberListView.setAdapter(memberAdapter);
    }

    @Override
    public void onRestart() {
        // Lifecycle overrides only wrap the framework calls with instrumentation begin and end
        // markers.
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    public class PhoneOrEmailWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString().trim();
            String emailPattern = "^[a-zA-Z0-9_-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$";
            String phonePattern = "^(1[3|4|5|7|8])[\\d]{9}$";
            if (!(Pattern.matches(phonePattern, text) || Pattern.matches(emailPattern, text))) {
                inputValid = false;
            } else {
                inputValid = true;
            }

        }
    }

    public class SubmitLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        public Context context;

        public SubmitLoaderCallbacks(Context context) {
            this.context = context;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            // Destroying the loader first means a retry or a later submit builds a new loader
            // instead of getting this finished one back.
            loaderManager.destroyLoader(LOADER_ID_SUBMIT);
            loadingView.setVisibility(View.GONE);
            if (data != null) {
                CxToast.makeText(context, data.getMessage()).show();
                // Status 1 is set only when the parsed response reports success; the screen then
                // returns RESULT_OK to its caller.
                if (data.getStatus() == 1) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // On failure the server message is shown again in a dialog whose retry button
                    // calls submitMembers with the same selectedContacts.
                    CustomerDialog customerDialog = new CustomerDialog(context);
                    customerDialog.setTitle(com.gartetor.R.string.prompt);
                    customerDialog.addMessage(data.getMessage())
                            .setPositiveButton("重试", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 再加入一次
                                    submitMembers();
                                }
                            })
                            .setNegativeButton("取消", null);
                    customerDialog.show();
                }
            } else {
                // A null result gets a generic add-user error toast with no retry.
                CxToast.makeText(context, com.elnoren.mobile.R.string.message_add_user_error).show();
            }
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // DataLoader receives the args bundle built in submitMembers, holding apiUrl and
            // fieldsMap.
            DataLoader dataLoader = new DataLoader(context, args);
            dataLoader.setOnCompleteListener(new DataLoader.OnCompleteListener() {
                @Override
                public void onCompleteInBackground(int id, Result result) {

                    // 解析服务器返回值
                    Response response = GroupResponseParser.parseGroupDetail(result.getRawData());
                    // An unparseable response gets a generic error message while the network is up
                    // and the no-network message otherwise, so the toast tells the two apart.
                    if (response == null) {
                        result.setStatus(0);
                        if (CommonUtils2.isNetworkAvailable(context)) {
                            result.setMessage(context.getString(com.elnoren.mobile.R.string.message_add_user_error));
                        } else {
                            result.setMessage(context.getString(com.gartetor.R.string.message_no_network));
                        }
                    } else {
                        if (response.isResult()) {
                            result.setStatus(1);
                            result.setData(response.getData());
                            result.setMessage(response.getMsg());
                        } else {
                            result.setStatus(0);
                            result.setMessage(response.getMsg());
                        }
                    }
                }
            });
            return dataLoader;
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    /**
     * Builds the form fields for the add-members request. The group is sent as bbsid when that is
     * non-empty, otherwise as circleId. Contacts are split by type: 0, 9 and 12 go to the uid
     * list, 1 to the department list, and 3 to eps_name as an email. Every other type goes to
     * eps_name with its phone, or its email when the phone is null.
     */
    @NonNull
    public final HashMap<String, String> buildSubmitParams() {
        String uid = AccountManager.getInstance().getAccount().getUid();
        HashMap<String, String> fieldsMap = new HashMap<String, String>();
        if (!TextUtils.isEmpty(group.getBbsid())) {
            fieldsMap.put("bbsid", group.getBbsid());
        } else {
            fieldsMap.put("circleId", group.getId());
        }
        fieldsMap.put("uid", uid);

        StringBuilder uidsb = new StringBuilder();
        StringBuilder epssb = new StringBuilder();
        StringBuilder deptsb = new StringBuilder();
        epssb.append("[");
        Iterator<ContactPersonInfo> it = selectedContacts.iterator();
        ContactPersonInfo contactPersonInfo = null;
        while (it.hasNext()) {
            contactPersonInfo = it.next();
            if (contactPersonInfo.getType() == 0
                    || contactPersonInfo.getType() == 9
                    || contactPersonInfo.getType() == 12) {
                uidsb.append(contactPersonInfo.getUid() + ",");
            } else if (contactPersonInfo.getType() == 1) {
                deptsb.append(contactPersonInfo.getDept() + ",");
            } else if (contactPersonInfo.getType() == 3) {
                epssb.append("{\"data\":\"" + contactPersonInfo.getEmail() + "\",\"name\":\""
                        + contactPersonInfo.getName() + "\"},");
            } else {
                if (contactPersonInfo.getPhone() != null) {
                    epssb.append("{\"data\":\"" + contactPersonInfo.getPhone() + "\",\"name\":\""
                            + contactPersonInfo.getName() + "\"},");
                } else {
                    epssb.append("{\"data\":\"" + contactPersonInfo.getEmail() + "\",\"name\":\""
                            + contactPersonInfo.getName() + "\"},");
                }
            }
        }
        // 去除最后一个分隔符
        if (uidsb.length() > 0)
            uidsb.deleteCharAt(uidsb.length() - 1);
        if (deptsb.length() > 0)
            deptsb.deleteCharAt(deptsb.length() - 1);

        // Removes the last character of epssb before closing the array. With entries "[{a},{b},"
        // becomes "[{a},{b}]". With none, the lone "[" is removed and the length is 0, so no "]"
        // is added and eps_name is an empty string.
        epssb.deleteCharAt(epssb.length() - 1);
        if (epssb.length() > 0)
            epssb.append("]");
        fieldsMap.put("eps_name", epssb.toString());
        fieldsMap.put("uids", uidsb.toString());
        fieldsMap.put("deptids", deptsb.toString());
        return fieldsMap;
    }

    /**
     * Returns silently without a group, since buildSubmitParams reads the group's ids.
     */
    public final void submitMembers() {
        if (group == null) {
            return;
        }

        loaderManager.destroyLoader(LOADER_ID_SUBMIT);
        HashMap<String, String> fieldsMap = buildSubmitParams();
        if (fieldsMap == null) {
            return;
        }

        ((TextView) loadingView.findViewById(com.elnoren.mobile.R.id.tvLoading)).setText("正在发送请稍候…");
        // The loading view stays visible until onLoadFinished hides it.
        loadingView.setVisibility(View.VISIBLE);

        String url = ApiUrls.buildAddCmemsUrl();
        // 声明并设置请求参数
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        args.putSerializable("fieldsMap", fieldsMap);
        // initLoader reuses a loader already registered under the same id, which is why it was
        // destroyed above; the new one carries this call's URL and fields.
        loaderManager.initLoader(LOADER_ID_SUBMIT, args, new SubmitLoaderCallbacks(context));

    }

    /**
     * Asks the media scanner to index the file through a broadcast; a null file is ignored.
     */
    public final void scanMediaFile(File file) {
        if (file == null) {
            return;
        }
        Uri localUri = Uri.fromFile(file);
        Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri);
        sendBroadcast(localIntent);
    }

    /**
     * Group avatar comes from the local file path given at launch; with no path the default image
     * stays.
     */
    public final void loadGroupAvatar() {
        if (avatarPath != null) {
            imageLoader.displayImage(Uri.fromFile(new File(avatarPath)).toString(),
                    groupAvatarView);
        }
    }

    /**
     * Rebuilds the submit list from selectedPersons: one type 1 entry per department carrying its
     * id, then every person. updateData(true) runs first so the lists read here are refreshed.
     * Entries that were only appended to selectedContacts, such as typed phone or email ones, are
     * dropped by the clear.
     */
    public final void reloadSelectedContacts() {
        selectedPersons.updateData(true);
        selectedContacts.clear();
        for (ContactsDepartmentInfo deptInfo : selectedPersons.list_dept) {
            ContactPersonInfo contactPersonInfo = new ContactPersonInfo();
            contactPersonInfo.setName(deptInfo.getName());
            contactPersonInfo.setType(1);
            contactPersonInfo.setDept(deptInfo.getId());
            selectedContacts.add(contactPersonInfo);
        }
        selectedContacts.addAll(selectedPersons.getList_person_all());
    }
}
