/*
 * Builds a centred vertical panel with a white background that shows an error icon and a message
 * from an inflated layout. Its setters return the view itself, so the image and the text can be
 * chained after construction.
 */
package com.elnoren.mobile.office.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elnoren.mobile.R;

public class ASErrorLayout extends LinearLayout {

  public TextView messageView;
  public ImageView errorIcon;

  public ASErrorLayout(Context context) {
    this(context, null);
  }

  public ASErrorLayout(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ASErrorLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  /**
   * Runs from every constructor. The inflate must come before the two lookups, because messageTv
   * and errorIv only exist as children afterwards, and the setters below rely on those fields
   * being non-null.
   */
  public final void init() {
    setOrientation(VERTICAL);
    setGravity(Gravity.CENTER);
    setBackgroundColor(getResources().getColor(R.color.white));
    inflate(getContext(), R.layout.view_attendance_statistics_error, this);
    messageView = findViewById(R.id.messageTv);
    errorIcon = findViewById(R.id.errorIv);
  }

  public ASErrorLayout setErrorImage(int resId) {
    errorIcon.setImageResource(resId);
    return this;
  }

  public ASErrorLayout setMessage(String message) {
    messageView.setText(message);
    return this;
  }

  public ASErrorLayout setMessage(int textResId) {
    messageView.setText(textResId);
    return this;
  }

}
