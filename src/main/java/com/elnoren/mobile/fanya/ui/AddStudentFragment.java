/*
 * Picks students or groups and adds them to a class by sending one form post to one of two
 * endpoints. Each selection change from the parent member picker posts at once or, when
 * needVerification is set, opens a JoinRequestPopup whose text goes along as the request message.
 * submitMembers turns the chosen people into a JSON array and builds the form map, postMembers
 * posts it and follows the loading, success and error states, and handleSubmitResult reads the
 * server's result code. On success the activity finishes with RESULT_OK. A failure shows a toast
 * and a dialog whose retry repeats the last submission.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.PopupManager;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.study.course.VerifiedResponseParser;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.contacts.ChooseMember;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ui.AddMemberFragment;
import com.gartetor.R;
import com.gartetor.loader.Result;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.config.DomainConfig;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import api.service.CourseApi;
import network.HttpClientBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class AddStudentFragment extends AddMemberFragment {
    /**
     * Request code for the student detail page started in onContactSubmitted; onActivityResult
     * checks for it again.
     */
    public static final int REQUEST_CODE_ADD_MEMBER = 0xfff2;

    /**
     * classId, courseId, needVerification and memberType are read from the arguments in
     * onCreateView and copied into every submission.
     */
    public String classId;
    public boolean needVerification;
    public String courseId;
    public int memberType;
    /**
     * The current verification popup, replaced on each startMemberTask call. It is null until the
     * first call, so every use of it checks for null.
     */
    public JoinRequestPopup memberTask;
    /**
     * The last list from onSelectionChanged. Both the popup submit and the dialog retry send this
     * list, not one captured earlier.
     */
    public List<ChooseMember> latestSelection;
    /**
     * Called as soon as a server response body arrives, before its result code is checked, so it
     * runs for both success and failure results.
     */
    public OnSubmitListener submitListener;
    public NBSTraceUnit traceUnit;

    @Override
    public void onSelectionChanged(List<ChooseMember> selectedMembers) {
        // Stored first so a later popup submit or retry sends this selection.
        this.latestSelection = selectedMembers;
        if (needVerification) {
            startMemberTask();
        } else {
            submitMemberList(selectedMembers);
        }
    }

    @Override
    public void bindContactEditText(EditText etContact) {
        etContact.setHint("输入邮箱/手机号/学号");
    }

    public void submitMemberList(List<ChooseMember> members) {
        // An empty message is passed here. submitMembers adds the message to the form only when
        // needVerification is set, so on this path no message text is sent.
        submitMembers("", members);
    }

    /**
     * Returns null for a missing person or for one with an empty puid. submitMembers skips nulls,
     * so such entries are dropped instead of failing the whole post. A JSON error is printed and
     * also gives null.
     */
    public final JSONObject toPersonJson(ContactPersonInfo info) {
        if (info == null || StringUtils3.isEmpty(info.getPuid())) return null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", info.getPuid());
            jsonObject.put("uname", info.getUname());
            jsonObject.put("name", info.getName());
            jsonObject.put("email", info.getEmail());
            jsonObject.put("phone", info.getPhone());
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A new popup replaces any earlier one. Its submit sends latestSelection, the latest
     * selection, not the list held at the time the popup opened.
     */
    public final void startMemberTask() {
        memberTask = new JoinRequestPopup(this);
        memberTask.show(viewParent, new JoinRequestPopup.OnRequestListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onSubmit(String about) {
                submitMembers(about, latestSelection);
            }
        });
    }

    public void setOnSubmitListener(OnSubmitListener submitListener) {
        this.submitListener = submitListener;
    }

    /**
     * Handed to the response parser in postMembers as the action that reruns the post with the
     * same message and member list.
     */
    private void retrySubmit(String about, List members) {
        submitMembers(about, members);
    }

    public interface OnSubmitListener {
        void onComplete();
    }

    /**
     * Personal members become JSON objects under memberInfo, and group members are set aside. Any
     * exception while building the request is printed, and nothing is posted.
     */
    public void submitMembers(final String about, final List<ChooseMember> members) {
        try {
            JSONArray memberInfo = new JSONArray();
            JSONObject personJson;
            List<ChooseMember> groups = new ArrayList<>();
            StringBuilder groupIdsBuilder = new StringBuilder();
            for (ChooseMember member : members) {
                if (member.getMemberType() == ChooseMember.MEMBER_TYPE.PERSONAL.ordinal()) {
                    personJson = toPersonJson(member.getPersonal());
                    if (personJson != null) {
                        memberInfo.put(personJson);
                    }
                } else if (member.getMemberType() == ChooseMember.MEMBER_TYPE.GROUP.ordinal()) {
                    groups.add(member);
                }
            }
            // Group ids are joined only on the verification path, with commas between them and
            // none after the last. Groups with ids 7 and 9 give "7,9", and a single group gives
            // just its id.
            if (needVerification) {
                for (int i = 0; i < groups.size(); i++) {
                    ChooseMember member = groups.get(i);
                    groupIdsBuilder.append(member.getGroup().getId()).append(i < groups.size() - 1 ? "," : "");
                }
            }
            // The person array is wrapped as {"memberInfo": [...]} and sent as one JSON string in
            // the memberInfo form field.
            JSONObject params = new JSONObject();
            params.put("memberInfo", memberInfo);
            String data = params.toString();

            HashMap<String, Object> map = new HashMap<>();
            map.put("classId", classId);
            map.put("courseId", courseId);
            map.put("memberType", memberType);
            map.put("needVerification", needVerification);
            if (needVerification)
                map.put("msgContent", about);
            map.put("memberInfo", data);
            // groupIds is left out of the form when no id was joined, for example with no groups
            // or without verification.
            if (!StringUtils3.isEmpty(groupIdsBuilder.toString())) {
                map.put("groupIds", groupIdsBuilder);
            }
            // The endpoint depends on needVerification: the verification request URL when it is
            // set, otherwise the direct multi-member add URL.
            String apiUrl = needVerification
                    ?
                    ApiUrls.teachClassAddMembersUrl()
                    :
                    ApiUrls.addClsMultiMemberUrl();
            postMembers(about, members, map, apiUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a one-off client whose converter stores the raw response body as the Result's raw
     * data. It posts the form map to apiUrl and observes the returned resource with this fragment
     * as the owner.
     */
    public final void postMembers(String about, List<ChooseMember> members, HashMap<String, Object> map, String apiUrl) {
        new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<Result>(getContext(), AddStudentFragment.this,
                        () -> AddStudentFragment.this.retrySubmit(about, members)) {
                    @Override
                    public Result convert(String json) throws IOException {
                        Result result = new Result();
                        result.setRawData(json);
                        return result;
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .postActiveUrlData(apiUrl, map)
                .observe(AddStudentFragment.this, new Observer<Resource2<Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<Result> apiResponse) {
                        // Assumes apiResponse is never null even though the parameter is marked
                        // @Nullable. Error states hide the loading and offer a retry.
                        if (apiResponse.isLoading()) {
                            AddStudentFragment.this.showLoading();
                        } else if (apiResponse.isSuccess()) {
                            AddStudentFragment.this.hideLoading();
                            // On success the popup, if one exists, is told the request finished
                            // before the response body is examined.
                            if (memberTask != null) {
                                memberTask.onComplete();
                            }
                            Result response = apiResponse.data;
                            // A non-empty body goes to handleSubmitResult. An empty one is handled
                            // as an error, using the Result's message for the toast and the
                            // dialog.
                            if (!StringUtils3.isEmpty(response.getRawData())) {
                                handleSubmitResult(response);
                            } else {
                                String errorMsg = response.getMessage();
                                CxToast.makeText(AddStudentFragment.this.activity, errorMsg).show();
                                showErrorDialog(errorMsg);
                            }
                        } else if (apiResponse.isError()) {
                            AddStudentFragment.this.hideLoading();
                            // The throwable is turned into a readable message, which is shown both
                            // as a toast and in the retry dialog.
                            String errorMsg = ImageLoader2.getErrorMessage(AddStudentFragment.this.activity, apiResponse.throwable);
                            CxToast.makeText(AddStudentFragment.this.activity, errorMsg).show();
                            showErrorDialog(errorMsg);
                        }
                    }
                });
    }

    /**
     * The listener is called first, then the body is parsed. A result of 1 means success: the
     * optional msg is shown as a toast, the popup is dismissed, and the host activity finishes
     * with RESULT_OK. Any other result, including a missing field that optInt reads as 0, only
     * shows errorMsg if it is present. Invalid JSON goes to the catch block and is shown as an
     * error toast.
     */
    public final void handleSubmitResult(Result response) {
        try {
            if (submitListener != null) {
                submitListener.onComplete();
            }
            JSONObject jsonDocument = new JSONObject(response.getRawData());
            int result = jsonDocument.optInt("result");
            if (result == 1) { // 成功
                String msg = jsonDocument.optString("msg");
                if (!StringUtils3.isEmpty(msg)) {
                    CxToast.makeText(activity, msg).show();
                }
                if (memberTask != null) {
                    memberTask.dismissPopup();
                }
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            } else { // 失败
                String errorMsg = jsonDocument.optString("errorMsg");
                if (!StringUtils3.isEmpty(errorMsg)) {
                    CxToast.makeText(activity, errorMsg).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            CxToast.makeText(activity, ImageLoader2.getErrorMessage(activity, e)).show();
        }
    }

    public void showErrorDialog(String msg) {
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setTitle(R.string.prompt);
        dialog.addMessage(msg)
                .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With verification, the popup resubmits its own content so the message
                        // typed there is used again, and nothing happens if no popup exists.
                        // Without verification, the latest selection is posted again.
                        if (AddStudentFragment.this.needVerification) {
                            if (AddStudentFragment.this.memberTask != null) {
                                AddStudentFragment.this.memberTask.submitContent();
                            }
                        } else {
                            AddStudentFragment.this.submitMemberList(latestSelection);
                        }
                    }
                })
                .setNegativeButton("取消", null);
        dialog.show();
        PopupManager.getInstance().add(dialog);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any missing layer of the result (the intent, the "data" bundle or the "personal" parcel)
        // ends the method silently. Only a complete result adds the person and clears the contact
        // field.
        if (requestCode == REQUEST_CODE_ADD_MEMBER && resultCode == Activity.RESULT_OK) {
            if (data == null) return;
            Bundle bundle = data.getBundleExtra("data");
            if (bundle == null) return;
            ContactPersonInfo personInfo = bundle.getParcelable("personal");
            if (personInfo == null) return;
            addPerson(personInfo);
            clearContactInput();
        }
    }

    @Override
    public void onContactSubmitted(String name, String contact) {
        hideKeyboard(etContact);
        WebViewerParams params = new WebViewerParams();
        // The typed contact, together with the class and course ids, forms the detail page URL.
        // The page is started from the host activity with REQUEST_CODE_ADD_MEMBER.
        params.setUrl(ApiUrls.stuDetailUrl(classId, courseId, contact));
        params.setUseClientTool(1);
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        getActivity().startActivityForResult(intent, REQUEST_CODE_ADD_MEMBER);
    }

    public static AddStudentFragment newInstance2(Bundle bundle) {
        AddStudentFragment fragment = new AddStudentFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(bundle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.elnoren.mobile.fanya.ui.AddStudentFragment", container);
        // Arguments must be set, as newInstance2 does. The fields are filled before
        // super.onCreateView so the parent's view setup already sees them.
        Bundle bundle = getArguments();
        classId = bundle.getString("classId");
        courseId = bundle.getString("courseId");
        needVerification = bundle.getBoolean("needVerification");
        memberType = bundle.getInt("memberType");
        View view = super.onCreateView(inflater, container, savedInstanceState);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.elnoren.mobile.fanya.ui.AddStudentFragment");
        return view;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.elnoren.mobile.fanya.ui.AddStudentFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.elnoren.mobile.fanya.ui.AddStudentFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.fanya.ui.AddStudentFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.fanya.ui.AddStudentFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
