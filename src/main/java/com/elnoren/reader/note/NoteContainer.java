/*
 * Hosts the note and tag layers drawn over one book page, keeping pools of preallocated layers
 * plus lists of those in use on the current page. showPage records the page and side and either
 * resets at once or posts a reset through the handler. Layout data arriving through
 * applyPageLayout, directly or as an ONSCROLL message, fixes the page's base size on the first
 * call after a reset, asks the parser once to restore the page's notes, and rescales every active
 * layer by current height over base height. Horizontal drags move the container, and settleScroll
 * either snaps it back or slides it a full width away before returning it to the origin.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elnoren.android.log.LogFacade;
import com.elnoren.reader.util.NoteXmlParser;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

public class NoteContainer extends RelativeLayout {

	/**
	 * Gates logMessage and logFormatted; when false, neither formats nor writes anything.
	 */
	public static boolean DEBUG = true;

	// 标注/标签池相关
	public MessageHandler handler;// 结束滚动及图层池填充的messageHandler
	public Stack<NoteLayer> layerPool;// 标注对象缓存池
	public Stack<TagLayer> tagPool;// 标签对象缓存池
	public final int capacity = 1024;// 缓存上限
	public LinkedList<NoteLayer> activeLayers;// 当前页被使用的标注缓存对象
	public LinkedList<TagLayer> activeTags;// 当前页被使用的标签缓存对象

	public boolean autoDraw;// 是否允许绘制笔记，避免非当前页意外笔记
	public boolean pending;// 是否已有未完成的笔记。true:已有笔记且未保存到数据库中或image中，false:无笔记或笔记已保存

	public int viewWidth;// View宽度

	public float zoomScale;

	/**
	 * Set by handleScroll: 0 after a drag with a negative x delta, 1 otherwise, and -1 until the
	 * first drag.
	 */
	public int scrollDirection;// 滚动方向
	/**
	 * Distance of the last drag point from the edge the page moves toward; settleScroll compares
	 * it with half of viewWidth.
	 */
	public int touchX;// 点击界面x坐标

	/**
	 * Base page size, zeroed by resetState and taken from the first layout after a reset; while
	 * either value is zero, recycled layers go straight back to their pool.
	 */
	public int pageWidth; // 当前缩放层大小
	public int pageHeight;
	public boolean allowVerticalScroll;// 是否允许竖直滚动

	// 滚动方向取值：-1表示没有滚动到第n页，0表示滚动到第n-1页，1表示滚动到n+1页
	public final int scrollToPrevious = 0;
	public final int scrollToNext = 1;

	public int pendingOffset;
	public int pendingScroll;

	public PointF pageOrigin;// 当前页（基于整书的）坐标原点

	public int pageIndex;// 请求的页码
	public int pageType;// 0 正面 1反面，暂时不会存在其余类型

	public View noteEditText;
	public int bookWidth;
	public int bookHeight;
	public String bookId, layerId, pageId;

	public boolean loaded = false;// 本页标注标签是否已经加载进容器

	public NoteXmlParser mNoteParser;// 数据接口类

	public Canvas canvas;// 笔记容器绘制页

	public boolean initialized = false;// 当前页是否初始化
	public LinearLayout fillerLayout;

	/**
	 * Captured from the first layout's left after each reset; layerOffsetX is the current left
	 * minus this value.
	 */
	public float bookOffsetX = 0;// 当前页位图相对于整个容器的左上角坐标,缩放时不再改变
	public float curBookWidth;// 当前页位置大小
	public float curBookHeight;

	public float layerOffsetX = 0;// 容器相对于位图
	public float layerOffsetY = 0;

	public Context context;

	public NoteView mNoteView;

	public boolean ready;

	public List<NoteTool> popWins;// 注释、批注

	public NoteContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setWillNotDraw(false);

		// handleScroll and settleScroll measure against viewWidth, so while it is 0 the half-width
		// threshold and the slide distance are 0 too.
		viewWidth = 0;
		scrollDirection = -1;
		allowVerticalScroll = false;
		autoDraw = true;

		pending = false;

		handler = new MessageHandler();
		layerPool = new Stack<NoteLayer>();
		tagPool = new Stack<TagLayer>();
		activeLayers = new LinkedList<NoteLayer>();
		activeTags = new LinkedList<TagLayer>();

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The filler layout is inflated before the pools, so its views come first among the
		// children and draw beneath the pooled layers.
		mInflater.inflate(R.layout.notecontainer_filler, this);

		// Every pooled layer is also added as a child here, so a reused layer is already attached
		// to the container.
		fillLayerPool();
		fillTagPool();

		pageOrigin = new PointF(0, 0);
		
		popWins = new LinkedList<NoteTool>();
		
		// loadNotes returns early until this flag is set.
		ready = true;
	}
	
	public static void logMessage(String message) {
		if (DEBUG == true) {
			LogFacade.createWriter().i("zzy", message);
		}
	}

	public static void logFormatted(String format, Object... value) {
		if (DEBUG == true) {
			LogFacade.createWriter().i("zzy", String.format(format, value));
		}
	}

	@NBSInstrumented
	public final class ScrollToOriginTask implements Runnable {
		public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

		private ScrollToOriginTask() {
		}

		@Override
		public void run() {
			NBSRunnableInstrumentation.preRunMethod(this);
			NoteContainer.this.scrollTo(0, 0);
			NBSRunnableInstrumentation.sufRunMethod(this);
		}
	}

	/**
	 * 填充标注图层池
	 */
	public void fillLayerPool() {
		if (layerPool == null) {
			return;
		}

		// Each call adds 20 layers, each attached as a 1x1 child with its drawing cache built, so
		// repeated calls such as ADDMARKCACHE grow both the pool and the child list.
		for (int i = 0; i < 20; i++) {
			NoteLayer layer = new NoteLayer(context);
			FrameLayout.LayoutParams layerParams = new FrameLayout.LayoutParams(1, 1);
			layer.setLayoutParams(layerParams);
			layer.setClickable(true);

			layer.setDrawingCacheEnabled(true);
			layer.buildDrawingCache(true);
			layerPool.push(layer);
			this.addView(layer);
		}
	}

	/**
	 * 回收当前页标注图层
	 * 
	 * @param layer
	 */
	public void recycleNoteLayer(NoteLayer layer) {
		if (layer == null) {
			return;
		}

		// Before the first layout after a reset the page size is zero, so the layer is reset and
		// pooled rather than registered for this page.
		if (pageWidth == 0 || pageHeight == 0) {
			layer.reset();
			layerPool.push(layer);
			return;
		}
		// Otherwise the layer joins the active list and goes to the parser with the page index,
		// side and base size as strings.
		activeLayers.add(layer);
		mNoteParser.addNoteToPage(layer, null, String.valueOf(pageIndex),
				String.valueOf(pageType), String.valueOf(pageWidth),
				String.valueOf(pageHeight));
	}

	/**
	 * 填充标签图层池
	 */
	public void fillTagPool() {
		if (tagPool == null) {
			return;
		}
		// Same setup as fillLayerPool, but 10 tags per call.
		for (int i = 0; i < 10; i++) {
			TagLayer layer = new TagLayer(context);
			FrameLayout.LayoutParams layerParams = new FrameLayout.LayoutParams(1, 1);
			layer.setLayoutParams(layerParams);
			layer.setClickable(true);

			layer.setDrawingCacheEnabled(true);
			layer.buildDrawingCache(true);
			tagPool.push(layer);
			this.addView(layer);
		}
	}

	/**
	 * 回收当前页标签图层
	 * 
	 * @param layer
	 */
	public void recycleTagLayer(TagLayer layer) {
		if (layer == null) {
			return;
		}

		// Same zero-size rule as recycleNoteLayer, passing the tag in the parser's second slot.
		if (pageWidth == 0 || pageHeight == 0) {
			layer.reset();
			tagPool.push(layer);
			return;
		}
		activeTags.add(layer);
		mNoteParser.addNoteToPage(null, layer, String.valueOf(pageIndex),
				String.valueOf(pageType), String.valueOf(pageWidth),
				String.valueOf(pageHeight));
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	/**
	 * 清理本页图层
	 */
	public void recyclePendingLayers() {
		// Takes items from the head until both lists are empty, returning each to its pool and
		// resetting it, so the trailing clear calls find the lists already empty.
		while (!activeLayers.isEmpty()) {
			NoteLayer layer = activeLayers.get(0);
			layerPool.push(layer);
			activeLayers.remove(layer);
			layer.reset();
		}
		while (!activeTags.isEmpty()) {
			TagLayer tag = activeTags.get(0);
			activeTags.remove(tag);
			tagPool.push(tag);
			tag.reset();
		}
		activeLayers.clear();
		activeTags.clear();
	}

	/**
	 * @return the loaded
	 */
	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * @return the bookOffsetX
	 */
	public float getBookOffsetX() {
		return bookOffsetX;
	}

	/**
	 * @return the curBookHeight
	 */
	public float getCurBookHeight() {
		return curBookHeight;
	}

	/**
	 * @return the curBookWidth
	 */
	public float getCurBookWidth() {
		return curBookWidth;
	}

	/**
	 * @return the layerOffsetX
	 */
	public float getLayerOffsetX() {
		return layerOffsetX;
	}

	/**
	 * @return the layerOffsetY
	 */
	public float getLayerOffsetY() {
		return layerOffsetY;
	}

	/**
	 * @return the pageLTPoint
	 */
	public PointF getPageLTPoint() {
		return pageOrigin;
	}

	/**
	 * @return the mNoteView
	 */
	public NoteView getmNoteView() {
		return mNoteView;
	}

	/**
	 * @return the pageHeight
	 */
	public int getmPageHeight() {
		return pageHeight;
	}

	/**
	 * @return the pageWidth
	 */
	public int getmPageWidth() {
		return pageWidth;
	}

	/**
	 * 显示标注/标签图层，标记需要绘制的页码，页面类型及是否有绘制完毕的标注
	 * 
	 * @param page
	 * @param type
	 * @param value
	 */
	public void showPage(int page, int type, int value) {
		pageIndex = page;
		pageType = type;
		// A value of 0 or 2 means a new page and resets synchronously; any other value posts
		// RESET, so the reset runs later on the handler's looper after this call returns.
		if (value == 2 || value == 0) {
			// 新页码，重置所有数据
			resetState();
		} else {
			// 保存操作，只需要还原状态
			Message message = handler.obtainMessage();
			message.what = handler.RESET;
			message.sendToTarget();
		}
	}

	// handler消息处理：重置页面、布局图层、显示弹窗、显示容器及填充图层池
	@NBSInstrumented
	public final class MessageHandler extends Handler {
		public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

		// 定义消息类型
		public final int RESET = 0;
		public final int ONSCROLL = 1;
		public final int ONFLING = 2;
		public final int ONSCALE = 3;
		public final int SHOWVIEW = 4;
		public final int SHOWSHELF = 5;
		public final int ADDMARKCACHE = 6;
		public final int ADDTAGCACHE = 7;

		@Override
		public void handleMessage(Message msg) {
			NBSRunnableInstrumentation.preRunMethod(this);
			switch (msg.what) {
			case RESET: // 重置当前页
				resetState();
				break;
			case ONSCROLL: // 图层布局及缩放
				// ONSCROLL expects msg.obj to be an ArrayList holding left and top as Integer,
				// then scale, width and height as Float, in that order.
				ArrayList<Object> arrayList = (ArrayList<Object>) msg.obj;
				Integer left = (Integer) arrayList.get(0);
				Integer top = (Integer) arrayList.get(1);
				Float scale = (Float) arrayList.get(2);
				Float width = (Float) arrayList.get(3);
				Float height = (Float) arrayList.get(4);
				// The list has scale before width and height, while applyPageLayout takes it last,
				// hence the reordering.
				applyPageLayout(left, top, width, height, scale);
				break;
			case SHOWVIEW:
				NoteTool popWin = (NoteTool) msg.obj;
				popWin.show();
				break;
			case SHOWSHELF:
				setVisibility(View.VISIBLE);
				break;
			case ADDMARKCACHE:
				fillLayerPool();
				break;
			case ADDTAGCACHE:
				fillTagPool();
				break;
			}
			NBSRunnableInstrumentation.sufRunMethod(this);
		}
	};

	@SuppressWarnings("unchecked")
	public void applyZoom(float ratio, float dx, float dy) {
		// allowVerticalScroll is only set inside the loops, so a page with no active layer or tag
		// keeps vertical drags blocked.
		Iterator<NoteLayer> it = activeLayers.iterator();
		while (it.hasNext()) {
			NoteLayer layer = it.next();
			allowVerticalScroll = true;
			layer.applyZoom(ratio, dx, dy);
		}
		Iterator<TagLayer> iterator = activeTags.iterator();
		while (iterator.hasNext()) {
			TagLayer layer = iterator.next();
			allowVerticalScroll = true;
			layer.setZoomOffset(ratio, dx, dy);
		}
	}

	public void hide() {
		this.setVisibility(View.GONE);
	}

	public void handleScroll(MotionEvent e1, MotionEvent e2, int x, int y) {

		// Vertical motion is dropped until applyZoom has run over at least one active layer.
		scrollBy(x, (allowVerticalScroll == false) ? 0 : y);

		int clickX = (int) e2.getX();
		// In a 720-wide view with the finger at 100, x = -30 gives direction 0 and touchX 100,
		// while x = 30 gives direction 1 and touchX 620.
		if (x < 0) {
			scrollDirection = 0;
			touchX = clickX;
		}
		else {
			scrollDirection = 1;
			touchX = viewWidth - clickX;
		}
	}

	public void settleScroll() {

		// Below half the width the content snaps back. Otherwise it is hidden and slid a full
		// width toward the drag; with 720 and touchX 620 in direction 1, that is scrollTo(720, 0).
		// With direction -1 nothing is hidden or moved.
		if (touchX < viewWidth / 2) {
			scrollTo(0, 0);
		} else {
			if (scrollDirection == 0) {
				setVisibility(View.GONE);
				scrollTo(-viewWidth, 0);
			} else if (scrollDirection == 1) {
				setVisibility(View.GONE);
				scrollTo(viewWidth, 0);
			}

		}
		// The task resets the position 100 ms later in every case. The Handler binds to the
		// calling thread, which needs a Looper, as the UI thread has.
		new Handler().postDelayed(new ScrollToOriginTask(), 100);
	}

	/**
	 * Only note layers save their bounds; tags are left as they are.
	 */
	public void resetLayers() {
		Iterator<NoteLayer> it = activeLayers.iterator();
		while (it.hasNext()) {
			NoteLayer layer = it.next();
			layer.saveBounds();
		}
	}

	// 读取笔记
	public void loadNotes() {
		if (!ready) {
			return;
		}
		
		if (loaded == true) {
			return;
		}
		// Hidden while the active layers return to their pools, then shown again before the parser
		// restores this page's notes at the base book size.
		setVisibility(GONE);
		recyclePendingLayers();
		setVisibility(VISIBLE);
		//这里的长短宽是bookWidth、bookHeight
		mNoteParser.restorePageNotes(String.valueOf(pageIndex), String.valueOf(pageType),bookWidth,bookHeight);
		// Later calls do nothing until resetState or setIsLoaded(false) clears the flag.
		loaded = true;
	}
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(this.canvas);
	};

	// 重置当前页
	public void resetState() {
		loaded = false;// 标注是否已经加载进笔记容器
		initialized = false;
		// 原书本页（基于位图的）位置大小清0
		pageWidth = 0;
		pageHeight = 0;
		// resetState does not clear bookOffsetX, so the origin starts at the previous page's left
		// until the next layout sets it.
		pageOrigin.x = bookOffsetX;
		pageOrigin.y = 0;
		// 隐藏本视图，回收笔记图层
		setVisibility(View.GONE);
		recyclePendingLayers();
	}

	/**
	 * 布局当前页
	 * 
	 * @param left
	 *            页左边距
	 * @param top
	 *            页上边距
	 * @param viewWidth
	 *            宽度
	 * @param viewHeight
	 *            高度
	 * @param zoomScale
	 *            缩放比例
	 */
	public void applyPageLayout(int left, int top, float viewWidth,
			float viewHeight, float zoomScale) {
		// 页面（基于位图）的实际尺寸
		curBookWidth = viewWidth;
		curBookHeight = viewHeight;
		// 当前页（基于容器）的坐标原点
		pageOrigin.x = left;
		pageOrigin.y = top;
		// 记录实际页的原点
		if (!initialized) {
			bookOffsetX = left;
			initialized = true;
			bookWidth = (int) viewWidth;
			bookHeight = (int) viewHeight;
			if (pageHeight == 0) {
				pageHeight = (int) viewHeight;
				pageWidth = (int) viewWidth;
			}
		}
		this.zoomScale = zoomScale;
		// With a base left of 40, a layout at left 10, top -50 and height 1500 over a base of 1000
		// gives layerOffsetX -30, zoomScale 1.5 and applyZoom(1.5, -30, -50).
		layerOffsetX = pageOrigin.x - bookOffsetX;
		layerOffsetY = pageOrigin.y;
		if (!loaded) {// 未加载
			loadNotes();
			this.zoomScale = curBookHeight / pageHeight;
			mNoteView.setmZoomCurValue(this.zoomScale);
		}
		// The zoomScale argument is overwritten: the scale is current height over base height,
		// about 1 on the first layout after a reset, and it reaches the note view before the
		// layers move.
		this.zoomScale = curBookHeight / pageHeight;
		mNoteView.setmZoomCurValue(this.zoomScale);
		// 调整坐标所有标签
		applyZoom(this.zoomScale, layerOffsetX, pageOrigin.y);
	}

	public void refreshNotes() {
		// Asks the parser to remove the last note of the current page and side.
		mNoteParser.removeLastNote(String.valueOf(pageIndex),String.valueOf(pageType));
	}

	/**
	 * @param bookOffsetX
	 *            the bookOffsetX to set
	 */
	public void setBookOffsetX(float bookOffsetX) {
		this.bookOffsetX = bookOffsetX;
	}

	/**
	 * @see android.view.ViewGroup#setChildrenDrawingCacheEnabled(boolean)
	 */
	@Override
	public void setChildrenDrawingCacheEnabled(boolean enabled) {
		// The enabled argument is ignored: every child has its drawing cache turned on and
		// rebuilt.
		int num = getChildCount();
		for (int i = 0; i < num; i++) {
			View child = getChildAt(i);
			child.setDrawingCacheEnabled(true);
			child.buildDrawingCache(true);
		}
	}

	/**
	 * @param curBookHeight
	 *            the curBookHeight to set
	 */
	public void setCurBookHeight(float curBookHeight) {
		this.curBookHeight = curBookHeight;
	}

	/**
	 * @param curBookWidth
	 *            the curBookWidth to set
	 */
	public void setCurBookWidth(float curBookWidth) {
		this.curBookWidth = curBookWidth;
	}

	/**
	 * @param loaded
	 *            the loaded to set
	 */
	public void setIsLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	/**
	 * @param layerOffsetX
	 *            the layerOffsetX to set
	 */
	public void setLayerOffsetX(float layerOffsetX) {
		this.layerOffsetX = layerOffsetX;
	}

	/**
	 * @param layerOffsetY
	 *            the layerOffsetY to set
	 */
	public void setLayerOffsetY(float layerOffsetY) {
		this.layerOffsetY = layerOffsetY;
	}

	/**
	 * @param pageLTPoint
	 *            the pageLTPoint to set
	 */
	public void setPageLTPoint(PointF pageLTPoint) {
		// This replaces the shared point object, and resetState and applyPageLayout then write
		// their coordinates into the PointF passed here.
		this.pageOrigin = pageLTPoint;
	}

	/**
	 * @param mNoteView
	 *            the mNoteView to set
	 */
	public void setmNoteView(NoteView mNoteView) {
		this.mNoteView = mNoteView;
	}

	/**
	 * @param pageHeight
	 *            the pageHeight to set
	 */
	public void setmPageHeight(int pageHeight) {
		this.pageHeight = pageHeight;
	}

	/**
	 * @param pageWidth
	 *            the pageWidth to set
	 */
	public void setmPageWidth(int pageWidth) {
		this.pageWidth = pageWidth;
	}
}
