/*
 * Feeds a note list view where each row is one page's annotations, stored as a map. getView reuses
 * rows through ViewHolder and fills them in. It shows a page label from the page_type string
 * array, indexed by "pageType", plus "pageNum"; a thumbnail from "bitmap"; a count summary when
 * "haszoomimg" is true; and up to four numbered tip lines built from the HighLightInfo list under
 * "t_HIGH". readMode 1 switches every text and the thumbnail background to night colours.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.reader.document.HighLightInfo;
import com.gartetor.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 笔记列表的适配器
 */
public class NoteListAdapter2 extends BaseAdapter {

	public List<Map<String, Object>> noteList;
	public LayoutInflater inflater;
	public Context context;
	public String[] pageTypes;
	public int readMode = 0;

	public NoteListAdapter2(Context context, List<Map<String, Object>> noteList) {
		this.context = context;
		this.noteList = noteList;
		inflater = LayoutInflater.from(context);
		pageTypes = context.getResources().getStringArray(R.array.page_type);
	}

	// 筛选noteType为1或2的高亮批注,生成带序号的提示文本
	public final List<String> getTipTexts(List<HighLightInfo> hlist) {
		List<String> result = new ArrayList<String>();
		result.clear();

		for (int i = 0; i < hlist.size(); i++) {
			HighLightInfo h = hlist.get(i);
			if (h.noteType == 1 || h.noteType == 2) {
				result.add((i + 1) + "." + h.tipText);
			}
		}

		return result;
	}

	/**
	 * Adds one count segment for each non-empty list, in the fixed order lines, freehand lines,
	 * highlights, links, notes; missing or empty lists are left out, so for example 2 lines and 1
	 * note give "直线（2）  批注（1）". The result is "" when every list is empty or missing.
	 */
	public final String getPageNoteSummary(Map<String, Object> pageNote) {
		String summary = "";

		List<?> lines = (List<?>) pageNote.get("lines");
		List<?> liberalLines = (List<?>) pageNote.get("liberalLs");
		List<?> hlLines = (List<?>) pageNote.get("highLts");
		List<?> noteEntries = (List<?>) pageNote.get("notes");
		List<?> links = (List<?>) pageNote.get("links");

		if (lines != null && lines.size() > 0) {
			summary += String.format("直线（%d）  ", lines.size());
		}
		if (liberalLines != null && liberalLines.size() > 0) {
			summary += String.format("自由线（%d）  ", liberalLines.size());
		}
		if (hlLines != null && hlLines.size() > 0) {
			summary += String.format("高亮线（%d）  ", hlLines.size());
		}
		if (links != null && links.size() > 0) {
			summary += String.format("超链接（%d）  ", links.size());
		}
		if (noteEntries != null && noteEntries.size() > 0) {
			summary += String.format("批注（%d）", noteEntries.size());
		}

		return summary;
	}

	public void setReadMode(int readMode) {
		this.readMode = readMode;
	}

	/**
	 * Caches a row's child views, which are looked up once when the row is inflated.
	 */
	public final class ViewHolder {
		public ImageView thumbnail;
		public TextView tipTxt0;
		public TextView tipTxt1;
		public TextView tipTxt2;
		public TextView tipTxt3;
		public TextView pageInfo;
		public TextView noteTypes;
	}

	/**
	 * Every branch sets the visibility of all four tip views, because a recycled row otherwise
	 * keeps the previous row's state. With haspnote at most three tips show; otherwise up to four.
	 * Tips beyond the visible slots are not shown.
	 */
	public final void bindTips(ViewHolder listItemView, List<String> tipTexts, boolean haspnote) {
		int c = tipTexts.size();
		if (c < 0)
			return;

		if (haspnote) {
			switch (c) {
			case 0:
				listItemView.tipTxt0.setVisibility(View.GONE);
				listItemView.tipTxt1.setVisibility(View.GONE);
				listItemView.tipTxt2.setVisibility(View.GONE);
				listItemView.tipTxt3.setVisibility(View.GONE);

				break;
			case 1:
				listItemView.tipTxt0.setVisibility(View.VISIBLE);
				listItemView.tipTxt0.setText(tipTexts.get(0));
				listItemView.tipTxt1.setVisibility(View.GONE);
				listItemView.tipTxt2.setVisibility(View.GONE);
				listItemView.tipTxt3.setVisibility(View.GONE);

				break;
			case 2:
				listItemView.tipTxt0.setVisibility(View.VISIBLE);
				listItemView.tipTxt0.setText(tipTexts.get(0));
				listItemView.tipTxt1.setVisibility(View.VISIBLE);
				listItemView.tipTxt1.setText(tipTexts.get(1));
				listItemView.tipTxt2.setVisibility(View.GONE);
				listItemView.tipTxt3.setVisibility(View.GONE);

				break;

			default:
				listItemView.tipTxt0.setVisibility(View.VISIBLE);
				listItemView.tipTxt0.setText(tipTexts.get(0));
				listItemView.tipTxt1.setVisibility(View.VISIBLE);
				listItemView.tipTxt1.setText(tipTexts.get(1));
				listItemView.tipTxt2.setVisibility(View.VISIBLE);
				listItemView.tipTxt2.setText(tipTexts.get(2));
				listItemView.tipTxt3.setVisibility(View.GONE);

				break;
			}

		} else {
			switch (c) {
			case 0:
				listItemView.tipTxt0.setVisibility(View.GONE);
				listItemView.tipTxt1.setVisibility(View.GONE);
				listItemView.tipTxt2.setVisibility(View.GONE);
				listItemView.tipTxt3.setVisibility(View.GONE);

				break;
			case 1:
				listItemView.tipTxt0.setVisibility(View.VISIBLE);
				listItemView.tipTxt0.setText(tipTexts.get(0));
				listItemView.tipTxt1.setVisibility(View.GONE);
				listItemView.tipTxt2.setVisibility(View.GONE);
				listItemView.tipTxt3.setVisibility(View.GONE);

				break;
			case 2:
				listItemView.tipTxt0.setVisibility(View.VISIBLE);
				listItemView.tipTxt0.setText(tipTexts.get(0));
				listItemView.tipTxt1.setVisibility(View.VISIBLE);
				listItemView.tipTxt1.setText(tipTexts.get(1));
				listItemView.tipTxt2.setVisibility(View.GONE);
				listItemView.tipTxt3.setVisibility(View.GONE);
				break;
			case 3:
				listItemView.tipTxt0.setVisibility(View.VISIBLE);
				listItemView.tipTxt0.setText(tipTexts.get(0));
				listItemView.tipTxt1.setVisibility(View.VISIBLE);
				listItemView.tipTxt1.setText(tipTexts.get(1));
				listItemView.tipTxt2.setVisibility(View.VISIBLE);
				listItemView.tipTxt2.setText(tipTexts.get(2));
				listItemView.tipTxt3.setVisibility(View.GONE);

				break;

			default:
				listItemView.tipTxt0.setVisibility(View.VISIBLE);
				listItemView.tipTxt0.setText(tipTexts.get(0));
				listItemView.tipTxt1.setVisibility(View.VISIBLE);
				listItemView.tipTxt1.setText(tipTexts.get(1));
				listItemView.tipTxt2.setVisibility(View.VISIBLE);
				listItemView.tipTxt2.setText(tipTexts.get(2));
				listItemView.tipTxt3.setVisibility(View.VISIBLE);
				listItemView.tipTxt3.setText(tipTexts.get(3));

				break;
			}
		}
	}

	@Override
	public int getCount() {
		return noteList.size();
	}

	@Override
	public Object getItem(int position) {
		return noteList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated only when none is offered for reuse; the holder is attached as the
		// tag so later binds skip the findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.book_note_list_item_txt, null);
			holder.tipTxt0 = (TextView) convertView.findViewById(R.id.note_iv_tip_txt0);
			holder.tipTxt1 = (TextView) convertView.findViewById(R.id.note_iv_tip_txt1);
			holder.tipTxt2 = (TextView) convertView.findViewById(R.id.note_iv_tip_txt2);
			holder.tipTxt3 = (TextView) convertView.findViewById(R.id.note_iv_tip_txt3);
			holder.pageInfo = (TextView) convertView.findViewById(R.id.note_iv_pageinfo);
			holder.noteTypes = (TextView) convertView.findViewById(R.id.note_iv_noteTypes);
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.note_tv_thumbnail);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// "pageType" and "pageNum" must parse as ints, and pageType must be a valid index into
		// pageTypes.
		int pageType = Integer.parseInt(noteList.get(position).get("pageType").toString());
		int pageNum = Integer.parseInt(noteList.get(position).get("pageNum").toString());
		String pageTypeStr = pageTypes[pageType];
		holder.pageInfo.setText(pageTypeStr + "第" + pageNum + "页");

		Map<String, Object> note = noteList.get(position);

		Bitmap thumb = (Bitmap) note.get("bitmap");
		if (thumb != null) {
			holder.thumbnail.setVisibility(android.view.View.VISIBLE);
			holder.thumbnail.setImageBitmap(thumb);
		} else {
			holder.thumbnail.setVisibility(android.view.View.GONE);
		}

		// "haszoomimg" is unboxed, so every map must hold a Boolean under that key; when it is
		// true, "txtNote" must also hold a Boolean.
		if ((Boolean) noteList.get(position).get("haszoomimg")) {
			holder.noteTypes.setVisibility(android.view.View.VISIBLE);

			String noteSummary = getPageNoteSummary(note);
			holder.noteTypes.setText(noteSummary);

			if ((Boolean) noteList.get(position).get("txtNote")) {
				List<HighLightInfo> hlist = (List<HighLightInfo>) noteList.get(position).get("t_HIGH");
				List<String> tAry = new ArrayList<String>();

				tAry.clear();
				tAry = getTipTexts(hlist);
				bindTips(holder, tAry, true);

			} else {
				holder.tipTxt0.setVisibility(View.GONE);
				holder.tipTxt1.setVisibility(View.GONE);
				holder.tipTxt2.setVisibility(View.GONE);
				holder.tipTxt3.setVisibility(View.GONE);
			}
		} else {
			holder.noteTypes.setVisibility(android.view.View.GONE);
			List<HighLightInfo> hlist = (List<HighLightInfo>) noteList.get(position).get("t_HIGH");
			List<String> tAry = new ArrayList<String>();
			tAry.clear();
			tAry = getTipTexts(hlist);

			bindTips(holder, tAry, false);
		}

		// Colours are set again on every bind, in both modes, because recycled rows would
		// otherwise keep the other mode's colours.
		if (readMode == 1) {
			int color = context.getResources().getColor(R.color.night_mode_text_color);
			holder.tipTxt0.setTextColor(color);
			holder.pageInfo.setTextColor(color);
			holder.noteTypes.setTextColor(color);
			holder.tipTxt1.setTextColor(color);
			holder.tipTxt2.setTextColor(color);
			holder.tipTxt3.setTextColor(color);
			holder.thumbnail.setBackgroundResource(R.drawable.book_widget_cover_bg_night);
		} else {
			int color = context.getResources().getColor(R.color.read_set_text_color);
			holder.tipTxt0.setTextColor(color);
			holder.pageInfo.setTextColor(color);
			holder.noteTypes.setTextColor(color);
			holder.tipTxt1.setTextColor(color);
			holder.tipTxt2.setTextColor(color);
			holder.tipTxt3.setTextColor(color);
			holder.thumbnail.setBackgroundResource(R.drawable.book_widget_cover_bg);
		}

		return convertView;
	}

}
