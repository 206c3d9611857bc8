/*
 * Bundles what a rendered page yields: its bitmap, its media regions and its word layout, with a
 * tap hit-test over the media regions.
 */
package com.elnoren.reader.document;

import reader.model.BitmapData2;

public class PageOutDataInfo {

	public BitmapData2 bitmapData;

	public MultimediaPage[] mediaPages;   // 多媒体信息 Array;

	public PageWordInfo pageWordsInfo;      // 得到当前页的文字信息

	/**
	 * Bounds are inclusive on all four sides, and the first region in array order that contains
	 * the point wins. Example: a box from (10,10) to (50,40) matches (50,40). It returns null when
	 * the array is null or no region matches.
	 */
	public MultimediaPage clickOnMultimediaPage(int x, int y) {
		if (mediaPages == null)
			return null;
		for (MultimediaPage multimediaPage : mediaPages) {
			if (x >= multimediaPage.getLeftTopX()
					&& x <= multimediaPage.getRightBottomX()
					&& (y >= multimediaPage.getLeftTopY()
					&& y <= multimediaPage.getRightBottomY())) {
				return multimediaPage;
			}
		}
		return null;
	}

	/**
	 * Creates an empty PageWordInfo on first use, so callers never get null.
	 */
	public PageWordInfo getPageWordsInfo() {
		if (pageWordsInfo == null)
			pageWordsInfo = new PageWordInfo();
		return pageWordsInfo;
	}

}
