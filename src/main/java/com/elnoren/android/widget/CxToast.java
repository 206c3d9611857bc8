/*
 * Wraps a platform Toast whose view is a ToastView inflated from a layout chosen by a process-wide
 * ToastConfig. The static config is built from ToastConfigBuilder defaults by the class's own
 * static initializer, and setConfig or a builder's apply can replace it. Each new CxToast reads
 * the config once in its constructor, so later changes affect only toasts created afterwards. The
 * factory methods create an instance and push text into its ToastView, and the chainable setters
 * forward to the Toast before show is called.
 */
package com.elnoren.android.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

public class CxToast {

  public final Toast toast;

  /**
   * Not final, because setView replaces it together with the Toast's view. Both setText overloads
   * write through this field rather than through toast.getView().
   */
  public ToastView view;

  public CxToast(Context context) {
    final Toast toast = new Toast(context);
    LayoutInflater inflater = (LayoutInflater)  context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // The root of config.layoutRes must be a ToastView subclass, otherwise this cast throws
    // ClassCastException. It is inflated with no parent, so the root's layout params from XML are
    // not applied.
    final ToastView view = (ToastView) inflater.inflate(config.layoutRes, null);
    toast.setView(view);
    // Config offsets are in dp and are converted to pixels, then truncated by the int cast. With
    // the default yOffset of 160 at a density of 2.0, the Toast gets 320 px; at a density of 0.75,
    // a 3 dp offset becomes 2.25 and then 2.
    toast.setGravity(config.gravity, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, config.xOffset, context.getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, config.yOffset, context.getResources().getDisplayMetrics()));
    toast.setDuration(config.duration);
    this.toast =  toast;
    this.view = view;
  }

  @NonNull
  public static CxToast create(@NonNull Context context) {
    return new CxToast(context);
  }

  public void cancel() {
    toast.cancel();
  }

  public int getDuration() {
    return toast.getDuration();
  }

  public int getGravity() {
    return toast.getGravity();
  }

  public float getHorizontalMargin() {
    return toast.getHorizontalMargin();
  }

  public float getVerticalMargin() {
    return toast.getVerticalMargin();
  }

  /**
   * Reads the view back from the Toast, so it reflects the latest setView. The cast assumes the
   * Toast still holds a ToastView.
   */
  public ToastView getView() {
    return (ToastView) toast.getView();
  }

  public int getXOffset() {
    return toast.getXOffset();
  }

  public int getYOffset() {
    return toast.getYOffset();
  }

  public CxToast setDuration(int duration) {
    toast.setDuration(duration);
    return this;
  }

  /**
   * Unlike ToastConfig, these offsets reach Toast.setGravity unconverted, so they are in pixels,
   * not dp.
   */
  public CxToast setGravity(int gravity, int xOffset, int yOffset) {
    toast.setGravity(gravity, xOffset, yOffset);
    return this;
  }

  public CxToast setMargin(float horizontalMargin, float verticalMargin) {
    toast.setMargin(horizontalMargin, verticalMargin);
    return this;
  }

  public CxToast setText(@StringRes int resId) {
    view.setText(resId);
    return this;
  }

  public CxToast setText(@NonNull CharSequence s) {
    view.setText(s);
    return this;
  }

  public CxToast setView(@NonNull ToastView view) {
    toast.setView(view);
    this.view = view;
    return this;
  }

  public void show() {
    toast.show();
  }

  public static ToastConfig config;

  static {
    // Runs at class initialization, before any constructor can read config, so config starts out
    // holding the builder defaults.
    configBuilder().apply();
  }

  public static ToastConfig setConfig(ToastConfig config){
    return CxToast.config = config;
  }

  public static ToastConfig.ToastConfigBuilder configBuilder(){
    return new ToastConfig.ToastConfigBuilder();
  }

  /**
   * 创建一个带有文本的Toast
   * @param context 上下文
   * @param text 文本
   * @return Toast
   */
  public static CxToast makeText(Context context, CharSequence text){
    return new CxToast(context).setText(text);
  }

  /**
   * 创建一个带有文本的Toast
   * @param context 上下文
   * @param resId 文本ID
   * @return Toast
   */
  public static CxToast makeText(Context context, @StringRes int resId){
    return new CxToast(context).setText(resId);
  }

  public static class ToastConfig{

    @LayoutRes
    public final int layoutRes;
    /**
     * {@link Gravity}
     */
    public final int gravity;
    /**
     * 单位dp
     */
    public final int xOffset;
    /**
     * 单位dp
     */
    public final int yOffset;

    public final int duration;

    /**
     * Copies the builder's current field values, so later edits to the builder do not change this
     * config.
     */
    public ToastConfig(ToastConfigBuilder builder){
      this.layoutRes = builder.layoutRes;
      this.gravity = builder.gravity;
      this.xOffset = builder.xOffset;
      this.yOffset = builder.yOffset;
      this.duration = builder.duration;
    }

    /**
     * Defaults are the bundled toast layout, bottom gravity, no horizontal offset, a 160 dp
     * vertical offset and a short duration.
     */
    public static class ToastConfigBuilder{
      @LayoutRes
      public int layoutRes = R.layout.cx_widget_toast_view;

      /**
       * {@link Gravity}
       */
      public int gravity = Gravity.BOTTOM;
      /**
       * 单位dp
       */
      public int xOffset;
      /**
       * 单位dp
       */
      public int yOffset = 160;

      public int duration = Toast.LENGTH_SHORT;

      public ToastConfigBuilder setXOffset(int xOffset) {
        this.xOffset = xOffset;
        return this;
      }

      public ToastConfigBuilder setDuration(int duration) {
        this.duration = duration;
        return this;
      }

      public ToastConfigBuilder setGravity(int gravity) {
        this.gravity = gravity;
        return this;
      }

      public ToastConfigBuilder setLayoutRes(@LayoutRes int layoutRes) {
        this.layoutRes = layoutRes;
        return this;
      }

      public ToastConfigBuilder setYOffset(int yOffset) {
        this.yOffset = yOffset;
        return this;
      }

      /**
       * Builds a fresh ToastConfig from this builder and makes it the shared config for every
       * CxToast constructed afterwards; existing instances keep their settings.
       */
      public void apply(){
        setConfig(new ToastConfig(this));
      }
    }
  }

  // makeText under the other names the callers use.

  public static CxToast make(Context context, CharSequence text) {
    return makeText(context, text);
  }

  /**
   * The only alias that takes a string resource; it forwards to the resId overload of makeText.
   */
  public static CxToast makeTextRes(Context context, @StringRes int resId) {
    return makeText(context, resId);
  }

  public static CxToast fromText(Context context, CharSequence text) {
    return makeText(context, text);
  }

  public static CxToast makeMessage(Context context, CharSequence text) {
    return makeText(context, text);
  }

  public static CxToast makeTextFromString(Context context, CharSequence text) {
    return makeText(context, text);
  }
}
