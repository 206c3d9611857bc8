/*
 * Builds a floating action menu and places it next to an anchor view. The constructor inflates the
 * popup layout and records where the anchor sits on screen. Callers queue items with addAction,
 * then showPopup turns them into rows through fillActionViews and createActionView, measures the
 * result and picks the side and x offset. It then lines up the arrow with showArrow, chooses an
 * enter animation with applyAnimation and shows the window. Clicking a row runs its listener and
 * then dismisses the window.
 */
package com.elnoren.reader;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.android.log.LogFacade;
import com.elnoren.core.util.PopupManager;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;

public class ActionPopupWindow extends ActionPopupBase
{
	public		static final String		TAG				= "s";
	public		final		Context					context;
	public		final		LayoutInflater			inflater;
	public		final		ImageView				arrowUp;
	public		final		ImageView				arrowDown;
	public		final		View					rootView;
	/**
	 * Rows are built in list order, and a duplicate item becomes a row of its own.
	 */
	public		ArrayList<ReaderMenuItem>			actions			= new ArrayList<ReaderMenuItem> ();
	public		ViewGroup				tracksContainer;
	public		Rect					anchorRect;
	/**
	 * Holds one of the ANIM_ constants; for any other value applyAnimation leaves the window's
	 * animation as it was.
	 */
	public		int						animStyle;
	public		LinearLayout			scrollContainer;

	public static final int ANIM_LEFT = 1;
	public static final int ANIM_RIGHT = 2;
	public static final int ANIM_CENTER = 3;
	public static final int ANIM_REFLECT = 4;
	public static final int ANIM_AUTO = 5;
	
	public ActionPopupWindow (View anchor, View loadingView)
	{
		super (anchor, loadingView);
		this.context = anchor.getContext ();
		this.inflater = ( LayoutInflater ) this.context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
		this.rootView = ( ViewGroup ) this.inflater.inflate (R.layout.popup, null);
		this.arrowDown = ( ImageView ) this.rootView.findViewById (R.id.arrow_down);
		this.arrowUp = ( ImageView ) this.rootView.findViewById (R.id.arrow_up);
		this.setContentView (this.rootView);
		this.tracksContainer = ( ViewGroup ) this.rootView.findViewById (R.id.tracks);
		this.scrollContainer = ( LinearLayout ) this.rootView.findViewById (R.id.sc);
		this.animStyle = ANIM_AUTO;
		int[] location = new int[2];
		anchor.getLocationOnScreen (location);
		// The anchor rectangle is taken once here, so showPopup and getAvailableHeight use where
		// the anchor was at construction time.
		this.anchorRect = new Rect (location[0], location[1], location[0] + anchor.getWidth (), location[1] + anchor.getHeight ());
	}

	public void addAction (ReaderMenuItem action)
	{
		// An added item only appears when fillActionViews next rebuilds the rows, which showPopup
		// does on every call.
		this.actions.add (action);
	}

	public final void fillActionViews ()
	{
		// Clearing first stops repeated showPopup calls from stacking duplicate rows.
		this.tracksContainer.removeAllViews ();
		// 布局模式 1 时只显示单个视图
		if ( this.layoutMode == 1 )
		{
			this.tracksContainer.addView (this.singleActionView);
			return;
		}
		for ( int i = 0; i < this.actions.size (); i++ )
		{
			String title = this.actions.get (i).getTitle ();
			Drawable icon = this.actions.get (i).getIcon ();
			View.OnClickListener listener = this.actions.get (i).getListener ();
			Object tag = this.actions.get (i).getTag ();
			final View container = this.createActionView (title, icon, listener);
			// The item's tag goes onto the row view, and the click wrapper passes that same view
			// to the listener, so the listener can read the tag back with getTag.
			container.setTag (tag);
			container.setFocusable (true);
			container.setClickable (true);
			this.tracksContainer.addView (container);
		}
	}

	public final View createActionView (String title, Drawable icon, final View.OnClickListener listener)
	{
		final LinearLayout item = ( LinearLayout ) this.inflater.inflate (R.layout.action_item, null);
		ImageView iconImage = ( ImageView ) item.findViewById (R.id.icon);
		TextView iconTitle = ( TextView ) item.findViewById (R.id.title);
		// A null icon or title leaves whatever the action_item layout defines for that view.
		if ( icon != null )
		{
			iconImage.setImageDrawable (icon);
		}
		if ( title != null )
		{
			iconTitle.setText (title);
		}
		// Without a listener the row gets no click handler, so clicking it does not dismiss the
		// popup.
		if ( listener != null )
		{
			item.setOnClickListener (new View.OnClickListener ()
			{
				@Override
				public void onClick (View v)
				{
					NBSActionInstrumentation.onClickEventEnter(v);
					// The listener receives the inflated row, and the popup is dismissed only
					// after the listener returns; if the listener throws, both the dismiss and the
					// instrumentation exit call are skipped.
					listener.onClick (item);
			        ActionPopupWindow.this.popupWindow.dismiss ();
					NBSActionInstrumentation.onClickEventExit();
				}
			});
		}
		return item;
	}
	
	public int getAvailableHeight(){
		Display display =  windowManager.getDefaultDisplay();  
		// Returns the space below the anchor in pixels; showPopup compares it with the anchor's
		// top to decide whether the menu opens upward.
		return display.getHeight() - anchorRect.bottom;
	}

	/** Height of the whole display. */
	public int getScreenHeight(){
		return windowManager.getDefaultDisplay().getHeight();
	}

	public void setAnimStyleIndex(int index){
		animStyle = index;
	}

	public final void applyAnimation(int screenWidth,int anchorCenterX, boolean up){
		int width = arrowUp.getMeasuredWidth();
		// position is the left edge of an arrow centred on the anchor. With ANIM_AUTO on a
		// 1080-pixel screen the bounds are 270 and 810, so 200 picks the left style, 600 the
		// centre style and 900 the right style; exactly 270 counts as left and exactly 810 as
		// right.
		int position = anchorCenterX - width / 2;
		switch (animStyle) {
		case ANIM_LEFT:
			this.popupWindow.setAnimationStyle (up ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
			break;
		case ANIM_CENTER:
			this.popupWindow.setAnimationStyle (up ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
			break;
		case ANIM_REFLECT:
			this.popupWindow.setAnimationStyle (up ? R.style.Animations_PopUpMenu_Reflect : R.style.Animations_PopDownMenu_Reflect);
			break;
		case ANIM_RIGHT:
			this.popupWindow.setAnimationStyle (up ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
			break;
		case ANIM_AUTO:{
			if(position<=screenWidth/4){
				this.popupWindow.setAnimationStyle (up ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
			}
			else if(position>screenWidth/4 && position<screenWidth/4*3){
				this.popupWindow.setAnimationStyle (up ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
			}
			else{
				this.popupWindow.setAnimationStyle (up ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
			}
			break;
		}
		default:
			break;
		}
		
	}
	public void applyReadMode(int mode)
	{
		// 1 为夜间模式
		if(mode == 1)
		{
			arrowUp.setImageResource(R.drawable.arrow_up_night);
			arrowDown.setImageResource(R.drawable.arrow_down_night);
			scrollContainer.setBackgroundResource(R.drawable.popup_night);
		}
		else
		{
			// Any mode other than 1 restores the day arrows and background.
			arrowUp.setImageResource(R.drawable.arrow_up);
			arrowDown.setImageResource(R.drawable.arrow_down);
			scrollContainer.setBackgroundResource(R.drawable.popup);
		}
	}

	public void showPopup ()
	{
		this.preShow ();
		this.fillActionViews ();
		this.rootView.setLayoutParams (new ViewGroup.LayoutParams (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));	
		this.rootView.measure (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int rootHeight = this.rootView.getMeasuredHeight ();
		int rootWidth = this.rootView.getMeasuredWidth ();
		LogFacade.createWriter().info(TAG, "rootHeight:" + rootHeight + ", rootWidth:" + rootWidth);
		int screenWidth = this.windowManager.getDefaultDisplay ().getWidth ();
		int arrowWidth = arrowUp.getMeasuredWidth();
		// When the natural width is wider than the screen, the root is measured again with
		// FILL_PARENT and the new size replaces the first one.
		if ( rootWidth > screenWidth )
		{
			this.rootView.setLayoutParams (new ViewGroup.LayoutParams (ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			this.rootView.measure (ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			rootHeight = this.rootView.getMeasuredHeight ();
			rootWidth = this.rootView.getMeasuredWidth ();
			LogFacade.createWriter().info(TAG, "rootHeight:" + rootHeight + ", rootWidth:" + rootWidth);
		}
		int xPos = 0;
		int yPos = 0;
		int anchorCenterX = this.anchorRect.centerX ();
		int top = this.anchorRect.top;
		int availableHeight = getAvailableHeight();
		boolean ABOVE_DOWN = false;
		// The menu opens upward when there is more room above the anchor's top than below its
		// bottom. For example, a display height of 1920 with the anchor spanning 1500 to 1600
		// leaves 320 below, and 1500 > 320.
		if (top > availableHeight) {
			ABOVE_DOWN = true;
		}
		// The menu is pinned to the left edge when the anchor centre is too close to it, to the
		// right edge when too close to that, and otherwise centred. With a 1080 screen, a 400-wide
		// root and a 40-wide arrow the limit is 360, so a centre of 540 gives 540 - 200 = 340.
		if ( anchorCenterX < ( rootWidth - arrowWidth ) )
		{
			xPos =  0;
			LogFacade.createWriter().info("QuickAction", "xPos:" + xPos + ", anchorCenterX:"+anchorCenterX + ", (rootWidth - arrowWidth):"+(rootWidth - arrowWidth));
		} else {
			if (screenWidth - anchorCenterX < (rootWidth - arrowWidth)) {
				xPos = screenWidth - rootWidth;
			} else {
				xPos = anchorCenterX - rootWidth / 2;
			}
			LogFacade.createWriter().info("QuickAction", "xPos:" + xPos);
		}
		if (ABOVE_DOWN)
		{
			// A menu taller than the space above the anchor is placed 15 pixels from the top, and
			// its scroll container is capped at the anchor's top minus the anchor's height, e.g.
			// 1500 - 100 = 1400.
			if ( rootHeight > top )
			{
				yPos = 15;
				ViewGroup.LayoutParams l = this.scrollContainer.getLayoutParams ();
				l.height = top - this.anchorView.getHeight ();
			}
			else
			{
				yPos = this.anchorRect.top - rootHeight;
			}
		}
		else
		{
			yPos = this.anchorRect.bottom;
			// When the menu opens downward, the scroll container is capped at the space below the
			// anchor.
			if ( rootHeight > availableHeight )
			{
				ViewGroup.LayoutParams l = this.scrollContainer.getLayoutParams ();
				l.height = availableHeight;
			}
		}
		// yOffset is not declared here; it moves the final position up by that many pixels.
		yPos -= yOffset;
		int whichArrow = 0;
		whichArrow = ABOVE_DOWN ? R.id.arrow_down : R.id.arrow_up;
		// The arrow offset is measured from the popup's left edge, so with xPos 340 and an anchor
		// centre of 540 the arrow is centred 200 pixels in.
		this.showArrow (whichArrow, anchorCenterX - xPos);
		this.applyAnimation(screenWidth, anchorCenterX, ABOVE_DOWN);
		this.popupWindow.showAtLocation (this.anchorView, Gravity.NO_GRAVITY, xPos, yPos);
		PopupManager.getInstance().addPopup(popupWindow);
	}

	public final void showArrow (int whichArrow, int requestedX)
	{
		final View showArrow = ( whichArrow == R.id.arrow_up ) ? this.arrowUp : this.arrowDown;
		ImageView hideArrow = ( whichArrow == R.id.arrow_up ) ? this.arrowDown : this.arrowUp;
		// Both arrows are placed using the up arrow's measured width. The hidden arrow is made
		// INVISIBLE rather than GONE, so it still takes up its space in the layout.
		int arrowWidth = this.arrowUp.getMeasuredWidth ();
		showArrow.setVisibility (View.VISIBLE);
		ViewGroup.MarginLayoutParams param = ( ViewGroup.MarginLayoutParams ) showArrow.getLayoutParams ();
		param.leftMargin = requestedX - arrowWidth / 2;
		hideArrow.setVisibility (View.INVISIBLE);
	}
}
