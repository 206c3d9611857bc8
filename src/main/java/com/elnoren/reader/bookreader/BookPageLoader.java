/*
 * Keeps a window of rendered pages around the current page in a shared PageCache, filled by one
 * background LoadThread. Calls such as moveCurrentPage, goToPage, refresh and onSizeChanged only
 * change fields (currentPage, redraw, clearPending, sizeChanged) and wake the thread with
 * notifyAll on pageCache. The thread applies the pending shift, loads the current page, then the
 * pages at +1, -1, +2 and -2, restarting whenever those fields change. Content comes from the
 * BitmapManager, either by page or, when unusedCount is 2, by stepping prev/next from
 * cachedOffset. Finished loads go to PageMode2, and the current page is saved through the BookDao.
 */
package com.elnoren.reader.bookreader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Handler;

import com.elnoren.android.log.LogFacade;
import com.elnoren.dao.BookDao;
import com.elnoren.dao.SqliteBookDao;
import com.elnoren.document.Book;
import reader.model.BitmapData2;
import com.elnoren.reader.document.BitmapInfo;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.document.PageOutDataInfo;
import com.elnoren.reader.document.bookCatelog;
import com.elnoren.reader.util.BitmapManager;

public class BookPageLoader {
	public Handler handler = new Handler();
	public BookReaderController bookReaderInfo;
	public BitmapManager bitmapManager;
	public BookDao bookDao;
	public LoadThread loaderThread;
	public boolean sizeChanged;
	public boolean orientationChanged;
	public boolean redraw = false;
	public boolean stopped = false;
	public boolean paused = false;
	/**
	 * The loader holds this lock for a whole load pass, so pauseLoad blocks until any pass in
	 * progress has finished.
	 */
	public Object pauseLock = new Object();
	/**
	 * Set by resetAndRedraw for reflow books. While it is set, getPageInfoAt returns null, and the
	 * loader empties the cache at its next isReLoad check.
	 */
	public boolean clearPending = false;
	/**
	 * Makes the next loadPageBitmap empty the whole cache and post pageMode.startLoading before
	 * loading.
	 */
	public boolean pendingReload;

	public PageCache pageCache;
	/**
	 * Pending shift of the window relative to the cache's current page, not a page number. The
	 * loader applies it with seekPage and resets it to 0; changes are made under pageLock.
	 */
	public Integer currentPage = 0;
	public Object pageLock = new Object();
	/**
	 * Offset from the cache's current page at which the BitmapManager's prev/next stepping cursor
	 * sits; used only when unusedCount is 2.
	 */
	public int cachedOffset = 0;

	public PageMode2 pageMode;

	public BookPageInfo getPreviousBookPageInfo() {
		return getPageInfoAt(-1);
	}

	
	public void goToPageNo(int pageNo, boolean release) {
		goToPage(new PageInfo(6, pageNo), release);
	}


	/**
	 * With release, the window is reset (and cleared for reflow books) and redrawn. Without it,
	 * only the pending shift is dropped and the loader is woken with redraw set.
	 */
	public void goToPage(PageInfo pageInfo, boolean release) {
		pageCache.setCurrentPage(pageInfo);
		if (release) {
			resetAndRedraw();
		} else {
			currentPage = 0;
			startLoading(true);
		}
	}

	/**
	 * For reflow books whose unusedCount is not 1, the first page is known only after a failed
	 * backward load has recorded prevPageNo. Otherwise a page is first when the cache holds
	 * nothing before it.
	 */
	public boolean isFirstPage() {
		if (bookReaderInfo.isReflowBook()) {
			if (bookReaderInfo.unusedCount == 1) {
				return pageCache.pageInfoAt(currentPage - 1) == null;
			} else {
				return prevPageNo > 0 && pageCache.pageInfoAt(currentPage).pageNo == prevPageNo;
			}
		} else {
			return pageCache.pageInfoAt(currentPage - 1) == null;
		}
	}

	/**
	 * With unusedCount 1, the last page is the one numbered pageCount. Other reflow values rely on
	 * nextPageNo, recorded when loading the next page failed.
	 */
	public boolean isLastPage() {
		if (bookReaderInfo.isReflowBook()) {
			if (bookReaderInfo.unusedCount == 1) {
				return pageCache.pageInfoAt(currentPage).pageNo == bookReaderInfo.pageCount;
			} else {
				return nextPageNo > 0 && pageCache.pageInfoAt(currentPage).pageNo == nextPageNo;
			}
		} else {
			return pageCache.pageInfoAt(currentPage + 1) == null;
		}
	}
	public boolean isLoaderRunning() {
		return loaderThread != null;
	}

	// 封装下获取节点数据的操作
	public final PageOutDataInfo getPageOutDataAt(PageInfo pageInfo, int offset) {
		if (pageInfo == null) {
			return null;
		} else if (bookReaderInfo.unusedCount == 1) {
			return bitmapManager.loadPageData(pageInfo);
		} else if (bookReaderInfo.unusedCount == 2) {
			// 流式布局获取对应offset页
			PageOutDataInfo pageOutData = null;
			// Steps the cursor one page at a time. Example: cachedOffset 0 and offset 2 call
			// getNextPage twice. If the second call returns null, null is returned and
			// cachedOffset stays at 1, the last successful step.
			if (offset < this.cachedOffset) {
				for (; this.cachedOffset > offset; this.cachedOffset--) {
					pageOutData = this.bitmapManager.getPrevPage();
					if (pageOutData == null) {
						return null;
					}
				}
			} else if (offset > this.cachedOffset) {
				for (; this.cachedOffset < offset; this.cachedOffset++) {
					pageOutData = this.bitmapManager.getNextPage();
					if (pageOutData == null) {
						return null;
					}
				}
			} else {
				pageOutData = this.bitmapManager.getCurrentPageInfo();
			}
			this.cachedOffset = offset;
			return pageOutData;
		} else {
			return null;
		}
	}

	public final PageOutDataInfo getPageOutDataForPage(PageInfo pageInfo) {
		if (pageInfo == null) {
			return null;
		} else {
			return bitmapManager.loadPageData(pageInfo);
		}
	}

	/**
	 * On OutOfMemoryError, empties the whole cache and retries once; a second failure yields null.
	 */
	public final PageOutDataInfo fetchPageOutData(final PageInfo pageInfo, int offset) {
		PageOutDataInfo pageOutDataInfo = null;
		try {
			if (bookReaderInfo.isReflowBook()) {
				pageOutDataInfo = getPageOutDataAt(pageInfo, offset);
			} else {
				pageOutDataInfo = getPageOutDataForPage(pageInfo);// 加载一页内容。
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();// 清理cache后重新加载一次
			pageCache.releaseAll();
			try {
				if (bookReaderInfo.isReflowBook()) {
					pageOutDataInfo = getPageOutDataAt(pageInfo, offset);
				} else {
					pageOutDataInfo = getPageOutDataForPage(pageInfo);// 加载一页内容。
				}
			} catch (OutOfMemoryError oeeor) {

			}
		}
		return pageOutDataInfo;
	}

	/**
	 * Shifts accumulate, so two quick +1 calls become a shift of 2 that the loader applies in one
	 * seek.
	 */
	public void moveCurrentPage(int offset) {
		if (offset == 0) {
			return;
		}
		synchronized (pageLock) {
			// 任何时候通知Loader线程预加载/释放page。
			currentPage += offset;
		}
		startLoading(false);
	}

	/**
	 * Does nothing while stopped or paused, or for reflow books whose unusedCount is neither 1 nor
	 * 2. The first call starts the thread; later calls wake it from its wait on pageCache.
	 */
	public void startLoading(boolean redraw) {
		if (stopped || paused) {
			return;
		}
		if (bookReaderInfo.isReflowBook() && 
				(bookReaderInfo.unusedCount != 2 && bookReaderInfo.unusedCount != 1)) {
			return;
		}
		this.redraw = redraw;
		if (loaderThread == null) {
			loaderThread = new LoadThread("bookLoader");
			loaderThread.start();
		} else {
			synchronized (pageCache) {
				pageCache.notifyAll();
			}
		}
	}

	public void resumeLoad() {
		paused = false;
		LogFacade.createWriter().d("BookPageLoader", "resumeLoad");
	}

	public void pauseLoad() {
		paused = true;
		synchronized (pauseLock) {
			LogFacade.createWriter().d("BookPageLoader", "pauseLoad");
		}
	}

	/**
	 * @return true if the page was loaded or in cache, false otherwise
	 */
	public final boolean loadPageBitmap(int pageOffset, boolean forceReload) {
		// Loads the page at pageOffset from the window's current page into the cache. A forced
		// load of offset 0 replaces the current page's content even when it is already cached.
		try {
			if (pendingReload) {
				pageCache.releaseAll();
				pendingReload = false;
				handler.post(new Runnable() {
					@Override
					public void run() {
						pageMode.startLoading();
					}
				});
			}
			BookPageInfo info = getPageInfoAt(pageOffset);
			// When neighbours are cached, the current entry is kept, marked discarded and
			// refreshed in place below. Otherwise the cache is emptied and the page is loaded as
			// new.
			if (forceReload && pageOffset == 0) {
				if (info != null && pageCache.getBackPages() + pageCache.getForwardPages() > 0) {
					// 保留当前页并标记为废弃，只释放其他缓存页
					info.setDiscarded(true);
					pageCache.releaseUnused();
				} else {
					pageCache.releaseAll();
					handler.post(new Runnable() {
						@Override
						public void run() {
							pageMode.startLoading();
						}
					});
					info = null;
				}
			}
			if (info != null && !forceReload) {// 已有该页PageOutData，直接返回。
				if (pageOffset == 0) {
					saveCurrentPage(info.pageInfo);
				}
				return true;
			} else if (info == null && !forceReload && pageCache.getBackPages() + pageCache.getForwardPages() == 0) {
				pageCache.releaseAll();
				handler.post(new Runnable() {
					@Override
					public void run() {
						pageMode.startLoading();
					}
				});
			}
			PageInfo pageInfo;
			if (info != null) {
				pageInfo = info.pageInfo;
			} else {
				pageInfo = pageCache.pageInfoAt(pageOffset);
			}
			if (pageInfo == null) {
				return false;
			}
			// 从bitmapManager加载页内容。
			PageOutDataInfo pageOutData = fetchPageOutData(pageInfo, pageOffset);
			// A result without bitmap data counts as a failed load.
			if (pageOutData != null && pageOutData.bitmapData == null) {
				pageOutData = null;
			}

			if (pageOutData != null) {
				if (pageOutData.bitmapData == null) {
					pageOutData.bitmapData = new BitmapData2();
				}
				// A page with no content still gets a blank RGB_565 bitmap of the current
				// pageSize, so it can be shown.
				if (pageOutData.bitmapData.isDataEmpty()) {
					// 页面无数据，生成空白位图
					pageOutData.bitmapData.setBitmap(Bitmap.createBitmap((int) pageSize.x, (int) pageSize.y, Bitmap.Config.RGB_565));
				}
				BookPageInfo newInfo = new BookPageInfo();
				newInfo.pageOutData = pageOutData;
				newInfo.pageInfo = pageInfo;
				newInfo.bitmapInfo = new BitmapInfo(bookReaderInfo);
				newInfo.bitmapInfo.setBitmapData(pageOutData.bitmapData);
				if (bookReaderInfo.isReflowBook()) {
					bookCatelog mCatelog = bookReaderInfo.readerView.getCatelog(newInfo.pageInfo.pageNo);
					if (mCatelog != null) {
						newInfo.bitmapInfo.setHeader(mCatelog.title);
					}
					if (bookReaderInfo.unusedCount == 1) {
						// 流式显示时显示, 显示N/pageCount
						newInfo.bitmapInfo.setFooter(newInfo.pageInfo.pageNo + "/" + bookReaderInfo.pageCount);
					}
				}
				// The new bitmap is swapped into the existing entry before the old bitmap and its
				// data are recycled, so the entry never holds a recycled bitmap.
				if (info != null) {// 已缓存的页，替换为新位图
					Bitmap oldBitmap = info.bitmap;
					BitmapData2 oldBitmapData = null;
					if (info.bitmapInfo != null) {
						oldBitmapData = info.bitmapInfo.mBitmapData;
					}
					info.bitmap = newInfo.bitmapInfo.getBitmap();
					info.bitmapInfo = newInfo.bitmapInfo;
					info.pageOutData = newInfo.pageOutData;
					if (oldBitmap != null && !oldBitmap.isRecycled()) {
						oldBitmap.recycle();
					}
					if (oldBitmapData != null) {
						oldBitmapData.recycleBitmap();
					}
				} else {
					pageCache.putPage(pageInfo, newInfo);
				}
				// Progress is saved only when the current page is newly cached, not when an
				// existing entry is refreshed.
				if (info == null && pageOffset == 0) {
					saveCurrentPage(pageInfo);
				}
				return true;
			} else {
				return false;
			}
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
	}

	public class LoadThread extends Thread {
		private boolean isReDraw = false;

		public LoadThread(String name) {
			super(name);
		}

		/**
		 * Returns false only when nothing is pending. Otherwise it moves redraw into isReDraw,
		 * performs a pending clear, and returns true so the caller restarts the pass. A pending
		 * shift or pause alone also returns true.
		 */
		private boolean isReLoad() {
			if (currentPage == 0 && !redraw && !clearPending && !paused) {
				return false;
			}

			if (redraw) {
				isReDraw = true;
				redraw = false;
			}

			if (clearPending) {
				pageCache.releaseAll();
				clearPending = false;
			}

			return true;
		}

		private boolean isStopLoad() {
			if (stopped) {
				return true;
			}

			return false;
		}

		private void loadBook() {
			try {
				while (!isStopLoad()) {
					if (paused == false) {
						synchronized (pauseLock) {
							synchronized (pageLock) {
								// Applies the shift. cachedOffset moves the opposite way so it
								// still measures the cursor from the new current page. Example:
								// cachedOffset 1 with shift +1 gives 0.
								if (currentPage != 0) {
									pageCache.seekPage(currentPage);
									cachedOffset -= currentPage;
									currentPage = 0;
								}
							}

							if (isReLoad()) {
								continue;
							} else {
								// Read and cleared before the load, so a size change that arrives
								// during the load sets the field again.
								boolean sizeChanged = BookPageLoader.this.sizeChanged;
								BookPageLoader.this.sizeChanged = false;
								if (loadPageBitmap(0, sizeChanged) == false) {
									// In reflow with unusedCount 2, a failed current page is
									// skipped in the direction the BitmapManager reports. This
									// repeats until a page with content loads.
									if (bookReaderInfo.isReflowBook() && bookReaderInfo.unusedCount == 2
											&& pageCache.getCurrentPage().pageNo > 0) {
										// 前一页加载失败，直到遇到内容为止。
										int count = bitmapManager.getLastError();
										if (count == DIRECTION_FORWARD) {
											synchronized (pageLock) {
												currentPage += 1;
											}
											continue;
										} else if (count == DIRECTION_BACKWARD) {
											synchronized (pageLock) {
												currentPage -= 1;
											}
											continue;
										}
									}
								}

								// 流式显示前加载N/pageCount， 不需要这个
								if (!bookReaderInfo.isReflowBook() || bookReaderInfo.unusedCount != 2) {
									pageMode.onLoadFinish(isReDraw);
								}
							}

							if (orientationChanged) {
								sizeChanged = true;
								orientationChanged = false;
								continue;
							}

							// After each load the pass restarts if the loader stopped, a reload is
							// pending or the reader moved, so the nearest pages are always loaded
							// first.
							if (isStopLoad()) {
								return;
							} else if (isReLoad()) {
								continue;
							} else if (sizeChanged) {
								continue;
							} else if (currentPage != 0) {
								continue;
							}

							// In reflow with unusedCount 2, a failed forward load reported as
							// backward records the current page as nextPageNo for isLastPage.
							if (pageCache.getForwardPages() >= 1) {
								if (loadPageBitmap(1, false) == false) {
									if (bookReaderInfo.isReflowBook() && bookReaderInfo.unusedCount == 2
											&& bitmapManager.getLastError() == DIRECTION_BACKWARD) {
										nextPageNo = pageCache.getCurrentPage().pageNo;
									}
								}

								if (isStopLoad()) {
									return;
								} else if (isReLoad()) {
									continue;
								} else if (sizeChanged) {
									continue;
								} else if (currentPage != 0) {
									continue;
								}
							}

							if (pageCache.getBackPages() >= 1) {
								// Likewise, a failed backward load reported as forward records the
								// current page as prevPageNo for isFirstPage.
								if (loadPageBitmap(-1, false) == false) {
									if (bookReaderInfo.isReflowBook() && bookReaderInfo.unusedCount == 2
											&& bitmapManager.getLastError() == DIRECTION_FORWARD) {
										prevPageNo = pageCache.getCurrentPage().pageNo;
									}
								}

								if (isStopLoad()) {
									return;
								} else if (isReLoad()) {
									continue;
								} else if (sizeChanged) {
									continue;
								} else if (currentPage != 0) {
									continue;
								}
							}

							// The near window (current, +1, -1) is ready, so the view is told
							// before the farther pages load.
							pageMode.onLoadFinish(isReDraw);
							isReDraw = false;

							if (pageCache.getForwardPages() >= 2) {
								loadPageBitmap(2, false);

								if (isStopLoad()) {
									return;
								} else if (isReLoad()) {
									continue;
								} else if (sizeChanged) {
									continue;
								} else if (currentPage != 0) {
									continue;
								}
							}

							if (pageCache.getBackPages() >= 2) {
								loadPageBitmap(-2, false);
								if (isStopLoad()) {
									return;
								} else if (isReLoad()) {
									continue;
								} else if (sizeChanged) {
									continue;
								} else if (currentPage != 0) {
									continue;
								}
							}
						}
					}

					try {
						synchronized (pageCache) {
							// Waits only when no shift, redraw or clear is pending, so requests
							// made during the pass are handled at once. The notifyAll in
							// startLoading ends the wait.
							if (paused || (currentPage == 0 && !redraw && !clearPending)) {
								pageCache.wait();
							}
						}
					} catch (InterruptedException e) {
						LogFacade.createWriter().e("BookPageLoader1", null, e);
					}
				}
			} catch (Throwable e) {
				LogFacade.createWriter().e("BookPageLoader2", null, e);
			}
		}

		@Override
		public void run() {
			loadBook();
		}
	}

	/**
	 * Compared with bitmapManager.getLastError() to choose the direction in which the loader steps
	 * after a failed load.
	 */
	public static int DIRECTION_FORWARD = 1;
	public static int DIRECTION_BACKWARD = 2;
	public static int DIRECTION_NONE = 3;

	/**
	 * Page numbers at which backward and forward reflow loading failed; 0 means none recorded yet.
	 */
	public int prevPageNo = 0;
	public int nextPageNo = 0;

	public void resetAndRedraw() {
		currentPage = 0;
		if (bookReaderInfo.isReflowBook()) {
			clearPending = true;
		}
		startLoading(true);
	}

	public void recycleStalePages(long v) {
		pageCache.updateVersion(v);
	}

	public void setBitmapManager(BitmapManager mBitmapManager) {
		this.bitmapManager = mBitmapManager;
	}

	public void setBookDao(BookDao bookDao) {
		this.bookDao = bookDao;
	}

	public void setBookReaderInfo(BookReaderController mBookReaderInfo) {
		this.bookReaderInfo = mBookReaderInfo;
		pageCache.setBookInfo(mBookReaderInfo);
	}

	public void setOrientationChanged(boolean orientationChanged) {
		this.orientationChanged = orientationChanged;
	}

	public void setPageMode(PageMode2 pageMode) {
		this.pageMode = pageMode;
	}

	public PointF pageSize = new PointF(-1, -1);
	public PointF maxPageSize = new PointF(-1, -1);

	/**
	 * Decides whether pages must be rendered at a new size. If so, it updates pageSize and the
	 * BitmapManager output size and resets the window, and the loader then force-reloads the
	 * current page.
	 */
	public void onSizeChanged(float width, float height) {
		sizeChanged = false;

		if (orientationChanged) {
			maxPageSize = new PointF(-1, -1);
			pageSize = new PointF(-1, -1);
			bitmapManager.setScreenSize((int) width, (int) height);
		}

		// maxPageSize starts at twice the larger screen side in width and the given height. An
		// orientation change resets both sizes first so they are recomputed.
		if (maxPageSize.x < 0) {
			maxPageSize.x = Math.max(bookReaderInfo.screenWidth * 2, bookReaderInfo.screenHeight * 2);
			maxPageSize.y = height;
		}

		PointF newScreenSize = new PointF(width, height);
		// Only the widths are compared, so a change that keeps the width returns here without
		// reloading.
		if (pageSize.x == newScreenSize.x) {
			return;
		} else if (pageSize.x <= 0 || pageSize.y <= 0) {
			sizeChanged = true;
		} else if (width <= 0 || height <= 0) {
			sizeChanged = false;
		} else {
			// Clamps the new size to the current page's own maximum. Example: a 1200 by 1800
			// screen with a page maximum of 1000 by 1500 gives 1000 by 1500; if pageSize is
			// already 1000 wide, nothing reloads.
			BookPageInfo mBookPageInfo = bookReaderInfo.currentPageInfo.mBookPageInfo;
			if (mBookPageInfo != null) {
				PointF curPageSize = mBookPageInfo.bitmapInfo.getMaxSize();
				if (curPageSize.x > 0 && curPageSize.y > 0) {
					if (pageSize.x >= curPageSize.x || pageSize.y >= curPageSize.y) {
						pageSize.set(curPageSize);
					}
					maxPageSize.set(curPageSize);
				}
				newScreenSize.x = Math.min(width, maxPageSize.x);
				newScreenSize.y = Math.min(height, maxPageSize.y);
				if (pageSize.x == newScreenSize.x) {
					sizeChanged = false;
				} else {
					sizeChanged = true;
				}

			} else {
				sizeChanged = false;
			}
		}

		if (sizeChanged) {
			pageSize = newScreenSize;
			bitmapManager.setOutputSize((int) newScreenSize.x, (int) newScreenSize.y);
			resetAndRedraw();
		}
	}

	public final void clearBitmapManager() {
		bitmapManager.cancel();
	}

	/**
	 * stopped is set before the interrupt so the loop exits instead of waiting again.
	 */
	public void stopLoading() {
		if (loaderThread != null && loaderThread.isAlive()) {
			stopped = true;
			loaderThread.interrupt();
		}
		loaderThread = null;
		if (bookReaderInfo.bookSource == 1) {
			clearBitmapManager();
		}
		pageCache.releaseAll();
	}

	/**
	 * Stores the page number and page count on the book record found by ssid, then saves reading
	 * progress. Any error is printed and ignored.
	 */
	public final void saveCurrentPage(PageInfo pageInfo) {
		try {
			if (bookDao != null && pageInfo != null) {

				Book book = bookDao.get(bookReaderInfo.ssid, SqliteBookDao.BOOK_INFO_MAPPER);
				if (book != null) {
					book.startPage = pageInfo.pageNo;
					book.pageNum = bookReaderInfo.pageCount;
					bookDao.update(book);
					bookReaderInfo.saveReadingProgress();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}


	public com.elnoren.reader.util.BitmapManager getBitmapManager() {
		return bitmapManager;
	}


	public BookPageInfo getCurrentBookPageInfo() {
		return getPageInfoAt(0);
	}


	public PageInfo getCurrentPageInfo() {
		return pageCache.pageInfoAt(currentPage);
	}


	public BookPageInfo getNextBookPageInfo() {
		return getPageInfoAt(1);
	}

	/**
	 * The offset counts from the page shown, so a shift not yet applied by the loader is added.
	 * With currentPage 1, offset 0 reads the cache entry at 1.
	 */
	public BookPageInfo getPageInfoAt(int offset) {
		if (clearPending) {
			return null;
		}
		return pageCache.getPageAt(offset + currentPage);
	}

	/**
	 * Makes the next current-page load forced and has loadPageBitmap empty the whole cache first.
	 */
	public void requestReload() {
		sizeChanged = true;
		pendingReload = true;
	}

	/**
	 * Rebuilds the shown pages (after their notes or highlights changed).
	 */
	public void refresh() {
		requestReload();
		startLoading(true);
	}

	public void clearCache() {
		pageCache.releaseAll();
	}

	public BookPageLoader(Context mContext) {
		// The cache comes from PageCache.getInstance.
		pageCache = PageCache.getInstance(mContext);
	}
}
