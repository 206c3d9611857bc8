/*
 * A tappable tab that inflates its own layout, shows an optional label and reports clicks to the
 * TabHost that must be its direct parent. The attribute constructor reads the item id, label,
 * layout and initial selected flag before setupViews inflates the layout. TabHost reads that
 * selected flag when it finishes inflating and afterwards drives selection through setSelected.
 */
package com.elnoren.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

public class TabButton extends FrameLayout {

	/**
	 * Created in setupViews only when not already set, and reads the outer button's current itemId
	 * on each click.
	 */
	public TabClickListener clickListener;

	/**
	 * Stays -1 unless the itemId attribute or setItemId supplies a value; TabHost matches tabs by
	 * this value.
	 */
	public int itemId = -1;
	public String label;
	public int layoutResId;
	public ImageView iconView;
	public TextView labelView;
	public Drawable icon;
	
	public Context context;
	
	/**
	 * Initial selection taken from the selected attribute and read only by
	 * TabHost.onFinishInflate. Later selection lives in the view's own selected state.
	 */
	public boolean selected;

	public TabButton(Context context) {
		super(context);
		// This constructor reads no attributes, so setupViews inflates the default tab layout.
		layoutResId = R.layout.tab_button;
		setupViews();
	}

	public TabButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabButton);
		itemId = a.getInteger(R.styleable.TabButton_itemId, -1);
		label = a.getString(R.styleable.TabButton_label);
		layoutResId = a.getResourceId(R.styleable.TabButton_tabLayout, 
				R.layout.tab_button);

		selected = a.getBoolean(R.styleable.TabButton_selected, false);
		a.recycle();
		
		setupViews();
	}
	
	/**
	 * Must run after layoutResId, icon and label are set. The label branch needs the inflated
	 * layout to contain tab_button_label.
	 */
	public final void setupViews() {
		if (clickListener == null) {
			clickListener = new TabClickListener();
		}
		setOnClickListener(clickListener);

		// Inflates the layout straight into this FrameLayout, so its views become children of the
		// button.
		LayoutInflater.from(getContext()).inflate(layoutResId, this);
		if (icon != null) {
			iconView = (ImageView) findViewById(R.id.tab_button_icon);
			iconView.setImageDrawable(icon);
		}

		if (label != null) {
			labelView = (TextView) findViewById(R.id.tab_button_label);
			labelView.setText(label);
		}
	}
	
	public int getItemId() {
		return itemId;
	}
	
	/**
	 * Throws IllegalStateException unless the direct parent is a TabHost, so a button nested
	 * deeper fails on click.
	 */
	public TabHost getTabHost() {
		ViewParent vp = getParent();
		if (!(vp instanceof TabHost)) {
			throw new IllegalStateException("TabButton should be in a TabHost.");
		}
		
		return (TabHost) vp;
	}
	
	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	// Forwards clicks to the enclosing TabHost.
	@NBSInstrumented
	public class TabClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			NBSActionInstrumentation.onClickEventEnter(v);
			// TabHost decides whether the selection actually happens; the same-tab and listener
			// checks live there.
			getTabHost().selectTab(itemId, TabButton.this);
			NBSActionInstrumentation.onClickEventExit();
		}
	}
}
