/*
 * Lets the user write an invitation message and send an invite that adds the persons and
 * departments picked on an earlier screen to a group. onCreate reads the group, mode and
 * departments from the "args" bundle, takes persons from a selection cache, and fills in a default
 * message. The send button runs sendInvite, which builds the form fields and starts a loader under
 * LOADER_ID. The loader's completion listener turns the raw reply into a status and message.
 * onLoadFinished then either leaves the screen (to a result page when addMemFrom is 2, otherwise
 * with RESULT_OK) or shows a retry dialog that calls sendInvite again.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import androidx.loader.app.LoaderManager;
import android.content.Context;
import android.content.DialogInterface;
import androidx.loader.content.Loader;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupResponseParser;
import com.elnoren.mobile.group.Response;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.gartetor.loader.DataLoader;
import com.gartetor.loader.Result;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.util4.CommonUtils2;

import java.util.ArrayList;
import java.util.HashMap;

@NBSInstrumented
public class GroupInviteActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Loader id used by sendInvite and onLoadFinished; both destroy the loader under this id so
     * that the next send starts from nothing.
     */
    public static final int LOADER_ID = 65299;

    public Activity activity;

    public Button leftButton;
    public TextView titleView;
    public Button rightButton;
    public EditText messageInput;
    public View waitView;

    public Group group;
    public String topName;
    /**
     * Invite mode: 2 sends uids and ends on the group result page without a toast, 1 sends phone
     * and name entries in eps_name, and any other value (default 0) sends uids and returns
     * RESULT_OK.
     */
    public int addMemFrom = 0;
    /**
     *  被选中的个人
     */
    public ArrayList<ContactPersonInfo> selectedPersons;
    /**
     * 被选中的班级/部门
     */
    public ArrayList<ContactsDepartmentInfo> selectedDepartments;

    public LoaderManager loaderManager;

    public NBSTraceUnit traceUnit;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and its end hook is the last statement, so the
        // traced span covers the whole creation.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_group_invite);
        activity = this;
        loaderManager = getSupportLoaderManager();
        readArguments();
        initView();
 com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation.activityCreateEndIns();
    }

    public final void readArguments() {
        Bundle bundle = getIntent().getBundleExtra("args");
        selectedPersons = new ArrayList<>();
        selectedDepartments = new ArrayList<>();
        if (bundle != null) {
            group = (Group) bundle.getParcelable("groupInfo");
            // Persons come from the shared selection cache, not the bundle, while departments come
            // from the bundle's "selectedDept" list; both lists are created above and stay
            // non-null even when empty, which buildIdsJson relies on.
            ArrayList<ContactPersonInfo> personInfos = selection.ContactSelectionCache.getSelectedPersons(true);
            if(personInfos != null && !personInfos.isEmpty()){
            	 selectedPersons.addAll(personInfos);
            }
            ArrayList<ContactsDepartmentInfo> depts = bundle.getParcelableArrayList("selectedDept");
            if(depts != null && !depts.isEmpty()){
            	 selectedDepartments.addAll(depts);
            }
            addMemFrom = bundle.getInt("addMemFrom",0);
            topName = bundle.getString("topName", "");
        }
    }

    public final void initView() {
        leftButton = (Button) findViewById(R.id.btnLeft);
        titleView = (TextView) findViewById(R.id.tvTitle);
        rightButton = (Button) findViewById(R.id.btnRight);
        messageInput = (EditText) findViewById(R.id.etMsg);
        waitView = findViewById(com.gartetor.R.id.vgWait);

        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        titleView.setText("邀请语");
        rightButton.setText("发送");
        // The default invitation names the current account, and the cursor is then put at the end
        // so typing appends to it.
        String defaultText = "我是"+AccountManager.getInstance().getAccount().getName()+"，邀请你加入我创建的小组";
        messageInput.setText(defaultText);
        messageInput.setSelection(messageInput.length());

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
 NBSActionInstrumentation.onClickEventEnter(v);
        if (v == leftButton) {
            activity.finish();
        } else if (v == rightButton) {
            KeyboardUtils.hideSoftInput(messageInput);
            // buildInviteParams reads group without a check, so a missing group makes the send
            // button do nothing beyond closing the keyboard.
            if (group == null) {
 NBSActionInstrumentation.onClickEventExit();
                return;
            }

            sendInvite();
        }
 NBSActionInstrumentation.onClickEventExit();
    }

    public final void sendInvite() {
        // LoaderManager.initLoader reuses an existing loader with the same id and ignores new
        // args, so the old one is destroyed first to make each send a fresh request.
        loaderManager.destroyLoader(LOADER_ID);
        HashMap<String, String> params = buildInviteParams();
        if (params == null) {
            return;
        }

        // The wait overlay stays visible until onLoadFinished hides it.
        TextView content = (TextView) waitView.findViewById(R.id.tvLoading);
        content.setText("正在发送请稍候…");
        waitView.setVisibility(View.VISIBLE);

        String apiUrl = ApiUrls.buildAddCmemsUrl();
        Bundle args = new Bundle();
        args.putString("apiUrl", apiUrl);
        args.putSerializable("fieldsMap", params);
        // The args carry the endpoint and the serializable HashMap of form fields to DataLoader,
        // and the callbacks get this activity as their context.
        loaderManager.initLoader(LOADER_ID, args, new InviteLoaderCallbacks(activity));
    }

    /**
     * The group key is "bbsid" when the group has a non-empty one, otherwise "circleId". Persons
     * go into uids, comma-joined, or into the eps_name JSON array when addMemFrom is 1;
     * departments go into deptids in every mode. Example: mode 0 with uids u1 and u2 and dept d7
     * gives uids "u1,u2", deptids "d7" and eps_name "". Mode 1 with phone 138 and name Li gives
     * eps_name [{"data":"138","name":"Li"}] and uids "".
     */
    public final HashMap<String, String> buildInviteParams() {
        HashMap<String, String> fieldsMap = new HashMap<>();
        if (!TextUtils.isEmpty(group.getBbsid())) {
            fieldsMap.put("bbsid", group.getBbsid());
        } else {
            fieldsMap.put("circleId", group.getId());
        }
        fieldsMap.put("uid", AccountManager.getInstance().getAccount().getUid());
        StringBuilder uidsString = new StringBuilder();
        StringBuilder epsNameString = new StringBuilder();
        StringBuilder deptidsString = new StringBuilder();
        epsNameString.append("[");
        if (selectedPersons != null && !selectedPersons.isEmpty()) {
            for (ContactPersonInfo personInfo : selectedPersons) {
            	if(addMemFrom==2) uidsString.append(personInfo.getUid() + ",");
            	else if(addMemFrom==1) epsNameString.append("{\"data\":\""+personInfo.getPhone()+"\",\"name\":\""+personInfo.getName()+"\"},");
            	else uidsString.append(personInfo.getUid() + ",");
            }
        }
        if (selectedDepartments != null && !selectedDepartments.isEmpty()) {
            for (ContactsDepartmentInfo info : selectedDepartments) {
                deptidsString.append(info.getId() + ",");
            }
        }
        // Drops the trailing comma from each joined list; an empty list stays empty.
        if (uidsString.length() > 0) {
            uidsString.deleteCharAt(uidsString.length() - 1);
        }
        if (deptidsString.length() > 0) {
            deptidsString.deleteCharAt(deptidsString.length() - 1);
        }
        // 去掉末尾逗号；没有手机号条目时连同“[”一起去掉，结果为空串
        epsNameString.deleteCharAt(epsNameString.length() - 1);
        if(epsNameString.length()>0) epsNameString.append("]");
        fieldsMap.put("eps_name",epsNameString.toString());
        fieldsMap.put("uids", uidsString.toString());
        fieldsMap.put("deptids", deptidsString.toString());
        fieldsMap.put("joinDesc", messageInput.getText().toString());//邀请语
        // ids repeats the whole selection as typed JSON whatever addMemFrom is.
        fieldsMap.put("ids",buildIdsJson());
        return fieldsMap;
    }

    /**
     * Connects the loader to this activity: onCreateLoader attaches a listener that normalizes the
     * Result, and onLoadFinished acts on its status, 1 for success and 0 for failure.
     */
    public class InviteLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        public Context context;

        public InviteLoaderCallbacks(Context context) {
            this.context = context;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(context, args);
            loader.setOnCompleteListener(new DataLoader.OnCompleteListener() {
                @Override
                public void onCompleteInBackground(int id, Result result) {
                    String response = result.getRawData();
                    com.elnoren.mobile.group.Response rsp = GroupResponseParser.parseGroupDetail(response);
                    if (rsp == null) {
                        result.setStatus(0);
                        if (CommonUtils2.isNetworkAvailable(context)) {
                            result.setMessage(context.getString(R.string.message_add_user_error));
                        } else {
                            result.setMessage(context.getString(com.gartetor.R.string.message_no_network));
                        }
                    } else if (rsp.isResult()) {
                        result.setStatus(1);
                        result.setData(rsp.getData());
                        result.setMessage(rsp.getMsg());
                    } else {
                        result.setStatus(0);
                        result.setMessage(rsp.getMsg());
                    }
                }
            });
            return loader;
        }

        @Override
        public void onLoadFinished(final Loader<Result> loader, Result result) {
            // Destroying the finished loader makes a later sendInvite, such as the retry, start a
            // new request instead of reusing this result.
            loaderManager.destroyLoader(LOADER_ID);
            waitView.setVisibility(View.GONE);

            if (result != null) {
            	// Mode 2 skips the toast because on success it moves to the result page instead.
            	if(addMemFrom!=2) CxToast.makeText(activity, result.getMessage()).show();
                if (result.getStatus() == 1) {
                	if(addMemFrom==2){// 进入结果页
            			finishWithGroup(GroupInviteActivity.this.group);
                	}else{
                    	setResult(RESULT_OK);
                        finish();
                	}
                } else {
                	// The dialog shows the server or fallback message, and its retry button calls
                	// sendInvite again, which rebuilds the fields and so picks up an edited
                	// message.
                	CustomerDialog dialog = new CustomerDialog(activity);
                    dialog.setTitle(com.gartetor.R.string.prompt);
                    dialog.addMessage(result.getMessage())
                            .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    sendInvite();
                                }
                            }).setNegativeButton(getString(R.string.dialog_btn_add_group_cancel), null);
                    dialog.show();
                }
            } else {
                // A null result gets the generic add-user error as a toast, with no retry dialog.
                CxToast.makeText(activity, R.string.message_add_user_error).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    /**
     * Opens the completion page for the group with from set to 1, the caller's topName and 1 as
     * the last argument, fades this screen out and finishes with RESULT_OK; a null group leaves
     * the activity open.
     */
    public final void finishWithGroup(Group group) {
        if (group == null) {
            return;
        }
        CreateNewGroupCompleteActivity.Params initParams = new CreateNewGroupCompleteActivity.Params();
        initParams.group = group;
        initParams.from = 1;
        initParams.groupName = topName;
        CreateNewGroupCompleteActivity.start(this, initParams, 1);
        overridePendingTransition(com.elnoren.android.res.R.anim.cx_empty,android.R.anim.fade_out);
        setResult(RESULT_OK);
        finish();
    }

    @Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
 NBSGestureInstrument.dispatchTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
     * 拼接被选中的个人和部门的 JSON 数组，两者都为空时返回空串。
     * @return
     */
    public final String buildIdsJson() {
        if (selectedPersons.isEmpty() && selectedDepartments.isEmpty()) {
            return "";
        }
        // Persons come first as type 1 keyed by puid, then departments as type 6 with their fid
        // under ext, and the final comma is removed. Example: person puid 5 and dept id 3 with fid
        // 9 give [{"type":"1","id":"5"},{"type":"6","id":"3","ext":{"fid":"9"}}].
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (ContactPersonInfo person : selectedPersons) {
            sb.append("{\"type\":\"1\",\"id\":\"" + person.getPuid() + "\"}");
            sb.append(",");
        }

        for (ContactsDepartmentInfo dept : selectedDepartments) {
            sb.append("{\"type\":\"6\",\"id\":\"" + dept.getId() + "\",\"ext\":{\"fid\":\"" + dept.getFid() + "\"}}");
            sb.append(",");
        }
        sb.deleteCharAt(sb.length() - 1);
        if (sb.length() > 0) {
            sb.append("]");
        }
        return sb.toString();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

 /**
  * The lifecycle overrides from here on only wrap the superclass calls in tracing begin and end
  * hooks.
  */
 @Override
 public void onRestart() {
  NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
  super.onRestart();
  com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation.activityRestartEndIns();
 }

 @Override
 public void onResume() {
  NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
  super.onResume();
  com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation.activityResumeEndIns();
 }

 @Override
 public void onStart() {
  NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
  super.onStart();
  com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation.activityStartEndIns();
 }

 @Override
 public void onStop() {
  NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
  super.onStop();
 }
}
