/*
 * Shows the password page for a live and opens the live once access is settled. It reads the
 * parcelled Params from the intent and leaves at once if they or their live parameters are
 * missing. It first asks the view model whether this live still needs a password, then lets the
 * user type and submit one. Both answers arrive through LiveData observers, and either answer can
 * call openLive. openLive starts the live with the same Params and finishes this page. The confirm
 * button's enabled state is shared by the text listener, the click handler and the password-result
 * observer.
 */
package com.elnoren.mobile.live;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.live.viewmodel.LiveVerificationViewModel;
import com.gartetor.util.StringUtils3;

/**
 * The password page of a live that asks for one: who hosts it and when, the password field with
 * its show/hide switch, and the button that checks the password. A live that turns out to need no
 * password, or a right password, opens the live as LiveLauncher would have.
 */
public class LiveVerificationActivity extends BaseActivity {
    public LiveVerificationViewModel viewModel;
    public LivePasswordView passwordView;
    public Button confirmButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_verification);
        viewModel = new ViewModelProvider(this).get(LiveVerificationViewModel.class);
        // With no "params" extra, getParcelableExtra gives null and the check below finishes the
        // page.
        viewModel.setParams(getIntent().getParcelableExtra("params"));
        // Both levels are needed: the first request reads the live id, and openLive passes the
        // Params and the live parameters on.
        if (viewModel.getParams() == null || viewModel.getParams().getLiveParams() == null) {
            finish();
            return;
        }
        initViews();
        // Opens the live right away when the first check says no password is needed. A null result
        // or one that needs verification leaves the user on this page.
        viewModel.getVerificationResult().observe(this, verification -> {
            if (verification != null && !verification.needVerify()) {
                openLive();
            }
        });
        // Answer to verifyPassword. The button comes back on in every case. A null or invalid
        // result shows the error under the field and a toast, so the user can correct the password
        // and try again.
        viewModel.getLorreRiaResult().observe(this, lorreRia -> {
            confirmButton.setEnabled(true);
            if (lorreRia != null && lorreRia.isValidate()) {
                openLive();
            } else {
                passwordView.setErrorVisibility(View.VISIBLE);
                CxToast.makeText(this, R.string.live_pwd_error).show();
            }
        });
        // Starts the first check for this live id; its answer goes to the verification observer
        // above.
        viewModel.requestVerification(viewModel.getParams().getLiveParams().getLiveId());
    }

    public final void initViews() {
        findViewById(R.id.btnLeft).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tvTitle)).setText(viewModel.getTitleRes());
        ((TextView) findViewById(R.id.tv_live_user)).setText(viewModel.getUserText());
        ((TextView) findViewById(R.id.tv_live_time)).setText(viewModel.getYgTimeText());
        passwordView = findViewById(R.id.password_view);
        confirmButton = findViewById(R.id.btn_confirm);
        // Starts off because the field is empty; onPasswordChanged turns it on once the text has
        // at least one character.
        confirmButton.setEnabled(false);
        // The show/hide flag lives in the view model, so the field is set from it rather than from
        // a default.
        passwordView.setPasswordVisible(viewModel.isPasswordShow());
        passwordView.setOnLivePasswordListener(new LivePasswordView.LivePasswordListener() {
            @Override
            public void onPasswordChanged(CharSequence password) {
                // Any edit hides the error left by a wrong password.
                passwordView.setErrorVisibility(View.GONE);
                // Spaces count here. For "   " the length is 3, so the button turns on, but the
                // click handler trims it to "" and sends nothing.
                confirmButton.setEnabled(password.length() > 0);
            }

            @Override
            public void onControlClick() {
                // Flips the stored flag first and then applies it, so the view and the view model
                // agree.
                viewModel.setPasswordShow(!viewModel.isPasswordShow());
                passwordView.setPasswordVisible(viewModel.isPasswordShow());
            }
        });
        confirmButton.setOnClickListener(v -> {
            String password = passwordView.getPassword().toString().trim();
            if (StringUtils3.isEmpty(password)) {
                return;
            }
            // Stays off while the check runs; the password-result observer turns it back on.
            confirmButton.setEnabled(false);
            viewModel.verifyPassword(password);
        });
    }

    /**
     * Passes the Params fields to LiveLauncher unchanged, then finishes so Back does not return to
     * the password page.
     */
    public final void openLive() {
        Params params = viewModel.getParams();
        LiveLauncher.startLiveActivity(this, params.getMethod(), params.getLiveParamsStr(), params.getLiveParams(),
                params.getSubTitle(), params.isStartFromFloatView());
        finish();
    }

    /**
     * What LiveLauncher hands over: how the live is opened ("live" or "replay"), its parameters as
     * text and as an object, the subtitle, and whether it comes from the floating window.
     */
    public static class Params implements Parcelable {
        public String method;
        public String liveParamsStr;
        public LiveParams liveParams;
        public String subTitle;
        public boolean startFromFloatView;

        public Params() {
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them: method, params text,
         * params object, subtitle, flag. Changing the order in only one place misreads every later
         * field.
         */
        protected Params(Parcel in) {
            method = in.readString();
            liveParamsStr = in.readString();
            // The LiveParams class loader is needed to rebuild the nested Parcelable.
            liveParams = in.readParcelable(LiveParams.class.getClassLoader());
            subTitle = in.readString();
            // The flag is stored as one byte, 1 or 0, and any nonzero byte reads as true.
            startFromFloatView = in.readByte() != 0;
        }

        /**
         * Parcelable requires this factory; getParcelableExtra in onCreate uses it to rebuild
         * Params from the intent.
         */
        public static final Creator<Params> CREATOR = new Creator<Params>() {
            @Override
            public Params createFromParcel(Parcel in) {
                return new Params(in);
            }

            @Override
            public Params[] newArray(int size) {
                return new Params[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(method);
            dest.writeString(liveParamsStr);
            dest.writeParcelable(liveParams, flags);
            dest.writeString(subTitle);
            dest.writeByte((byte) (startFromFloatView ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public String getMethod() {
            return method;
        }

        public void setMethod(String method) {
            this.method = method;
        }

        public String getLiveParamsStr() {
            return liveParamsStr;
        }

        public void setLiveParamsStr(String liveParamsStr) {
            this.liveParamsStr = liveParamsStr;
        }

        public LiveParams getLiveParams() {
            return liveParams;
        }

        public void setLiveParams(LiveParams liveParams) {
            this.liveParams = liveParams;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public void setSubTitle(String subTitle) {
            this.subTitle = subTitle;
        }

        public boolean isStartFromFloatView() {
            return startFromFloatView;
        }

        public void setStartFromFloatView(boolean startFromFloatView) {
            this.startFromFloatView = startFromFloatView;
        }
    }
}
