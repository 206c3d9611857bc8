/*
 * Shows the password check for a live and decides when to move past it. The view model first loads
 * the verification state for the live id; a live that needs no check opens at once, otherwise the
 * entered password goes to verifyPassword and a valid answer opens it. Both answers arrive through
 * LiveData observed here. openLive forwards the Params to the target page under keys that differ
 * between live and replay, then finishes this screen.
 */
package com.elnoren.mobile.rklive;

import android.content.Intent;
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
import com.elnoren.mobile.live.LiveActivity;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LivePasswordView;
import com.elnoren.mobile.rklive.viewmodel.RkLiveVerificationViewModel;
import com.gartetor.util.StringUtils3;

/**
 * The password page of an RK live or replay: host and scheduled time, the password field with
 * its show/hide switch and the check button. A live that needs no password, or a right password,
 * opens the live page (type 0, LiveActivity, as RkLiveLauncher does) or the replay page (type 1)
 * with the live's parameters and title.
 */
public class RkLiveVerificationActivity extends BaseActivity {
    /**
     * Only 0 is named; openLive sends any other type to the replay page.
     */
    public static final int TYPE_LIVE = 0;

    public RkLiveVerificationViewModel viewModel;
    public LivePasswordView passwordView;
    public Button confirmButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_verification);
        // The view model outlives configuration changes, and setParams repeats on each onCreate
        // from the same intent.
        viewModel = new ViewModelProvider(this).get(RkLiveVerificationViewModel.class);
        viewModel.setParams(getIntent().getParcelableExtra("params"));
        // Without parameters there is no live id to check, so the screen closes before any view or
        // observer is set up.
        if (viewModel.getParams() == null || viewModel.getParams().getLiveParams() == null) {
            finish();
            return;
        }
        initViews();
        viewModel.getVerificationResult().observe(this, verification -> {
            // A null result, or one that needs verification, leaves the screen waiting for a
            // password.
            if (verification != null && !verification.needVerify()) {
                openLive();
            }
        });
        viewModel.getLorreRiaResult().observe(this, lorreRia -> {
            // Re-enabled on every answer, because the click disabled it to block repeat submits.
            confirmButton.setEnabled(true);
            if (lorreRia != null && lorreRia.isValidate()) {
                openLive();
            } else {
                // A wrong or null answer shows the error under the field and a toast; the next
                // edit hides the error again.
                passwordView.setErrorVisibility(View.VISIBLE);
                CxToast.makeText(this, R.string.live_pwd_error).show();
            }
        });
        // Loading starts after both observers are registered, so the answer is observed.
        viewModel.loadVerification(viewModel.getParams().getLiveParams().getLiveId());
    }

    public final void initViews() {
        findViewById(R.id.btnLeft).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tvTitle)).setText(viewModel.getTitleResId());
        ((TextView) findViewById(R.id.tv_live_user)).setText(viewModel.getUserNameText());
        ((TextView) findViewById(R.id.tv_live_time)).setText(viewModel.getYgDateText());
        passwordView = findViewById(R.id.password_view);
        confirmButton = findViewById(R.id.btn_confirm);
        // Stays disabled until the field holds text.
        confirmButton.setEnabled(false);
        passwordView.setPasswordVisible(viewModel.isPasswordShow());
        passwordView.setOnLivePasswordListener(new LivePasswordView.LivePasswordListener() {
            @Override
            public void onPasswordChanged(CharSequence password) {
                passwordView.setErrorVisibility(View.GONE);
                // Enabled by the raw length, but the click trims the text, so input of only spaces
                // enables the button while submitting does nothing.
                confirmButton.setEnabled(password.length() > 0);
            }

            @Override
            public void onControlClick() {
                // The visibility flag lives in the view model, so after rotation the restore above
                // shows the field the same way.
                viewModel.setPasswordShow(!viewModel.isPasswordShow());
                passwordView.setPasswordVisible(viewModel.isPasswordShow());
            }
        });
        confirmButton.setOnClickListener(v -> {
            String password = passwordView.getPassword().toString().trim();
            if (StringUtils3.isEmpty(password)) {
                return;
            }
            confirmButton.setEnabled(false);
            viewModel.verifyPassword(password);
        });
    }

    public final void openLive() {
        Params params = viewModel.getParams();
        Intent intent;
        // The live page reads "liveParams" and "subTitle", the replay page "live_params" and
        // "title".
        if (params.getType() == TYPE_LIVE) {
            intent = new Intent(this, LiveActivity.class);
            intent.putExtra("liveParams", params.getLiveParams());
            intent.putExtra("subTitle", params.getTitle());
        } else {
            intent = new Intent(this, RkLiveReplayActivity.class);
            intent.putExtra("live_params", params.getLiveParams());
            intent.putExtra("title", params.getTitle());
        }
        startActivity(intent);
        // Finishing means back from the live page does not return to the password screen.
        finish();
    }

    /** What RkLiveLauncher hands over: 0 live or 1 replay, the live's parameters, its title. */
    public static class Params implements Parcelable {
        public int type;
        public LiveParams liveParams;
        public String title;

        public Params() {
        }

        /**
         * Reads in the same order that writeToParcel writes: the int type, the LiveParams, then
         * the title.
         */
        protected Params(Parcel in) {
            type = in.readInt();
            liveParams = in.readParcelable(LiveParams.class.getClassLoader());
            title = in.readString();
        }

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
            dest.writeInt(type);
            dest.writeParcelable(liveParams, flags);
            dest.writeString(title);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public LiveParams getLiveParams() {
            return liveParams;
        }

        public void setLiveParams(LiveParams liveParams) {
            this.liveParams = liveParams;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
