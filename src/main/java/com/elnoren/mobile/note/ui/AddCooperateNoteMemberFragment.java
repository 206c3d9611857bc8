/*
 * A fragment that shows a note's collaborators in a five-column grid and lets the user add
 * contacts, open the full member list, and switch and copy an invite link. onCreate gets the
 * ViewModel and onViewCreated binds the views. onActivityCreated then reads the arguments into the
 * ViewModel, wires listeners and the adapter, loads the members and loads the invite-link state.
 * Network results arrive through LiveData observers tied to the view lifecycle, and those
 * observers update the shared fields inviteSignOpen, membersChanged and inviteSignUpdated.
 * onBackPressed reads those fields to decide whether to return a result and what its cooperate
 * flag holds. When a search listener is attached, the screen works in search mode: the toolbar is
 * hidden and members load only once a keyword is set.
 */
package com.elnoren.mobile.note.ui;

import chat.listener2.SearchPresenter;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.elnoren.android.app.BackPressHandler;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.data.DataHolder;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseSearchFragment;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.bean.CooperateNoteMember;
import com.elnoren.mobile.note.bean.CooperateNoteMembers;
import com.elnoren.mobile.note.bean.CooperateResource;
import com.elnoren.mobile.note.util.NoteApiCalls;
import com.elnoren.mobile.note.viewmodel.AddCooperateNoteMemberViewModel;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.LoginAction;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.ui.AddPersonGroupMemberActivity;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import com.kyleduo.switchbutton.SwitchButton;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import com.yanzhenjie.recyclerview.OnItemClickListener;
import app.net2.Resource2;
import chat.listener2.SearchResultListener;
import selection.ContactSelectionCache;
import app.storage.ClipboardHelper;

import java.util.ArrayList;

/**
 * Also serves as a search presenter. Whether a SearchResultListener is attached (hasListener)
 * switches both the toolbar visibility and whether loading waits for a keyword.
 */
public class AddCooperateNoteMemberFragment extends BaseSearchFragment implements BackPressHandler,
        View.OnClickListener, CompoundButton.OnCheckedChangeListener, SearchPresenter {

    public static final int REQUEST_CODE_SHARE = 0xff02;
    public static final int REQUEST_CODE_QR_SCAN = 0xff05;
    /**
     * Sent when opening the contact picker. An OK result feeds the picked contacts, minus existing
     * members, into addCooperateMembers.
     */
    public static final int REQUEST_CODE_ADD_MEMBER = 1004;
    /**
     * Sent when opening the full member list. An OK result marks the members as changed and
     * reloads them.
     */
    public static final int REQUEST_CODE_MEMBER_LIST = 0xff12;

    public static final String ACTION_ADD_GROUP_MEMBER = "addGroupMember";

    public AddCooperateNoteMemberViewModel viewModel;
    public CToolbar toolbar;
    public AppCompatTextView titleView;
    public ActionView leftAction;
    public ActionView rightAction;
    public ActionView rightAction2;
    public View reloadView;
    public SwipeRecyclerView membersList;
    public AddCooperateNoteMemberListAdapter adapter;
    public GridLayoutManager layoutManager;
    public View loadingView;
    public LinearLayout cooperateLayout;
    public RelativeLayout linkShareLayout;
    public RelativeLayout copyLinkLayout;
    public TextView copyTextView;
    public SwitchButton linkShareSwitch;
    /**
     * Last invite-link state accepted by the server. Failed updates restore the switch to this
     * value, and onBackPressed reports it.
     */
    public boolean inviteSignOpen;
    public LinearLayout countLayout;
    public TextView countTextView;
    /**
     * Resolved from the DataHolder named in the arguments and may stay null, in which case the
     * share-first step before adding collaborators or opening the link is skipped.
     */
    public Note note;

    /**
     * Set after members are added or the member list screen returns OK. Together with
     * inviteSignUpdated it decides whether onBackPressed sets a result.
     */
    public boolean membersChanged = false;
    /**
     * Set whenever an invite-link request completes at transport level, even if the server then
     * reports a failure in its result code.
     */
    public boolean inviteSignUpdated = false;
    /**
     * When true, the note is shared through saveNoteThenRun before it gets its first collaborator
     * or its invite link is switched on.
     */
    public boolean fromEditPage = false;

    /**
     * The arguments are only stored here; loadArguments reads them later, in onActivityCreated.
     */
    public static AddCooperateNoteMemberFragment newInstance(Bundle args) {
        AddCooperateNoteMemberFragment fragment = new AddCooperateNoteMemberFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only looks up views and attaches the copy and count click listeners. The other listeners and
     * the adapter come later in setupViews, after the arguments are in the ViewModel.
     */
    public final void initView(View contentView) {
        toolbar = (CToolbar) contentView.findViewById(R.id.toolbar);
        titleView = toolbar.getTitleView();
        clearTitle();

        leftAction = toolbar.getLeftAction();
        rightAction = toolbar.getRightAction();
        rightAction2 = toolbar.getRightAction2();
        reloadView = contentView.findViewById(R.id.viewReload);
        loadingView = contentView.findViewById(R.id.viewLoading);
        membersList = contentView.findViewById(R.id.rv_members);
        cooperateLayout = contentView.findViewById(R.id.ll_cooperate);
        countLayout = contentView.findViewById(R.id.llcount);
        countTextView = contentView.findViewById(R.id.tvCount);
        linkShareLayout = contentView.findViewById(R.id.rl_link_share);
        copyLinkLayout = contentView.findViewById(R.id.rl_copy_link);
        // The copy row starts hidden and is shown only once the link is known to be open, or the
        // switch is turned on.
        copyLinkLayout.setVisibility(View.GONE);
        copyTextView = contentView.findViewById(R.id.tvCopy);
        linkShareSwitch = contentView.findViewById(R.id.cbLinkShare);
        copyTextView.setOnClickListener(this);
        countLayout.setOnClickListener(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, so the same ViewModel instance is returned for as long as the
        // fragment's ViewModel store lives.
        viewModel = new ViewModelProvider(this).get(AddCooperateNoteMemberViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_note_add_cooperate_member, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters. setupViews and loadMembers read the creator puid, the note cid and the
        // search mode that loadArguments stores in the ViewModel, and setupViews creates the
        // adapter that the load callbacks refresh.
        loadArguments();
        setupViews();
        loadMembers();
        loadInviteSign();
    }

    public final void setupViews() {
        toolbar.setOnActionClickListener(toolbarListener);
        // In search mode, meaning a listener is attached, the toolbar is hidden.
        toolbar.setVisibility(hasListener ? View.GONE : View.VISIBLE);
        toolbar.setOnClickListener(this);
        reloadView.setOnClickListener(this);

        rightAction.setVisibility(View.GONE);
        rightAction2.setVisibility(View.GONE);

        setupItemClick();

        layoutManager = new GridLayoutManager(getActivity(), 5, GridLayoutManager.VERTICAL, false);
        membersList.setLayoutManager(layoutManager);
        membersList.setFocusableInTouchMode(false);
        membersList.setFocusable(false);
        membersList.setHasFixedSize(true);
        // All item animations are zeroed and change animations are disabled, so the full-list
        // refreshes done by the observers redraw at once instead of animating.
        membersList.getItemAnimator().setAddDuration(0);
        membersList.getItemAnimator().setChangeDuration(0);
        membersList.getItemAnimator().setMoveDuration(0);
        membersList.getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator) membersList.getItemAnimator()).setSupportsChangeAnimations(false);
        // Only the note's creator may switch link sharing
        if (TextUtils.equals(viewModel.getCreatorPuid(), AccountManager.getInstance().getAccount().getPuid())) {
            linkShareSwitch.setVisibility(View.VISIBLE);
        } else {
            linkShareSwitch.setVisibility(View.GONE);
        }
        setupAdapter();
        observeMembers();
    }


    /**
     * Without arguments, the creator puid and cid are never set in the ViewModel. Search mode is
     * set in either case.
     */
    public final void loadArguments() {
        Bundle args = getArguments();
        if (args != null) {
            String puid = args.getString("createrPuid");
            String cid = args.getString("");
            fromEditPage = args.getBoolean("isFromEditPage", false);
            String nid = args.getString("holder_id");
            if (!TextUtils.isEmpty(nid)) {
                // A missing holder leaves note null. The edit-page share step checks for that.
                DataHolder data = DataHolder.findById(nid, Note.class);
                if (data != null) {
                    note = (Note) data.take();
                }
            }
            viewModel.setCreatorPuid(puid);
            viewModel.setNoteCid(cid);
        }
        viewModel.setSearchMode(hasListener);
    }

    /**
     * In search mode nothing loads until a keyword exists, so an empty query leaves the list as it
     * is.
     */
    public final void loadMembers() {
        if (hasListener && TextUtils.isEmpty(viewModel.getKeyword())) {
            return;
        }
        // The loading view is shown only when the ViewModel reports an empty selection. Otherwise
        // the current tiles stay visible while reloading.
        if (viewModel.isSelectedEmpty()) {
            loadingView.setVisibility(View.VISIBLE);
        }
        reloadView.setVisibility(View.GONE);
        viewModel.loadMembers(viewModel.getNoteCid()).observe(getViewLifecycleOwner(), new Observer<TData<CooperateNoteMembers>>() {
            @Override
            public void onChanged(@Nullable TData<CooperateNoteMembers> result) {
                loadingView.setVisibility(View.GONE);
                // A null result or any result code other than 1 counts as failure. It shows the
                // server message or a fallback text and reveals the reload view, whose click calls
                // loadMembers again.
                if (result == null || result.getResult() != 1) {
                    String msg = result == null || TextUtils.isEmpty(result.getErrorMsg()) ? "协作人员获取失败" : result.getErrorMsg();
                    CxToast.makeText(getActivity(), msg);
                    reloadView.setVisibility(View.VISIBLE);
                } else {
                    reloadView.setVisibility(View.GONE);
                    countTextView.setText(viewModel.getMembers().size() + "");
                }
                // The adapter is refreshed on both outcomes, because it renders whatever the
                // ViewModel now holds.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Any value pushed to the members LiveData triggers a full adapter refresh. Observing with the
     * view lifecycle stops this when the view is destroyed.
     */
    public final void observeMembers() {
        viewModel.getMembersLiveData().observe(getViewLifecycleOwner(), new Observer<ArrayList<CooperateNoteMember>>() {
            @Override
            public void onChanged(ArrayList<CooperateNoteMember> cooperateNoteMembers) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Reset clears the ViewModel's state before reloading. It is used after a query change and
     * after the member list screen returns.
     */
    public final void refreshMembers() {
        viewModel.reset();
        loadMembers();
    }

    /**
     * A tile of type 0 opens that person's profile and a tile of type 1 opens the contact picker.
     * Null members and other types do nothing.
     */
    public final void setupItemClick() {
        membersList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                CooperateNoteMember member = adapter.getMember(position);
                if (member != null && member.getType() == 0) {
                    Intent intent = ProfileIntents.createIntent(getContext(), member.getPuid());
                    getContext().startActivity(intent);
                } else if (member != null && member.getType() == 1) {
                    openPersonPicker();
                }
            }
        });
    }

    /**
     * Records the given invite state and applies it to the switch and copy row. The copy row
     * appears only when the link is open and the current account is the creator; otherwise it is
     * hidden.
     */
    public void updateLinkShareVisibility(boolean inviteSignOpen) {
        this.inviteSignOpen = inviteSignOpen;
        if (inviteSignOpen) {
            linkShareSwitch.setChecked(true);
            if (TextUtils.equals(viewModel.getCreatorPuid(), AccountManager.getInstance().getAccount().getPuid())) {
                copyLinkLayout.setVisibility(View.VISIBLE);
            } else {
                copyLinkLayout.setVisibility(View.GONE);
            }
        } else {
            linkShareSwitch.setChecked(false);
            copyLinkLayout.setVisibility(View.GONE);
        }
    }

    public final void clearTitle() {
        titleView.setText("");
    }

    /**
     * Only the left action is handled. It finishes the activity directly, so onBackPressed does
     * not run and no result is set this way.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View view) {
            if (view == AddCooperateNoteMemberFragment.this.toolbar.getLeftAction()) {
                getActivity().finish();
            }
        }
    };

    @Override
    public void onQueryChanged(String query) {
        super.onQueryChanged(query);
        // Skips queries that arrive while the ViewModel does not exist yet. Otherwise every change
        // stores the keyword, resets and reloads.
        if (viewModel == null) return;
        viewModel.setKeyword(query);
        refreshMembers();
    }

    @Override
    public void clearResults() {

    }

    /**
     * If the ViewModel already exists, its search mode is updated now; otherwise loadArguments
     * sets it from hasListener later.
     */
    @Override
    public void setListener2(SearchResultListener listener2) {
        super.setListener2(listener2);
        if (viewModel != null) {
            viewModel.setSearchMode(hasListener);
        }
    }

    @Override
    public void updateSubmitButton(Button submitButton, int selectedCount) {
        super.updateSubmitButton(submitButton, selectedCount);
    }

    /**
     * Always reports that there is no previous search state.
     */
    @Override
    public boolean hasPrevious() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the picker and member-list returns. Other request codes fall through
        // unhandled here.
        if (requestCode == REQUEST_CODE_ADD_MEMBER) {
            if (resultCode == Activity.RESULT_OK) {
                // The picker's selection is read from ContactSelectionCache, not from the returned
                // intent.
                ArrayList<ContactPersonInfo> contacts = ContactSelectionCache.getSelectedContacts(true);
                if (contacts != null && !contacts.isEmpty()) {
                    // Skip contacts that are already members
                    if (viewModel.getMembers().size() > 1) {
                        // Iterates backward so that removing index i does not shift the entries
                        // still to be checked. With contacts A, B, C where B is already a member,
                        // index 2 is kept, index 1 is removed, and index 0 is still A.
                        for (int i = contacts.size() - 1; i >= 0; i--) {
                            ContactPersonInfo personInfo = contacts.get(i);
                            for (CooperateNoteMember m : viewModel.getMembers()) {
                                if (TextUtils.equals(m.getPuid(), personInfo.getPuid())) {
                                    contacts.remove(i);
                                    break;
                                }
                            }
                        }
                    }

                    if (!contacts.isEmpty()) {
                        ArrayList<ContactPersonInfo> clientContacts = contacts;
                        // From the edit page the note is shared first when it gets its first collaborator
                        if (fromEditPage && !inviteSignOpen && viewModel.getMembers().size() <= 1 && note != null) {
                            // The contacts are added only after shareNote reports result 1. On
                            // failure, nothing is added and the switch is restored.
                            saveNoteThenRun(note, new LoginAction() {
                                @Override
                                public void run() {
                                    addCooperateMembers(clientContacts);
                                }
                            });
                            // The return stops addCooperateMembers below from also running before
                            // the share completes.
                            return;
                        }
                        addCooperateMembers(contacts);
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_MEMBER_LIST) {
            if (resultCode == Activity.RESULT_OK) {
                // The list screen may have added or removed members, so the change is flagged for
                // onBackPressed and the list is reloaded.
                membersChanged = true;
                refreshMembers();
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        if (membersChanged || inviteSignUpdated) {
            Intent intent = new Intent();
            boolean hasMember = viewModel.getMembers().size() > 1;
            intent.putExtra("cooperate", inviteSignUpdated ? inviteSignOpen || hasMember : hasMember);
            getActivity().setResult(Activity.RESULT_OK, intent);
        }
        return super.onBackPressed();
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            copyLinkLayout.setVisibility(View.VISIBLE);
        } else {
            copyLinkLayout.setVisibility(View.GONE);
        }
        // Turning the link on from the edit page with at most one member shares the note first.
        // Turning it off never needs that step.
        if (fromEditPage && isChecked && viewModel.getMembers().size() <= 1 && note != null) {
            saveNoteThenRun(note, new LoginAction() {
                @Override
                public void run() {
                    updateInviteSign(isChecked);
                }
            });
            return;
        }
        updateInviteSign(isChecked);
    }

    @Override
    public void onClick(View v) {
        // Reload retries the member load, copy fetches the invite link and copies it, and count
        // opens the full member list.
        if (v == reloadView) {
            loadMembers();
        } else if (v == copyTextView) {
            fetchInviteLink();
        } else if (v == countLayout) {
            openCooperateMembers();
        }
    }

    /**
     * Passes the cid and creator puid. The result comes back under REQUEST_CODE_MEMBER_LIST.
     */
    public final void openCooperateMembers() {
        Intent intent = new Intent(getContext(), CooperateNoteMemberActivity.class);
        intent.putExtra("", viewModel.getNoteCid());
        intent.putExtra("createrPuid", viewModel.getCreatorPuid());
        startActivityForResult(intent, REQUEST_CODE_MEMBER_LIST);
    }

    public void resetInvite() {

    }

    /**
     * Runs the action only when shareNote returns result 1. Otherwise it restores the switch to
     * the last accepted invite state and shows a toast, which also undoes an optimistic toggle.
     */
    public void saveNoteThenRun(Note note, LoginAction action) {
        viewModel.shareNote(note).observe(getViewLifecycleOwner(), new Observer<TData<String>>() {
            @Override
            public void onChanged(TData<String> stringTData) {
                if (stringTData != null && stringTData.getResult() == 1) {
                    if (action != null) {
                        action.run();
                    }
                } else {
                    updateLinkShareVisibility(inviteSignOpen);
                    CxToast.makeText(getContext(), "").show();
                }
            }
        });
    }

    /**
     * Opens AddPersonGroupMemberActivity in add-person mode with a new group of id 0. The
     * selection returns under REQUEST_CODE_ADD_MEMBER.
     */
    public final void openPersonPicker() {
        Intent intent = new Intent(getContext(), AddPersonGroupMemberActivity.class);
        intent.putExtra("falg", 101);
        PersonGroup group = new PersonGroup();
        group.setId(0);
        group.setName("111");
        intent.putExtra("personGroup", group);
        intent.putExtra("addPerson", true);
        startActivityForResult(intent, REQUEST_CODE_ADD_MEMBER);
    }

    /**
     * Adds the contacts through the ViewModel. Result 1 sets membersChanged for onBackPressed and
     * updates the count from the ViewModel's member list; any other outcome shows the server
     * message if there is one.
     */
    public final void addCooperateMembers(ArrayList<ContactPersonInfo> clientContacts) {
        viewModel.addMembers(clientContacts).observe(getViewLifecycleOwner(), new Observer<TData<String>>() {
            @Override
            public void onChanged(TData<String> stringTData) {
                if (stringTData != null && stringTData.getResult() == 1) {
                    CxToast.makeText(getContext(), "").show();
                    membersChanged = true;
                    countTextView.setText(viewModel.getMembers().size() + "");
                } else {
                    String msg = "";
                    if (stringTData != null && !TextUtils.isEmpty(stringTData.getErrorMsg())) {
                        msg = stringTData.getErrorMsg();
                    }
                    CxToast.makeText(getContext(), msg).show();
                }
            }
        });
    }

    /**
     * Copies the text as unlabeled plain text, then confirms with a toast.
     */
    public final void copyToClipboard(String text) {
        ClipboardHelper.create(getContext()).setPrimaryClip(ClipData.newPlainText(null, text));
        CxToast.makeText(getActivity(), R.string.copy_success_tip).show();
    }

    public final void updateInviteSign(boolean checked) {
        // Calls the note API with generate to open the link or clean to close it, passing the
        // current account's puid.
        LiveData<Resource2<TData<String>>> response = NoteApiCalls.callNoteMethod(viewModel.getNoteCid(), checked ? "generate" : "clean", AccountManager.getInstance().getAccount().getPuid());
        response.observe(getViewLifecycleOwner(), new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(Resource2<TData<String>> tDataResource2) {
                // Loading emissions are ignored, so only the final state is handled.
                if (tDataResource2.isLoading()) return;
                if (tDataResource2.isSuccess()) {
                    TData<String> data = tDataResource2.data;
                    // Only result 1 adopts the requested state. Every failure path re-applies the
                    // old inviteSignOpen, flipping the switch back.
                    inviteSignUpdated = true;
                    if (data != null && data.getResult() == 1) {
                        inviteSignOpen = checked;
                        updateLinkShareVisibility(inviteSignOpen);
                    } else {
                        updateLinkShareVisibility(inviteSignOpen);
                        String msg = "";
                        if (data != null && !StringUtils3.isEmpty(data.getErrorMsg())) {
                            msg = data.getErrorMsg();
                        }
                        CxToast.makeText(getContext(), msg).show();
                    }
                } else {
                    updateLinkShareVisibility(inviteSignOpen);
                    CxToast.makeText(getContext(), "").show();
                }
            }
        });
    }

    /**
     * Reads the stored invite state once at startup. If the request fails or returns no resource,
     * the switch keeps its layout default.
     */
    public final void loadInviteSign() {
        LiveData<Resource2<TData<CooperateResource>>> response = NoteApiCalls.getCooperateResource(viewModel.getNoteCid());
        response.observe(getViewLifecycleOwner(), new Observer<Resource2<TData<CooperateResource>>>() {
            @Override
            public void onChanged(Resource2<TData<CooperateResource>> tDataResource2) {
                if (tDataResource2.isLoading()) return;
                if (tDataResource2.isSuccess()) {
                    TData<CooperateResource> data = tDataResource2.data;
                    if (data != null && data.getResult() == 1) {
                        CooperateResource resource = data.getData();
                        if (resource != null) {
                            inviteSignOpen = resource.isOpenInviteSign();
                            updateLinkShareVisibility(inviteSignOpen);
                        }
                    }
                }
                // Listen only after the initial state is applied to the switch
                linkShareSwitch.setOnCheckedChangeListener(AddCooperateNoteMemberFragment.this);
            }
        });
    }

    /**
     * Fetches the current account's invite sign and builds the invite URL from the note cid and
     * that sign, then copies it.
     */
    public final void fetchInviteLink() {
        LiveData<Resource2<TData<CooperateResource>>> response = NoteApiCalls.getCooperateResourceByUser(viewModel.getNoteCid(), AccountManager.getInstance().getAccount().getPuid());
        response.observe(getViewLifecycleOwner(), new Observer<Resource2<TData<CooperateResource>>>() {
            @Override
            public void onChanged(Resource2<TData<CooperateResource>> tDataResource2) {
                if (tDataResource2.isLoading()) return;
                if (tDataResource2.isSuccess()) {
                    TData<CooperateResource> data = tDataResource2.data;
                    if (data != null && data.getResult() == 1) {
                        CooperateResource resource = data.getData();
                        if (resource != null) {
                            String url = String.format("https://notes.example/pc/cooperate/inviteCooperator?cid=%s&inviteSign=%s", viewModel.getNoteCid(), resource.getInviteSign());
                            copyToClipboard(url);
                            // The return skips the failure toast, which every other completed path
                            // reaches.
                            return;
                        }
                    }
                }
                CxToast.makeText(getActivity(), R.string.copy_fail_tip).show();
            }
        });
    }

    /**
     * The adapter is given the ViewModel's selected members once. The observers only call
     * notifyDataSetChanged afterwards and never hand it a new list. Search mode and the creator
     * puid are passed along for rendering.
     */
    public final void setupAdapter() {
        adapter = new AddCooperateNoteMemberListAdapter(getActivity());
        adapter.setMembers(viewModel.getSelectedMembers());
        membersList.setAdapter(adapter);
        adapter.setSearchMode(viewModel.isSearchMode());
        adapter.setCreatePuid(viewModel.getCreatorPuid());
    }
}
