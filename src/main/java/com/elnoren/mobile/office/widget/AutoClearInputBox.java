/*
 * A single-line text field that shows a clear icon as its right compound drawable while it has
 * focus and contains text, and empties itself when that icon is tapped. Focus changes and text
 * changes both go through setClearIconVisible, and view mode overrides it to keep the icon hidden.
 * Text changes reach an optional listener only while the field is focused. On the first layout,
 * the cursor moves to the end of any preset text.
 */
package com.elnoren.mobile.office.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.elnoren.mobile.R;

public class AutoClearInputBox extends AppCompatEditText implements View.OnFocusChangeListener, TextWatcher {
  
  public interface OnEditorTextChangedListener {
    void onTextInput(CharSequence s);
  }
  
  public Drawable clearIcon;
  public boolean hasFocus;
  public boolean viewMode;
  public boolean needsInitialSelection = true;
  
  public OnEditorTextChangedListener editorListener;
  
  public AutoClearInputBox(Context context) {
    this(context, null);
  }
  
  public AutoClearInputBox(Context context, AttributeSet attrs) {
    this(context, attrs, android.R.attr.editTextStyle);
  }
  
  public AutoClearInputBox(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }
  
  public final void init() {
    // Index 2 is the right-hand drawable, so one set in XML is kept; otherwise the default clear
    // icon is loaded.
    clearIcon = getCompoundDrawables()[2];
    if (clearIcon == null) {
      clearIcon = getResources().getDrawable(R.drawable.edit_clear_icon);
    }
    // Bounds must be set because setCompoundDrawables, unlike the intrinsic-bounds variant, draws
    // a drawable using its own bounds.
    clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
    setClearIconVisible(false);
    setOnFocusChangeListener(this);
    addTextChangedListener(this);
    applySingleLine(); // 默认单行输入模式
  }
  
  /*============================================================================
   * 显示模式的设置
   * 支持单行
   * 支持密码
   * 支持长度限制
   =========================================================================== */
  
  public final void applySingleLine() {
    setSingleLine();
  }
  
  public void setSingleLineMode(boolean on) {
    setSingleLine(on);
  }
  
  public void setPasswordMode() {
    setTransformationMethod(PasswordTransformationMethod.getInstance());
  }
  
  public void setInputFilters(int maxLength) {
    setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
  }
  
  /*============================================================================
   * 清除按钮的显示和隐藏
   * 第一次进入设置光标的位置
   =========================================================================== */
  
  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    this.hasFocus = hasFocus;
    // Losing focus always hides the icon, whatever the text.
    if (hasFocus && getText() != null) {
      setClearIconVisible(getText().length() > 0);
    } else {
      setClearIconVisible(false);
    }
  }
  
  @Override
  public void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    
    // The flag makes this run once, on the first layout that reports a change, so later layouts do
    // not move a cursor the user has placed.
    if (changed && needsInitialSelection && getText() != null) {
      String text = getText().toString();
      if (!TextUtils.isEmpty(text)) {
        setSelection(text.length());
      }
      needsInitialSelection = false;
    }
  }
  
  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  
  }
  
  
  /*============================================================================
    * 输入监听
    =========================================================================== */
  
  @Override
  public void afterTextChanged(Editable s) {
  
  }
  
  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    // Changes made while unfocused, such as a programmatic setText, neither show the icon nor
    // reach the listener.
    if (hasFocus) {
      setClearIconVisible(s.length() > 0);
      if (editorListener != null) {
        editorListener.onTextInput(s);
      }
    }
  }
  
  
  /*============================================================================
    * 点击清除
    =========================================================================== */
  
  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_UP) {
      // A tap only counts while the right drawable is shown.
      if (getCompoundDrawables()[2] != null) {
        // The hit zone is the strip between the right drawable's outer edge and the inner padding.
        // With width 600, right padding 20, icon 40 and drawable padding 10, the total right
        // padding is 70, so x must lie between 530 and 580.
        boolean clearClicked = event.getX() > (getWidth() - getTotalPaddingRight()) && (event.getX() < ((getWidth() - getPaddingRight())));
        if (clearClicked) {
          // Clearing fires onTextChanged with empty text, which hides the icon when the field is
          // focused.
          setText("");
        }
      }
    }
    return super.onTouchEvent(event);
  }
  
  public void setClearIconVisible(boolean visible) {
    Drawable right = visible && !viewMode? clearIcon : null;
    setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
  }
  
  
  /*============================================================================
   * 外层传参的设置
   * 透传监听
   * ViewMode
   =========================================================================== */
  
  public void setViewMode(boolean enable) {
    // This only affects later calls to setClearIconVisible; an icon already shown stays until the
    // next focus or text change.
    this.viewMode = enable;
  }
  
  public void setClearDrawable(Drawable clearDrawable) {
    this.clearIcon = clearDrawable;
    clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
  }
  
  public void setOnEditorTextChangedListener(OnEditorTextChangedListener listener) {
    this.editorListener = listener;
  }
  
}
