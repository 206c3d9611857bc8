/*
 * Edits a notebook's name, its visibility (opened state 0 to 3) and the people, groups, person
 * groups and departments it is shared with, then submits it. The lifecycle sets the required
 * order: onCreateView inflates the root and a separate header, onViewCreated binds the views, and
 * onActivityCreated loads Params into the NoteBookEditModel before populateViews fills the screen.
 * The view model holds the shared state, and its selected-items LiveData drives the list adapter.
 * Every edit calls saveEdits, which makes the view model re-evaluate whether saving is allowed and
 * toggles the Save button through the canSave LiveData. Save runs checkAndSubmit, which may create
 * a users group first (submitShare), then submitNote, then saveNoteBook.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.ContextHelper;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.viewmodel.NoteBookEditModel;
import com.elnoren.mobile.study.bean.ServiceAppConfig;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.ui.ContactsPersonActivity;
import com.elnoren.study.contacts.ui.GroupMemberFragment;
import com.elnoren.study.contacts.ui.PersonGroupMemberFragment;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.to.TData;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.CircleImageView;
import com.gartetor.widget.SwipeExpandableListView;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.util4.ImageUrlUtils;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class NoteBookEditFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Argument key under which readParams expects a Params parcelable.
     */
    public static final String PARAMS_KEY = "params";
    /**
     * Request code for the contact selector opened by launchContactSelector; onActivityResult acts
     * only on results carrying this code.
     */
    public static final int REQUEST_SELECT_CONTACTS = 0x2656;

    public NoteBookEditModel viewModel;
    public ImageView clearButton;
    public NoteBookItemAdapter adapter;
    public LinearLayout publicLayout, shareLayout, personalLayout, friendLayout;
    public EditText nameEdit;
    public Button leftButton, rightButton;

    public TextView titleView;

    public View waitView;
    public TextView loadingText;
    public RadioGroup statusGroup;
    public SwipeListView listView;

    public View headerView;
    public View openStatusView;
    public NBSTraceUnit _nbs_trace;

    /**
     * A child notebook takes its parent's opened state in readParams, so the status chooser is
     * hidden when there is a parent. A top-level notebook also hides it when the app config's
     * private flag is 1. In every other case the visibility from the layout is left as it is.
     */
    public final void updateOpenStatusVisibility() {
        if (viewModel.getParentNoteBook() != null) {
            openStatusView.setVisibility(View.GONE);
        } else {
            if (ServiceAppConfig.getCurConfig().getNotefolderIsPrivate() == 1) {
                openStatusView.setVisibility(View.GONE);
            }
        }
    }

    public final void loadNoteBook() {
        viewModel.loadInitialData();
    }

    public final void observeSelectedItems() {
        // The adapter reads straight from this LiveData, so a redraw on each change is all that is
        // needed to show additions and removals.
        viewModel.getSelectedItems().observe(getViewLifecycleOwner(), new Observer<List<Parcelable>>() {
            @Override
            public void onChanged(@Nullable List<Parcelable> parcelables) {
                refreshList();
            }
        });
    }

    public final void refreshList() {
        // Guarded because this can run before setupListView has created the adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public final void saveEdits() {
        // Does not store anything. It passes the current name, the opened state and whether the
        // share option is checked to the view model, whose answer comes back through getCanSave
        // and is handled by the observer in setupSaveButton.
        viewModel.checkCanSave(nameEdit.getText() == null ? "" : nameEdit.getText().toString(), getCheckedOpenedState(), statusGroup.getCheckedRadioButtonId() == R.id.rb_share_note);
    }

    /**
     * Decides how to submit from the users group id and the selected persons. With no group id and
     * no persons, it saves directly. If there is a parent notebook, or no persons, it also saves
     * directly. When there is no parent and no persons left, the stale group id is cleared first.
     * Only a top-level notebook with at least one person (for example three selected contacts and
     * no parent) goes through submitShare, which creates a group id before saving.
     */
    public final void checkAndSubmit() {
        if (TextUtils.isEmpty(viewModel.getNoteBook().getUsersGroupId()) && viewModel.getPersons().isEmpty()) {
            submitNote();
        } else {
            if (viewModel.getParentNoteBook() != null || viewModel.getPersons().isEmpty()) {
                if (viewModel.getParentNoteBook() == null && viewModel.getPersons().isEmpty()) {
                    viewModel.setUsersGroupId3("");
                }
                submitNote();
            } else {
                submitShare();
            }
        }
    }

    public final void submitNote() {
        // A null Editable is treated as an empty name, and surrounding spaces are trimmed before
        // the name is sent.
        String name = nameEdit.getText() == null ? "" : nameEdit.getText().toString().trim();
        waitView.setVisibility(View.VISIBLE);
        // The wait view stays visible until a result arrives. Result 1 starts the upload and
        // finishes with RESULT_OK. Result -500 hides the wait view and shows the server message,
        // if there is one. Any other result hides the wait view and also finishes with RESULT_OK.
        viewModel.saveNoteBook(name, getCheckedOpenedState()).observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> stringTData) {
                if (stringTData == null) waitView.setVisibility(View.GONE);
                else {
                    switch (stringTData.getResult()) {
                        case 1:
                            saveNoteBook(viewModel.getNoteBook());
                            finishWithResult();
                            break;
                        case -500:
                            waitView.setVisibility(View.GONE);
                            if (!TextUtils.isEmpty(stringTData.getErrorMsg())) {
                                CxToast.makeText(getActivity(), stringTData.getErrorMsg()).show();
                            }
                            break;
                        default:
                            waitView.setVisibility(View.GONE);
                            finishWithResult();
                            break;
                    }
                }
            }
        });
    }

    public final void setupSaveButton() {
        rightButton.setText(getString(R.string.note_Save));
        rightButton.setTextSize(16);
        rightButton.setVisibility(View.VISIBLE);
        // A null value counts as "cannot save".
        viewModel.getCanSave().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                if (aBoolean == null) {
                    aBoolean = false;
                }
                setSaveEnabled(aBoolean);
            }
        });
    }

    /**
     * The button stays visible in both states. Disabled means grey text and not clickable, so
     * onClick never reaches checkAndSubmit while saving is not allowed.
     */
    public final void setSaveEnabled(boolean canSave) {
        if (canSave) {
            rightButton.setTextColor(Color.parseColor("#0099FF"));
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setClickable(true);
        } else {
            rightButton.setTextColor(Color.parseColor("#999999"));
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setClickable(false);
        }
    }

    public void showDeleteConfirm(final Object item) {
        // Only the positive button acts. It removes the tapped row's item from the view model and
        // re-evaluates whether saving is allowed, because the share list has changed.
        new CustomerDialog(getActivity())
                .addMessage(ContextHelper.getString2(R.string.comment__delete_message))
                .setNegativeButton(getString(R.string.comment_cancle), null)
                .setPositiveButton(getString(R.string.comment_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        viewModel.removeSelected(item);
                        saveEdits();
                    }
                }).show();
    }

    public void saveNoteBook(NoteBook noteBook) {
        // Hides the wait view on any answer. A null answer does nothing further. Result 1 closes
        // the activity. Any other result shows the server's message, or a fixed fallback message
        // when the server sent none.
        viewModel.uploadNoteBook(noteBook).observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> data) {
                waitView.setVisibility(View.GONE);
                if (data == null)
                    return;
                else {
                    if (data.getResult() == 1) {
                        getActivity().finish();
                    } else {
                        String reason = data.getErrorMsg();
                        if (TextUtils.isEmpty(reason)) {
                            reason = "提交失败";
                        }
                        CxToast.makeText(getActivity(), reason).show();
                    }
                }
            }
        });
    }

    /**
     * Has no list of its own. Every call reads the view model's selected-items LiveData, and a
     * null value counts as an empty list. Rows come in four kinds: person group, group, person and
     * department.
     */
    public class NoteBookItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return viewModel.getSelectedItems().getValue() == null ? 0 : viewModel.getSelectedItems().getValue().size();
        }

        @Override
        public Object getItem(int position) {
            return viewModel.getSelectedItems().getValue() == null ? null : viewModel.getSelectedItems().getValue().get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are not used, so every row returns 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = getActivity().getLayoutInflater().inflate(R.layout.fragment_notebook_edit_item, null);
            View topLine = convertView.findViewById(R.id.viewTopline);
            // Only the first row shows the top divider line.
            if (position == 0)
                topLine.setVisibility(View.VISIBLE);
            else
                topLine.setVisibility(View.GONE);
            TextView nameText = (TextView) convertView.findViewById(R.id.tv_name);
            TextView typeText = (TextView) convertView.findViewById(R.id.tvType);
            View rl_icon = convertView.findViewById(R.id.rl_icon);
            rl_icon.setVisibility(View.VISIBLE);
            CircleImageView personImage = (CircleImageView) convertView.findViewById(R.id.ivAvatar);
            CircleImageView groupImage = (CircleImageView) convertView.findViewById(R.id.ga_avatar);
            // The size check matters because the LiveData can change between getCount and this
            // call. A stale position gets a hidden row instead of an IndexOutOfBoundsException.
            if (viewModel.getSelectedItems().getValue() != null && position<viewModel.getSelectedItems().getValue().size()) {
                final Object item = viewModel.getSelectedItems().getValue().get(position);
                if (item instanceof PersonGroup) {
                    PersonGroup personGroup = (PersonGroup) item;
                    // Person groups and departments both use the person-group label text.
                    typeText.setText(new StringBuilder().append("[").append(getString(R.string.notebook_edit_persongroup)).append("]").toString());
                    nameText.setText(personGroup.getName());
                    personImage.setVisibility(View.GONE);
                    groupImage.setVisibility(View.VISIBLE);
                    // Cancels any Glide load still pending on this recycled view, so an old avatar
                    // cannot replace the fixed icon once it finishes loading.
                    Glide.with(getContext()).clear(groupImage);
                    groupImage.setImageDrawable(null);
                    groupImage.setBackgroundResource(R.drawable.notebook_persongroup_icon);
                } else if (item instanceof Group) {
                    Group group = (Group) item;
                    typeText.setText(new StringBuilder().append("[").append(getString(R.string.notebook_edit_group)).append("]").toString());
                    nameText.setText(group.getName());
                    personImage.setVisibility(View.GONE);
                    groupImage.setVisibility(View.VISIBLE);
                    // Clears the background that a recycled person-group row may have set, so the
                    // loaded logo is not drawn over it.
                    groupImage.setBackgroundResource(0);
                    // Requests a square logo of size 120 for the group, with a default portrait
                    // while it loads or if it fails.
                    ImageLoader2.loadImage(getContext(), ImageUrlUtils.squareUrl(group.getLogo(), 120),
                            groupImage, com.gartetor.R.drawable.icon_user_head_portrait);
                } else if (item instanceof ContactPersonInfo) {
                    ContactPersonInfo personInfo = (ContactPersonInfo) item;
                    typeText.setText("人");
                    nameText.setText(personInfo.getName());
                    personImage.setVisibility(View.VISIBLE);
                    groupImage.setVisibility(View.GONE);
                    ImageLoader2.loadImage(getContext(), personInfo.getPic(), personImage,
                            com.gartetor.R.drawable.icon_user_head_portrait);
                } else if (item instanceof ContactsDepartmentInfo) {
                    ContactsDepartmentInfo contactsDepartmentInfo = (ContactsDepartmentInfo) item;
                    typeText.setText(new StringBuilder().append("[").append(getString(R.string.notebook_edit_persongroup)).append("]").toString());
                    nameText.setText(contactsDepartmentInfo.getName());
                    personImage.setVisibility(View.GONE);
                    groupImage.setVisibility(View.VISIBLE);
                    Glide.with(getContext()).clear(groupImage);
                    // Custom departments (getCustom() == 1) get the team icon, and all others get
                    // the department icon.
                    if (contactsDepartmentInfo.getCustom() == 1) {
                        groupImage.setImageResource(R.drawable.ic_notebook_team);
                    } else {
                        groupImage.setImageResource(R.drawable.ic_notebook_department);
                    }
                }
                // The listener is set on every bind so that it captures the item for this
                // position, not one left over from a recycled row.
                convertView.findViewById(R.id.icon_next).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        showDeleteConfirm(item);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                convertView.setVisibility(View.VISIBLE);
            } else {
                convertView.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Must run after onCreateView. The name field, clear button and status options live in
     * headerView, which is not a child of root until setupListView adds it to the list.
     */
    public final void initView(final View root) {
        titleView = (TextView) root.findViewById(R.id.tvTitle);
        nameEdit = (EditText) headerView.findViewById(R.id.editName);
        clearButton = (ImageView) headerView.findViewById(R.id.iv_delete);
        leftButton = (Button) root.findViewById(R.id.btnLeft);
        rightButton = (Button) root.findViewById(R.id.btnRight);

        waitView = root.findViewById(R.id.pbWait);
        loadingText = (TextView) root.findViewById(R.id.tvLoading);
        openStatusView = headerView.findViewById(R.id.vgOpenStatus);
        statusGroup = (RadioGroup) headerView.findViewById(R.id.rg_status);
        personalLayout = (LinearLayout) headerView.findViewById(R.id.ll_personnal);
        friendLayout = (LinearLayout) headerView.findViewById(R.id.ll_shareToFriend);
        publicLayout = (LinearLayout) headerView.findViewById(R.id.ll_public);
        shareLayout = (LinearLayout) headerView.findViewById(R.id.ll_share);
        listView = (SwipeListView) root.findViewById(R.id.lv);
        bindListeners();
    }


    /**
     * Clears focus from the status options after a tap, so none of them keeps the focus highlight.
     */
    public final void clearFocusAll() {
        statusGroup.clearFocus();
        personalLayout.clearFocus();
        publicLayout.clearFocus();
        shareLayout.clearFocus();
        friendLayout.clearFocus();
    }


    /**
     * Each opener does nothing for a null item. This one passes the department under the key
     * "dept" to the contacts screen.
     */
    public void openDepartmentContacts(ContactsDepartmentInfo o, Activity mActivity) {
        if (o != null) {
            Intent intent = new Intent(mActivity, ContactsPersonActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("dept", o);
            intent.putExtras(bundle);
            mActivity.startActivity(intent);
        }
    }

    public void openGroupMembers(Group group, Activity mActivity) {
        if (group != null) {
            Bundle bundle = new Bundle();
            bundle.putString("groupId", group.getId());
            FragmentLauncher.startFragment(mActivity, GroupMemberFragment.class, bundle);
        }
    }

    public void openPersonGroupMembers(PersonGroup group, Activity mActivity) {
        if (group != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("personGroup", group);
            bundle.putBoolean("isShowAll", false);
            FragmentLauncher.startFragment(mActivity, PersonGroupMemberFragment.class, bundle);
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view model is scoped to this fragment. It must exist before readParams fills it, and
        // populateViews reads the notebook that readParams stored.
        viewModel = new ViewModelProvider(this).get(NoteBookEditModel.class);
        readParams();
        populateViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // isFromGroup says which kind of selection came back. 1 replaces groups, 2 replaces person
        // groups, 3 adds persons, 4 replaces departments, and 5 replaces both groups and
        // departments. Any other value changes no list, but saving is still re-evaluated.
        if (requestCode == REQUEST_SELECT_CONTACTS) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                int isFromGroup = data.getIntExtra("isFromGroup", 0);
                if (isFromGroup == 2) {
                    ArrayList<PersonGroup> persongroupItems = data.getParcelableArrayListExtra("selectPersonGroups");
                    viewModel.replacePersonGroups(persongroupItems);
                } else if (isFromGroup == 1) {
                    ArrayList<Group> totalItems = data.getParcelableArrayListExtra("selectedGroupItems");
                    viewModel.replaceGroups(totalItems);
                } else if (isFromGroup == 3) {
                    ArrayList<ContactPersonInfo> parcelableExtra = data.getParcelableArrayListExtra("selectedItems");
                    viewModel.addPersons(parcelableExtra);
                } else if (isFromGroup == 4) {
                    ArrayList<ContactsDepartmentInfo> parcelableExtra = data.getParcelableArrayListExtra("selectedDeptItems");
                    viewModel.replaceDepartments(parcelableExtra);
                } else if (isFromGroup == 5) {
                    final ArrayList<Group> totalItems = data.getParcelableArrayListExtra("selectedGroupItems");
                    final ArrayList<ContactsDepartmentInfo> parcelableExtra = data.getParcelableArrayListExtra("selectedDeptItems");
                    viewModel.replaceGroups(totalItems);
                    viewModel.replaceDepartments(parcelableExtra);
                }
                saveEdits();
                return;
            }
            // A cancelled result, or one without data, is passed to the superclass, and the
            // selections stay as they were.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Cancel sets RESULT_CANCELED and closes the screen without saving anything.
        if (v.equals(leftButton)) {
            hideKeyboard();
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
        } else if (v.equals(rightButton)) {
            checkAndSubmit();
        } else if (v.equals(clearButton)) {
            // Emptying the text triggers afterTextChanged, which hides the clear button and
            // re-evaluates saving.
            nameEdit.setText("");
            nameEdit.setSelection(0);
        } else if (v.getId() == R.id.ll_personnal) {
            statusGroup.check(R.id.rb_personnal_note);
            hideKeyboard();
            // The personal, public and friend options drop every share selection, because only the
            // share option keeps a share list.
            viewModel.clear();
            saveEdits();
            clearFocusAll();
        } else if (v.getId() == R.id.ll_public) {
            statusGroup.check(R.id.rb_public_note);
            hideKeyboard();
            viewModel.clear();
            saveEdits();
            clearFocusAll();
        } else if (v.getId() == R.id.ll_shareToFriend) {
            statusGroup.check(R.id.rb_shareToFriend_note);
            hideKeyboard();
            viewModel.clear();
            saveEdits();
            clearFocusAll();
        } else if (v.getId() == R.id.ll_share) {
            statusGroup.check(R.id.rb_share_note);
            hideKeyboard();
            // The selector opens with the current selections. Its result arrives later in
            // onActivityResult, so the refresh and the check here only reflect the state before
            // the user picks anything.
            launchContactSelector(this, REQUEST_SELECT_CONTACTS);
            viewModel.refreshSelectedItems();
            saveEdits();
            clearFocusAll();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.note.ui.NoteBookEditFragment", container);
        View root = inflater.inflate(R.layout.fragment_notebook_edit, container, false);
        // Inflated with no parent, because setupListView attaches it later as the list header.
        headerView = inflater.inflate(R.layout.fragment_notebook_edit_header, null);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.note.ui.NoteBookEditFragment");
        return root;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        final Object o = parent.getItemAtPosition(position);
        // The header was added with null data, so tapping it returns null here and is ignored.
        if (o == null || getActivity() == null) {
            NBSActionInstrumentation.onItemClickExit();
            return;
        }
        // Closes any swiped-open row before moving to the detail screen.
        listView.closeItem();
        if (o instanceof PersonGroup) {
            openPersonGroupMembers((PersonGroup) o, getActivity());
        } else if (o instanceof Group) {
            openGroupMembers((Group) o, getActivity());
        } else if (o instanceof ContactPersonInfo) {
            openPersonProfile((ContactPersonInfo) o, getActivity());
        } else if (o instanceof ContactsDepartmentInfo) {
            openDepartmentContacts((ContactsDepartmentInfo) o, getActivity());
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.note.ui.NoteBookEditFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.note.ui.NoteBookEditFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.note.ui.NoteBookEditFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.note.ui.NoteBookEditFragment");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    public void openPersonProfile(ContactPersonInfo personInfo, Activity mActivity) {
        if (personInfo != null) {
            mActivity.startActivity(ProfileIntents.createIntent(mActivity, personInfo.getPuid()));
        }
    }

    public void finishWithResult() {
        // RESULT_OK is always set. The activity stays open only when the source is
        // SOURCE_KEEP_OPEN.
        getActivity().setResult(Activity.RESULT_OK);
        if (viewModel.getSource() != CommonConstants.SOURCE_KEEP_OPEN) {
            getActivity().finish();
        }
    }

    public final int getCheckedOpenedState() {
        int checkedId = statusGroup.getCheckedRadioButtonId();
        // Maps public to 3, share to 2, share-to-friend to 1, and personal (or nothing checked) to
        // 0. This is the reverse of selectOpenedStateRadio.
        return checkedId == R.id.rb_public_note ? 3 : checkedId == R.id.rb_share_note ? 2 : checkedId == R.id.rb_shareToFriend_note ? 1 : 0;
    }

    public void submitShare() {
        // More than 100 selected persons (for example 101) stops the submit with a warning toast,
        // and no request is sent.
        if (viewModel.getPersons().size() > 100) {
            CxToast.makeText(getActivity(), "共享给个人人数超过限制，建议去创建分组").show();
            return;
        }
        waitView.setVisibility(View.VISIBLE);
        viewModel.createUsersGroupId().observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> data) {
                if (data == null) {
                    waitView.setVisibility(View.GONE);
                    return;
                }
                // Success needs both result 1 and a non-null group id. On success submitNote runs
                // while the wait view stays visible, and on failure a fallback message is shown if
                // the server sent none.
                if (data.getResult() != 1 || data.getData() == null) {
                    waitView.setVisibility(View.GONE);
                    String reason = data.getErrorMsg();
                    if (StringUtils3.isEmpty(reason)) {
                        reason = "抱歉，请稍后再试";
                    }
                    CxToast.makeText(getActivity(), reason).show();
                } else {
                    submitNote();
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void launchContactSelector(Fragment fragment, int request) {
        Bundle params = new Bundle();
        // These casts require the view model's lists to be ArrayList instances. The four keys
        // match the ones onActivityResult reads back from the selector's result.
        params.putParcelableArrayList("selectedGroupItems", (ArrayList<? extends Parcelable>) viewModel.getGroups());
        params.putParcelableArrayList("selectPersonGroups", (ArrayList<? extends Parcelable>) viewModel.getPersonGroups());
        params.putParcelableArrayList("selectedItems", (ArrayList<? extends Parcelable>) viewModel.getPersons());
        params.putParcelableArrayList("selectedDeptItems", (ArrayList<? extends Parcelable>) viewModel.getDepartments());
        // Passes the current users group id along with the selections.
        params.putString("usersGroupId", viewModel.getUsersGroupId3());
        FragmentLauncher.startFragmentForResultFromFragment(fragment, NoteBookSelectContactFragment.class, params, request);
    }

    public void hideKeyboard() {
        KeyboardUtils.hideSoftInput(nameEdit);
    }

    public final void populateViews() {
        titleView.setText(viewModel.getEditTitle());
        // Category 5 parents get a different name hint from all other notebooks.
        if ((viewModel.getParentNoteBook() != null) && viewModel.getParentNoteBook().getCategory() == 5) {
            nameEdit.setHint(getString(R.string.heji_createfolder_hint));
        } else {
            nameEdit.setHint(getString(R.string.bookCollections_createfolder_hint));
        }
        nameEdit.setFocusable(true);
        nameEdit.setFocusableInTouchMode(true);
        nameEdit.requestFocus();
        // Setting the text fires afterTextChanged before the radio is set, so the saveEdits call
        // below repeats the check with the right state. The caret is then placed at the end of the
        // name.
        nameEdit.setText(viewModel.getNoteBook().getName());
        nameEdit.setSelection(nameEdit.length());
        leftButton.setTextSize(16);
        leftButton.setTextColor(getResources().getColor(R.color.account_gray));
        waitView.setVisibility(View.GONE);
        // The wait view starts hidden, with its label preset to the saving text.
        loadingText.setText(getString(R.string.note_saving));
        // The order matters. The adapter exists before the LiveData is observed, the radio
        // reflects the notebook before the Save observer and the check run, and loading starts
        // last.
        setupListView();
        updateOpenStatusVisibility();
        selectOpenedStateRadio();
        setupSaveButton();
        saveEdits();
        observeSelectedItems();
        loadNoteBook();
    }

    public final void setupListView() {
        // The header is added as selectable with null data, which is how onItemClick recognises
        // it. Rows swipe to the right, and there is no load-more footer.
        listView.attachHeader();
        listView.setHasMoreData(false);
        listView.setSwipeMode(SwipeExpandableListView.MODE_RIGHT);
        listView.addHeaderView(headerView, null, true);
        listView.setItemsCanFocus(true);
        listView.attachHeader();
        listView.setAdapter(adapter = new NoteBookItemAdapter());
    }


    public final void bindListeners() {
        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        personalLayout.setOnClickListener(this);
        publicLayout.setOnClickListener(this);
        friendLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                saveEdits();
                String value = s.toString().trim();
                String text = s.toString();
                if (text.length() > 16) {
                    nameEdit.setText(text.substring(0, 16));
                    nameEdit.setSelection(16);
                    CxToast.makeText(getActivity(), "最多16个字哦").show();
                }
                // The clear button depends on the trimmed text, so a name made only of spaces
                // hides it.
                if (StringUtils3.isEmpty(value)) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    if (clearButton.getVisibility() == View.GONE) {
                        clearButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    public final void readParams() {
        // Defaults used when there are no arguments or no Params: state -1, no notebook, no
        // parent, source 0 and sort 0.
        int openedState = -1;
        NoteBook noteBook = null;
        NoteBook parentNoteBook = null;
        int source = 0;
        double sort = 0.0D;
        boolean isEditModel = false;
        Bundle data = getArguments();
        Params params = null;
        if (data != null) {
            params = data.getParcelable(PARAMS_KEY);
        }
        if (params != null) {
            noteBook = params.noteBook;
            parentNoteBook = params.pNoteBook;
            openedState = params.openedState;
            source = params.from;
            sort = params.sort;
        }

        // A missing notebook means create mode, with an empty name and the requested state if it
        // is positive, otherwise 0. An existing notebook turns on edit mode.
        if (noteBook == null) {
            noteBook = new NoteBook();
            noteBook.setName("");
            noteBook.setOpenedState(openedState > 0 ? openedState : 0);
        } else {
            isEditModel = true;
        }
        // A parent's opened state overrides both the passed state and the notebook's own. For
        // example, a requested state of 2 under a parent with state 3 ends up as 3.
        if (parentNoteBook != null) {
            noteBook.setOpenedState(parentNoteBook.getOpenedState());
        }

        // The final state is recorded as the old state so that the view model can compare against
        // it later.
        openedState = noteBook.getOpenedState();
        String usersGroupId = noteBook.getUsersGroupId();

        viewModel.setEdit(isEditModel);
        viewModel.setSource(source);
        viewModel.setOldOpenedState(openedState);
        viewModel.setNoteBook(noteBook);
        viewModel.setParentNoteBook(parentNoteBook);
        viewModel.setUsersGroupId3(usersGroupId);
        viewModel.setSort3(sort);
    }

    /**
     * Values outside 0 to 3 leave the radio group as the layout set it.
     */
    public final void selectOpenedStateRadio() {
        int value = viewModel.getNoteBook().getOpenedState();
        if (value == 0) {
            statusGroup.check(R.id.rb_personnal_note);
        } else if (value == 1) {
            statusGroup.check(R.id.rb_shareToFriend_note);
        } else if (value == 2) {
            statusGroup.check(R.id.rb_share_note);
        } else if (value == 3) {
            statusGroup.check(R.id.rb_public_note);
        }
    }

    /**
     * Launch arguments read by readParams. The constructor below must read fields in the same
     * order writeToParcel writes them: noteBook, pNoteBook, openedState, from, sort.
     */
    public static class Params implements Parcelable {
        public NoteBook noteBook;
        public NoteBook pNoteBook;
        public int openedState;
        public int from;
        public double sort;

        public Params() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.noteBook, flags);
            dest.writeParcelable(this.pNoteBook, flags);
            dest.writeInt(this.openedState);
            dest.writeInt(this.from);
            dest.writeDouble(this.sort);
        }

        public Params(Parcel in) {
            // Nested notebooks are read with NoteBook's class loader, so this works wherever
            // Params itself is unparcelled.
            this.noteBook = in.readParcelable(NoteBook.class.getClassLoader());
            this.pNoteBook = in.readParcelable(NoteBook.class.getClassLoader());
            this.openedState = in.readInt();
            this.from = in.readInt();
            this.sort = in.readDouble();
        }

        public static final Parcelable.Creator<Params> CREATOR = new Parcelable.Creator<Params>() {
            @Override
            public Params createFromParcel(Parcel source) {
                return new Params(source);
            }

            @Override
            public Params[] newArray(int size) {
                return new Params[size];
            }
        };
    }
}
