/*
 * Dialog for editing a course's location and its online-teaching entry, which reports the result
 * through OptionListener. Its behaviour depends on isTeacher. Teachers do not type in the online
 * field; tapping it asks the host to choose a mode through onOnlineConfirm. Other users type an
 * address, which is checked as a URL before confirm is enabled. One shared click listener routes
 * every tap, and two TextWatchers keep the confirm button, the tips line and the trailing icon in
 * step with the text. refreshView copies curriculum data and mode-specific hints into the views.
 */
package curriculum.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.bean.Curriculum;
import com.elnoren.mobile.course.curriculum.bean.ElnoRenClass;
import com.elnoren.mobile.util.LinkUtil;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.util4.CommonUtils2;

public class CurriculumSettingsDialog extends Dialog {
    public ImageView closeIcon;
    public EditText locationInput;
    public ImageView locationIcon;
    public EditText onlineInput;
    public ImageView onlineIcon;
    public Button confirmButton;
    public TextView titleText;
    public TextView tipsText;
    public View onlineRow;

    public OptionListener optionListener;
    public Context context;
    public Curriculum curriculum;
    /**
     * Changed only through setTeacher, which also reapplies hints, focusability and icon
     * visibility through refreshView.
     */
    public boolean isTeacher = false;

    /**
     * Routes taps from the close icon, location icon, online row, online icon, online field and
     * confirm button. The instrumentation enter and exit hooks wrap every branch.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            if (v == closeIcon) {
                dismiss();
            } else if (v == locationIcon) {
                if (optionListener != null) {
                    optionListener.onLocationClick();
                }
            } else if (v == onlineIcon || v == onlineInput || v==onlineRow) {
                if (isTeacher) {
                    onlineInput.setFocusable(false);
                    // In teacher mode nothing happens without a listener, not even clearing the
                    // field.
                    if (optionListener != null) {
                        if (CommonUtils2.isNotBlank(onlineInput.getText().toString())) {
                            // Emptying the text fires the watcher's empty branch, which resets the
                            // style and calls refreshView. Resetting the icon here only repeats
                            // what that branch already does.
                            onlineInput.setText("");
                            onlineIcon.setImageResource(R.drawable.ic_right_arrow_gray);
                        } else {
                            optionListener.onOnlineConfirm();
                            dismiss();
                        }
                    }
                } else {
                    // Focus has to be restored first because teacher mode and refreshView may have
                    // made the field non-focusable.
                    onlineInput.setFocusable(true);
                    onlineInput.requestFocus();
                    KeyboardUtils.showSoftInput2(onlineInput);
                    if (CommonUtils2.isNotBlank(onlineInput.getText().toString())){
                        onlineInput.setText("");
                        onlineIcon.setImageResource(R.drawable.ic_right_arrow_gray);
                    }else {
                        // With an empty field this puts the cursor at position 0, ready for
                        // typing.
                        onlineInput.setSelection(onlineInput.getText().length());
                    }
                }

            } else if (v == confirmButton) {
                // Without a listener, confirm neither reports nor closes. Both fields are passed
                // as raw text, so the online value may be empty.
                if (optionListener != null) {
                    optionListener.onConfirm(locationInput.getText().toString(), onlineInput.getText().toString());
                    dismiss();
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    public CurriculumSettingsDialog(Context context) {
        super(context, R.style.customer_dialog);
        this.context = context;
        // Views are bound here in the constructor because every setter below dereferences them.
        initViews();
    }

    public final void initViews() {
        super.setContentView(R.layout.dialog_curriculum_view);

        closeIcon = findViewById(R.id.iv_close);
        locationInput = findViewById(R.id.et_position);
        locationIcon = findViewById(R.id.iv_position);
        onlineInput = findViewById(R.id.et_online);
        onlineIcon = findViewById(R.id.iv_online);
        confirmButton = findViewById(R.id.btn_positive);
        titleText = findViewById(R.id.tv_title);
        tipsText = findViewById(R.id.tips);
        tipsText.setVisibility(View.GONE);

        closeIcon.setOnClickListener(clickListener);
        locationIcon.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        onlineInput.setOnClickListener(clickListener);
        onlineIcon.setOnClickListener(clickListener);
        onlineRow = findViewById(R.id.rl_online);
        onlineRow.setOnClickListener(clickListener);

        // Watches the online field. Any non-empty text turns the icon into a clear button.
        // Emptying the field returns the dialog to its idle look.
        onlineInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Clears the hint as soon as any edit starts, so it does not reappear under
                // partial input.
                onlineInput.setHint("");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {

                    if (!isTeacher) {
                        StringBuilder sb = new StringBuilder();
                        String url = s.toString();
                        if (!url.startsWith("http") && !url.startsWith("ftp")) {
                            sb.append("http://");
                        }
                        sb.append(url);
                        boolean isUrl = LinkUtil.isUrl(sb.toString());
                        if(isUrl){
                            tipsText.setVisibility(View.GONE);
                        }else {
                            tipsText.setVisibility(View.VISIBLE);
                        }
                        // Confirm follows validity on every change, so an address that becomes
                        // invalid disables it again.
                        setConfirmEnabled(isUrl);
                        clearOnlineStyle();
                    } else {
                        // Teachers' text is set through the setters rather than typed, so any
                        // non-empty value is accepted.
                        setOnlineBackgroundFilled();
                        setConfirmEnabled(true);
                    }
                    onlineInput.setHint("");
                    onlineIcon.setImageResource(R.drawable.ic_curriculum_dialog_close);
                } else {
                    tipsText.setVisibility(View.GONE);
                    onlineIcon.setImageResource(R.drawable.ic_right_arrow_gray);
                    clearOnlineStyle();
                    // refreshView may overwrite the location with the curriculum's stored value.
                    // The text the user typed is saved here and restored afterwards.
                    String location = locationInput.getText().toString();
                    refreshView();
                    locationInput.setText(location);
                }
            }
        });
        locationInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This only ever enables confirm. Emptying the location does not disable it again.
                if (s != null && s.length() > 0) {
                    setConfirmEnabled(true);
                }
            }
        });
        refreshView();
        // setOnClickListener makes a view clickable, so the button must be disabled after the
        // listeners are attached, or it would start out clickable.
        setConfirmEnabled(false);
    }

    /**
     * Reverses setOnlineBackgroundFilled: it removes the background and sets left and right
     * padding to 0.
     */
    public final void clearOnlineStyle() {
        onlineInput.setBackground(null);
        setOnlinePadding(0,0);
    }

    public void setClassInfo(ElnoRenClass info){
        if(info != null){
            // setText runs the watcher synchronously. The filled style is applied afterwards, so
            // it overrides the clearOnlineStyle the watcher applies in non-teacher mode. The text
            // combines a fixed label with info.getQrcode().
            onlineInput.setText("泛雅课堂(" + info.getQrcode() + ")");
            setOnlineBackgroundFilled();
            onlineIcon.setImageResource(R.drawable.ic_curriculum_dialog_close);
        } else{
            // A null info only resets the icon and leaves any existing text in place.
            onlineIcon.setImageResource(R.drawable.ic_right_arrow_gray);
        }
    }

    public void setCurriculum(Curriculum c) {
        // Only stores the curriculum. Its values reach the views at the next refreshView, for
        // example through setTeacher.
        this.curriculum = c;
    }

    public final void setOnlineBackgroundFilled() {
        onlineInput.setBackgroundResource(R.drawable.bg_home_channel_f5f6f7);
        setOnlinePadding(10,10);
    }

    public void setTeacher(boolean teacher) {
        isTeacher = teacher;
        refreshView();
    }

    public final void setOnlinePadding(int left,int right){
        // Left and right come from the arguments and top and bottom are fixed at 5. All four go
        // through DimensionUtils.dpToPx before being applied as pixels.
        onlineInput.setPadding((int)DimensionUtils.dpToPx(getContext(),left),
                (int)DimensionUtils.dpToPx(getContext(),5),
                (int)DimensionUtils.dpToPx(getContext(),right),
                (int)DimensionUtils.dpToPx(getContext(),5));
    }
    /**
     * Follows the same pattern as setClassInfo: the text is set first, then the filled style.
     * Blank input leaves the current text untouched.
     */
    public void setMeetingUrl(String url) {
        if (CommonUtils2.isNotBlank(url)) {
            onlineInput.setText(url);
            setOnlineBackgroundFilled();
            onlineIcon.setImageResource(R.drawable.ic_curriculum_dialog_close);
        } else {
            onlineIcon.setImageResource(R.drawable.ic_right_arrow_gray);
        }
    }

    public void setOptionListener(OptionListener listener) {
        optionListener = listener;
    }

    public void setOnlineText(String text) {
        if (CommonUtils2.isNotBlank(text)) {
            onlineInput.setText(text);
            setOnlineBackgroundFilled();
            onlineIcon.setImageResource(R.drawable.ic_curriculum_dialog_close);
        } else {
            onlineIcon.setImageResource(R.drawable.ic_right_arrow_gray);
        }
    }

    /**
     * Background and clickability always change together, so the look matches whether taps reach
     * the click listener.
     */
    public final void setConfirmEnabled(boolean enabled) {
        if (enabled) {
            confirmButton.setBackgroundResource(R.drawable.cloud_file_btn_down);
            confirmButton.setClickable(true);
        } else {
            confirmButton.setClickable(false);
            confirmButton.setBackgroundResource(R.drawable.cloud_file_ziping);
        }
    }


    public void refreshView() {
        if (curriculum != null) {
            // Only the value 1 shows the location-history icon. Any other value hides it.
            if (curriculum.getHasLocationHistory() == 1) {
                locationIcon.setVisibility(View.VISIBLE);
            } else {
                locationIcon.setVisibility(View.GONE);
            }
            // A blank stored location leaves whatever text the field already holds.
            if (CommonUtils2.isNotBlank(curriculum.getLocation())) {
                locationInput.setText(curriculum.getLocation());
            }
        }
        if (isTeacher) {
            onlineInput.setHint("选择线上教学方式");
            // Made non-focusable so a tap goes to the click listener instead of opening the
            // keyboard.
            onlineInput.setFocusable(false);
            onlineIcon.setVisibility(View.VISIBLE);
        } else {
            onlineInput.setFocusable(true);
            onlineInput.setHint("输入线上学习地址");
            onlineIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Callbacks to the host. onConfirm receives the raw location and online text.
     */
    public interface OptionListener {
        void onLocationClick();

        void onOnlineConfirm();

        void onConfirm(String location, String online);
    }
}
