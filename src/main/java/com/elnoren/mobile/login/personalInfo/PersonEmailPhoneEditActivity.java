/*
 * Lets the user enter a new phone number, request an SMS or voice verification code for it, and
 * submit that code to change the phone on the signed-in account. onCreate reads the Account from
 * the intent, wires the views in initView and sets up a CountdownTimer that drives the get-code
 * button. The get-code button runs sendCode, which starts the countdown on success; when the
 * countdown ends, a voice-code link may appear. The OK button runs submitPhoneChange, whose result
 * either saves the phone locally and finishes, or offers a choice to update or merge, which is
 * posted through requestVerifyCode. countryCode, loginConfig and account are shared state read
 * across these paths.
 */
package com.elnoren.mobile.login.personalInfo;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.view.BottomItem;
import com.elnoren.mobile.login.CountdownTimer;
import com.elnoren.mobile.login.viewmodel.PersonViewModel;
import com.elnoren.mobile.study.account.LoginConfigManager;
import com.elnoren.mobile.study.account.NationalCode;
import com.elnoren.mobile.study.account.NationalCodeActivity;
import com.elnoren.mobile.study.bean.LoginConfig;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.LoginStateListener;
import com.elnoren.study.account.AccountMatcher;
import com.elnoren.study.account.model.Account;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import com.elnoren.library.helper.KeyboardUtils;
import app.text.span.SpanString;
import app.text.span.SpannableBuilder;
import app.util4.CommonUtils2;

import java.util.ArrayList;
import java.util.List;

import ui.bottomoptions.BottomOptionsWindow;

@NBSInstrumented
public class PersonEmailPhoneEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code used to open NationalCodeActivity; onActivityResult only acts on results
     * carrying this code.
     */
    public static final int REQUEST_NATIONAL_CODE = 0xBB01;

    /**
     * Holds this activity so anonymous listeners and the delayed runnable can show toasts and call
     * finish on it.
     */
    public Activity activity;
    public CToolbar toolbar;
    public EditText phoneEdit;
    public View waitView;
    public Button getCodeButton;
    public EditText validCodeEdit;
    public Button okButton;
    public ImageView clearView;
    public TextView nationalCodeView;
    public TextView voiceCodeTip;
    public TextView tipView;

    /**
     * Account passed in through the intent; getInputPhone compares input against its phone and
     * savePhoneAndFinish writes the new phone into it.
     */
    public Account account;
    public PersonViewModel viewModel;

    /**
     * Countdown length passed to countdown.start with a step of 1, so the button counts 60, 59 and
     * so on down.
     */
    public int countdownSeconds = 60;
    public CountdownTimer countdown;
    /**
     * Read once when the field is initialised and may be null if the config has not loaded yet;
     * onCreate then observes and fetches it. It is read only in countdownListener.onFinish.
     */
    public LoginConfig loginConfig = LoginConfigManager.getInstance().getLoginConfig().getValue();
    /**
     * Dialling code sent with every code and verification request; onActivityResult replaces it,
     * and the voice option is only offered while it equals "86".
     */
    public String countryCode = "86";

    public NBSTraceUnit mTraceUnit;
    /**
     * Feeds each touch event to the gesture instrumentation before normal dispatch, and returns
     * the normal result unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_email_validate);
        activity = this;
        viewModel = new ViewModelProvider(this).get(PersonViewModel.class);
        // The caller puts a bundle under "args" holding the Parcelable account under "userInfo".
        Bundle bundle = getIntent().getBundleExtra("args");

        if (bundle != null) {
            this.account = bundle.getParcelable("userInfo");
        }

        // Without an account there is nothing to compare or update, so the screen closes;
        // activityCreateEndIns is called before returning so the trace started above is closed on
        // this path too.
        if (this.account == null) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        initView();

        // Created after initView because the listener's callbacks touch getCodeButton and
        // voiceCodeTip.
        countdown = new CountdownTimer();
        countdown.setTimeChangeListener(countdownListener);
        // When the config is not loaded yet, the observer stores it once it arrives and
        // fetchLoginConfig triggers the load; until then the voice link stays hidden.
        if (this.loginConfig == null) {
            LoginConfigManager.getInstance().getLoginConfig().observe(this, new Observer<LoginConfig>() {
                @Override
                public void onChanged(@Nullable LoginConfig loginConfig) {
                    PersonEmailPhoneEditActivity.this.loginConfig = loginConfig;
                }
            });

            LoginConfigManager.getInstance().fetchLoginConfig();
        }
        NBSAppInstrumentation.activityCreateEndIns();

    }

    public final void initView() {
        toolbar = findViewById(R.id.topBar);
        phoneEdit = findViewById(R.id.etEmail_phone);
        phoneEdit.requestFocus();
        validCodeEdit = findViewById(R.id.etValid_code);
        getCodeButton = findViewById(R.id.getValidCode);
        voiceCodeTip = findViewById(R.id.tv_request_code_by_voice);

        // Builds the voice tip as grey prefix text followed by a clickable link drawn blue without
        // underline; tapping the link opens a confirmation dialog whose positive button calls
        // sendVoiceCode.
        SpannableString tip = SpannableBuilder.create()
                                              .appendSpanString(SpanString.createBuilder(getString(R.string.login_request_code_try_)).addSpanWithFlags(new ForegroundColorSpan(0xff999999), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE).build())
                                              .appendSpanString(SpanString.createBuilder(getString(R.string.login_request_by_voice)).addSpanWithFlags(new ClickableSpan() {
                                                  @Override
                                                  public void onClick(@NonNull View widget) {
                                                      NBSActionInstrumentation.onClickEventEnter(widget);
                                                      new AlertDialog.Builder(PersonEmailPhoneEditActivity.this)
                                                              .setTitle(R.string.login_request_voice_code)
                                                              .setMessage(R.string.login_request_voice_code_hint)
                                                              .setNegativeButton(android.R.string.cancel, null)
                                                              .setPositiveButton(R.string.login_answer, new DialogInterface.OnClickListener() {
                                                                  @Override
                                                                  public void onClick(DialogInterface dialog, int which) {
                                                                      sendVoiceCode();
                                                                  }
                                                              }).show();
                                                      NBSActionInstrumentation.onClickEventExit();
                                                  }

                                                  @Override
                                                  public void updateDrawState(@NonNull TextPaint ds) {
                                                      super.updateDrawState(ds);
                                                      ds.setColor(0xff0099ff);
                                                      ds.setUnderlineText(false);
                                                  }
                                              }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE).build())
                                              .build();
        voiceCodeTip.setText(tip);
        // LinkMovementMethod is needed for the ClickableSpan to receive taps; the transparent
        // highlight hides the pressed background.
        voiceCodeTip.setMovementMethod(LinkMovementMethod.getInstance());
        voiceCodeTip.setHighlightColor(Color.TRANSPARENT);
        // INVISIBLE keeps the tip's layout space; countdownListener.onFinish is what shows it.
        voiceCodeTip.setVisibility(View.INVISIBLE);
        waitView = findViewById(R.id.pbWait);
        clearView = findViewById(R.id.iv_delete);
        nationalCodeView = findViewById(R.id.tv_national_code);
        okButton = findViewById(R.id.btnOk);
        tipView = findViewById(R.id.tvTip);

        // The add-phone title and the extra tip are used only when the account has no phone but
        // does have a studentcode; every other account gets the validate-phone title.
        if (CommonUtils2.isBlank(this.account.getPhone()) && !CommonUtils2.isBlank(this.account.getStudentcode())) {
            tipView.setVisibility(View.VISIBLE);
            toolbar.setTitle(R.string.title_add_phone);
        } else {
            toolbar.setTitle(R.string.title_vali_phone);
        }
        phoneEdit.setHint(R.string.input_new_phone);
        nationalCodeView.setVisibility(View.VISIBLE);
        nationalCodeView.setOnClickListener(this);
        // Hides the clear icon when the field starts empty; the watcher added next keeps it in
        // sync after each edit.
        if (CommonUtils2.isBlank(phoneEdit.getText().toString())) {
            clearView.setVisibility(View.GONE);
        }
        watchPhoneInput(phoneEdit, clearView);
        getCodeButton.setOnClickListener(this);
        clearView.setOnClickListener(this);
        toolbar.setOnActionClickListener(toolbarListener);
        okButton.setOnClickListener(this);
    }

    /**
     * Same input checks as sendCode but passes "voice" as the mode; only an error gives feedback,
     * and success does not start the countdown.
     */
    public final void sendVoiceCode() {
        String phone = getInputPhone();
        if (CommonUtils2.isBlank(phone)) {
            return;
        }

        AccountManager.getInstance().checkLoginState(this, phone, countryCode, "voice", new LoginStateListener() {
            @Override
            public void onError(String s) {
                CxToast.makeText(activity, s).show();
            }

            @Override
            public void onSuccess(String s) {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Shows the clear icon whenever the text is non-blank and hides it otherwise, checked after
     * every change.
     */
    public final void watchPhoneInput(final EditText editText, final ImageView clearIcon) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (CommonUtils2.isBlank(s.toString())) {
                    clearIcon.setVisibility(View.GONE);
                } else {
                    clearIcon.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Treats the toolbar's left action as back; other toolbar actions are ignored here.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar action, View target) {

            if (target == toolbar.getLeftAction()) {
                onBackPressed();
            }
        }
    };

    public CountdownTimer.TimeChangeListener countdownListener = new CountdownTimer.TimeChangeListener() {
        @Override
        public void onTick(int time) {
            // Called once per countdown step with the remaining seconds, replacing the button
            // label.
            getCodeButton.setText(time + "s后重新获取");
        }

        @Override
        public void onStart() {
            setGetCodeButtonEnabled(false);
        }

        @Override
        public void onFinish() {
            setGetCodeButtonEnabled(true);
            getCodeButton.setText("重新获取");

            // The voice link appears only after a countdown finishes, only for country code 86,
            // and only when the loaded config allows voice; a null config keeps it hidden.
            if ("86".equals(countryCode) && loginConfig != null && loginConfig.isAllowVoice()) {
                voiceCodeTip.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Disables by making the button unclickable and grey rather than changing its enabled state,
     * so the countdown text still shows normally.
     */
    public final void setGetCodeButtonEnabled(boolean enabled) {
        if (enabled) {
            getCodeButton.setClickable(true);
            getCodeButton.setTextColor(Color.parseColor("#0099ff"));
        } else {
            getCodeButton.setClickable(false);
            getCodeButton.setTextColor(Color.parseColor("#999999"));
        }
    }

    /**
     * Hides the keyboard before finishing so it does not linger over the previous screen.
     */
    @Override
    public void onBackPressed() {
        KeyboardUtils.hideKeyboard(getWindow().getDecorView());
        finish();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    /**
     * Returns null after giving feedback when the field is empty (toast) or equals the account's
     * current phone (dialog); callers stop on a blank result, so each check's message is the only
     * feedback.
     */
    public String getInputPhone() {
        String phone = phoneEdit.getText().toString();
        if (CommonUtils2.isEmpty(phone)) {
            CxToast.makeText(activity, R.string.input_phone).show();
            return null;
        } else if (phone.equals(account.getPhone())) {
            showBindCommonDialog();
            return null;
        }
        return phone;
    }

    /**
     * 发送验证码
     */
    public final void sendCode() {
        String phone = getInputPhone();
        if (CommonUtils2.isBlank(phone)) {
            return;
        }

        // Passes null as the mode where sendVoiceCode passes "voice". Error and cancel re-enable
        // the button; success starts the countdown, whose onStart disables it until it finishes.
        AccountManager.getInstance().checkLoginState(this, phone, countryCode, null, new LoginStateListener() {
            @Override
            public void onError(String s) {
                setGetCodeButtonEnabled(true);
                CxToast.makeText(activity, s).show();
            }

            @Override
            public void onSuccess(String s) {
                countdown.start(countdownSeconds, 1);
                CxToast.makeText(activity, s).show();
            }

            @Override
            public void onCancel() {
                setGetCodeButtonEnabled(true);
            }
        });
    }

    /**
     * Update comes first and bind second; only the bind item gets a right-side icon, whose tap
     * opens showBindAccountDialog through the side-click listener.
     */
    public final List<BottomItem> buildBottomItems() {
        BottomItem updateType = new BottomItem();
        updateType.setTitle(getString(R.string.update_this_phone));

        BottomItem bindType = new BottomItem();
        bindType.setRight(R.drawable.bind_account_tip);
        bindType.setTitle(getString(R.string.bind_this_phone));

        List<BottomItem> items = new ArrayList<>();
        items.add(updateType);
        items.add(bindType);
        return items;
    }

    public final void showBindCommonDialog() {
        CustomerDialog dialog = new CustomerDialog(PersonEmailPhoneEditActivity.this);
        dialog.addMessage(R.string.bind_account_common_tip);
        dialog.setPositiveButton(R.string.confirm, null);
        dialog.show();
    }

    public final void showBindAccountDialog() {
        CustomerDialog dialog = new CustomerDialog(PersonEmailPhoneEditActivity.this);
        dialog.addMessage(R.string.bind_account_dialog_tip);
        dialog.setPositiveButton(R.string.confirm, null);
        dialog.show();
    }

    /**
     * Result 1 with type 1 saves and finishes, result 1 with any other type offers update or
     * merge, any other result shows the server message or a fixed fallback text. The toolbar right
     * action that submitPhoneChange disabled is re-enabled on every path.
     */
    public final void handleEditResult(PhoneEditResult phoneEditResult) {
        waitView.setVisibility(View.GONE);
        if (phoneEditResult.getResult() == 1) {
            if (phoneEditResult.getType() == 1) {
                savePhoneAndFinish();
            } else {
                showPhoneExistDialog(phoneEditResult);
            }
        } else {
            String msg = phoneEditResult.getErrorMsg();
            msg = CommonUtils2.isBlank(msg) ? "修改失败" : msg;
            CxToast.makeText(activity, msg).show();
        }
        toolbar.getRightAction().setClickable(true);
    }

    /**
     * Matches the tapped title against the same string resources used in buildBottomItems: update
     * posts changeUrl with type 1, bind posts mergeUrl with type 3; an unmatched title posts an
     * empty url with type 1.
     */
    public final void showPhoneExistDialog(final PhoneEditResult phoneEditResult) {
        BottomOptionsWindow window = new BottomOptionsWindow();
        window.setupWindow(this, buildBottomItems(), getString(R.string.phone_exist_tip), false);
        window.setOptionsClickListener(new BottomOptionsWindow.BottomOptionsClickListener() {
            @Override
            public void onTitleClick(String title) {
                String url = "";
                int type = 1;
                if (getString(R.string.update_this_phone).equals(title)) {
                    url = phoneEditResult.getChangeUrl();
                    type = 1;
                } else if (getString(R.string.bind_this_phone).equals(title)) {
                    url = phoneEditResult.getMergeUrl();
                    type = 3;
                }
                requestVerifyCode(url, type);
            }

            @Override
            public void onCancel() {

            }
        });
        window.setItemClickListener(new BottomOptionsWindow.BottomSideClickListener() {
            @Override
            public void onLeftClick(String title, int position) {

            }

            @Override
            public void onRightClick(String title, int position) {
                showBindAccountDialog();
            }
        });
        window.showAtBottom(findViewById(R.id.rlParent));
    }

    /**
     * On result 1, type 1 saves the phone and finishes while type 3 reloads the login and returns;
     * other types do nothing on success. Failures show the server message or a fixed fallback
     * text.
     */
    public final void requestVerifyCode(String url, final int type) {
        waitView.setVisibility(View.VISIBLE);
        viewModel.postPassportUrl(getApplicationContext(), url).observe(this, new Observer<ReponseResult>() {
            @Override
            public void onChanged(@Nullable ReponseResult reponseResult) {
                waitView.setVisibility(View.GONE);
                if (reponseResult.getResult() == 1) {
                    if (type == 1) {
                        savePhoneAndFinish();
                    } else if (type == 3) {
                        returnWithRefresh();
                    }
                } else {
                    String msg = reponseResult.getErrorMsg();
                    msg = CommonUtils2.isBlank(msg) ? "失败了，稍后重试吧" : msg;
                    CxToast.makeText(activity, msg).show();
                }
            }
        });
    }

    public final void returnWithRefresh() {
        // Opens the login page with type 3, then after 150 ms returns RESULT_OK with an "args"
        // bundle whose refreshFromNet is true, so the caller can reload the account from the
        // network.
        AccountManager.getInstance().openLoginPageWithType("https://sso.example/apis/login/userLogin4Uname.do", 3);
        new Handler().postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putBoolean("refreshFromNet", true);
                intent.putExtra("args", bundle);
                activity.setResult(RESULT_OK, intent);
                activity.finish();
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 150);
    }

    /**
     * Reads the field again rather than calling getInputPhone. The matcher returns true for every
     * account it is given and sets the phone on both this.account and that account; the activity
     * then finishes without setting a result.
     */
    public final void savePhoneAndFinish() {
        final String phone = phoneEdit.getText().toString();
        AccountManager.getInstance().updateAccount(new AccountMatcher() {
            @Override
            public boolean matches(Account account) {
                PersonEmailPhoneEditActivity.this.account.setPhone(phone);
                account.setPhone(phone);
                return true;
            }
        });

        activity.finish();
    }

    /**
     * The phone is checked before the code, so an empty or unchanged phone shows its own message
     * and the code is never checked. The right toolbar action is disabled and the wait view shown
     * until handleEditResult runs.
     */
    public final void submitPhoneChange() {
        String phone = getInputPhone();
        String code = validCodeEdit.getText().toString();

        if (CommonUtils2.isBlank(phone)) {
            return;
        }

        if (CommonUtils2.isBlank(code)) {
            CxToast.makeText(this, R.string.input_validcode).show();
            return;
        }
        toolbar.getRightAction().setClickable(false);
        ((TextView) waitView.findViewById(R.id.tvLoading)).setText("正在修改信息，请稍候…");
        waitView.setVisibility(View.VISIBLE);
        viewModel.verifyPhoneEdit(getApplicationContext(), countryCode, phone, code).observe(this, new Observer<PhoneEditResult>() {
            @Override
            public void onChanged(@Nullable PhoneEditResult phoneEditResult) {
                handleEditResult(phoneEditResult);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Shows the chosen code with a leading "+" and stores it in countryCode in the same
        // expression; leaving 86 hides a visible voice link, while switching back to 86 leaves it
        // hidden until the next countdown finishes.
        if (requestCode == REQUEST_NATIONAL_CODE && resultCode == RESULT_OK && data != null) {
            NationalCode code = data.getExtras().getParcelable("nationalCode");
            nationalCodeView.setText("+" + code.getCode());

            if (!"86".equals(countryCode = code.getCode())) {
                if (voiceCodeTip.getVisibility() == View.VISIBLE) {
                    voiceCodeTip.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Dispatches by view identity; the OK branch hides the keyboard before submitting.
     */
    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        if (view == getCodeButton) {
            sendCode();
        } else if (view == clearView) {
            phoneEdit.setText("");
        } else if (view == nationalCodeView) {
            NationalCodeActivity.startFromActivity(PersonEmailPhoneEditActivity.this, REQUEST_NATIONAL_CODE);
        } else if (view == okButton) {
            KeyboardUtils.hideKeyboard(getWindow().getDecorView());
            submitPhoneChange();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    /**
     * Only delegates to the default key handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

}
