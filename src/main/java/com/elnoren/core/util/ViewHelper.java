/*
 * Fills public View-typed fields by looking up resource ids by name, in an activity or inside a
 * parent view, and offers setters that ignore null views. Each injection looks for the @ViewInject
 * value first, then for the field's own name. Both names resolve through getResIdByName against
 * the app package's "id" resources.
 */
package com.elnoren.core.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.kyleduo.switchbutton.SwitchButton;

import inject.ViewInject;

import java.lang.reflect.Field;

public class ViewHelper {
	/**
	 * getIdentifier returns 0 when no id of that name exists, and that lookup then finds no view.
	 */
	public static final int getResIdByName(Context context, String name) {
		String packageName = context.getPackageName();
		return context.getResources().getIdentifier(name, "id", packageName);
	}

	/**
	 * Only public fields (getFields) whose type is a View are touched. Each of them is assigned,
	 * even with null when neither name resolves, which overwrites any earlier value. It only finds
	 * views once the activity's content view has been set.
	 */
	public static <T extends View> void injectActivityViews(Activity mActivity) {

		Field[] allField = mActivity.getClass().getFields();
		for (Field f : allField) {
			if (View.class.isAssignableFrom(f.getType())) {
				ViewInject v = f.getAnnotation(ViewInject.class);

				View value = null;
				if (v != null) {
					value = AndroidUtil.findActivityView(mActivity, getResIdByName(mActivity, v.value()));
				}
				// fall back to the field name when no annotated view was found
				if (value == null) {
					value = AndroidUtil.findActivityView(mActivity, getResIdByName(mActivity, f.getName()));
				}
				try {
					// If the found view does not fit a narrower field type, set throws; the trace
					// is printed and that field keeps its old value.
					f.set(mActivity, value);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Same lookup as injectActivityViews, but it searches only the parent's subtree; mContext
	 * serves only to resolve the names.
	 */
	public static <T extends View> void injectViews(T parent, Context mContext) {
		Field[] allField = parent.getClass().getFields();

		for (Field f : allField) {
			if (View.class.isAssignableFrom(f.getType())) {
				ViewInject v = f.getAnnotation(ViewInject.class);

				View value = null;
				if (v != null) {
					value = AndroidUtil.findChildView(parent, getResIdByName(mContext, v.value()));
				}
				// fall back to the field name when no annotated view was found
				if (value == null) {
					value = AndroidUtil.findChildView(parent, getResIdByName(mContext, f.getName()));
				}
				try {
					f.set(parent, value);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * A null button counts as unchecked.
	 */
	public static boolean isSwitchChecked(SwitchButton switchButton) {
		if (switchButton == null)
			return false;
		return switchButton.isChecked();
	}
	public static void setSwitchChecked(SwitchButton switchButton, boolean checked) {
		if (switchButton == null)
			return;
		switchButton.setChecked(checked);
	}

	public static void setViewClickable(View view, boolean clickable) {
		if (view != null)
			view.setClickable(clickable);
	}

	public static void setViewEnabled(View view, boolean enabled) {
		if (view != null)
			view.setEnabled(enabled);
	}

	/**
	 * A null hint is shown as empty.
	 */
	public static void setHintText(TextView textView, CharSequence text) {
		if (textView != null)
			textView.setHint((text == null ? "" : text));
	}

	public static void setImageRes(ImageView imageView, @DrawableRes int resId) {
		if (imageView != null)
			imageView.setImageResource(resId);
	}

	public static void setClickListener(View view, View.OnClickListener clickListener) {
		if (view != null)
			view.setOnClickListener(clickListener);
	}

	public static void setOnClick(View view, View.OnClickListener clickListener) {
		setClickListener(view, clickListener);
	}

	/**
	 * Any view that is not a TextView, Button subclasses aside, is silently ignored.
	 */
	public static void setText2(View view, CharSequence text) {
		if (view instanceof TextView) {
			((TextView)view).setText((text == null ? "" : text));
		}
	}

	public static void setTextString(View view, String text) {
		if (view instanceof TextView) {
			((TextView)view).setText((text == null ? "" : text));
		}
	}

	public static void setVisibility(View view, int visibility) {
		if (view != null)
			view.setVisibility(visibility);
	}

	/**
	 * false maps to GONE, not INVISIBLE, so the view also gives up its layout space.
	 */
	public static void setVisible(View view, boolean visible) {
		setVisibility(view, visible ? View.VISIBLE : View.GONE);
	}
}
