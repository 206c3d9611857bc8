/*
 * Shows a centered dialog for typing a schedule label name of at most 16 characters and saves it
 * through ScheduleDao when OK is tapped. A name not yet stored for the current account is inserted
 * locally, uploaded through ScheduleSyncHelper if the network is up, and passed to the listener
 * with isExist false. A stored name flagged with doType 3 is restored, and the stored label is
 * passed with isExist true. The caller must call setLabelListener before OK can be tapped.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import app.util4.CommonUtils2;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class AddLabelDialog extends Dialog implements View.OnClickListener {

    public EditText contentEdit;
    public TextView cancelButton;
    public TextView okButton;
    public Context context;

    /**
     * Called by onClick without a null check, so it must be set through setLabelListener before
     * the user taps OK.
     */
    public AddLabelListener listener;

    public AddLabelDialog(Context context){
        this(context, R.style.schedule_common_dialog_style);
    }

    /**
     * requestWindowFeature has to run before setContentView, because Android refuses window
     * features once content is set, so this order must be kept.
     */
    public AddLabelDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        // The view is inflated with a null root, so the layout's own root size is not applied;
        // setupWindow sizes the window to WRAP_CONTENT instead.
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_scheduel_add_label_layout,null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setupWindow();
        bindViews(dialogView);
        setContentView(dialogView);
    }

    /**
     * 在dialog消失时，隐藏输入法
     */
    public static void hideSoftInput(final EditText editText, Context context) {
        // Uses the edit text's window token, so it only works while the view is attached; onClick
        // calls it before dismiss for that reason.
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public void setupWindow() {
        final Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        // A tap outside the dialog closes it with nothing saved and no listener call.
        setCanceledOnTouchOutside(true);
    }


    public void bindViews(View dialogView) {
        cancelButton = dialogView.findViewById(R.id.add_label_cancle);
        okButton = dialogView.findViewById(R.id.add_label_ok);
        contentEdit = dialogView.findViewById(R.id.add_label_content);
        contentEdit.addTextChangedListener(new LabelTextWatcher());
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    public void setLabelListener(AddLabelListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Every exit from this method, including each early return below, must be paired with
        // onClickEventExit.
        NBSActionInstrumentation.onClickEventEnter(view);
        int id = view.getId();
        if (id == R.id.add_label_cancle) {
            dismiss();
        } else if (id == R.id.add_label_ok) {
            // Trimming makes a name of only spaces count as empty, so the dialog shows a toast and
            // stays open.
            if (StringUtils3.isEmpty(contentEdit.getText().toString().trim())) {
                CxToast.makeText(context, context.getResources().getString(R.string.schedule_empty_label)).show();
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            //判断标签是否已经存在
            ScheduleLabelInfo labelInfo = ScheduleDao.getInstance(getContext()).
                    getLabelByName(contentEdit.getText().toString(),AccountManager.getInstance().getAccount().getUid());
            // No label with this exact text exists for the current account's uid, so a new one is
            // created.
            if (labelInfo == null) {
               //新建标签，有网络时上传
                ScheduleLabelInfo scheduleLabelInfo = new ScheduleLabelInfo(contentEdit.getText().toString());
                scheduleLabelInfo.setAccount(AccountManager.getInstance().getAccount().getUid());
                scheduleLabelInfo.setCreattime(System.currentTimeMillis());
                int cid = ScheduleDao.getInstance(getContext()).insertLabel(scheduleLabelInfo);
                // An insert result of -1 is logged, the dialog stays open and the listener is not
                // told.
                if(cid == -1){
                    LogFacade.createWriter().i("scheduleLabel","标签插入失败");
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                // The local id from the insert is set before uploading, so the uploaded object
                // holds its row id.
                scheduleLabelInfo.setCid(cid);
                if (CommonUtils2.isNetworkAvailable(context)) {
                    // The upload runs only when a network is found, and both callbacks are empty,
                    // so the dialog does not wait for or react to its result.
                    ScheduleSyncHelper.uploadLabel(getContext(),scheduleLabelInfo,new ScheduleSelectionListener(){
                        @Override
                        public void onChanged() {

                        }

                        @Override
                        public void onSelected(int sid) {

                        }
                    });
                }
                listener.onLabelSaved(scheduleLabelInfo,false);
            } else {
                //1.dotype == 3 表示标签已被删除
                // 2.labelInfo.getSid() == 0 表示标签还未同步
                int dotype = ScheduleDao.getInstance(getContext()).getLabelDoType(labelInfo.getCid());
                // A deleted label (doType 3) is restored: doType 0 if it already has a server sid,
                // 1 if it was never synced. Any other doType is left as it is.
                if (dotype == 3 && labelInfo.getSid() != 0) {
                    ScheduleDao.getInstance(getContext()).updateLabelDoType(labelInfo.getCid(),0);
                } else if (dotype == 3 && labelInfo.getSid() == 0) {
                    ScheduleDao.getInstance(getContext()).updateLabelDoType(labelInfo.getCid(),1);
                }
                listener.onLabelSaved(labelInfo, true);
            }
            hideSoftInput(contentEdit, context);
            dismiss();
        }
        NBSActionInstrumentation.onClickEventExit();
    }


    /**
     * Enforces the 16-character limit while typing or pasting.
     */
    public class LabelTextWatcher implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.toString().length() > 16) {
                CxToast.makeText(context, context.getResources().getString(R.string.schedule_max_length_tip)).show();
                // Pasting 20 characters keeps the first 16; the delete fires afterTextChanged
                // again, but the length is then 16, so it does not loop.
                editable.delete(16, editable.length());
            }
        }
    }

    public interface AddLabelListener{
        void onLabelSaved(ScheduleLabelInfo labelInfo, boolean isExist);
    }

}
