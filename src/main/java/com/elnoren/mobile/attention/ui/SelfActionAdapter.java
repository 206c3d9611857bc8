/*
 * Turns a list of SelfAction records into list rows: an avatar, a display name, a time, and up to
 * four optional text lines. getView reuses rows through a view holder, hides every optional line,
 * and then picks by type: type 5 goes to bindAction, type 4 to bindNote, and any other type shows
 * only the header. The bind methods build sentences, shorten them with truncateTitle or
 * truncateWithSuffix, and mark clickable ranges with spanCreater and spanAction. Each range wraps
 * a SpanClickListener in a ForwardingClickSpan, which reports to the listener field set by
 * setListener; every click path first checks that field for null.
 */
package com.elnoren.mobile.attention.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attention.model.Creater;
import com.elnoren.mobile.attention.model.Invitation;
import com.elnoren.mobile.attention.model.Note;
import com.elnoren.mobile.attention.model.ReplyTo;
import com.elnoren.mobile.attention.model.SelfAction;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.CircleImageView;

import image.DisplayImageOptions2;
import image.ImageSize;

import app.util4.CommonUtils2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SelfActionAdapter extends BaseAdapter{
	/**
	 * Inflated for each new row; it must contain the seven view ids looked up in getView.
	 */
	public int layoutId = R.layout.groupaction_list_item;
	public Context context;
	public List<SelfAction> actions;
	
	public com.gartetor.loader.SSImageLoader imageLoader = com.gartetor.loader.SSImageLoader.getInstance();
	public ImageSize avatarSize;
	public DisplayImageOptions2 displayOptions;
	public SelfActionListener listener;
	/**
	 * Number of characters truncateTitle keeps before appending "...”". For example, a
	 * 30-character sentence becomes its first 21 characters plus 4 more, 25 in total.
	 */
	public static final int TITLE_MAX_LENGTH = 21;
	/**
	 * Supplies a remark name for a uid, which getView shows in place of the action's own uname.
	 */
	public PersonGroupDataManager personInfoManager;
	
	public SelfActionAdapter(Context context, List<SelfAction> actions) {
		super();
		this.context = context;
		this.actions = actions;
		
		// Avatar dimensions come from integer resources, so they can differ per resource
		// configuration.
		int width = context.getResources().getInteger(R.integer.avatar_width);
		int height = context.getResources().getInteger(R.integer.avatar_height);
		
		avatarSize = new ImageSize(width, height);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 decodes at 2 bytes per pixel with no alpha, half the memory of ARGB_8888.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		displayOptions = new DisplayImageOptions2.Builder()
		.setCacheInMemory(true).setCacheOnDisk(false)
		.setDecodingOptions(options)
		.build();
		
		personInfoManager = PersonGroupDataManager.getInstance(context);
	}
	
	@Override
	public int getCount() {
		return actions.size();
	}

	@Override
	public Object getItem(int position) {
		return actions.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SelfActionViewHolder viewHolder;
		// A new row is inflated once and its views are cached in a holder stored as the tag;
		// recycled rows read the holder back instead of calling findViewById again.
		if(convertView==null){
			viewHolder = new SelfActionViewHolder();
			// With a null parent, the layout params of the root element in the XML are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(layoutId, null);
			
			viewHolder.avatar = (CircleImageView)convertView.findViewById(R.id.ivPhoto);
			viewHolder.userName = (TextView)convertView.findViewById(R.id.tvUserName);
			viewHolder.time = (TextView)convertView.findViewById(R.id.tvTime);
			viewHolder.groupText = (TextView)convertView.findViewById(R.id.tvGroup);
			viewHolder.topicText = (TextView)convertView.findViewById(R.id.tvTopic);
			viewHolder.invitationText = (TextView)convertView.findViewById(R.id.tvInvitation);
			viewHolder.replyText = (TextView)convertView.findViewById(R.id.tvReply);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (SelfActionViewHolder) convertView.getTag();
		}
		
		SelfAction action = actions.get(position);
		loadAvatar(viewHolder.avatar, action.getPic());
		// The uid is turned into a string for the lookup; when no remark exists, the action's
		// uname is the fallback.
		String uname = personInfoManager.getRemarkByUidOrDefault(action.getUid()+"", action.getUname());
		viewHolder.userName.setText(uname);
		viewHolder.time.setText(formatTime(action.getInsertTime()));
		
		// A recycled row may still show lines from an earlier item, so every optional line is
		// hidden first and the bind methods re-show only the ones they fill.
		viewHolder.groupText.setVisibility(View.GONE);
		viewHolder.topicText.setVisibility(View.GONE);
		viewHolder.invitationText.setVisibility(View.GONE);
		viewHolder.replyText.setVisibility(View.GONE);
		
		//5: 小组动态, 4: 笔记动态
		if(5 == action.getType()){
			bindAction(action, viewHolder);
		}else if(4 == action.getType()){
			bindNote(action, viewHolder);
		}else{
			// Clears click listeners left by an earlier item in a recycled row, so taps here can't
			// open that item's user.
			viewHolder.avatar.setOnClickListener(null);
			viewHolder.userName.setOnClickListener(null);
		}
		
		return convertView;
	}
	
	/**
	 * Handles group action subtypes 1, 5, 8 and 9. Each writes a group line whose circle name is
	 * clickable, and the later subtypes add topic, comment and reply lines. The avatar, name and
	 * reply listeners are set for every subtype, even when no line was filled.
	 */
	public final void bindAction(final SelfAction action, SelfActionViewHolder viewHolder){
		int start = 0;
		int end = 0;
		String text = "";
		viewHolder.groupText.setVisibility(View.VISIBLE);
		if(1 == action.getAction()){
			//创建小组
			if(action.getCircle() != null){
				String circleName = action.getCircle().getName();
				String tempText = "创建了小组“" + circleName;
				text = truncateTitle(tempText);
				// 6 is the length of the prefix before the name, so the span starts at the first
				// character of the circle name.
				start = 6;
				// truncateTitle always ends the text with the closing quote, so length-1 stops
				// just before it; when the text was cut, the "..." falls inside the span.
				end = text.length()-1;
				SpannableString spannableText = spanAction(null, action, SpanClickListener.CLICK_CIRCLE, text, start, end);
				showSpannable(spannableText, viewHolder.groupText);
			}
		}else if(5 == action.getAction()){
			//发表话题
			viewHolder.topicText.setVisibility(View.VISIBLE);
			String circleName = "";
			if(action.getCircle() != null){
				circleName = action.getCircle().getName();
			}
			String tempText = "在小组“" + circleName;
			text = truncateTitle(tempText);
			// 4 is the length of the prefix "在小组“".
			start = 4;
			end = text.length()-1;
			SpannableString spannableText = spanAction(null, action, SpanClickListener.CLICK_CIRCLE, text, start, end);
			showSpannable(spannableText, viewHolder.groupText);
			
			String topicTitle = action.getTopic().getTitle();
			tempText = "发布了话题“" + topicTitle;
			text = truncateTitle(tempText);
			start = 6;
			end = text.length()-1;
			spannableText = spanAction(null, action, SpanClickListener.CLICK_ACTION, text, start, end);
			showSpannable(spannableText, viewHolder.topicText);
		}else if(8 == action.getAction()){
			//回复话题
			String circleName = "";
			if(action.getCircle() != null){
				circleName = action.getCircle().getName();
			}
			String tempText = "在小组“" + circleName;
			text = truncateTitle(tempText);
			start = 4;
			end = text.length()-1;
			SpannableString spannableText = spanAction(null, action, SpanClickListener.CLICK_CIRCLE, text, start, end);
			showSpannable(spannableText, viewHolder.groupText);
			
			if(action.getReply() != null){
				viewHolder.topicText.setVisibility(View.VISIBLE);
				viewHolder.replyText.setVisibility(View.VISIBLE);
				String topicTitle = action.getTopic().getTitle();
				String name = "";
				if(action.getTopic().getCreater() != null){
					name = action.getTopic().getCreater().getUname();
					// Names longer than 10 characters become 10 characters plus an ellipsis, 11 in
					// total; nameLength is read after this cut so the span fits.
					if(name.length() > 10) name = name.substring(0, 10) + "…";
					tempText = "回复了" + name + "的话题“" + topicTitle;
				}else {
					tempText = "回复了的话题“" + topicTitle;
				}
				
				text = truncateTitle(tempText);
				
				int nameLength = 0;
				if(action.getTopic().getCreater() != null){
					nameLength = name.length();
				}
				// The user span starts after the 3-character verb. For a 3-character name the span
				// covers [3,6), and the topic span starts after the 4 characters "的话题“", at 10.
				SpannableString spannableName = spanCreater(null, action.getTopic().getCreater(), SpanClickListener.CLICK_USER, text, 3, 3 + nameLength);
				
				// Passing spannableName adds the second span to the same SpannableString, so both
				// ranges stay clickable.
				spannableText = spanAction(spannableName, action, SpanClickListener.CLICK_ACTION, text, 3 + nameLength + 4, text.length()-1);
				showSpannable(spannableText, viewHolder.topicText);
				viewHolder.replyText.setText(action.getReply());
			}
		}else if(9 == action.getAction()){
			//回复讨论
			viewHolder.replyText.setVisibility(View.VISIBLE);
			viewHolder.invitationText.setVisibility(View.VISIBLE);
			viewHolder.topicText.setVisibility(View.VISIBLE);
			String circleName = "";
			if(action.getCircle() != null){
				circleName = action.getCircle().getName();
			}
			String tempText = "在小组“" + circleName;
			text = truncateTitle(tempText);
			start = 4;
			end = text.length()-1;
			SpannableString spannableText = spanAction(null, action, SpanClickListener.CLICK_CIRCLE, text, start, end);
			showSpannable(spannableText, viewHolder.groupText);
			
			String userName = "";
			if(action.getTopic() != null && action.getTopic().getCreater() != null)
				userName = action.getTopic().getCreater().getUname();
			
			tempText = userName + "的话题“";
			if(action.getTopic() != null){
				tempText += action.getTopic().getTitle();
			}
			// 20 characters at most, then the closing quote and the suffix "中". That is why the
			// topic span below ends at length-2, stopping before both.
			text = truncateWithSuffix(tempText, 20, "中");
			int nameLength = 0;
			// getTopic() is checked for null here as well as earlier.
			if(action.getTopic() != null && action.getTopic().getCreater() != null){
				nameLength = userName.length();
			}
			// The name sits at index 0. Without a creator, nameLength is 0 and the user span is
			// empty.
			SpannableString spannableName = spanCreater(null, action.getTopic() != null ? action.getTopic().getCreater() : null, SpanClickListener.CLICK_USER, text, 0, nameLength);
			// The topic title begins after the name plus the 4 characters "的话题“".
			spannableText = spanAction(spannableName, action, SpanClickListener.CLICK_ACTION, text, nameLength + 4, text.length()-2);
			
			showSpannable(spannableText, viewHolder.topicText);
			
			int nameLength2 = 0;
			// nameLength2 stays 0 when there is no creator, which keeps the offsets below in step
			// with the shorter sentence.
			if(action.getInvitation().getCreater() != null){
				String name = action.getInvitation().getCreater().getUname();
				if(name.length() > 10) name = name.substring(0, 10) + "…";
				tempText = "评论了" + name + "的回复“" + action.getInvitation().getContent();
				nameLength2 = name.length();
			}else{
				tempText = "评论了的回复“" + action.getInvitation().getContent();
			}
			text = truncateTitle(tempText);
			spannableName = spanCreater(null, action.getInvitation().getCreater(), SpanClickListener.CLICK_USER, text, 3, 3 + nameLength2);
			// The offset skips "评论了" (3), the name, and "的回复“" (4).
			spannableText = spanAction(spannableName, action, SpanClickListener.CLICK_ACTION, text, nameLength2 + 4 + 3, text.length()-1);
			showSpannable(spannableText, viewHolder.invitationText);
			viewHolder.replyText.setText(action.getReply());
		}
		
		// Tapping the reply line opens the action itself, not the circle or a user.
		viewHolder.replyText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.onActionClick(action);
				}
			}
		});
		
		viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.openUserProfile(action.getUid());
				}
			}
		});
		
		viewHolder.userName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.openUserProfile(action.getUid());
				}
			}
		});
	}
	
	public void setListener(SelfActionListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Handles note subtypes 10 (shared note) and 11 (reply). Subtype 11 splits three ways: a
	 * rootId of -1, any other rootId, and no note at all, where the text comes from the invitation
	 * only.
	 */
	public final void bindNote(final SelfAction action, SelfActionViewHolder viewHolder){
		String text = "";
		viewHolder.topicText.setVisibility(View.VISIBLE);
		if(action.getAction() == 10){
			//发表共享笔记
			Note note = action.getNote();
			String noteName = "";
			if(note != null)
				noteName = note.getTitle();
			String tempText = "发表了共享笔记“" + noteName;
			
			text = truncateTitle(tempText);
			// 8 is the length of the prefix before the note title.
			int start = 8;
			int end = text.length()-1;
			SpannableString spannableText = spanAction(null, action, SpanClickListener.CLICK_NOTE, text, start, end);
			showSpannable(spannableText, viewHolder.topicText);
		}else if(action.getAction() == 11){
			//回复笔记
			String tempText;
			viewHolder.replyText.setVisibility(View.VISIBLE);
			Note note =  action.getNote();
			if(note != null){
				if(note.getRootId() == -1){ 
					int nameLength = 0;
					if(note.getCreater() != null){
						tempText = "回复了" + note.getCreater().getUname() + "的笔记”" + note.getTitle();
						// Unlike bindAction, the name is not shortened here, so the whole uname
						// length shifts the note span.
						nameLength = note.getCreater().getUname().length();
					}else{
						tempText = "回复了的笔记”" + note.getTitle();
					}
					
					text = truncateTitle(tempText);
					int nameEnd = 3 + nameLength;
					SpannableString spannableName = spanCreater(null, note.getCreater(), SpanClickListener.CLICK_USER, text, 3, nameEnd);
					// nameEnd + 4 skips the 4 characters that join the name to the title.
					SpannableString spannableText = spanAction(spannableName, action, SpanClickListener.CLICK_NOTE, text, nameEnd + 4, text.length()-1);
					showSpannable(spannableText, viewHolder.topicText);
					viewHolder.replyText.setText(action.getInvitation() != null ? action.getInvitation().getContent() : "");
				}else{//评论用户的回复
					viewHolder.invitationText.setVisibility(View.VISIBLE);
					tempText = "在笔记“" + note.getTitle();
					text = truncateWithSuffix(tempText, 20, "中");
					int start = 4;
					// length-2 leaves out both the closing quote and the suffix added by
					// truncateWithSuffix.
					int end = text.length()-2;
					SpannableString spannableText = spanAction(null, action, SpanClickListener.CLICK_NOTE, text, start, end);
					showSpannable(spannableText, viewHolder.topicText);
					
					Invitation invitation = action.getInvitation();
					if(invitation != null){
						tempText = "评论了" + invitation.getReplyTo().getUname() + "的回复“"
								+ invitation.getContent();
						int nameLength = invitation.getReplyTo().getUname().length() ;
						text = truncateTitle(tempText);
						
						// A Creater is built from the ReplyTo so the user span can carry the uid
						// that openUserProfile needs.
						Creater creater = new Creater();
						creater.setUid(invitation.getReplyTo().getUid());
						creater.setUname(invitation.getReplyTo().getUname());
						SpannableString spannableName = spanCreater(null, creater, SpanClickListener.CLICK_USER, text, 3, 3+nameLength);
						spannableText = spanAction(spannableName, action, SpanClickListener.CLICK_NOTE, text, nameLength + 3 + 4, text.length()-1);
						showSpannable(spannableText, viewHolder.invitationText);
						viewHolder.replyText.setText(invitation.getReplyTo().getContent());
					}
				}
			}else{
				Invitation invitation = action.getInvitation();
				if(invitation != null){
					ReplyTo replyTo = invitation.getReplyTo();
					String name = "";
					if(replyTo != null) {
						name = replyTo.getUname();
						// A null uname becomes a single space, so length() works and the span
						// covers one character.
						if(name == null) {
							name = " ";
						}
					}
					String replyContent ="";
					
					if(!StringUtils3.isEmpty(invitation.getContent())){
						replyContent = invitation.getContent();
					}
					if(replyTo == null){
						// Fixed text with no spans, because there is no reply target to link.
						viewHolder.topicText.setText("回复了 的笔记");
						viewHolder.replyText.setText(replyContent);
					}else{
						viewHolder.invitationText.setVisibility(View.VISIBLE);
						// With no note, the title between the quotes stays empty.
						viewHolder.topicText.setText("在笔记“”中");
						tempText = "评论了" + name + "的回复“"
								+ invitation.getContent();
						int nameLength = name.length();
						text = truncateTitle(tempText);
						
						Creater creater = new Creater();
						creater.setUid(invitation.getReplyTo().getUid());
						creater.setUname(invitation.getReplyTo().getUname());
						SpannableString spannableName = spanCreater(null, creater, SpanClickListener.CLICK_USER, text, 3, 3+nameLength);
						SpannableString spannableText = spanAction(spannableName, action, SpanClickListener.CLICK_NOTE, text, nameLength + 3 + 4, text.length()-1);
						showSpannable(spannableText, viewHolder.invitationText);
						
						replyContent = "";
						if(!StringUtils3.isEmpty(replyTo.getContent())){
							replyContent = replyTo.getContent();
						}
						
						viewHolder.replyText.setText(replyContent);
					}
				}
			}
		}
		
		// In the note view, a tap on the reply line is reported as a note click.
		viewHolder.replyText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.onNoteClick(action);
				}
			}
		});
		
		viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.openUserProfile(action.getUid());
				}
			}
		});
		
		viewHolder.userName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.openUserProfile(action.getUid());
				}
			}
		});
	}

	/**
	 * Cuts the text to TITLE_MAX_LENGTH and appends "...”", or just appends "”". A 10-character
	 * title becomes 11 characters. Every result ends in the closing quote, which callers rely on
	 * when they pass length-1 as a span end.
	 */
	public final String truncateTitle(String title){
		String res = "";
		if(title.length() > TITLE_MAX_LENGTH){
			res = title.substring(0, TITLE_MAX_LENGTH) + "...”";
		}else{
			res = title + "”";
		}
		
		return res;
	}
	
	/**
	 * The parameter named start is a suffix placed after the closing quote. With setLen 20, a
	 * 25-character title becomes 20 characters plus "...”" plus the suffix; when the suffix is
	 * empty in the cut branch, nothing is appended.
	 */
	public final String truncateWithSuffix(String title, int setLen, String start){
		String res = "";
		if(title.length() > setLen){
			res = title.substring(0, setLen) + "...”";
			if(!StringUtils3.isEmpty(start))
				res = res + start;
		}else{
			res = title + "”" + start;
		}
		
		return res;
	}
	
	/**
	 * Formats with the year first. When that text begins with the current year's digits, it
	 * formats again without the year, so only dates from other years show one. Both use the
	 * default time zone and locale.
	 */
	public final String formatTime(long insertTime) {
		String showTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(insertTime)).toString();
		String year = Calendar.getInstance().get(Calendar.YEAR)+"";
		if(showTime.startsWith(year)){
			showTime = new SimpleDateFormat("MM-dd HH:mm").format(new Date(insertTime)).toString();
		}
		return showTime;
	}
	
	/**
	 * Reuses the given SpannableString, or creates one from text. It clamps start and end to that
	 * string's length and pulls start down to end, so setSpan gets a valid range. For example,
	 * with length 25, end 30 becomes 25 and start 28 becomes 25, an empty span. Blank text returns
	 * without any span.
	 */
	public final SpannableString spanCreater(SpannableString spannableText, Creater creater,
			int clickType, String text, int start, int end) {
		if(text == null){
			text = "";
		}
		if(spannableText == null)
			spannableText = new SpannableString(text);
		
		if(CommonUtils2.isBlank(text)) return spannableText;
		
		if(start > spannableText.length()){
			start = spannableText.length();
		}
		
		if(end > spannableText.length()){
			end = spannableText.length();
		}
		
		if(start > end){
			start = end;
		}
		
		// SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing when text is inserted at its edges.
		spannableText.setSpan(new ForwardingClickSpan(new SpanClickListener(clickType, creater)), start, end, 
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		return spannableText;
	}
	
	/**
	 * Same clamping as spanCreater, but the click carries the whole SelfAction instead of a
	 * Creater.
	 */
	public final SpannableString spanAction(SpannableString spannableText, SelfAction action,
			int clickType, String text, int start, int end) {
		if(text == null){
			text = "";
		}
		if(spannableText == null)
			spannableText = new SpannableString(text);
		
		if(CommonUtils2.isBlank(text)) return spannableText;
		
		if(start > spannableText.length()){
			start = spannableText.length();
		}
		
		if(end > spannableText.length()){
			end = spannableText.length();
		}
		
		if(start > end){
			start = end;
		}
		
		spannableText.setSpan(new ForwardingClickSpan(new SpanClickListener(clickType, action)), start, end, 
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		return spannableText;
	}
	
	public final void loadAvatar(final ImageView ivImage, String imageUri) {
		// The default head-portrait drawable is the placeholder passed to the loader.
		ImageLoader2.loadImage(context, imageUri, ivImage, com.gartetor.R.drawable.icon_user_head_portrait);
	}
	
	public final void showSpannable(SpannableString text, TextView showContent) {
		showContent.setText(text);
		// LinkMovementMethod is what routes taps on the text to its ClickableSpans; without it the
		// spans only change colour.
		showContent.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	/**
	 * Callbacks for row clicks; the adapter stores at most one, and it may be null.
	 */
	public interface SelfActionListener{
		public void onCircleClick(SelfAction action);
		public void onActionClick(SelfAction action);
		public void openUserProfile(int uid);
		public void onNoteClick(SelfAction action);
	}
	
	/**
	 * An inner class, so it reads the adapter's listener field at click time, and a listener set
	 * after binding still receives clicks. Only one of action or creater is set: CLICK_USER reads
	 * creater, the other types read action.
	 */
	public class SpanClickListener implements View.OnClickListener{
		public static final int CLICK_CIRCLE = 0;
		public static final int CLICK_ACTION = 1;
		public static final int CLICK_USER = 2;
		public static final int CLICK_NOTE = 3;
		public int clickType;
		public SelfAction action;
		public Creater creater;
		
		public SpanClickListener(int clickType, SelfAction action) {
			super();
			this.clickType = clickType;
			this.action = action;
		}

		public SpanClickListener(int clickType, Creater creater) {
			super();
			this.clickType = clickType;
			this.creater = creater;
		}
		public void onClick(View v) {
			if(listener != null){
				if(clickType == CLICK_CIRCLE){
					listener.onCircleClick(action);
				}else if(clickType == CLICK_ACTION){
					listener.onActionClick(action);
				}else if(clickType == CLICK_USER){
					listener.openUserProfile(creater.getUid());
				} else if (clickType == CLICK_NOTE) {
					listener.onNoteClick(action);
				}
			}
		}
	}
	
	/**
	 * Adapts a View.OnClickListener to a ClickableSpan, so spans can share the same listener
	 * class.
	 */
	public class ForwardingClickSpan extends ClickableSpan implements View.OnClickListener {
		public final View.OnClickListener listener;

		public ForwardingClickSpan(View.OnClickListener listener) {
			this.listener = listener;
		}

		@Override
		public void onClick(View widget) {
			listener.onClick(widget);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Fixed link colour, with the default underline turned off.
			ds.setColor(Color.parseColor("#FF0099ff"));
			ds.setUnderlineText(false);
		}
	}
	
	/**
	 * Caches one row's views in the row's tag, so recycled rows skip findViewById.
	 */
	public class SelfActionViewHolder {
		public ImageView avatar;
		public TextView userName;
		public TextView time;
		public TextView groupText;
		public TextView topicText;
		public TextView invitationText;
		public TextView replyText;
	}
}
