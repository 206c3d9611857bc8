package com.elnoren.reader.bookreader;

import android.content.Context;
import android.content.res.Resources;

import com.elnoren.reader.R;

/**
 * The page margins a reflowed (EPUB) book is laid out with, in dp: the reader's page paddings
 * (lib_reader_page_padding_*), as the EPUB reader screen uses them.
 */
public class ScreenLayout {

	public static class EpubMarginParam {
		public float marginLeft;
		public float marginTop;
		public float marginRight;
		public float marginBottom;
	}

	public Context context;

	public ScreenLayout(Context context) {
		this.context = context;
	}

	public EpubMarginParam getMargin() {
		Resources res = context.getResources();
		float density = res.getDisplayMetrics().density;
		EpubMarginParam param = new EpubMarginParam();
		param.marginLeft = res.getDimension(R.dimen.lib_reader_page_padding_left) / density;
		param.marginTop = res.getDimension(R.dimen.lib_reader_page_padding_top) / density;
		param.marginRight = res.getDimension(R.dimen.lib_reader_page_padding_right) / density;
		param.marginBottom = res.getDimension(R.dimen.lib_reader_page_padding_bottom) / density;
		return param;
	}
}
