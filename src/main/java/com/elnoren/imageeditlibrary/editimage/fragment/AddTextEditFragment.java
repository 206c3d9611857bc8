/*
 * Provides the text-entry panel of the image editor, where the user types text, picks a color and
 * can turn on a rounded background. On save, it either returns the text and colors to the calling
 * activity as a result intent and finishes it, or asks the owning EditImageActivity to add a text
 * sticker. Later, setCallback renders every sticker in the shared stickers list onto the main
 * bitmap in a background task, then clears them. The color selector callbacks update textColor and
 * hasBackground, and applyTextStyle and the save paths read these fields. onViewCreated must bind
 * textInput and colorSelector before onActivityCreated calls initFromArguments, which uses both.
 */
package com.elnoren.imageeditlibrary.editimage.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.bitmap.Matrix3;
import app.player.EditSaveInfo;
import app.player.PlaybackController;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.imageeditlibrary.R;
import com.elnoren.imageeditlibrary.editimage.EditImageActivity;
import com.elnoren.imageeditlibrary.editimage.task.ImageTransformTask;
import com.elnoren.imageeditlibrary.editimage.view.ColorSelectorView;
import com.elnoren.imageeditlibrary.editimage.view.TextStickerView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.List;

/**
 * desc   : 输入文字添加贴图界面
 */
@NBSInstrumented
public class AddTextEditFragment extends BaseEditFragment implements PlaybackController, View.OnClickListener {

    /**
     * No arguments, activity or sticker list are set here, so stickers stays null and saving takes
     * the result-intent path, which finishes the host activity.
     */
    public static AddTextEditFragment newEmptyInstance() {
        return new AddTextEditFragment();
    }

    /**
     * Only colorConfig goes into the arguments, so initFromArguments falls back to add mode, red
     * and no background. stickers is the activity's own list object, so onPostResult clearing it
     * also empties the activity's list.
     */
    public static AddTextEditFragment newInstance(EditImageActivity activity, int colorConfig) {
        AddTextEditFragment fragment = new AddTextEditFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("colorConfig", colorConfig);
        fragment.setArguments(bundle);
        fragment.activity = activity;
        fragment.stickers = activity.textStickerViews;
        return fragment;
    }

    public EditText textInput;
    public View saveButton;
    public View rootView;
    public ColorSelectorView colorSelector;
    public int textColor = Color.RED;
    public List<TextStickerView> stickers;
    public int operationType = 0;//0表示添加，1表示修改贴图
    public ImageHandleTask task;
    public int colorConfig;
    /**
     * When true, textColor holds the background color rather than the text color, and
     * applyTextStyle draws the text in white or black.
     */
    public boolean hasBackground;
    public NBSTraceUnit _nbs_trace;

    @Override
    public void setCallback(EditSaveInfo callback) {
        // Cancels any earlier render so that each new callback gets only one task working on the
        // main bitmap.
        if (task != null) {
            task.cancel(true);
        }
        task = new ImageHandleTask(activity, callback);
        // The thread pool lets this render run alongside other AsyncTasks instead of queuing
        // behind them on the default serial executor; the task's input is the activity's current
        // main bitmap.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity.mainBitmap);
    }

    @Override
    public void play() {
        rootView.setVisibility(View.VISIBLE);
        showKeyboard();
    }

    @Override
    public void pause() {

    }

    @Override
    public void stop() {
        hideKeyboard();
        // Shows the main image view again as this panel stops.
        activity.mainImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void release() {

    }

    public final class ImageHandleTask extends ImageTransformTask {

        public ImageHandleTask(EditImageActivity context, EditSaveInfo callback) {
            super(context, callback, colorConfig);
        }

        @Override
        public void handleImage(Canvas canvas, Matrix m) {
            if (stickers == null) {
                return;
            }
            // The display matrix maps bitmap coordinates to view coordinates, and sticker
            // positions are in view coordinates, so the inverse maps them back onto the bitmap.
            // For example, with display scale 0.5 and translation 100, the inverse has scale 2 and
            // translation -200, so a view x of 150 is drawn at 2*150-200=100 in the bitmap. Only
            // the scale and translation entries are used, and the translation is truncated to
            // whole pixels.
            Matrix matrix = mContext.mainImage.getDisplayMatrix(null);
            float[] matrixValues = new float[9];
            matrix.getValues(matrixValues);
            Matrix3 matrix3 = new Matrix3(matrixValues);
            float[] values = matrix3.invert().getValues();
            int translateX = (int) values[Matrix.MTRANS_X];
            int translateY = (int) values[Matrix.MTRANS_Y];
            float scaleX = values[Matrix.MSCALE_X];
            float scaleY = values[Matrix.MSCALE_Y];
            // save and restore keep this translate and scale from affecting anything drawn on the
            // canvas afterwards.
            canvas.save();
            canvas.translate(translateX, translateY);
            canvas.scale(scaleX, scaleY);
            for (TextStickerView textSticker : stickers) {
                textSticker.drawText(canvas, textSticker.layoutX, textSticker.layoutY, textSticker.scale,
                        textSticker.rotateAngle);
            }
            canvas.restore();
        }

        @Override
        public void onPostResult(Bitmap result) {
            if (stickers == null) {
                return;
            }
            // The sticker text is now part of the rendered bitmap, so each overlay view is emptied
            // and reset, and the list is cleared before the result becomes the main bitmap.
            for (TextStickerView view : stickers) {
                view.clearTextContent();
                view.resetView();
            }
            stickers.clear();
            activity.changeMainBitmap(result);
        }
    }

    /**
     * 生成指定颜色的圆角背景
     *
     * @param color
     * @return
     */
    public final Drawable createCornerBackground(@ColorInt int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // Uses a 4dp corner radius, converted to pixels for the current screen density.
        drawable.setCornerRadius(DimensionUtils.dpToPx(getContext(), 4.0F));
        return drawable;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated has bound the views, so initFromArguments and showKeyboard can
        // use textInput and colorSelector.
        initFromArguments();
        showKeyboard();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // The back button is the only view that uses this listener; the save button has its own.
        if (v.getId() == R.id.back_btn) {
            this.getActivity().onBackPressed();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.imageeditlibrary.editimage.fragment.AddTextEditFragment",container);
        View view = inflater.inflate(R.layout.image_edit_fragment_edit_image_add_text, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.imageeditlibrary.editimage.fragment.AddTextEditFragment");
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a render that is still pending when the fragment is destroyed.
        if (task != null && !task.isCancelled()) {
            task.cancel(true);
        }
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.imageeditlibrary.editimage.fragment.AddTextEditFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.imageeditlibrary.editimage.fragment.AddTextEditFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.imageeditlibrary.editimage.fragment.AddTextEditFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.imageeditlibrary.editimage.fragment.AddTextEditFragment");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // rootView is kept so that play and the save listener can show and hide the whole panel.
        rootView = view;
        View btn_back = view.findViewById(R.id.back_btn);
        textInput = (EditText) view.findViewById(R.id.text_input);
        saveButton = view.findViewById(R.id.save_btn);
        colorSelector = (ColorSelectorView) view.findViewById(R.id.colorSlider);
        btn_back.setOnClickListener(this);
        colorSelector.setOnColorSelectCallback(colorSelectCallback);
        saveButton.setOnClickListener(saveClickListener);
        textInput.addTextChangedListener(textWatcher);
    }

    public final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The hint is cleared while there is text and restored once the field is empty again.
            if (s.toString().length() > 0) {
                textInput.setHint("");
            } else {
                textInput.setHint(R.string.image_edit_input_hint);
            }
        }
    };

    public final View.OnClickListener saveClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            hideKeyboard();
            // Input is trimmed, so whitespace-only text counts as empty and the click does nothing
            // beyond hiding the keyboard.
            String inputText = textInput.getText().toString().trim();
            if (TextUtils.isEmpty(inputText)) {//为空不处理
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            if (stickers == null) {//无贴图列表时将结果返回给调用方
                setResultIntent(inputText);
                getActivity().finish();
            } else {
                // Uses the color actually shown in the field, as set by applyTextStyle. With a
                // white background this is black; without a background it is the picked color. A
                // bgColor of 0 means no background.
                int editColor = textInput.getCurrentTextColor();
                int bgColor = 0;
                if (hasBackground) {
                    bgColor = textColor;
                }
                activity.addTextSticker(inputText, editColor, bgColor,
                        operationType);
                activity.fragmentHelper.handleEvent(AddTextEditFragment.this, 8);
                // Hides the panel after the sticker is handed off; play makes it visible again.
                rootView.setVisibility(View.GONE);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Puts the same values as the sticker path into the result intent under the keys text,
     * textcolor, textBgColor and operationType.
     */
    public final void setResultIntent(String inputText) {
        int editColor = textInput.getCurrentTextColor();
        int bgColor = 0;
        if (hasBackground) {
            bgColor = textColor;
        }
        Intent intent = new Intent();
        intent.putExtra("text", inputText);
        intent.putExtra("textcolor", editColor);
        intent.putExtra("textBgColor", bgColor);
        intent.putExtra("operationType", operationType);
        getActivity().setResult(Activity.RESULT_OK, intent);
    }


    public void hideKeyboard() {
        // Does nothing if the fragment is detached or no view has focus, because the window token
        // comes from the focused view.
        if (this.getActivity() == null || this.getActivity().getCurrentFocus() == null) {
            return;
        }
        if (isKeyboardActive()) {
            InputMethodManager imm =
                    (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getActivity().getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public boolean isKeyboardActive() {
        InputMethodManager imm =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.isActive();
    }

    @Override
    public void setUserVisibleHint(boolean isUserVisible) {
        NBSFragmentSession.setUserVisibleHint(isUserVisible, getClass().getName());
        super.setUserVisibleHint(isUserVisible);
    }

    public void showKeyboard() {
        // The field is made focusable first, because requestFocus has no effect on a view that
        // cannot take focus.
        textInput.setFocusable(true);
        textInput.setFocusableInTouchMode(true);
        textInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) textInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(textInput, 0);
    }

    /**
     * Reads the initial mode, colors and text from the arguments, fills the field, then styles it
     * and syncs the selector so that both show the same state.
     */
    public final void initFromArguments() {
        String inputText = "";
        if (getArguments() != null) {
            colorConfig = getArguments().getInt("colorConfig", 0);
            // When arguments exist, a missing textColor falls back to RED and a missing
            // operationType reads as 0, which is add mode.
            operationType = getArguments().getInt("operationType");
            textColor = getArguments().getInt("textColor", Color.RED);
            int textBgColor = getArguments().getInt("textBgColor", 0);
            // A nonzero textBgColor switches on background mode and replaces textColor. For
            // example, textColor red with textBgColor white leaves textColor white, so
            // applyTextStyle shows black text on a white rounded background.
            hasBackground = textBgColor != 0;
            if (hasBackground) {
                textColor = textBgColor;
            }
            inputText = getArguments().getString("inputText", "");
        }
        // Only modify mode pre-fills the field with the existing text, and the cursor is placed at
        // its end; add mode starts empty.
        if (operationType == 1) {
            textInput.setText(inputText);
            if (!TextUtils.isEmpty(inputText)) {
                textInput.setSelection(inputText.length());
            }
        }
        applyTextStyle();
        // Passes the same color and mode to the selector, so the selector matches the styled
        // field.
        colorSelector.selectColor(textColor, hasBackground);
    }

    public final ColorSelectorView.OnColorSelectListener colorSelectCallback = new ColorSelectorView.OnColorSelectListener() {
        @Override
        public void onColorSelected(int color) {
            // Each selection restyles the field right away. In background mode the new color
            // becomes the background, and the text stays white or black.
            AddTextEditFragment.this.textColor = color;
            applyTextStyle();
        }

        @Override
        public void onSelectedChanged(boolean isBackgroundSelected) {
            // Turning the background on or off keeps the current textColor and only changes how
            // applyTextStyle uses it.
            AddTextEditFragment.this.hasBackground = isBackgroundSelected;
            applyTextStyle();
        }
    };

    /**
     * 只有在选择背景色并且为白色时，文本为黑色，否则为白色或选中色。。
     */
    public final void applyTextStyle() {
        // The background color is compared with the white color resource, so only that exact value
        // switches the text to black.
        if (hasBackground && textColor == getResources().getColor(R.color.image_edit_white)) {
            textInput.setTextColor(Color.BLACK);
            textInput.setHintTextColor(Color.BLACK);
        } else {
            textInput.setHintTextColor(Color.WHITE);
            textInput.setTextColor(hasBackground ? Color.WHITE : textColor);
        }
        // A null background removes any rounded background left over from an earlier
        // background-mode style.
        Drawable drawable = hasBackground ? createCornerBackground(textColor) : null;
        textInput.setBackground(drawable);
    }
}
