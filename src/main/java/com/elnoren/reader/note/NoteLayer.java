/*
 * Draws one note mark over a book page as its own view and lets the user drag it; the type field
 * picks a line, rectangle, freehand stroke or link tag. bind sets geometry and paint, and onDraw
 * calls applyLayout, which places the view from the base bounds, zoom and offset that applyZoom
 * sets. A drag in onTouchEvent moves left/top, and on release commitPosition maps the box back to
 * unzoomed page coordinates and saves it through the container's note parser. hide puts the layer
 * back in the container's pool and resets it, so bind must run again before reuse.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import org.w3c.dom.Element;

@NBSInstrumented
public class NoteLayer extends View implements NoteTool {

	/**
	 * Padded box computed in bind, including the book offset; commitPosition keeps its width and
	 * height as the note's unzoomed size.
	 */
	public float boxLeft,boxTop,boxRight,boxBottom;
	/**
	 * Unpadded note corners, ordered by bind so min is never greater than max.
	 */
	public float minX,maxX,minY,maxY;
	public int type;
	public Canvas canvas;
	public Paint paint;
	/**
	 * Geometry relative to the box; bind fills it with the diagonal (0,0) to (width,height), and
	 * onDraw scales it by zoom and shifts it by padding.
	 */
	public float[] points;
	public Context context;
	public float left ,top ,right ,bottom;
	public boolean moved;
	/**
	 * Raw screen position at ACTION_DOWN, so a link tag can tell a tap from a drag of more than 5
	 * pixels.
	 */
	public int downX,downY;
	/**
	 * Gap between the finger and the view's top-left at ACTION_DOWN, which keeps the grab point
	 * under the finger while dragging.
	 */
	public int touchOffsetX,touchOffsetY;
	public boolean selected,active,attached,needsLayout,shadowed;
	/**
	 * Margin around the note that applyLayout and onDraw never scale by zoom.
	 */
	public int padding=15;
	public int color;
	public Element element,tagElement;
	public float paintWidth;
	public float initialValue,zoom;
	public NoteView noteView;
	public NoteLinkAction noteLink;
	public LiberalLine liberalLine;
	//未缩放、未偏移时的边界
	public float baseLeft,baseTop,baseRight,baseBottom;
	/**
	 * initialized gates onDraw and reset; recycled turns hide, applyLayout and commitPosition into
	 * no-ops from reset until the next bind.
	 */
	public boolean initialized,recycled;
	public float offsetX,offsetY;
	public NoteContainer container;
	public NotePopViewContainer popContainer;
	
	public NoteLayer(Context context) {
		super(context);
		
		this.context = context;
		setBackgroundColor( 0x01000000 );
		active = false;
		attached = false;
		needsLayout = false;
		shadowed = false;
		zoom=1;
		initialized=false;
		type=-1;
		offsetX=0;
		offsetY=0;
	}
	
	/**
	 * A null view returns before anything is set. A null textPaint takes color, style, cap and
	 * width from the view's paint instead. container must be non-null because its book offset is
	 * read below.
	 */
	public void bind(float x1, float y1, float x2, float y2, NoteView view, Paint textPaint, NoteContainer container, NotePopViewContainer popViewContainer) {
		if(view==null)
			return;
		this.noteView = view;

		this.container= container;
		this.popContainer = popViewContainer;
		paint = new Paint();
		if (textPaint != null) {
			this.color = textPaint.getColor();
			paint.setColor( color );
			paint.setAntiAlias( true );
			paint.setDither( false );
			paint.setStyle( textPaint.getStyle() );
			paint.setStrokeJoin( Paint. Join. ROUND );
			paint.setStrokeCap( textPaint.getStrokeCap() );
			paintWidth = textPaint.getStrokeWidth();
			paint.setStrokeWidth( paintWidth );
		} else {
			this.color = view. paintColor;
			paint.setColor( color );
			paint.setAntiAlias( true );
			paint.setDither( false );
			paint.setStyle( view. paint.getStyle() );
			paint.setStrokeJoin( Paint. Join. ROUND );
			paint.setStrokeCap( view. paint.getStrokeCap() );
			paintWidth = view. paint.getStrokeWidth();
			paint.setStrokeWidth( paintWidth );
		}
		offsetX=0;
		offsetY=0;
		selected= false;
		// Orders the two corners into min/max. For example (10,50) and (30,20) hit the x1<x2,
		// y1>y2 branch, giving minX 10, maxX 30, minY 20, maxY 50.
		if ((x1 > x2) && y1 == y2) {
			minX = x2;
			maxX = x1;
			minY = y1;
			maxY = y2;
		} else if ((y1 > y2) && (x1 == x2)) {
			minX = x1;
			maxX = x2;
			minY = y2;
			maxY = y1;
		} else if (x1 > x2 && y1 < y2) {
			minX = x2;
			maxX = x1;
			minY = y1;
			maxY = y2;
		} else if (x1 < x2 && y1 > y2) {
			minX = x1;
			maxX = x2;
			minY = y2;
			maxY = y1;
		} else if (x1 > x2 && y1 > y2) {
			minX = x2;
			maxX = x1;
			minY = y2;
			maxY = y1;
		} else {
			minX = x1;
			minY = y1;
			maxX = x2;
			maxY = y2;
		}
		// With padding 15, offset 0, minX 10 and maxX 30, the box runs from -5 to 45; the same
		// values seed the current and base bounds.
		boxLeft = minX - padding + container.getBookOffsetX();
		boxTop = minY - padding;
		boxRight = maxX + padding + container.getBookOffsetX();
		boxBottom = maxY + padding;
		left = boxLeft;
		top = boxTop;
		right = boxRight;
		bottom = boxBottom;
		baseLeft = left;
		baseTop = top;
		baseRight = right;
		baseBottom = bottom;
		points = new float[4];
		points[0] = 0;
		points[1] = 0;
		points[2] = maxX - minX;
		points[3] = maxY - minY;
		active = true;
		initialized=true;
		recycled=false;
	}
	
	@Override
	public void hide() {
		// Skips a layer already returned to the pool, so it is not deleted or pooled twice.
		if(recycled){
			return;
		}
		container.mNoteParser.deleteNote(this, null);
		container. activeLayers.remove(this);
		container. layerPool.add(this);
		reset();		
	}
	
	@Override
	public void clear() {
		if (this.paint != null) {
			// Adds a shadow layer to the paint and redraws; commit removes it again.
			this.paint.setShadowLayer(5.0F, 3.0F, 3.0F, -1608573153);
		}
		invalidate();
	}
	
	@Override
	public void commit() {
		setBackgroundColor( 0x01000000 );
		if (paint != null) {
			paint.clearShadowLayer();
		}
		invalidate();
	}
	
	/**
	 * Recomputes bounds only when needsLayout is set, but calls layout every time, so a drag's new
	 * left/top takes effect on the next draw.
	 */
	public final void applyLayout() {
		if (recycled) {
			return;
		}
		if (needsLayout) {
			// At zoom 1 the base bounds are just shifted, and the container is scrolled to the
			// origin with vertical scrolling turned off.
			if (zoom == 1) {				
				container. scrollTo(0, 0);
				container.allowVerticalScroll=false;
				left = baseLeft + offsetX;
				top = baseTop + offsetY;
				right = baseRight + offsetX;
				bottom = baseBottom + offsetY;
				paint.setStrokeWidth( paintWidth );
			} else {
				// Scales the unpadded content edge and keeps the padding fixed. With baseLeft 85,
				// padding 15, book offset 0, zoom 2 and offsetX 0: (85+15)*2 - 15 = 185.
				left = (baseLeft + padding-container.getBookOffsetX())*zoom + offsetX-padding+container.getBookOffsetX();
				top =( baseTop + padding)*zoom + offsetY -padding;
				right = (baseRight-padding-container.getBookOffsetX())*zoom + offsetX+padding+container.getBookOffsetX();
				bottom = (baseBottom-padding)*zoom + offsetY + padding;
				paint.setStrokeWidth( paintWidth * zoom );
			}
			needsLayout = false;
		}
		layout((int)left, (int)top, (int)right, (int)bottom);
	}
	
	public void applyZoom(float zoom, float offsetX, float offsetY) {
		this.zoom = zoom;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		needsLayout = true;
		applyLayout();
		invalidate();
	}
	
	/**
	 * Takes the current, possibly zoomed, bounds as the new base.
	 */
	public void saveBounds() {
		baseLeft = left;
		baseTop = top;
		baseRight = right;
		baseBottom = bottom;
	}
	
	public void commitPosition() {
		if (recycled) {
			return;
		}
		// Maps the padded top-left back to unzoomed page space: the page's top-left point is
		// subtracted and the result divided by zoom. At zoom 2, left 185, padding 15 and page x 0,
		// x is 200/2 = 100, so baseLeft becomes 85 plus the book offset.
		PointF point = new PointF( (left + padding-container.getPageLTPoint().x)/zoom, (top + padding-container.getPageLTPoint().y)/zoom);
		baseLeft = point.x-padding+container.getBookOffsetX();
		baseTop = point.y-padding;
		baseRight = baseLeft + (boxRight -boxLeft);
		baseBottom = baseTop + (boxBottom -boxTop);
		// These locals hide the fields and hold how far the note moved from its bind-time box;
		// only freehand points need that shift.
		float offsetX=baseLeft-boxLeft;
		float offsetY=baseTop-boxTop;
		// 自由画线需同步平移其点
		if(type==5){
			liberalLine.offsetPoints(offsetX, offsetY);
		}
		container.mNoteParser.updateElement(this, null, point);
	}
	
	public int getColor() {
		return this.color;
	}
	
	public int getPenWidth() {
		return (int) this.paintWidth;
	}
	
	public LiberalLine getmLiberalLine() {
		return liberalLine;
	}
	
	public NoteLinkAction getmNoteLink() {
		return noteLink;
	}
	
	public NoteView getmNoteView() {
		return noteView;
	}
	
	public float getmPaintCurWidth() {
		return this.paintWidth;
	}
	
	public float getmZoomCurValue() {
		return this.zoom;
	}
	
	@Override
	public boolean isSelected() {
		return this.selected;
	}
	
	/**
	 * Does nothing unless bind has run. Sets every bound to -1 as a marker, drops the container,
	 * paint and elements, and marks the layer recycled.
	 */
	public void reset() {
		if (!initialized) {
			return;
		}
		active = false;
		initialized = false;
		attached = false;
		shadowed = false;
		recycled = true;
		selected= false;
		initialValue = -1;
		minX = -1;
	    maxX = -1;
		minY=-1;
		maxY=-1;
		boxLeft=-1;
		boxTop=-1;
		boxRight=-1;
		boxBottom=-1;
		left = -1;
		top = -1;
		right = -1;
		bottom=-1;
		baseLeft = -1;
		baseTop= -1;
		baseRight= -1;
		baseBottom=-1;
		zoom=1;
		// Shrinks the view to one pixel so a pooled layer takes up almost no space.
		layout(0, 0, 1, 1);
		setBackgroundColor( 0x01000000 );
		noteView= null;
		type=-1;
		container=null;
		paint=null;
		points=null;
		tagElement=null;
		element=null;
	}

	@Override
	public void onDraw( Canvas canvas ) {
		if(!initialized)
			return;
		this.canvas=canvas;
		applyLayout();
		// Types 1 and 3 draw the diagonal as a line, 4 as a rectangle, 5 through liberalLine, and
		// 6 as a link tag; any other type draws nothing.
		switch (type) {
		case 1:
		case 3:
			canvas.drawLine(points[0] *zoom+padding, points[1] *zoom+padding, points[2] *zoom+padding, points[3] *zoom+padding, paint );
			break;
		case 4:
			canvas.drawRect(points[0] *zoom+padding, points[1] *zoom+padding, points[2] *zoom+padding, points[3] *zoom+padding, paint );
			break;
		case 5:
			if (liberalLine == null) {
				return;
			}
			liberalLine.drawNormalized(canvas, paint, null, padding, zoom );
			break;
		case 6:
			// The tag bitmap is drawn 16 pixels left of the right edge. Style, width and color
			// change for the outline and fill; width and color are put back, but the style stays
			// FILL.
			canvas.drawBitmap(NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable. note_link_tag), points[2]*zoom + padding-16,
							points[1]*zoom + padding, paint);
			paint.setStyle(Paint. Style.STROKE);
			paint.setStrokeWidth(2);
			canvas.drawRect(points[0]*zoom+padding, points[1]*zoom+padding, points[2]*zoom+padding,
							points[3]*zoom+padding, paint);
			paint.setStyle(Paint. Style.FILL);
			paint.setStrokeWidth(paintWidth);// 设置为原始值
			paint.setColor(0x20FFFF00);
			canvas.drawRect(points[0]*zoom+padding,  points[1]*zoom+padding, points[2]*zoom+padding, points[3]*zoom+padding, paint);						
			paint.setColor(color);
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (noteView == null || container == null) {
			return false;
		}
		// In note style 0 only link tags react to touch; other layers pass the event on.
		if (noteView.noteStyle== 0 && type != 6 ) {
			return false;
		}
		int x = (int)event.getRawX();
		int y = (int)event.getRawY();

		switch (event.getAction() ) {
		case MotionEvent. ACTION_DOWN:
			popContainer.updateMenu(0, 0, false);
			downX = x;
			downY = y;
			moved= false;
			if(noteView.noteStyle== 0 &&type== 6){
				return true;
			}			
			if(type== 5 && liberalLine== null){
				return false;
			}
			touchOffsetX = x - getLeft();
			touchOffsetY = y - getTop();
			popContainer .noteList.add(this);
		// ACTION_DOWN has no break, so after recording the grab offset it falls into the move code
		// and places the view at once.
		case MotionEvent. ACTION_MOVE:
			if(noteView.noteStyle== 0 &&type== 6 ){
				if (Math.abs(x - downX) > 5 || Math.abs(y - downY) > 5) {
					moved = true;
				}
				return true;
			}
			left= x - touchOffsetX;
			top=y - touchOffsetY;
			// Clamps the unpadded box inside the page rectangle. For example, if the page starts
			// at x 40 and left+15 is 30, left is set to 25.
			if(left+padding < container. getPageLTPoint().x){
				left= container.getPageLTPoint().x-padding;	
			}
			if(top+padding <container. getPageLTPoint().y){
				top= container.getPageLTPoint().y-padding;		
			}
			right= left + getWidth(); 
			if(right-padding>container. getPageLTPoint().x+container.getCurBookWidth()){
				right= container. getPageLTPoint().x+container.getCurBookWidth()+padding;
				left= right- getWidth();	
			}
			bottom=top + getHeight();
			if(bottom-padding>container. getPageLTPoint().y+container.getCurBookHeight()){
				bottom= container. getPageLTPoint().y+container.getCurBookHeight()+padding;
				top=bottom-getHeight();
			}
			invalidate();
			break;
		// In style 0 a link tag opens its link only if the finger never moved more than 5 pixels;
		// otherwise the new position is saved and the menu is shown at the release point.
		case MotionEvent. ACTION_UP:
			if(noteView.noteStyle== 0 ){
				if(!moved &&type== 6 && noteLink !=null ){
					noteLink.open();
					return true;
				}
				break;
			}
			commitPosition();
			popContainer .updateMenu(x, y, true);
			break;
		}
		// Any case that does not return earlier reports the selected flag as whether the touch was
		// handled.
		return selected;
	}
	
	@Override
	public void setColor(int color) {
		this.color = color;
		if (this.paint != null) {
			this.paint.setColor(color);
		}
		// Also saves the note through commitPosition, so the color change is stored with its
		// position.
		commitPosition();
		invalidate();
	}
	
	@Override
	public void setPenWidth(int width) {
		this.paintWidth = width;
		if (this.paint != null) {
			this.paint.setStrokeWidth(paintWidth);
		}
		commitPosition();
		invalidate();
	}
	
	@Override
	public void setSelected(boolean isSelect) {
		this.selected = isSelect;
	}
	
	public void setmLiberalLine(LiberalLine mLiberalLine) {
		this.liberalLine = mLiberalLine;
	}
	
	public void setmNoteLink(NoteLinkAction mNoteLink) {
		this.noteLink = mNoteLink;
	}
	
	public void setmNoteView(NoteView mNoteView) {
		this.noteView = mNoteView;
	}
	
	/**
	 * Unlike setPenWidth, this only changes the paint and does not save the note.
	 */
	public void setmPaintCurWidth(float mPaintCurWidth) {
		this.paintWidth = mPaintCurWidth;
		if (this.paint != null) {
			this.paint.setStrokeWidth(mPaintCurWidth);
		}
	}
	
	/**
	 * Does not set needsLayout, so the bounds keep the old zoom until applyZoom is called.
	 */
	public void setmZoomCurValue(float mZoomCurValue) {
		this.zoom = mZoomCurValue;
	}

	@Override
	public void show() {
		this.setVisibility(View.VISIBLE);
	}
}
