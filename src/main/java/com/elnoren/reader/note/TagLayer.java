/*
 * A draggable tag note laid over a book page. bind places it in book coordinates, shifted by the
 * container's book offset, and records this box as its origin. zoomAtFocus, moveLayer and
 * setZoomOffset recompute a screen box and lay the view out there. A drag clamps the box to the
 * page. On release, an unmoved tap in noteStyle 0 selects the tag, while a moved tag converts its
 * new screen position back to book coordinates and updates the parser's element. hide deletes the
 * note, moves the layer from the container's active list into its pool and resets it so it can be
 * bound again.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetor.R;

import org.w3c.dom.Element;

public class TagLayer extends LinearLayout implements NoteTool {
	
	public TextView tagText;   
	public ImageView tagImage;
	
	public boolean selected=false;
	
	public int color;
	
	public String text;
	public NoteContainer container;
	public NotePopViewContainer popContainer;
	public NoteView noteView;
	
	public Element tagElement;
	public Element noteElement;
	
	public PointF downPoint;
	
	public float lastZoom;              // 上次缩放调整 value
	public float focusX;               //焦点坐标
	public float focusY;
	public float offsetX;
	public float offsetY;
	public float layoutLeft;
	public float layoutTop;
	public float layoutRight;
	public float layoutBottom;
	/**
	 * The origin fields hold the box from bind; the book fields hold the current unzoomed
	 * position, refreshed by updateBookPosition; the layout fields hold the screen box.
	 */
	public float originLeft;     // 左边距与书左边的X偏移量，
	public float originTop;      //上边距与书左上角的Y偏移量
	public float originRight;
	public float originBottom;
	public float bookLeft;
	public float bookTop;
	public float bookRight;
	public float bookBottom;
	public float pageLeft;      // 左边距的 X位置
	public float pageTop;      // 上边距的 Y位置
	public boolean initialized;
	public boolean recycled;
	public boolean zoomPending;
	public boolean layoutPending;
	public float zoom = 1;
	public float bookStartX;

	public float touchOffsetX;
	public float touchOffsetY;
	
	public TagLayer(Context context) {
		super(context);
		// ViewGroups skip onDraw by default, and onDraw is where the pending layout is applied.
		setWillNotDraw(false);
		this.setBackgroundColor(0x01000000);
		LayoutInflater mInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.taglyr_items, this);
		tagText = (TextView)findViewById(R.id.mTagStr);
		tagImage = (ImageView)findViewById(R.id.mTagImg);
		text = "";
		initialized = false;
		recycled = false;
		zoom = 1;
		lastZoom = 0;
		offsetX = 0;
		offsetY = 0;
		downPoint = new PointF();
	}
	
	
	
	public void bind(float bookLeft, float bookTop, float bookRight, float bookBottom,
			float zoom, String text, NoteContainer container, NotePopViewContainer popContainer, NoteView nv)
	{
		noteView = nv;
		this.container = container;
		this.popContainer = popContainer;
		pageLeft = bookLeft;
		pageTop = bookTop;
		// For example, bookLeft 40 with a book offset of 300 gives origin and start X 340, while
		// pageLeft keeps 40.
		bookStartX = pageLeft + container.getBookOffsetX();
		this.originLeft = bookLeft + container.getBookOffsetX();
		this.originTop = bookTop;
		this.originRight = bookRight + container.getBookOffsetX();
		this.originBottom = bookBottom;
		this.bookLeft = originLeft;
		this.bookTop = originTop;
		this.bookRight = originRight;
		this.bookBottom = bookBottom;
		this.zoom = zoom;
		this.text = text;
		this.color = nv.paintColor;
		// ORing in 0xFF000000 makes the text fully opaque whatever alpha the paint color carries.
		tagText.setTextColor(0xFF000000|color);
		initialized = true;
		recycled = false;
		layoutLeft = originLeft;
		layoutTop = originTop;
		layoutRight = originRight;
		layoutBottom = originBottom;
		selected = false;
	}

	@Override
	public void clear() {
	}

	@Override
	public void commit() {
	}


	@Override
	public void hide() {
		// This guard stops a second hide from deleting the note again and adding the layer to the
		// pool twice.
		if (recycled) 
			return;
		container.mNoteParser.deleteNote(null, this);
		container.activeTags.remove(this);
		container.tagPool.add(this);
		reset();
	}
	
	/**
	 * With a pending zoom above 1, the origin box is scaled by zoom and shifted by the focus; for
	 * example, originLeft 100, zoom 2 and focusX -50 give layoutLeft 150. A zoom of 1 or less is
	 * clamped to 1 and restores the origin box. The pan offset is added only in the layout call,
	 * so the layout fields stay free of it.
	 */
	public final void layoutWithZoom()
	{
		if (this.zoomPending) {
			if (zoom > 1) {
				layoutLeft = focusX + originLeft * zoom;
				layoutRight = focusX + originRight * zoom;
				layoutTop = focusY + originTop * zoom;
				layoutBottom = focusY + originBottom * zoom;
			}else{
				zoom = 1;
				layoutLeft = originLeft;
				layoutRight = originRight;
				layoutTop = originTop;
				layoutBottom = originBottom;
			}
			
			zoomPending = false;
		}
		layout((int)(layoutLeft+offsetX), (int)(layoutTop + offsetY), (int)(layoutRight+offsetX), (int)(layoutBottom+offsetY));
	}
	
	
	/**
	 * At zoom 1 the container is scrolled back to its start and vertical scrolling is turned off.
	 * Otherwise the distance from the book offset is scaled: bookLeft 300, a book offset of 100,
	 * zoom 2 and offsetX 0 give 100 + 200 * 2 = 500, and the size is the origin size times zoom.
	 */
	public final void applyOffsetLayout()
	{
		if (layoutPending)
		{
			if (zoom == 1) 
			{
				container.scrollTo(0, 0);
                container.allowVerticalScroll = false;
				layoutLeft = bookLeft + offsetX ;
				layoutTop = bookTop + offsetY;
				layoutRight = bookRight + offsetX;
				layoutBottom = bookBottom + offsetY;
			}
			else
			{
				layoutLeft = offsetX + (bookLeft - container.getBookOffsetX()) * zoom + container.getBookOffsetX();     
				layoutTop = offsetY + bookTop * zoom;
				layoutRight = layoutLeft + (originRight - originLeft) * zoom;
				layoutBottom = layoutTop + (originBottom - originTop) * zoom;
			}
			layoutPending = false;
		}
		// Layout runs even when nothing is pending, so each onDraw applies the layout fields as
		// they stand.
		layout((int)layoutLeft, (int)layoutTop, (int)layoutRight, (int)layoutBottom);
	}


	@Override
	public void onDraw(Canvas canvas)
	{	
		if (!initialized) 
			return;			
		// Layout is done at draw time, so offsets set with layoutPending take effect on the next
		// frame.
		applyOffsetLayout();
		super.onDraw(canvas);
	}

	@Override
	public void setColor(int color)
	{
		this.color = color;
		tagText.setTextColor(0xFF000000|color);	
		updateBookPosition();
		invalidate();
	}

	@Override
	public void setPenWidth(int penWidth)
	{
	}

	@Override
	public void show()
	{
		setVisibility(VISIBLE);
	}

	public void setZoomOffset(float zoom, float offsetX, float offsetY)
	{
		this.zoom = zoom;

		this.offsetX = offsetX;
		this.offsetY = offsetY;
		layoutPending = true;
		applyOffsetLayout();
		invalidate();
	}

	public void zoomAtFocus(float zoom, float foucsX, float foucsY)
	{
		this.zoom = zoom;
		// Only a change of zoom records a new focus and marks the layout for recomputation;
		// repeating the same zoom keeps the current box.
		if (zoom != lastZoom)
		{

			this.zoomPending = true;
			this.focusX = foucsX;
			this.focusY = foucsY;
		}
		lastZoom = zoom;		
		layoutWithZoom();
		invalidate();
	    
	}

	public void moveLayer(float offsetX, float offsetY)
	{
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		layoutWithZoom();
		invalidate();
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Sets recycled and clears initialized, so onDraw skips layout and hide does nothing until
	 * bind is called again.
	 */
	public void reset() {
		this.pageLeft = 0;
		this.pageTop = 0;
		this.bookStartX = 0;
		this.originLeft = 0;
		this.originTop = 0;
		this.originRight = 0;
		this.originBottom = 0;
		this.dragRawY = 0;
		this.text = "";
		this.layout(0, 0, 1, 1);
		this.setBackgroundColor(0x01000000);
		touchOffsetX = 0;
		touchOffsetY = 0;
		this.initialized = false;
		this.recycled = true;
		this.selected = false;
		
	}
	
	public void updateBookPosition(){
		PointF p = new PointF();
		// Converts the screen top-left into unzoomed coordinates measured from the page's top-left
		// point; for example, layoutLeft 260 with page x 60 and zoom 2 gives 100. The book offset
		// is added after the parser update, and the size stays that of the origin box.
		p.x = (layoutLeft - container.getPageLTPoint().x) / zoom;
		p.y = (layoutTop - container.getPageLTPoint().y) / zoom;
		container.mNoteParser.updateElement(null, this, p);
		bookLeft = p.x + container.getBookOffsetX();
		bookTop = p.y ;
		bookRight = bookLeft + (originRight - originLeft);
		bookBottom = bookTop + (originBottom - originTop);
	}

	

	/**
	 * Last raw Y seen during a drag; reset sets it back to 0.
	 */
	public float dragRawY;
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if(noteView ==null){
			return false;
		}
		float rawX = event.getRawX();
		float rawY = event.getRawY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				popContainer.updateMenu(0, 0, false);
				downPoint.set(rawX, rawY);
				// The finger's position inside the view, so the tag keeps its grab point while it
				// follows the finger.
				touchOffsetX = rawX - getLeft();
				touchOffsetY = rawY - getTop();
				popContainer.noteList.add(this);
				break;

			case MotionEvent.ACTION_MOVE : {
				// In noteStyle 0 the tag cannot be dragged.
				if (noteView.noteStyle != 0 && !recycled) {
					layoutLeft = (int)(rawX - touchOffsetX);
					layoutTop = (int)(rawY - touchOffsetY);
					// The box is clamped to the page area that starts at the page's top-left point
					// and spans the current book size. When the right or bottom edge is pulled
					// back, the opposite edge moves with it, so the box keeps its size. The new
					// box appears through invalidate: onDraw calls applyOffsetLayout, which lays
					// out these fields.
					if (layoutLeft < container.getPageLTPoint().x) 
					{
						layoutLeft = container.getPageLTPoint().x;
					}
					if (layoutTop < container.getPageLTPoint().y) 
					{
						layoutTop = container.getPageLTPoint().y;
					}						
					layoutRight = (int)(layoutLeft + getWidth());
					if (layoutRight > container.getPageLTPoint().x + container.getCurBookWidth()) 
					{
						layoutRight = container.getPageLTPoint().x + container.getCurBookWidth();
						layoutLeft = layoutRight - getWidth();
					}
					layoutBottom = (int)(layoutTop + getHeight());
					if (layoutBottom > container.getPageLTPoint().y + container.getCurBookHeight()) 
					{
						layoutBottom = container.getPageLTPoint().y + container.getCurBookHeight();
						layoutTop = layoutBottom - getHeight();
					}
					dragRawY=event.getRawY();
					invalidate();
				}
				break;
			}

			case MotionEvent.ACTION_UP :{
				if (!recycled) {

					if (noteView.noteStyle != 0) {
						popContainer.updateMenu((int)rawX, (int)rawY, true);
					}
					// Raw coordinates must match exactly, so any movement at all counts as a drag
					// rather than a tap.
					if (downPoint.equals(rawX, rawY)) {
						if (noteView.noteStyle == 0) {
							popContainer.setSelectedNote(this);
							popContainer.updateMenu((int)rawX, (int)rawY, true);
						}
					}else{
						bookStartX = layoutLeft;
						updateBookPosition();
					}
				}
				break;
			}
		}		
		
		// In noteStyle 0 every touch is consumed. Otherwise the result follows selected, and
		// returning false on a down event means the later move and up events of that gesture are
		// not delivered to this view.
		if (noteView.noteStyle == 0) {
			return true;
		}
		return selected;
	}
}
