/*
 * Lets the user pick where a note is shared. A group row and a person row each open
 * SelReceiverActivity limited to that kind of choice, while the person-group row and its divider
 * are hidden. Earlier choices arrive as arguments and are merged into selPersonInfo in
 * onActivityCreated, and that object is then handed to the picker. An OK result with data from
 * either picker becomes the host activity's own result and the host finishes; the left button
 * finishes it as cancelled. The lifecycle overrides add NBS fragment session hooks around the base
 * calls.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.notify.ui.SelReceiverActivity;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;

@NBSInstrumented
public class NoteBookSelectContactFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Request codes passed to this fragment's startActivityForResult; onActivityResult tells the
     * two pickers apart by them.
     */
    public static final int REQUEST_SELECT_GROUP = 9814;
    public static final int REQUEST_SELECT_PERSON_GROUP = 9815;
    public static final int REQUEST_SELECT_PERSON = 9816;
    /**
     * Host activity saved in onAttach; onClick and onActivityResult use it to set the result and
     * finish.
     */
    public Activity activity;
    public Button leftButton;
    public Button rightButton;
    public TextView titleView;
    public View groupLayout;
    public View personLayout;
    public View personGroupLayout;
    public String usersGroupId;
    public View line;
    public View line1;
    public View line2;
    public TextView personGroupText;
    public TextView groupText;
    public TextView personText;
    public NBSTraceUnit traceUnit;

    /**
     * These stay null until onActivityCreated reads them from the arguments, and they remain null
     * for any key that was absent.
     */
    public ArrayList<ContactPersonInfo> selectedPersons = null;
    public ArrayList<Group> selectedGroups = null;
    public ArrayList<ContactsDepartmentInfo> selectedDepts = null;
    /**
     * Created along with the fragment, so it exists even when no arguments arrive and can always
     * be put into the picker bundle.
     */
    public SelPersonInfo selPersonInfo = new SelPersonInfo();

    /**
     * Must run on the freshly inflated view before the fields are used. Only groupLayout,
     * personLayout and leftButton get this fragment as their click listener, so onClick has to
     * handle just those three ids.
     */
    public final void initView(View view) {
        rightButton = view.findViewById(R.id.btnRight);
        titleView = view.findViewById(R.id.tvTitle);
        titleView.setText(R.string.pcenter_notes_share);
        titleView.setVisibility(View.VISIBLE);
        leftButton = view.findViewById(R.id.btnLeft);
        leftButton.setVisibility(View.VISIBLE);
        personGroupLayout = view.findViewById(R.id.rlpersonGroup);
        groupLayout = view.findViewById(R.id.rlGroup);
        personLayout = view.findViewById(R.id.rlPerson);
        line = view.findViewById(R.id.line);
        line1 = view.findViewById(R.id.line1);
        line2 = view.findViewById(R.id.line2);
        personGroupText = view.findViewById(R.id.tv_personGroup);
        groupText = view.findViewById(R.id.tv_group);
        personText = view.findViewById(R.id.tv_person);
        groupLayout.setOnClickListener(this);
        personLayout.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        // The person-group row and the divider line are hidden here, leaving only the group and
        // person rows visible.
        personGroupLayout.setVisibility(View.GONE);
        line.setVisibility(View.GONE);
        groupText.setText(R.string.pcenter_notes_share_to_group);
        personText.setText(R.string.pcenter_notes_share_to_person);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments selPersonInfo stays empty and usersGroupId stays null.
        if (args != null) {
            //分组的id
            usersGroupId = args.getString("usersGroupId", null);
            selectedPersons = args.getParcelableArrayList("selectedItems");
            selectedGroups = args.getParcelableArrayList("selectedGroupItems");
            selectedDepts = args.getParcelableArrayList("selectedDeptItems");

            // getParcelableArrayList returns null for a missing key, so each list is merged only
            // if it was supplied.
            if (null != selectedPersons) {
                selPersonInfo.addPersonList(selectedPersons);
            }
            if (null != selectedGroups) {
                selPersonInfo.addGroupList(selectedGroups);
            }
            if (null != selectedDepts) {
                selPersonInfo.addDepartmentInfoList(selectedDepts, false);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result or null data leaves this screen open; only an OK result that carries
        // data ends it.
        if (requestCode == REQUEST_SELECT_GROUP) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
        } else if (requestCode == REQUEST_SELECT_PERSON) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Person picks are tagged with isFromGroup 3 before forwarding, while group picks
                // pass through unchanged. Example: picking people returns data, the data gains
                // isFromGroup=3, it becomes the host's OK result, and the host finishes.
                data.putExtra("isFromGroup", 3);
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
        }
        // The base handler runs for every request code, after this fragment's own handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int id = v.getId();
        // btnLeft ends the flow with RESULT_CANCELED and no data.
        if (id == R.id.btnLeft) {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        } else if (id == R.id.rlGroup) {//群聊
            // The group picker gets onlyChoiceGroup plus the current selection; the person picker
            // below also gets usersGroupId and onlyChoicePerson. Starting from the fragment rather
            // than the activity routes the result to this fragment's onActivityResult.
            Bundle bundle = new Bundle();
            bundle.putInt(CommonConstants.FROM_KEY, CommonConstants.FROM_VALUE);
            bundle.putBoolean("onlyChoiceGroup", true);
            bundle.putParcelable("selPersonInfo", selPersonInfo);
            Intent intent = new Intent(activity, SelReceiverActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_SELECT_GROUP);
        } else if (id == R.id.rlPerson) {//人
            Bundle bundle = new Bundle();
            bundle.putParcelable("selPersonInfo", selPersonInfo);
            bundle.putString("usersGroupId", usersGroupId);
            bundle.putBoolean("onlyChoicePerson", true);
            bundle.putInt(CommonConstants.FROM_KEY, CommonConstants.FROM_VALUE);
            Intent intent = new Intent(activity, SelReceiverActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_SELECT_PERSON);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public  View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,  @Nullable Bundle savedInstanceState) {
        // Begin hooks run before, and end hooks after, the work they measure, here inflation and
        // view setup.
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.note.ui.NoteBookSelectContactFragment", container);
        // Inflating with a null parent means the root view's layout_ attributes from the XML are
        // not applied.
        View view = inflater.inflate(R.layout.notebook_select_contact_fragment, null);
        initView(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.note.ui.NoteBookSelectContactFragment");
        return view;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.note.ui.NoteBookSelectContactFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.note.ui.NoteBookSelectContactFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.note.ui.NoteBookSelectContactFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.note.ui.NoteBookSelectContactFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
