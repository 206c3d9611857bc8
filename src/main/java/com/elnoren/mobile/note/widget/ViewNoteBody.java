/*
 * Renders one note's body: author, avatar view, publish time, read count, title with an open-state
 * icon, rich content, attachments, praise row, and reply and reward controls, all inflated from
 * one layout. The constructors call initView, which inflates the layout, prepares avatar decode
 * options and calls bindViews; bindViews looks up the children and then has bindClickListeners
 * wire them. setData must then be called with a NoteInfo to fill the views and to decide
 * editability from the local note store. User actions are forwarded to the NoteBodyListener set by
 * the host, and long presses on the title or content open a small copy/report popup placed above
 * the pressed view. The noteInfo, editable and linkClicked fields are state that the click
 * handlers read after setData has run.
 */
package com.elnoren.mobile.note.widget;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.AndroidUtil;
import com.elnoren.core.util.PopupManager;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.R;
import image.DisplayImageOptions2;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.note.AttachmentShareHelper;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.DynamicNoteListener;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteText;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.ui.NotePraiseUserFragment;
import com.elnoren.mobile.note.ui.NoteReaderFragment;
import com.elnoren.mobile.util.LinkTextHelper;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.gartetor.loader.SSImageLoader;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.format.CountFormatter;
import app.storage.ClipboardHelper;
import config.AppConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Container whose only child is the inflated note-body layout; it also acts as the click listener
 * for the title and content views, routing both through its own onClick.
 */
@NBSInstrumented
public class ViewNoteBody extends RelativeLayout implements View.OnClickListener{

	public TextView authorText;
	public TextView levelText;
	public TextView publishTimeText;
	public TextView readCountText;
	public TextView titleText;
	public AttachmentViewLayout forwardInfoLayout;
	public ContentView contentView;
	public TextView updateTipText;//该话题已被修改的提示
	public RelativeLayout praiseUserContainer;
	public LinearLayout praiseUserLayout;
	public TextView praiseUsersText;
	public TextView praiseCountView;
	public Button replyOrderButton;
	public Button rewardButton;
	public TextView rewardTagText;
	public View loadAllView;
	public Button praiseButton;
	public TextView praiseCountText;
	public TextView replyCountText;
	public TextView editText;
	public TextView deleteText;
	public TextView privateText;
	public View rootView;
	public Context context;
	public LayoutInflater inflater;
	public PersonGroupDataManager contactManager;

	/**
	 * Receives user actions from this view; every forward checks it for null, so clicks before
	 * setNoteBodyListener are dropped.
	 */
	public NoteBodyListener noteBodyListener;
	public SSImageLoader imageLoader = SSImageLoader.getInstance();
	public CircleImageView avatarView;
	public image.ImageSize avatarSize;
	public DisplayImageOptions2 avatarOptions;
	/**
	 * Set by setData; the popups, attachments and read-count handler read it later, so they see
	 * whichever note was bound last.
	 */
	public NoteInfo noteInfo;
	public OperationAuth operationAuth;
	/**
	 * Local copy looked up by setData from the SQLite store; whether it exists and what its edit
	 * status is decide the editable flag.
	 */
	public Note note;
	public SqliteNoteDao noteDao;
	/**
	 * True only when the note exists locally with an edit status other than 2; it switches item
	 * clicks from onBodyClick to onContentClick and shows the edit and delete links.
	 */
	public boolean editable = false;
	/**
	 * Set by the title's URL listener so that the click following a link tap is not also treated
	 * as a title click; onClick clears it again.
	 */
	public boolean linkClicked = false; //记录链接是否被点击
	/**
	 * When false, setData skips appending the open-state icon to the title.
	 */
	public boolean showSign = true;
	/**
	 * Compared with CommonConstants.FROM_HIDE_PRAISE to hide the praise row and the reply-order
	 * button; it must be set before setData and setReplyOrderVisible for them to honour it.
	 */
	public int from;
	/**
	 * Routes a click by position: for editable notes it goes to onContentClick, otherwise only
	 * onBodyClick is reported. Callers pass -2 for the title, -1 for the content area, the text
	 * index for text items and one plus the image index for images.
	 */
	public void handleItemClick(int position) {
		if (editable) {
			notifyContentClick(position);
		}else if(noteBodyListener != null){
			noteBodyListener.onBodyClick();
		}
	}

	/**
	 * Copies the plain text of the content items to the clipboard, using an empty string when
	 * there is none, then shows a success toast.
	 */
	public final void copyContentText(){
		ClipboardHelper clipboardHelper = ClipboardHelper.create(context);
		String content = contentView.getContentItems().getTxtContentText();
		content = StringUtils3.isEmpty(content) ? "" : content;
		clipboardHelper.setPrimaryClip(ClipData.newPlainText(null, content));
		CxToast.makeText(context, R.string.copy_success_tip).show();
	}

	/**
	 * Same as copyContentText but for the title view's displayed text; trimming drops the spaces
	 * appended around the open-state icon, so a title holding only the icon copies as empty.
	 */
	public final void copyTitleText(){
		ClipboardHelper clipboardHelper = ClipboardHelper.create(context);
		String title = titleText.getText().toString().trim();
		title = StringUtils3.isEmpty(title) ? "" : title;
		clipboardHelper.setPrimaryClip(ClipData.newPlainText(null, title));
		CxToast.makeText(context, R.string.copy_success_tip).show();
	}

	public final void notifyContentClick(int position){
		if(noteBodyListener != null){
			noteBodyListener.onContentClick(position);
		}
	}

	/**
	 * Compares four-digit year strings in the default time zone: a timestamp in the current
	 * calendar year is shown as month-day hour:minute, any other year gets the year prefixed. A
	 * new formatter is built on each call.
	 */
	public final String formatPublishTime(long publishTime){
		String nowYear = new SimpleDateFormat("yyyy").format(new Date()).toString();
		String pubYear = new SimpleDateFormat("yyyy").format(new Date(publishTime)).toString();
		if(nowYear.equals(pubYear)){
			return new SimpleDateFormat("MM-dd HH:mm").format(new Date(publishTime)).toString();
		}else{
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(publishTime)).toString();
		}
	}

	
	/**
	 * Each constructor chains to the matching RelativeLayout constructor and then runs initView,
	 * so the view works both when inflated from XML and when built in code.
	 */
	public ViewNoteBody(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public ViewNoteBody(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ViewNoteBody(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * Takes the shared note store and contact manager, inflates the body layout as the single
	 * child (full width, wrapped height) and prepares avatar decode options before binding views.
	 * The options cache in memory only and decode as RGB_565, two bytes per pixel instead of four.
	 */
	public final void initView(Context context) {
		noteDao = SqliteNoteDao.getInstance(context);
		contactManager = PersonGroupDataManager.getInstance(context);
		this.context = context;
		inflater = LayoutInflater.from(context);
		// Inflated without a parent, so the layout root's own layout params are ignored and the
		// params built on the next line apply instead.
		rootView = inflater.inflate(R.layout.view_note_body, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.addView(rootView, params);
		// Avatar size comes from integer resources, which are plain numbers and are not scaled for
		// screen density.
		int avatarWidth = this.context.getResources().getInteger(R.integer.avatar_width);
		int avatarHeight = this.context.getResources().getInteger(R.integer.avatar_height);
		avatarSize = new image.ImageSize(avatarWidth, avatarHeight);
		BitmapFactory.Options mOptions = new BitmapFactory.Options();
		mOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		avatarOptions = new DisplayImageOptions2.Builder()
		.setCacheInMemory(true)
		.setCacheOnDisk(false)
		.setDecodingOptions(mOptions)
		.build();
		
		bindViews(rootView);
		// The global layout listener removes itself on its first callback, so it runs at most
		// once.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}

	/**
	 * Handles taps on the title and the content view. Taps that CommonUtils.isFastClick(500) flags
	 * are ignored, and every return path calls the exit hook so the instrumentation enter and exit
	 * calls stay paired.
	 */
	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v);
		if (v.getId() == R.id.tvTitle) {
			if (CommonUtils.isFastClick(500)) {
				NBSActionInstrumentation.onClickEventExit();
				return;
			}
			// A tap on a link in the title has already set linkClicked; consuming the flag here
			// keeps that tap from also counting as a title click.
			if (linkClicked) {
				linkClicked = false;
			} else {
				// For an editable note this sends onContentClick(-2) and then onBodyClick below as
				// well; for other notes handleItemClick alone sends onBodyClick, so the listener
				// still gets it exactly once.
				handleItemClick(-2);
				if (editable && noteBodyListener != null) {
					noteBodyListener.onBodyClick();
				}
			}
		} else if (v.getId() == R.id.tvContent) {
			if (CommonUtils.isFastClick(500)) {
				NBSActionInstrumentation.onClickEventExit();
				return;
			}
			// Same pairing as for the title, with position -1 for the content area.
			handleItemClick(-1);
			if (editable && noteBodyListener != null) {
				noteBodyListener.onBodyClick();
			}
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	/**
	 * Looks up every child by id in the inflated layout and then wires listeners, so it must run
	 * after inflation and before setData touches any field.
	 */
	public final void bindViews(View rootView) {
		avatarView = (CircleImageView) rootView.findViewById(R.id.ivAvatar);
		authorText = (TextView) rootView.findViewById(R.id.tvAuthor);
		levelText = (TextView) rootView.findViewById(R.id.tvLevel);
		publishTimeText = (TextView) rootView.findViewById(R.id.tvPublishTime);
		// Searched from this view rather than from rootView; because rootView is a child of this
		// view, the same descendant is found.
		readCountText = (TextView) findViewById(R.id.tv_read_count);

		deleteText = (TextView) rootView.findViewById(R.id.tv_delete);
		editText = (TextView) rootView.findViewById(R.id.tv_edit);

		titleText = (TextView) rootView.findViewById(R.id.tvTitle);
		forwardInfoLayout = (AttachmentViewLayout) AndroidUtil.findChildView(this, R.id.view_forward_info);
		contentView = (ContentView) rootView.findViewById(R.id.vContent);
		updateTipText = (TextView) rootView.findViewById(R.id.TvTopicEditTip);
		praiseUserContainer = (RelativeLayout) rootView.findViewById(R.id.rlPraiseUser);
		praiseUserLayout = (LinearLayout) rootView.findViewById(R.id.llPraiseUser);
		praiseUsersText = (TextView) rootView.findViewById(R.id.tvPraiseUser);
		praiseCountView = (TextView) rootView.findViewById(R.id.tvPraiseCount);
		replyOrderButton = (Button) rootView.findViewById(R.id.btnReplyOrder);
		loadAllView = rootView.findViewById(R.id.viewLoadAll);
		rewardButton = (Button) rootView.findViewById(R.id.btnReward);
		rewardTagText = (TextView) rootView.findViewById(R.id.tvRewardTag);
		privateText = (TextView) rootView.findViewById(R.id.tv_private);
		privateText.setVisibility(View.GONE); //移除掉私有
		praiseButton = (Button) rootView.findViewById(R.id.btnPraise);
		praiseCountText = (TextView) rootView.findViewById(R.id.tv_praise_count);
		replyCountText = (TextView) rootView.findViewById(R.id.tvReplyCount);
		// The reward button is hidden for the whole app when AppConfig.rewardEnabled is false;
		// setRewardText still controls the separate tag text.
		if (!AppConfig.rewardEnabled) {
			rewardButton.setVisibility(View.GONE);
		}
		bindClickListeners();
	}

	//显示内容复制菜单
	public final void showContentPopup() {
		// Always notifies onBodyClick first, then builds the popup only when a note is bound and
		// the content has plain text.
		if (noteBodyListener != null) {
			noteBodyListener.onBodyClick();
		}
		if (noteInfo == null) {
			return;
		}
		if(StringUtils3.isEmpty(contentView.getContentItems().getTxtContentText())){
			return ;
		}
		// Greys the content view as a selection cue; the dismiss listener below resets both title
		// and content to white.
		contentView.setBackgroundColor(0xff999999);
		// This local variable shadows the contentView field, so from here on the field is reached
		// as this.contentView or ViewNoteBody.this.contentView.
		View contentView = inflater.inflate(R.layout.pw_toolbar_1, null);
		final LinearLayout llOperate = (LinearLayout) contentView.findViewById(R.id.llItems);

		// Focusable popup with a transparent background and outside touch enabled, so a tap
		// outside dismisses it and fires the dismiss listener that restores the colours.
		final PopupWindow popup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
		popup.setOutsideTouchable(true);
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				titleText.setBackgroundColor(0xffffffff);
				ViewNoteBody.this.contentView.setBackgroundColor(0xffffffff);
			}
		});
		Button btnCopy = (Button) contentView.findViewById(R.id.btn);
		btnCopy.setText("复制");
		btnCopy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v);
				// Dismissing before copying restores the background colours first; the toast from
				// copyContentText then shows over the restored view.
				if(popup != null && popup.isShowing()){
					popup.dismiss();
				}
				copyContentText();
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		View reportView = inflater.inflate(R.layout.pw_toolbar_item, null);
		Button btnReport = (Button) reportView.findViewById(R.id.btn1);
		btnReport.setText(context.getString(R.string.topic_Report));
		btnReport.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v);
				popup.dismiss();
				if(noteBodyListener != null){
					noteBodyListener.onReportClick(noteInfo);
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		// The report item is added only when the creator's puid matches neither the current
		// account's puid nor its uid, so the author's own notes offer copy only.
		if(!StringUtils3.isEqual(noteInfo.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid()) &&
				!StringUtils3.isEqual(noteInfo.getCreaterPuid(), AccountManager.getInstance().getAccount().getUid())) {
			llOperate.addView(reportView);
		}
		// Measured with unspecified specs so the popup's natural size is known before it is shown.
		contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int popupWidth  = contentView.getMeasuredWidth();    //  获取测量后的宽度
		int popupHeight = contentView.getMeasuredHeight();   //获取测量后的高度
		Rect rect = new Rect();
		// When the content view is not visible the rect stays all zero, so the popup ends up at
		// the minimum offset.
		if (this.contentView.getVisibility() == View.VISIBLE) {
			this.contentView.getGlobalVisibleRect(rect);
		}
		// Puts the popup's bottom edge at the content's top in screen coordinates, clamped to at
		// least 30 dp. For example, a 120 px popup over content whose top is at 100 px gives -20,
		// which is raised to 90 px on a 3x density screen.
		int positionY1 = -popupHeight + rect.top;
		int defHeight = (int) DimensionUtils.dpToPx(getContext(), 30.0F);
		if (positionY1 < defHeight) {
			positionY1 = defHeight;
		}
		popup.showAtLocation(this, Gravity.TOP, 0, positionY1);
		PopupManager.getInstance().addPopupWindow(popup);
	}

	//显示标题复制菜单
	public final void showTitlePopup() {
		// Title counterpart of showContentPopup: same listener notice, colour cue and placement
		// rule, but anchored to the title view and offering copy only.
		if (noteBodyListener != null) {
			noteBodyListener.onBodyClick();
		}
		if (noteInfo == null) {
			return;
		}
		// Checks the displayed text, which can hold the icon placeholder even when the note title
		// is empty; the long-click handler checks noteInfo.getTitle before calling this.
		if(StringUtils3.isEmpty(titleText.getText().toString())){
			return ;
		}
		titleText.setBackgroundColor(Color.parseColor("#FF999999"));
		View contentView = inflater.inflate(R.layout.pw_toolbar_1, null);
		LinearLayout llOperate = (LinearLayout) contentView.findViewById(R.id.llItems);

		final PopupWindow popup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
		popup.setOutsideTouchable(true);
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				titleText.setBackgroundColor(0xffffffff);
				ViewNoteBody.this.contentView.setBackgroundColor(0xffffffff);
			}
		});

		Button btnCopy = (Button) contentView.findViewById(R.id.btn);
		btnCopy.setText("复制");
		btnCopy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v);
				if(popup != null && popup.isShowing()){
					popup.dismiss();
				}
				copyTitleText();
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int popupWidth  = contentView.getMeasuredWidth();    //  获取测量后的宽度
		int popupHeight = contentView.getMeasuredHeight();   //获取测量后的高度
		Rect rect = new Rect();
		if (titleText.getVisibility() == View.VISIBLE) {
			titleText.getGlobalVisibleRect(rect);
		}
		// Same clamp as the content popup: bottom edge at the title's top, but never higher than
		// 30 dp from the top.
		int positionY1 = -popupHeight + rect.top;
		int defHeight = (int) DimensionUtils.dpToPx(getContext(), 30.0F);
		if (positionY1 < defHeight) {
			positionY1 = defHeight;
		}
		popup.showAtLocation(this, Gravity.TOP, 0, positionY1);
		PopupManager.getInstance().addPopupWindow(popup);
	}

	/**
	 * Wires the fixed controls to their NoteBodyListener callbacks; the author, praise-user and
	 * read-count listeners are set in setData instead because they depend on the bound note.
	 */
	public final void bindClickListeners() {
		deleteText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v);
				if (noteBodyListener != null) {
					noteBodyListener.onDeleteClick();
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		praiseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v);
				if (noteBodyListener != null) {
					noteBodyListener.onPraiseClick();
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		editText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v);
				// The edit link reports position -1 straight to onContentClick without the
				// editable check in handleItemClick; setData shows the link only for editable
				// notes.
				notifyContentClick(-1);
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		titleText.setOnClickListener(this);
		contentView.setOnClickListener(this);
		// Item-level callbacks from ContentView: taps become handleItemClick positions, and each
		// can* query opens the content popup and returns true.
		contentView.setContentItemListener(new DynamicNoteListener() {
			@Override
			public void onImageClick(NoteImage image, int imageIndex) {
				// Images are offset by one, so image index 0 arrives as position 1.
				handleItemClick(1 + imageIndex);
			}

			@Override
			public void onTextClick(NoteText text, int textIndex) {
				handleItemClick(textIndex);
			}

			@Override
			public void onImageLongPress(NoteImage image, int imageIndex) { //图片预览
				contentView.previewImage(imageIndex/2, image);
			}

			@Override
			public boolean canDragImage(NoteImage image, int imageIndex) {
				showContentPopup();
				return true;
			}

			@Override
			public boolean canLongPressImage(NoteImage image, int imageIndex) {
				showContentPopup();
				return true;
			}

			@Override
			public boolean canLongPressText(NoteText text, int textIndex) {
				showContentPopup();
				return true;
			}

			@Override
			public boolean canRefresh() {
				showContentPopup();
				return true;
			}

		});
		titleText.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				NBSActionInstrumentation.onLongClickEventEnter(v, this);
				// Only notes with a non-empty title get the title popup, but the long press is
				// consumed either way by returning true.
				if (noteInfo != null && !TextUtils.isEmpty(noteInfo.getTitle())) {
					showTitlePopup();
				}
				NBSActionInstrumentation.onLongClickEventExit();
				return true;
			}
		});
		contentView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				NBSActionInstrumentation.onLongClickEventEnter(v, this);
				showContentPopup();
				NBSActionInstrumentation.onLongClickEventExit();
				return true;
			}
		});
		replyOrderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v);
				if (noteBodyListener != null) {
					noteBodyListener.onReplyOrderClick();
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		loadAllView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v);
				if (noteBodyListener != null) {
					noteBodyListener.onLoadAllClick();
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		rewardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v);
				if (noteBodyListener != null) {
					noteBodyListener.onRewardClick();
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});
	}

	/**
	 * Stores the listener in contentItemListener only; ContentView keeps the listener that
	 * bindClickListeners gave it.
	 */
	public void setContentItemListener(DynamicNoteListener contentItemListener) {
		this.contentItemListener = contentItemListener;
	}

	public DynamicNoteListener contentItemListener;

	/**
	 * Binds a note to every view. A null note is stored and the method returns, so the views keep
	 * the previous note's content. The title text is set before the icon is appended, and
	 * editability is computed last, after which the note's delete permission can still show the
	 * delete link.
	 */
	public void setData(final NoteInfo noteInfo) {
		this.noteInfo = noteInfo;
		if (noteInfo == null) {
			return;
		}
		ContentItems contentItems = new ContentItems(getContext());
		contentItems.setContentText(noteInfo.getContent());
		// Captures the method parameter rather than the field, so this listener keeps the note it
		// was created with.
		praiseUserLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v);
				Bundle bundle = new Bundle();
				bundle.putString("noteId", noteInfo.getCid());
				bundle.putInt("praiseCount", noteInfo.getPraise_count());
				FragmentLauncher.startFragment(context, NotePraiseUserFragment.class, bundle);
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		String authorName = null;
		// Prefers the contact remark for the creator's id, passing the creator name as the
		// default.
		if (contactManager != null) {
			authorName = contactManager.getRemarkByUidOrDefault("" + noteInfo.getCreaterId(), noteInfo.getCreaterName());
		} else {
			authorName = noteInfo.getCreaterName();
		}
		authorText.setText(authorName);
		authorText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v);
				if (noteBodyListener != null) {
					noteBodyListener.onAuthorClick();
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		publishTimeText.setText(formatPublishTime(noteInfo.getCreateTime()));
		// LinkMovementMethod lets the link spans set next receive taps; a link tap sets
		// linkClicked so the title's own click handler skips that tap.
		titleText.setMovementMethod(LinkMovementMethod.getInstance());

		LinkTextHelper.setLinkTextAndListen(getContext(), titleText, noteInfo.getTitle(), new LinkTextHelper.LinkClickListener() {
			@Override
			public void onUrlClick(String url) {
				linkClicked = true;
			}
		});

		// Open states 0, 1 and 2 get an icon: 0 the private icon, 2 the partial-share icon and 1
		// the friend-share icon; any other state leaves the title without one.
		if(showSign && (noteInfo.getOpenedState() == 0
				|| noteInfo.getOpenedState() == 1
		||noteInfo.getOpenedState()==2)){
           //在构造完titleText的内容之后调用
		    if(!TextUtils.isEmpty(noteInfo.getTitle())) {
                // A space separates a non-empty title from the icon.
                titleText.append(" ");
            }
			// A one-character string that the ImageSpan draws over, so the icon takes the place of
			// a single space.
			SpannableString spannableString = new SpannableString(" ");
			Drawable activityFlag = null;
			if(noteInfo.getOpenedState() == 0) {
				activityFlag = getResources().getDrawable(R.drawable.ic_private_dynamic);
			} else if(noteInfo.getOpenedState()==2){
				activityFlag = getResources().getDrawable(R.drawable.ic_part_share);
			}else {
				activityFlag = getResources().getDrawable(R.drawable.ic_friend_share);
			}
			if(activityFlag!=null) {
				activityFlag.setBounds(0, 0, activityFlag.getIntrinsicWidth(),
						activityFlag.getIntrinsicHeight());
				spannableString.setSpan(new ImageSpan(activityFlag, ImageSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				titleText.append(spannableString);
                // With an empty title a trailing space follows the icon instead of a leading one.
                if(TextUtils.isEmpty(noteInfo.getTitle())) {
                    titleText.append(" ");
                }
			}
		}

		readCountText.setText(context.getString(R.string.topiclist_code_Read) + CountFormatter.formatCount(noteInfo.getReadPersonCount()));

		// Positive read counts are blue and open NoteReaderFragment; zero or negative counts are
		// grey and have the listener removed, so a reused view does not keep an old handler.
		if(noteInfo.getReadPersonCount() > 0){
			readCountText.setTextColor(0xff0099ff);
		}else{
			readCountText.setTextColor(0xff999999);
		}
		if(noteInfo.getReadPersonCount() > 0){
			readCountText.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v);
					Bundle bundle = new Bundle();
					// Reads the field at click time, so it opens the reader list for whichever
					// note is bound at that moment.
					bundle.putString("noteId", ViewNoteBody.this.noteInfo.getCid());
					bundle.putInt("readCount", ViewNoteBody.this.noteInfo.getReadPersonCount());
					FragmentLauncher.startFragment(context, NoteReaderFragment.class, bundle);
					NBSActionInstrumentation.onClickEventExit();
				}
			});
		}else{
			readCountText.setOnClickListener(null);
		}

		contentView.setContentItems(contentItems);
		// bindAttachments reads the noteInfo field set at the top of this method.
		bindAttachments();
		if (StringUtils3.isEmpty(noteInfo.getUpdateText())) {
			updateTipText.setVisibility(View.GONE);
		} else {
			updateTipText.setText(noteInfo.getUpdateText());
			updateTipText.setVisibility(View.VISIBLE);
		}
		// In the hide-praise mode the praise button icon, praise users and count are not updated
		// at all.
		if(from==CommonConstants.FROM_HIDE_PRAISE){// 隐藏点赞栏
			praiseUserContainer.setVisibility(View.GONE);
		}else {
			if (noteInfo.getIsPraise() == 0) {// 没点过赞
				praiseButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_do_praise), null,
						null, null);
			} else {
				praiseButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_do_praised), null, null,
						null);
			}

			setPraiseUsers(noteInfo);
			setPraiseCount(noteInfo.getPraise_count());
		}
		note = noteDao.getNote(noteInfo.getCid());
		// An edit status of 2 makes a locally stored note read-only; notes missing from the local
		// store are never editable.
		editable = note != null && note.getEditStatus() != 2;
		if (editable) {
			deleteText.setVisibility(VISIBLE);
			editText.setVisibility(VISIBLE);
		} else {
			deleteText.setVisibility(GONE);
			editText.setVisibility(GONE);
		}
		UserAuth userAuth = noteInfo.getUserAuth();
		if (userAuth != null) {
			OperationAuth operationAuth = userAuth.getOperationAuth();
			// A delete permission of 1 shows the delete link even on notes that are not editable;
			// this step only ever shows it, never hides it.
			if (operationAuth != null && operationAuth.getDelete() == 1) {
				deleteText.setVisibility(VISIBLE);
			}
		}
	}

	/**
	 * Leaves the attachment layout untouched when the note has no attachment list. The report
	 * option is offered unless the current account's puid equals the creator's puid; the uid is
	 * not compared here.
	 */
	public final void bindAttachments() {
		ArrayList<Attachment> attachments = noteInfo.getAttachment();
		if(attachments==null)return;
        boolean showReport = !StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), noteInfo.getCreaterPuid());
        AttachmentShareHelper.bindLayoutLongClickWithReport(forwardInfoLayout,showReport);
		forwardInfoLayout.setShowTailView(false);
		forwardInfoLayout.setAttachmentList(attachments);
	}

	/**
	 * 设置点赞用户
	 * @param noteInfo
     */
    public void setPraiseUsers(NoteInfo noteInfo) {
		// Joins at most three names with 、 and a trailing space, skipping null names. For example,
		// users A, B, C and D with a praise count of 4 give "A、B、C " and the resource form meaning
		// "and 4 people like this", while a count of 3 or less omits the "and" prefix.
		List<PraiseUser> users = noteInfo.getPraise_users();
		String result = "";
		if ((users == null) || (users.isEmpty())) {
			praiseUsersText.setText(result);
			praiseCountView.setText(result);
			praiseUserLayout.setVisibility(View.GONE);
			// With no praise users the container is hidden only if the reply-order button is also
			// gone, because both sit inside it.
			if(replyOrderButton.getVisibility()==View.GONE) {
				praiseUserContainer.setVisibility(View.GONE);
			}
		} else {
			praiseUserLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < users.size() && i < 3; i++) {
				PraiseUser praiseUser = users.get(i);
				String name = praiseUser.getUname();
				if (name != null) {
					if (i < 2 && i < users.size() - 1) {
						result += name + "、";
					} else {
						result += name;
					}
				}
			}
			result += " ";
			praiseUsersText.setText(result);
			if (noteInfo.getPraise_count() <= 3) {
				praiseCountView.setText(noteInfo.getPraise_count() + context.getString(R.string.pcenter_contents_peoplelikethis));
			} else {
				praiseCountView.setText(context.getString(R.string.pcenter_contents_and) + noteInfo.getPraise_count() + context.getString(R.string.pcenter_contents_peoplelikethis));
			}
			praiseUserContainer.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 设置点赞数
	 * @param count
	 */
	public void setPraiseCount(int count){
		// The count is formatted when positive, but the view is hidden in both branches.
		if(count > 0){
			praiseCountText.setText(CountFormatter.formatCount(count));
			praiseCountText.setVisibility(View.GONE); // 始终隐藏
		}else{
			praiseCountText.setVisibility(View.GONE);
		}
	}

	public void setReplyOrderEnable(boolean enable) {
		replyOrderButton.setEnabled(enable);
	}

	public void setReplyOrder(int order) {
		// Order 0 shows the ascending icon; any other value shows the descending one.
		if(order == 0){
			replyOrderButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_topic_reply_order_asc), null, null, null);
		}else{
			replyOrderButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_topic_reply_order_desc), null, null, null);
		}
	}

	public void setNoteBodyListener(NoteBodyListener noteBodyListener) {
		this.noteBodyListener = noteBodyListener;
	}

	/**
	 * Callbacks the host implements: onContentClick receives the positions described at
	 * handleItemClick, onReportClick the bound note, and onRewardUserClick the count given to
	 * setRewardText.
	 */
	public interface NoteBodyListener {
		void onAuthorClick();

		void onBodyClick();

		void onContentClick(int tag);

		void onDeleteClick();

		void onLoadAllClick();

		void onPraiseClick();

		void onReplyOrderClick();

		void onRewardClick();

		void onReportClick(NoteInfo noteInfo);

		void onRewardUserClick(int count);
	}

	public void setRewardText(String pre, final int count) {
		// A zero count hides the tag. Otherwise the text is pre followed by the formatted reward
		// string, and only the part after pre is a blue clickable span; for example, a pre of
		// length 5 and a full text of length 12 make characters 5 to 12 clickable. Negative counts
		// are shown like positive ones.
		if(count == 0){
			rewardTagText.setVisibility(View.GONE);
			return;
		}

		String prePoint = pre;
		String content = pre + String.format(getContext().getString(R.string.how_user_reward), count);

		ClickableSpan clickableSpan = new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				NBSActionInstrumentation.onClickEventEnter(widget);
				if(noteBodyListener != null){
					noteBodyListener.onRewardUserClick(count);
				}
				NBSActionInstrumentation.onClickEventExit();
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				// Only the colour is set and the parent method is not called, so the default
				// ClickableSpan underline is not drawn.
				ds.setColor(0xff0099ff);
			}
			
		};
		SpannableString spannableString = new SpannableString(content);
		spannableString.setSpan(clickableSpan, prePoint.length(), content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		rewardTagText.setText(spannableString);
		// LinkMovementMethod is needed for the span's onClick to receive taps.
		rewardTagText.setMovementMethod(LinkMovementMethod.getInstance());
		rewardTagText.setVisibility(View.VISIBLE);
	}

	public void setShowSign(boolean showSign) {
		this.showSign = showSign;
	}

	public void setPraisePanelVisiable(int visiable){
		// Takes a View visibility constant and changes only the praise-user row, not its
		// container.
		praiseUserLayout.setVisibility(visiable);
	}

	public void setReplyCount(int val){
		// The label is a fixed Chinese string rather than a resource, followed by the formatted
		// count.
		replyCountText.setText("回复:"+ CountFormatter.formatCount(val));
	}

	public void setLoadAllVisibility(int visibility) {
		// The null check covers a layout that lacks this view.
		if (loadAllView != null) {
			loadAllView.setVisibility(visibility);
		}
	}

	public void setPraiseState(int val) {
		// Same icon choice as setData: 0 shows the unpraised icon, any other value the praised
		// one.
		if (val == 0) {
			praiseButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_do_praise), null,
					null, null);
		} else {
			praiseButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_do_praised), null, null,
					null);
		}
	}

	/**
	 * 控制顶部栏是否显示回复
	 * @param visible  true 显示
	 */
	public void setReplyOrderVisible(boolean visible) {
//		回复显示时，则赞显示
		if(from==CommonConstants.FROM_HIDE_PRAISE){// 顶部栏隐藏排序
			// In the hide-praise mode the button is hidden whatever visible says, and the
			// container is hidden too when the praise-user row is already gone.
			replyOrderButton.setVisibility(GONE);
			if(praiseUserLayout.getVisibility()==GONE){
				praiseUserContainer.setVisibility(GONE);
			}
		}else {
			// Otherwise, showing the button forces the shared container visible; hiding it hides
			// the container only when the praise-user row is already gone.
			replyOrderButton.setVisibility(visible ? VISIBLE : GONE);
			if(visible) {
				praiseUserContainer.setVisibility(View.VISIBLE);
			}else{
				if(praiseUserLayout.getVisibility()==GONE){
					praiseUserContainer.setVisibility(GONE);
				}
			}
		}
	}

	public void setFrom(int from){
		this.from=from;
	}

	public final String formatRelativeTime(long timestamp) {
		// Buckets the age of a timestamp using integer division. Up to one minute, including
		// future times whose delta is negative, gives 刚刚; under an hour gives whole minutes and
		// under a day whole hours. For example, 150000 ms ago gives 2分钟前 and 7200000 ms ago gives
		// 2小时前.
		long delta = System.currentTimeMillis() - timestamp;
		final long ONE_MINUTE = 60 * 1000L;//1分钟表示的毫秒数
		final long ONE_HOUR = 60 * ONE_MINUTE;
		final long ONE_DAY = 24 * ONE_HOUR;
		String relativeTime;
		if (delta <= ONE_MINUTE) {
			relativeTime = "刚刚";
		} else if (delta < ONE_HOUR) {
			relativeTime = delta / ONE_MINUTE + "分钟前";
		} else if (delta < ONE_DAY) {
			relativeTime = delta / ONE_HOUR + "小时前";
		} else {
			// Older than a day: the date is shown as month-day in the current year and with the
			// year otherwise, compared in the default time zone as in formatPublishTime.
			String nowYear = new SimpleDateFormat("yyyy").format(new Date()).toString();
			String pubYear = new SimpleDateFormat("yyyy").format(new Date(timestamp)).toString();
			if (nowYear.equals(pubYear)) {
				relativeTime = new SimpleDateFormat("MM-dd").format(new Date(timestamp)).toString();
			} else {
				relativeTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date(timestamp)).toString();
			}
		}
		return relativeTime;
	}
}
