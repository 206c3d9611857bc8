/*
 * Takes text typed on an on-screen keypad, gets a device location, and asks the server for a group
 * tied to that text near that position. When a group is found, it shows the members and lets the
 * user join and open the group chat. startLocation binds the location listener and
 * checkLocationSettings ensures GPS and fine-location permission, finishing the activity if either
 * is refused. The location callback and the keypad both call queryNearbyGroup, which only sends
 * once a fix and locateRequested both exist, so the two may arrive in either order. A found group
 * is held in contactCode and its members in personList, which the grid adapter reads.
 * RefreshHandler then polls loadPersonList every three seconds while polls succeed, and a
 * successful join posts a local welcome message, opens the chat and finishes with RESULT_OK.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;

import permission.PermissionRequester;

import com.baidu.location.BDLocation;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.ContextHelper;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.util.WelcomeMessages;
import com.elnoren.mobile.chat.widget.FaceToFaceInputView;
import com.elnoren.mobile.common.TitleBarView;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.notify.widget.KeyboardView;
import com.elnoren.mobile.sign.util.LocationUtils;
import com.elnoren.mobile.study.util.LocationUtils2;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.to.TData;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.google.android.material.snackbar.Snackbar;
import com.hyphenate.chat.EMMessage;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.json.JsonUtils;
import app.sso.HttpHelper;
import com.google.gson.reflect.TypeToken;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

@NBSInstrumented
public class FaceToFaceCreateGroupActivity extends BaseActivity {
    public NBSTraceUnit _nbs_trace;

    /**
     * Request code for the app-details settings screen opened from the snackbar; on return,
     * onActivityResult re-runs checkLocationSettings.
     */
    public static final int REQUEST_SETTINGS = 2;

    /**
     * Static, so it is shared by every instance; the search, join and member requests all submit
     * their background work to it.
     */
    public static Executor backgroundExecutor = ThreadPools.getExecutor();

    /**
     * Message code for a member-list poll; RefreshHandler turns it into loadPersonList, and
     * onDestroy and joinGroupByCode remove pending copies by this value.
     */
    public static final int MSG_REFRESH = 1;

    public TitleBarView titleBar;
    public FaceToFaceInputView inputView;
    public TextView descView;
    public TextView labelView;
    public SwipeRecyclerView recyclerView;
    public TextView joinLabelView;
    public TextView joinGroupView;
    public KeyboardView keyboardView;
    public View loadingView;
    public View notFoundView;

    /**
     * Created in showGroupInfo, so refreshAdapter and applyContactCode must not run before a group
     * has been found.
     */
    public FaceToFacePersonAdapter adapter;

    /**
     * Handed to the adapter by reference; applyContactCode clears and refills it in place, so the
     * adapter sees new members without being replaced.
     */
    public List<ContactPersonInfo> personList = new ArrayList<>();
    /**
     * The group returned by queryNearbyGroup; it stays null until then, and joinGroupByCode,
     * loadPersonList and applyContactCode dereference it without a check.
     */
    public ContactCode contactCode;

    /**
     * Set only from the location callback in startLocation; queryNearbyGroup does nothing while it
     * is null.
     */
    public BDLocation location;

    /**
     * Set by startLocating; together with location it gates queryNearbyGroup, so the query fires
     * on whichever of the two arrives last.
     */
    public boolean locateRequested = false;
    /**
     * Built in a field initializer, so it uses the looper of the thread creating the activity; it
     * holds this activity and calls loadPersonList for MSG_REFRESH.
     */
    public Handler handler = new RefreshHandler(this);
    /**
     * True means the settings snackbar may still be shown; showSettingsSnackbar clears it, so the
     * tip appears at most once per activity instance.
     */
    public boolean permissionTipShown = true;

    /**
     * The caller gets RESULT_OK under requestCode only when openChat completes; other exits
     * through finish leave the default cancelled result.
     */
    public static void startForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, FaceToFaceCreateGroupActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Reports the touch to the monitoring agent before normal dispatch; the return value comes
        // from the superclass.
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Must run after setContentView, because each lookup reads the inflated layout; the rest of
     * the class uses these fields without null checks.
     */
    public final void initView() {
        titleBar = (TitleBarView) findViewById(R.id.viewTitleBar);
        inputView = (FaceToFaceInputView) findViewById(R.id.vInput);
        descView = (TextView) findViewById(R.id.tvDesc);
        labelView = (TextView) findViewById(R.id.tvLable);
        recyclerView = (SwipeRecyclerView) findViewById(R.id.rv_main);
        joinLabelView = (TextView) findViewById(R.id.tvJoinLable);
        joinGroupView = (TextView) findViewById(R.id.tvJoinGroup);
        keyboardView = (KeyboardView) findViewById(R.id.vKeyboard);
        loadingView = findViewById(R.id.vLoadding);
        notFoundView = findViewById(R.id.vNotFoundLocation);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing is opened before super.onCreate and closed by activityCreateEndIns as the last
        // step, which brackets the whole creation.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_to_face_create_group);
        initView();
        titleBar.leftButton.setVisibility(View.VISIBLE);
        titleBar.titleText.setText(getString(R.string.face_to_face_create_group));
        keyboardView.setOnInputChanged(new KeyboardView.KeyInputListener() {
            @Override
            public void onKey(String word) {
                // A true result from append is what starts locating; a false one leaves the keypad
                // up for more keys.
                if (inputView.append(word)) startLocating();
            }

            @Override
            public void onDelete() {
                inputView.deleteLast();
            }
        });
        // Binds the location listener and then checks GPS and permission; the fix that arrives
        // later feeds queryNearbyGroup.
        startLocation();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a queued poll so that RefreshHandler cannot call loadPersonList after destruction;
        // a request already in flight is caught by the isActivityDestroyed checks in the
        // callbacks.
        handler.removeMessages(MSG_REFRESH);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Requires contactCode to be non-null, which means showGroupInfo must have run first. Polling
     * stops before the join request so the member list is not refreshed while the join is in
     * flight. On any failure, including a network error, polling is restarted.
     */
    public final void joinGroupByCode() {
        // Only queued messages are removed; a loadPersonList request that is already running can
        // still schedule the next poll when it succeeds.
        handler.removeMessages(MSG_REFRESH);
        // The datatype is turned into a string by concatenation, so 2 becomes "2"; it is sent with
        // the id and data key of the group found earlier.
        final String url = ApiUrls.buildContactCodeUrl(contactCode.getId(), "" + contactCode.getDatatype(), contactCode.getDataKey());
        JobFactory.createRetryJob().submit(new BackgroundWork<TData<ContactCode>>() {
            @Override
            public TData<ContactCode> doInBackground() {
                // Any exception from the fetch or the JSON parse is printed and mapped to null, so
                // the callback's null branch handles it.
                try {
                    String json = HttpHelper.getText(url);
                    return JsonUtils.fromJsonType(json, new TypeToken<TData<ContactCode>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, backgroundExecutor).enqueue(new TaskCallback<TData<ContactCode>>() {
            @Override
            public void onComplete(TData<ContactCode> result) {
                if (ImageLoader2.isActivityDestroyed(FaceToFaceCreateGroupActivity.this)) {
                    return;
                }
                // A result of 1 counts as success. Returning skips the re-poll. openChat normally
                // finishes the activity, but if both keys are empty it returns and polling stays
                // stopped.
                if (result != null && result.getResult() == 1) {
                    openChat(result.getData().getDataKey());
                    return;
                }else if(result!=null && !StringUtils3.isEmpty(result.getErrorMsg())){
                    CxToast.makeText(FaceToFaceCreateGroupActivity.this,result.getErrorMsg()).show();
                }else if(result == null){
                    CxToast.makeText(FaceToFaceCreateGroupActivity.this, R.string.message_unknown_error).show();
                }
                // Every non-success outcome reaches this line and restarts polling three seconds
                // later, including a non-null result with an empty message, which shows no toast.
                handler.sendEmptyMessageDelayed(MSG_REFRESH, 3000L);
            }

            @Override
            public void onError(Throwable error) {
                if (ImageLoader2.isActivityDestroyed(FaceToFaceCreateGroupActivity.this)) {
                    return;
                }
                if (error != null && !StringUtils3.isEmpty(error.getMessage())) {
                    CxToast.makeText(FaceToFaceCreateGroupActivity.this, error.getMessage()).show();
                }
                handler.sendEmptyMessageDelayed(MSG_REFRESH, 3000L);
            }
        });
    }

    public final void queryNearbyGroup() {
        if (locateRequested && location != null) {
            // The URL carries the keypad text and the latitude and longitude of the stored fix,
            // all read before the background work starts.
            final String url = ApiUrls.createContactCodeUrl(this, inputView.getInputText(), location.getLatitude(), location.getLongitude());
            JobFactory.createRetryJob().submit(new BackgroundWork<TData<ContactCode>>() {
                @Override
                public TData<ContactCode> doInBackground() {
                    try {
                        String json = HttpHelper.getText(url);
                        return JsonUtils.fromJsonType(json, new TypeToken<TData<ContactCode>>() {
                        }.getType());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }, backgroundExecutor).enqueue(new TaskCallback<TData<ContactCode>>() {
                @Override
                public void onComplete(TData<ContactCode> result) {
                    if (ImageLoader2.isActivityDestroyed(FaceToFaceCreateGroupActivity.this)) {
                        return;
                    }
                    // The loading view is hidden before the result is checked. A null result shows
                    // no message and leaves an empty screen, since startLocating already hid the
                    // keypad.
                    loadingView.setVisibility(View.GONE);
                    if (result != null && result.getResult() == 1) {
                        // The only caller of showGroupInfo; success here stores the group and
                        // starts polling.
                        showGroupInfo(result.getData());
                    }else if(result!=null && !StringUtils3.isEmpty(result.getErrorMsg())){
                        CxToast.makeText(FaceToFaceCreateGroupActivity.this, result.getErrorMsg()).show();
                    }
                }

                @Override
                public void onError(Throwable error) {
                    // A failure only hides the loading view; no message is shown and no retry is
                    // scheduled.
                    loadingView.setVisibility(View.GONE);
                }
            });
        }
    }

    public final void openChat(String groupKey) {
        // An empty key from the join response falls back to the data key stored from the search or
        // the latest poll; with both empty, the method returns and the activity stays open.
        if (StringUtils3.isEmpty(groupKey)) groupKey = contactCode.getDataKey();
        if (StringUtils3.isEmpty(groupKey)) return;
        // The welcome message is saved locally, with the current account as sender and the group
        // key as recipient, before the chat screen is started.
        EMMessage msg = WelcomeMessages.createGroupWelcome();
        msg.setFrom(AccountManager.getInstance().getAccount().getUid());
        msg.setTo(groupKey);
        ChatManager.saveMessage2(msg);
        Intent intent = new Intent(this, ChattingActivity.class);
        intent.putExtra("imGroupName", groupKey);
        startActivity(intent);
        // setResult comes before finish so that the activity started through startForResult
        // returns RESULT_OK to its caller.
        setResult(RESULT_OK);
        finish();
    }

    public final void startLocating() {
        keyboardView.setVisibility(View.GONE);
        descView.setVisibility(View.GONE);
        // Must be set before queryNearbyGroup, which checks it; if no fix has arrived yet, the
        // loading view stays up until the location callback triggers the query.
        locateRequested = true;
        loadingView.setVisibility(View.VISIBLE);
        queryNearbyGroup();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10500 is the request code checkLocationSettings uses when it opens the system location
        // settings. This branch re-checks after the user returns, but if GPS is still off it
        // finishes with a toast instead of asking again.
        if (requestCode == 10500) {
            if(LocationUtils2.isGpsEnabled(this)){
                if(LocationUtils2.hasLocationPermission(this)){
                    LocationUtils.getInstance(getApplicationContext()).startMonitoring();
                }else{
                    new PermissionRequester(this).
                            requestEach("android.permission.ACCESS_FINE_LOCATION").
                            subscribe(permission -> {
                                // The rationale and denied branches behave alike: each shows the
                                // same toast and finishes.
                                if (permission.granted) {
                                    LocationUtils.getInstance(getApplicationContext()).startMonitoring();
                                }else if(permission.shouldShowRationale){
                                    CxToast.makeText(this, R.string.public_permission_get_location_failed).show();
                                    finish();
                                }else{
                                    CxToast.makeText(this, R.string.public_permission_get_location_failed).show();
                                    finish();
                                }
                            });
                }
            }else{
                CxToast.makeText(this, R.string.public_permission_get_location_failed).show();
                finish();
            }
        }else if(requestCode==10501){
            // Without location permission by now, the activity closes without a message; with
            // permission, monitoring starts.
            if(!LocationUtils2.hasLocationPermission(this)) {
                finish();
            }else{
                LocationUtils.getInstance(getApplicationContext()).startMonitoring();
            }
        } else if (requestCode == REQUEST_SETTINGS) {
            // Returning from the app-details screen opened by the snackbar re-runs the full check,
            // which may prompt for permission again.
            checkLocationSettings();
        }
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
        // Monitoring stops in onStop; in this class it is started only from checkLocationSettings
        // and onActivityResult.
        LocationUtils.getInstance(getApplicationContext()).stopMonitoring();
    }

    public final void startLocation() {
        // The listener is tied to this activity through bindToLifecycle; monitoring itself is
        // started by checkLocationSettings just below or by onActivityResult.
        LocationUtils.getInstance(getApplicationContext()).bindToLifecycle(this, new LocationUtils.LocationListener2() {

            @Override
            public void onLocationReceived(BDLocation location) {
                // A received fix shows the not-found view and, for location type 167, the settings
                // snackbar; the fix is not stored, so this path never triggers a query.
                notFoundView.setVisibility(View.VISIBLE);
                if (location.getLocType() == 167) {
                    showSettingsSnackbar();
                }
            }

            @Override
            public void onLocationFailed(BDLocation location) {
                if (ImageLoader2.isActivityDestroyed(FaceToFaceCreateGroupActivity.this)) {
                    return;
                }
                // A location type of 62 shows the settings snackbar; any other type is stored as
                // the current location and retries the query, which proceeds only if startLocating
                // has already run.
                if (location.getLocType() == 62) {
                    showSettingsSnackbar();
                } else {
                    FaceToFaceCreateGroupActivity.this.location = location;
                    queryNearbyGroup();
                }
            }

            @Override
            public boolean shouldStop() {
                return true;
            }
        });
        checkLocationSettings();
    }

    public final void showSettingsSnackbar() {
        if(!permissionTipShown) return;
        permissionTipShown = false;
        // LENGTH_INDEFINITE keeps the tip on screen until it is dismissed or its action is used;
        // the action opens this app's details page, and the return lands in onActivityResult under
        // REQUEST_SETTINGS.
        Snackbar.make(getWindow().getDecorView(), R.string.location_tips, Snackbar.LENGTH_INDEFINITE).
                setAction(R.string.camera_no_pression_open_setting, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v);
                        // Starting the settings screen is wrapped in try, so a failure to find
                        // that screen only logs the exception.
                        try {
                            Intent intent = new Intent();
                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            Uri uri = Uri.fromParts("package", ContextHelper.getContext().getPackageName(), null);
                            intent.setData(uri);
                            startActivityForResult(intent, REQUEST_SETTINGS);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                }).show();
    }

    public final void checkLocationSettings() {
        // There are three outcomes. GPS on with permission starts monitoring at once. GPS on
        // without permission requests ACCESS_FINE_LOCATION and then either starts monitoring or
        // finishes with a toast. GPS off shows a dialog.
        if(LocationUtils2.isGpsEnabled(this)){
            if(LocationUtils2.hasLocationPermission(this)){
                LocationUtils.getInstance(getApplicationContext()).startMonitoring();
            }else{
                new PermissionRequester(this).
                        requestEach("android.permission.ACCESS_FINE_LOCATION").
                        subscribe(permission -> {
                            if (permission.granted) {
                                LocationUtils.getInstance(getApplicationContext()).startMonitoring();
                            }else if(permission.shouldShowRationale){
                                CxToast.makeText(this, R.string.public_permission_get_location_failed).show();
                                finish();
                            }else{
                                CxToast.makeText(this, R.string.public_permission_get_location_failed).show();
                                finish();
                            }
                        });
            }
        }else{
            // setCancelable(false) forces a choice: Cancel finishes the activity, and the positive
            // button opens location settings with request code 10500, which onActivityResult
            // handles.
            new AlertDialog.Builder(FaceToFaceCreateGroupActivity.this).
                    setMessage(R.string.public_open_gps_tip).
                    setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface dialog, int which) {
                           dialog.dismiss();
                           finish();
                       }
                   }).
                    setPositiveButton(getResources().getString(R.string.positive), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LocationUtils2.openLocationSettings(FaceToFaceCreateGroupActivity.this, 10500);
                        }
                    }).
                    setCancelable(false).show();
        }
    }

    public final void showGroupInfo(ContactCode cc) {
        // Keeps the very object returned by the query, so the applyContactCode call below copies
        // its fields onto themselves and only its user list has an effect.
        this.contactCode = cc;
        labelView.setVisibility(View.VISIBLE);
        joinLabelView.setVisibility(View.VISIBLE);
        joinGroupView.setVisibility(View.VISIBLE);
        // Five members per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is bound to personList, the list applyContactCode refills, so it must exist
        // before that call.
        adapter = new FaceToFacePersonAdapter(this, personList);
        recyclerView.setAdapter(adapter);
        applyContactCode(cc);
        // The join button does nothing until this listener is attached, which happens only after a
        // group is found.
        joinGroupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                joinGroupByCode();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The first poll runs in three seconds; each successful loadPersonList schedules the next
        // one.
        handler.sendEmptyMessageDelayed(MSG_REFRESH, 3000L);
    }

    public final void loadPersonList() {
        // Uses the id of the group found by the search, which applyContactCode never overwrites,
        // so every poll asks for the same group.
        final String url = ApiUrls.contactMembersUrl(contactCode.getId(), 1, 9999);
        JobFactory.createRetryJob().submit(new BackgroundWork<TData<ContactCode>>() {
            @Override
            public TData<ContactCode> doInBackground() {
                try {
                    String json = HttpHelper.getText(url);
                    return JsonUtils.fromJsonType(json, new TypeToken<TData<ContactCode>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, backgroundExecutor).enqueue(new TaskCallback<TData<ContactCode>>() {
            @Override
            public void onComplete(TData<ContactCode> result) {
                if (ImageLoader2.isActivityDestroyed(FaceToFaceCreateGroupActivity.this)) {
                    return;
                }
                // Only success re-arms the timer. An error message, a null result or onError ends
                // polling until a failed joinGroupByCode restarts it.
                if (result != null && result.getResult() == 1) {
                    applyContactCode(result.getData());
                    handler.sendEmptyMessageDelayed(MSG_REFRESH, 3000L);
                } else if(result != null && !StringUtils3.isEmpty(result.getErrorMsg())){
                    CxToast.makeText(FaceToFaceCreateGroupActivity.this, result.getErrorMsg()).show();
                }
            }

            @Override
            public void onError(Throwable error) {

            }
        });
    }

    public final void applyContactCode(ContactCode cc) {
        // A null response changes nothing; contactCode must already be set, since its fields
        // receive the copies.
        if (cc == null) return;
        // Id, code and user count are not copied, so they keep the values from the original
        // search.
        contactCode.setDataKey(cc.getDataKey());
        contactCode.setDatatype(cc.getDatatype());
        contactCode.setImCreatorName(cc.getImCreatorName());
        ArrayList<ContactPersonInfo> persons = cc.getUserList();
        // A missing user list leaves the previous members on screen; an empty one clears them.
        if (persons == null) return;
        personList.clear();
        personList.addAll(persons);
        refreshAdapter();
    }

    public final void refreshAdapter() {
        // Redraws every cell; requires showGroupInfo to have created the adapter.
        adapter.notifyDataSetChanged();
    }

    /**
     * Holds the group returned by the search, join and member requests; the no-argument
     * constructor lets Gson build it from JSON, and Parcelable lets it travel in a Parcel.
     */
    public static class ContactCode implements Parcelable {

        private String id;
        private String code;
        private String dataKey;
        private int datatype;
        private String imCreatorName;
        private int userCount;
        /**
         * Null when a response has no member list; applyContactCode checks for that before using
         * it.
         */
        private ArrayList<ContactPersonInfo> userList;

        public ContactCode() {
        }


        public String getCode() {
            return code;
        }

        public String getDataKey() {
            return dataKey;
        }

        public int getDatatype() {
            return datatype;
        }

        public String getId() {
            return id;
        }

        public String getImCreatorName() {
            return imCreatorName;
        }

        public int getUserCount() {
            return userCount;
        }

        public ArrayList<ContactPersonInfo> getUserList() {
            return userList;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setDataKey(String dataKey) {
            this.dataKey = dataKey;
        }

        public void setDatatype(int datatype) {
            this.datatype = datatype;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setImCreatorName(String imCreatorName) {
            this.imCreatorName = imCreatorName;
        }

        public void setUserCount(int userCount) {
            this.userCount = userCount;
        }

        public void setUserList(ArrayList<ContactPersonInfo> userList) {
            this.userList = userList;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match the Parcel constructor exactly, since a Parcel stores
            // values by position, not by name.
            dest.writeString(this.id);
            dest.writeString(this.code);
            dest.writeString(this.dataKey);
            dest.writeInt(this.datatype);
            dest.writeString(this.imCreatorName);
            dest.writeInt(this.userCount);
            // A null list is written as a marker and read back as null by createTypedArrayList, so
            // null survives the round trip.
            dest.writeTypedList(this.userList);
        }

        public ContactCode(Parcel in) {
            this.id = in.readString();
            this.code = in.readString();
            this.dataKey = in.readString();
            this.datatype = in.readInt();
            this.imCreatorName = in.readString();
            this.userCount = in.readInt();
            // Reads members through ContactPersonInfo.CREATOR, matching writeTypedList on the
            // writing side.
            this.userList = in.createTypedArrayList(ContactPersonInfo.CREATOR);
        }

        /**
         * Android looks up this public static field by the name CREATOR when it rebuilds the
         * object from a Parcel.
         */
        public static final Parcelable.Creator<ContactCode> CREATOR = new Parcelable.Creator<ContactCode>() {
            @Override
            public ContactCode createFromParcel(Parcel source) {
                return new ContactCode(source);
            }

            @Override
            public ContactCode[] newArray(int size) {
                return new ContactCode[size];
            }
        };
    }
}
