/*
 * Shows a full-screen dialog where the user types an optional note and sends a request to join a
 * group. onCreateView reads the Group and folder id from the arguments, wires the buttons and
 * takes the loader manager. Tapping either positive control calls submitJoin, which builds the
 * join URL, locks the controls and starts a DepDataLoader under LOADER_ID. JoinRequestCallbacks
 * unlocks the controls when the reply arrives, dismisses the dialog when the result is 1, and
 * reports the outcome to the optional RequestListener; every listener call is null-checked.
 */
package com.elnoren.mobile.group;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.HashMap;

/**
 * 申请加入群的对话框帮助类
 */
@NBSInstrumented
public class JoinGroupWithDialogHelper extends DialogFragment {
    /**
     * Bundle key for the Parcelable Group; readArguments returns false when it is absent.
     */
    public static final String GROUP_KEY = "group";
    /**
     * Bundle key for the folder id; when it is missing, readArguments uses "0".
     */
    public static final String FOLDER_ID_KEY = "folderid";
    /**
     * Every submission reuses this one id, so submitJoin and onLoadFinished destroy the loader to
     * keep an old result from being delivered again by initLoader.
     */
    public static final int LOADER_ID = 240;

    /**
     * Set in onCreateView after the views are wired; submitJoin and the callbacks rely on it being
     * non-null.
     */
    public LoaderManager loaderManager;

    public Group group;
    public String folderId;

    public EditText contentInput;
    public RelativeLayout positiveLayout;
    public Button positiveButton;
    public ProgressBar progressBar;

    /**
     * Optional; it is a plain field, so a fragment the system recreates starts with no listener
     * until setRequestListener is called again.
     */
    public RequestListener listener;
    public NBSTraceUnit _nbs_trace;

    /**
     * The bundle should carry GROUP_KEY and may carry FOLDER_ID_KEY; see readArguments.
     */
    public static JoinGroupWithDialogHelper newInstance(Bundle bundle){
        JoinGroupWithDialogHelper dialog = new JoinGroupWithDialogHelper();
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * The negative button hides the keyboard, dismisses and then calls onCancel. Both the
     * rlPositive layout and the btnPositive button submit the same trimmed text, so a tap on
     * either area sends the request.
     */
    public final void initView(View view){
        contentInput = view.findViewById(R.id.etContent);

        Button negativeBtn = view.findViewById(R.id.btnNegative);
        negativeBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                NBSActionInstrumentation.onClickEventEnter(v);
                hideSoftInput(contentInput);
                // The state-loss variant does not throw if the host has already saved its state.
                dismissAllowingStateLoss();
                if(listener != null)
                    listener.onCancel();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        positiveLayout = view.findViewById(R.id.rlPositive);
        positiveLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                NBSActionInstrumentation.onClickEventEnter(v);
                submitJoin(contentInput.getText().toString().trim());
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        progressBar = view.findViewById(R.id.pbLoading);
        positiveButton = view.findViewById(R.id.btnPositive);
        positiveButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                NBSActionInstrumentation.onClickEventEnter(v);
                submitJoin(contentInput.getText().toString().trim());
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Uses the host activity, so the fragment must be attached when this runs.
     */
    public final void hideSoftInput(View view){
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public final void initLoaderManager(){
        loaderManager = getLoaderManager();
    }

    /**
     * Returns false when there are no arguments or no Group under GROUP_KEY; for example, a bundle
     * holding only a folder id fails.
     */
    public final boolean readArguments(){
        Bundle bundle = getArguments();
        if(bundle == null){
            return false;
        }

        group = bundle.getParcelable(GROUP_KEY);
        folderId = bundle.getString(FOLDER_ID_KEY, "0");

        return group != null;
    }

    /**
     * Destroys any earlier loader, shows the progress bar, and disables and greys both positive
     * controls, so repeated taps do nothing until onLoadFinished turns them back on.
     */
    public void submitJoin(String description){
        loaderManager.destroyLoader(LOADER_ID);
        progressBar.setVisibility(View.VISIBLE);
        positiveLayout.setEnabled(false);
        positiveButton.setEnabled(false);
        positiveButton.setTextColor(Color.parseColor("#FF666666"));
        if(listener != null){
            listener.onRequestStart();
        }

        Bundle bundle = new Bundle();
        // The URL combines the current account uid, the group id, the constant 1, folderId and the
        // group's bbsid, which is an empty string when the group has none.
        String url = ApiUrls.joinCircleUrl(AccountManager.getInstance().getAccount().getUid(), group.getId(), 1,
                folderId, group != null && !TextUtils.isEmpty(group.getBbsid()) ? group.getBbsid() : "");
        HashMap<String, String> fields = new HashMap<>();
        try{
            // An empty note adds no joinDesc field; for example, input of "   " trims to "" and is
            // sent without one.
            if(!StringUtils3.isEmpty(description)){
                fields.put("joinDesc", description);
            }
        } catch(Exception e){
            e.printStackTrace();
        }
        bundle.putString("url", url);
        // The bundle carries only the url; the field map rides in the callbacks object, and
        // onCreateLoader copies it into the bundle.
        loaderManager.initLoader(LOADER_ID, bundle, new JoinRequestCallbacks(fields));
    }


    /**
     * Holds the form fields for one request until the loader is created.
     */
    public class JoinRequestCallbacks implements LoaderManager.LoaderCallbacks<TData<String>>{
        public HashMap<String, String> fields;

        public JoinRequestCallbacks(HashMap<String, String> fields){
            this.fields = fields;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args){
            switch(id){
                case LOADER_ID:
                    // args is the bundle passed to initLoader; HashMap is Serializable, so it can
                    // go in under "fieldsMap".
                    args.putSerializable("fieldsMap", fields);
                    return new DepDataLoader<String>(getActivity(), args, String.class);
            }
            // Any id other than LOADER_ID gets no loader.
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data){
            // Dropping the finished loader keeps it from delivering this result again, and the
            // controls and text colour return to their idle state.
            loaderManager.destroyLoader(LOADER_ID);
            progressBar.setVisibility(View.INVISIBLE);
            positiveLayout.setEnabled(true);
            positiveButton.setEnabled(true);
            positiveButton.setTextColor(Color.parseColor("#FF0099FF"));
            // Only a result of 1 counts as success: toast, hide the keyboard, dismiss, then
            // onJoinSuccess with the message. Any other value calls onJoinFailed with the error
            // message.
            if(data.getResult() == 1){
                CxToast.makeText(getContext(), R.string.send_success).show();
                hideSoftInput(contentInput);
                dismissAllowingStateLoss();
                if(listener != null){
                    listener.onJoinSuccess(group, data.getMsg());
                }
            } else{
                if(listener != null){
                    listener.onJoinFailed(data.getErrorMsg());
                }
            }
            // Called after either branch with the raw result.
            if(listener != null){
                listener.onJoinResult(data);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader){

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
          NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    /**
     * Removes the title and the window background so only the inflated layout is drawn, and sizes
     * the window to fill the screen.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        Window window = dialog.getWindow();
        // A window feature must be requested before content is set; the dialog here is freshly
        // created and has no content yet.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),"com.elnoren.mobile.group.JoinGroupWithDialogHelper",container);
        // Inflated without a parent, so the full-screen size comes from the window settings in
        // onCreateDialog and onResume.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.pw_join_group_request, null);

        // Invalid arguments ask for dismissal, but the method carries on and still returns the
        // wired view.
        if(!readArguments()){
            dismissAllowingStateLoss();
        }

        initView(view);
        initLoaderManager();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),"com.elnoren.mobile.group.JoinGroupWithDialogHelper");
        return view;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(),this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),"com.elnoren.mobile.group.JoinGroupWithDialogHelper");
        super.onResume();

        //重新设置窗口大小为充满屏幕
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),"com.elnoren.mobile.group.JoinGroupWithDialogHelper");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),"com.elnoren.mobile.group.JoinGroupWithDialogHelper",this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),"com.elnoren.mobile.group.JoinGroupWithDialogHelper");
    }

    /**
     * Call this before the user can tap a button, or the events are not reported.
     */
    public void setRequestListener(RequestListener requestListener){
        this.listener = requestListener;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser,getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * At submit, onRequestStart runs first. When the reply arrives, onJoinSuccess (called after
     * the dismiss) or onJoinFailed runs, then onJoinResult runs in both cases. onCancel comes only
     * from the negative button.
     */
    public interface RequestListener{
        void onRequestStart();

        void onCancel();

        void onJoinSuccess(Group group, String msg);

        void onJoinFailed(String errorMsg);

        void onJoinResult(TData<String> data);
    }

}
