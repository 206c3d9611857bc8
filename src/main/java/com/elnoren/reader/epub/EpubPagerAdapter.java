/*
 * Binds a list of page resources, each loading, failed or ready, to page item views that show a
 * page image, chapter title, page number or paging progress, and a bookmark icon. Each bind reads
 * the display mode from the reader state for text colours and hands the listener and both mark
 * lists to the PageView. Pages with no usable image are handed to the listener to load, and
 * recycled views tell it to release their page. The reader state must be set before the first
 * bind, and the page list is shared with callers, who see in-place changes.
 */
package com.elnoren.reader.epub;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import reader.bookmark.BookmarkHelper;
import com.elnoren.reader.R;
import com.elnoren.reader.epub.mark.BookMarks;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.reader.epub.widget.PageView;
import com.elnoren.reader.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class EpubPagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Read on every bind for the display mode, so it must be set before the first bind.
	 */
	public EpubReaderState documentBinding;
	public PageListener pageListener;
	public List<Resource2<EpubPage>> pages;
	/**
	 * These three lists are held by reference, so a setter swaps the list that later binds read,
	 * but already bound rows keep the old one until rebound.
	 */
	public List<PageMark> markList = new ArrayList<>();
	public List<PageMark> fileIdMarkList = new ArrayList<>();
	public List<BookMarks> bookMarkList = new ArrayList<>();
	/**
	 * Shared transparent drawable that replaces any image a reused holder still shows whenever the
	 * bound page has nothing to draw.
	 */
	public final ColorDrawable placeholderDrawable = new ColorDrawable(Color.TRANSPARENT);
	public boolean showBookMark = true;

	/**
	 * Runs on every bind, so a display-mode change reaches each row once it is rebound.
	 */
	public final void applyTextColors(EpubPageViewHolder holder, Context context) {
		// style 3 is the night theme
		if (documentBinding.ensureSettings().getDisplayMode() == 3) {
			holder.chapterView.setTextColor(context.getResources().getColor(R.color.lib_reader_chapter_night));
			holder.pageNumberView.setTextColor(context.getResources().getColor(R.color.lib_reader_paging_night));
			holder.messageView.setTextColor(context.getResources().getColor(R.color.lib_reader_page_text_night));
		} else {
			holder.chapterView.setTextColor(context.getResources().getColor(R.color.lib_reader_chapter));
			holder.pageNumberView.setTextColor(context.getResources().getColor(R.color.lib_reader_paging));
			holder.messageView.setTextColor(context.getResources().getColor(R.color.lib_reader_page_text));
		}
	}

	public void setShowBookMark(boolean showBookMark) {
		this.showBookMark = showBookMark;
	}

	/**
	 * Indices outside the list and entries without data are ignored; the flag is set on the page
	 * object itself and nothing is notified, so the caller must trigger a redraw.
	 */
	public void updatePageBookMark(int index, boolean isMarked) {
		if (pages != null && pages.size() > 0 && index >= 0 && index <= pages.size() - 1) {
			Resource2<EpubPage> resource = pages.get(index);
			if (resource != null && resource.getData() != null) {
				resource.getData().setBookmarked(isMarked);
				pages.set(index, resource);
			}
		}
	}

	/**
	 * getItemCount returns 0 for a null list, so this does nothing until pages are set; no change
	 * notification is sent.
	 */
	public void replacePage(int position, Resource2<EpubPage> page) {
		if (position >= 0 && position < this.getItemCount()) {
			this.pages.set(position, page);
		}
	}

	@Override
	public int getItemCount() {
		if (pages == null) {
			return 0;
		}
		return pages.size();
	}

	public List<BookMarks> getBookMarkList() {
		return bookMarkList;
	}

	public List<PageMark> getFileIdMarkList() {
		return fileIdMarkList;
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
		final EpubPageViewHolder epubPageViewHolder = ((EpubPageViewHolder) holder);

		Context context = epubPageViewHolder.itemView.getContext();
		applyTextColors(epubPageViewHolder, context);

		// Kept on the holder so onViewRecycled can release the same page later.
		final Resource2<EpubPage> pageResource = pages.get(position);
		epubPageViewHolder.pageItem = pageResource;
		final EpubPage page = pageResource.getData();
		epubPageViewHolder.pageView.setPageListener(pageListener);
		epubPageViewHolder.pageView.setDrawingCacheEnabled(false);
		epubPageViewHolder.pageView.setEpubPage(page);
		epubPageViewHolder.pageView.setMarkList(markList);
		epubPageViewHolder.pageView.setFileIdMarkList(fileIdMarkList);
		epubPageViewHolder.pageView.setStyle(documentBinding.ensureSettings().getDisplayMode());

		Bitmap bitmap = null;
		// Cleared first so a reused holder never shows a stale title; it is set again only when a
		// page image is shown or the page number is -1.
		epubPageViewHolder.chapterView.setText(null);
		updatePageNumber(epubPageViewHolder, position);

		if (pageResource.isLoading()) {
			// While loading, the progress bar shows only for FILE pages; other pages get just the
			// status view.
			if (page != null && page.getPageType() == EpubPage.PageType.FILE)
				epubPageViewHolder.loadingBar.setVisibility(View.VISIBLE);
			else
				epubPageViewHolder.loadingBar.setVisibility(View.GONE);
			epubPageViewHolder.messageView.setVisibility(View.GONE);
			epubPageViewHolder.loadingStatusView.setVisibility(View.VISIBLE);
			epubPageViewHolder.pageView.setImageDrawable(placeholderDrawable);
		} else if (pageResource.isError()) {
			epubPageViewHolder.loadingBar.setVisibility(View.GONE);
			epubPageViewHolder.messageView.setText(pageResource.getMessage());
			epubPageViewHolder.messageView.setVisibility(View.VISIBLE);
			epubPageViewHolder.loadingStatusView.setVisibility(View.VISIBLE);
			epubPageViewHolder.pageView.setImageDrawable(placeholderDrawable);
		} else {
			epubPageViewHolder.loadingStatusView.setVisibility(View.GONE);
			epubPageViewHolder.loadingBar.setVisibility(View.GONE);
			epubPageViewHolder.messageView.setVisibility(View.GONE);

			// The icon is updated only for pages with a file; for others it keeps whatever
			// visibility the reused holder had.
			if (page != null && page.getFile() != null) {
				BookMarks matchingMark = BookmarkHelper.getInstance().findMatchingMark(page, bookMarkList);
				int visibility = (matchingMark != null && showBookMark) ? View.VISIBLE : View.INVISIBLE;
				epubPageViewHolder.bookMarkIcon.setVisibility(visibility);
			}

			// FILE pages are requested from the listener and stored as loading, so a rebind before
			// the result arrives takes the loading branch rather than requesting again. With no
			// listener the page stays as it is.
			if (page != null && page.getPageType() == EpubPage.PageType.FILE) {
				if (pageListener != null) {
					epubPageViewHolder.pageView.setImageDrawable(placeholderDrawable);
					pageListener.loadPage(page);
					replacePage(position, Resource2.loading(page));
					epubPageViewHolder.loadingBar.setVisibility(View.VISIBLE);
				}
			} else {
				if (page != null && page.getFile() != null)
					bitmap = page.getThumbnail();
				// A recycled thumbnail cannot be drawn, so it falls through to the later branches
				// just like a missing one.
				if (bitmap != null && !bitmap.isRecycled()) {
					epubPageViewHolder.pageView.setImageBitmap(bitmap);
					if (pageListener != null) {
						epubPageViewHolder.chapterView.setText(pageListener.getChapterTitle(page));
					}
				} else if (page != null && page.getPageNumber() == -1) {
					epubPageViewHolder.pageView.setImageDrawable(placeholderDrawable);
					if (pageListener != null) {
						epubPageViewHolder.chapterView.setText(pageListener.getChapterTitle(page));
					}
				} else {
					epubPageViewHolder.pageView.setImageDrawable(placeholderDrawable);
					pageListener.loadPage(page);
				}
			}

		}
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lib_reader_item_page, parent, false);
		return new EpubPageViewHolder(view);
	}

	@Override
	public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
		// Releases the page last bound to this holder before it is reused.
		EpubPageViewHolder epubPageViewHolder = (EpubPageViewHolder) holder;
		if (pageListener != null) {
			pageListener.releasePage(epubPageViewHolder.pageItem.getData());
		}
		super.onViewRecycled(holder);
	}

	/**
	 * Returns null for a null or empty list and for any index outside 0..size-1.
	 */
	public Resource2<EpubPage> getPage(int index) {
		if (ListUtils.isEmpty(pages)) {
			return null;
		} else {
			if (index >= 0 && index <= pages.size() - 1) {
				return pages.get(index);
			} else {
				return null;
			}
		}
	}

	public List<Resource2<EpubPage>> getPages() {
		return pages;
	}

	public List<PageMark> getMarkList() {
		return markList;
	}

	/**
	 * Each thumbnail reference is cleared before the bitmap is recycled, so a later bind sees null
	 * and asks the listener to reload it.
	 */
	public void recycleBitmaps() {
		for (int i = 0; i < this.getItemCount(); i++) {
			EpubPage page = this.getPage(i).getData();
			if (page != null) {
				Bitmap bitmap = page.getThumbnail();
				page.setThumbnail(null);
				if (bitmap != null && !bitmap.isRecycled())
					bitmap.recycle();
			}
		}
	}

	public void setBookMarkList(List<BookMarks> bookMarkList) {
		this.bookMarkList = bookMarkList;
	}

	public void setDocumentBinding(EpubReaderState documentBinding) {
		this.documentBinding = documentBinding;
	}

	public void setFileIdMarkList(List<PageMark> fileIdMarkList) {
		this.fileIdMarkList = fileIdMarkList;
	}

	public void setPages(List<Resource2<EpubPage>> pages) {
		this.pages = pages;
	}

	public void setPageListener(PageListener pageListener) {
		this.pageListener = pageListener;
	}

	public void setMarkList(List<PageMark> markList) {
		this.markList = markList;
	}

	// Shows "current/total" once paging is done, otherwise the paging progress
	public final void updatePageNumber(EpubPageViewHolder holder, int position) {
		// Stays null without a listener, which clears the view's text.
		String text = null;
		if (pageListener != null) {
			if (pageListener.isPaginationFinished()) {
				// Example: position 4 of 120 pages gives "5/120".
				text = String.format("%d/%d", position + 1, getItemCount());
			} else {
				if (pageListener.getPaginationProgress() >= 100f) {
					text = "100%";
				} else {
					float percent = pageListener.getPaginationProgress();
					// %.0f rounds, so a progress of 37.6 shows as 38 followed by a percent sign.
					text = String.format("分页中%.0f%s", percent, "%");
				}
			}
		}
		holder.pageNumberView.setText(text);
	}

	/**
	 * Looks up its child views once when created; pageItem is set on each bind and read when the
	 * view is recycled.
	 */
	public static class EpubPageViewHolder extends RecyclerView.ViewHolder {
		public View itemView;
		public Resource2<EpubPage> pageItem;
		public PageView pageView;
		public TextView chapterView;
		public View loadingStatusView;
		public View loadingBar;
		public TextView messageView;
		public TextView pageNumberView;
		public ImageView bookMarkIcon;

		public EpubPageViewHolder(View itemView) {
			super(itemView);
			this.itemView = itemView;
			pageView = (PageView) itemView.findViewById(R.id.page_view);
			chapterView = (TextView) itemView.findViewById(R.id.tv_chapter);
			loadingStatusView = itemView.findViewById(R.id.loading_status);
			loadingBar = itemView.findViewById(R.id.pb_loading);
			messageView = (TextView) itemView.findViewById(R.id.tv_message);
			pageNumberView = (TextView) itemView.findViewById(R.id.tv_page_number);
			bookMarkIcon = (ImageView) itemView.findViewById(R.id.bookMarkIconIv);
		}
	}
}
