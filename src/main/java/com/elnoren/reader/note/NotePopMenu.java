/*
 * Shows the text-selection and note popups of a reader page and turns button taps into callbacks
 * on a NoteMenuListener. A caller builds it with a Context, sets the anchor point, screen size,
 * listener and note tag, and then calls showNoteMenu. The menu's buttons lead to color picking,
 * tag editing, a search-engine choice or a direct action code. While a selection is dragged,
 * cropBitmapAround cuts a patch around the touch point and showMagnifierAt shows it rounded in a
 * floating lens. Every popup and dialog shown is also registered with PopupManager, and all state
 * lives in public fields shared by these methods.
 */
package com.elnoren.reader.note;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.android.log.LogFacade;
import com.elnoren.core.util.PopupManager;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class NotePopMenu {
	private static final String TAG = "NotePopMenu";

    /**
     * Touch-type codes passed as the first argument of onMenuAction; showNoteMenu also uses them
     * to pick which buttons appear.
     */
    public static final int TOUCH_TYPE_CLICK = 0;
    public static final int TOUCH_TYPE_LONG_PRESS = 1;
    public static final int TOUCH_TYPE_DRAG = 2;

    /**
     * Action codes passed as the second argument of onMenuAction.
     */
    public static final int ACTION_COPY = 0;
    public static final int ACTION_HIGHLIGHT = 1;
    public static final int ACTION_SHOW_NOTE_TEXT = 2;
    public static final int ACTION_SEARCH = 3;
    public static final int ACTION_SELECT_ALL = 4;
    public static final int ACTION_CHANGE_NOTE_COLOR = 5;
    public static final int ACTION_DELETE_NOTE = 6;

	/**
	 * Values of searchEngine; they match the item order of the dialog in showSearchEngineDialog
	 * and are selected in buildSearchUrl.
	 */
	public static final int SEARCH_ENGINE_ZHIZHEN = 0;
	public static final int SEARCH_ENGINE_BAIDU = 1;
	public static final int SEARCH_ENGINE_GOOGLE = 2;

	/**
	 * Receives menu results; the third onMenuAction argument carries an extra value (the note id
	 * for color changes, the engine for searches, otherwise 0) and the fourth carries the chosen
	 * color index.
	 */
	public static interface NoteMenuListener {
		public void onMenuAction(int touchType, int action, int editAction, int color);
		public void onNoteTagChanged(int noteId, String noteTag);
	}
	public Context context;
	public View anchorView;
	public Point anchorPoint;
	public PopupWindow colorPopup;
	public PopupWindow menuPopup;
	public PopupWindow magnifierPopup;
	public Button copyButton;
	public Button highlightButton;
	public Button noteTextButton;
	public Button searchButton;
	public Button colorButton;
	public Button deleteButton;
	public Button selectAllButton;
	public Button viewNoteTextButton;
	/**
	 * Pixels kept between the touch point and the magnifier; initDefaults sets it to 20.
	 */
	public int verticalGap;
	public ImageView magnifierImage;
	/**
	 * True while the magnifier sits below the touch point, so the normal background is restored
	 * only when it switches back above.
	 */
	public boolean magnifierRaised = false;
	/**
	 * When false, long-press menus hide the color and delete buttons.
	 */
	public boolean editable = true;
	public String noteTag = "";
	public NoteMenuListener menuListener;
	/**
	 * Id of the note the menu acts on; showNoteMenu overwrites it and the color picker reports it.
	 */
	public int resId;
	public Point screenSize;
	/**
	 * Touch type of the cached menuPopup; it is -1 until the first menu, and a change of type
	 * forces a new popup.
	 */
	public int menuType;
	public int searchEngine;
	/**
	 * Index 0 to 4 from the last color tap; an unmatched id leaves the previous value in place.
	 */
	public int colorIndex;
	public ImageButton yellowButton;
	public ImageButton redButton;
	public ImageButton greenButton;
	public ImageButton blueButton;
	public ImageButton pinkButton;

	@NBSInstrumented
	public class ColorPickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			NBSActionInstrumentation.onClickEventEnter(v);
			int id = v.getId();
			if(R.id.mNoteColorDlgToYel == id) {
				colorIndex = 0;
			} else if(R.id.mNoteColorDlgToRed == id) {
				colorIndex = 1;
			} else if(R.id.mNoteColorDlgToGrn == id) {
				colorIndex = 2;
			} else if(R.id.mNoteColorDlgToBlu == id) {
				colorIndex = 3;
			} else if(R.id.mNoteColorDlgToPink == id) {
				colorIndex = 4;
			}

			notifyColorChosen(colorIndex, resId);
			
			if(colorPopup != null && colorPopup.isShowing()) {
				colorPopup.dismiss();
			}
			NBSActionInstrumentation.onClickEventExit();
		}		
	}

	/**
	 * Sends the color as the fourth argument and the note id in the extra slot; menuListener must
	 * be set first, or this call throws NullPointerException.
	 */
	public final void notifyColorChosen(int newColor, int noteId) {
		menuListener.onMenuAction(TOUCH_TYPE_CLICK, ACTION_CHANGE_NOTE_COLOR, noteId, newColor);
	}
	
	public void setNoteTag(String noteTag) {
		this.noteTag = noteTag;
	}

	public void setMenuListener(NoteMenuListener menuListener) {
		this.menuListener = menuListener;
	}


	public void setAnchorPoint(Point anchorPoint) {
		this.anchorPoint = anchorPoint;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}

	public void setScreenSize(Point screenSize) {
		this.screenSize = screenSize;
	}

	/**
	 * 创建颜色选取面板
	 */
	public final void showColorPopup(View anchor) {
		// Closes the note menu first so only the color panel is visible; a new panel and listener
		// are built on every call, replacing the previous colorPopup reference.
		dismissMenu();

		LayoutInflater inflater = LayoutInflater.from(context);
		View colorView = inflater.inflate(R.layout.note_color_epub_dlg, null);
		yellowButton = (ImageButton) colorView.findViewById(R.id.mNoteColorDlgToYel);
		redButton = (ImageButton) colorView.findViewById(R.id.mNoteColorDlgToRed);
		blueButton = (ImageButton) colorView.findViewById(R.id.mNoteColorDlgToBlu);
		greenButton = (ImageButton) colorView.findViewById(R.id.mNoteColorDlgToGrn);
		pinkButton = (ImageButton) colorView.findViewById(R.id.mNoteColorDlgToPink);
		LinearLayout linearLayout = (LinearLayout) colorView.findViewById(R.id.note_color_win_back);
		linearLayout.setBackgroundResource(R.drawable.epub_lum_back);
		ColorPickListener listener = new ColorPickListener();
		yellowButton.setOnClickListener(listener);
		redButton.setOnClickListener(listener);
		blueButton.setOnClickListener(listener);
		greenButton.setOnClickListener(listener);
		pinkButton.setOnClickListener(listener);
		colorPopup = new PopupWindow(colorView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ColorDrawable colorDrawable = new ColorDrawable(686869);  
		colorPopup.setBackgroundDrawable(colorDrawable);
		// Focusable lets the panel take key events such as back while it is shown.
		colorPopup.setFocusable(true);	
		// The panel sits 60 pixels above the anchor point, so (300, 500) gives (300, 440);
		// anchorPoint must be set beforehand.
		int x = this.anchorPoint.x;
		int y = this.anchorPoint.y - 60;
		colorPopup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
		PopupManager.getInstance().addPopupWindow(colorPopup);
	}

	public void showMagnifier(View anchor, Bitmap magniferBitmap, int centerX, int centerY) {
		// Same as showMagnifierAt with no root offset.
		showMagnifierAt(anchor, magniferBitmap, centerX, centerY, 0);
	}
	
	/**
	 * 显示放大镜
	 */
	public void showMagnifierAt(View anchor, Bitmap magniferBitmap, int centerX, int centerY, int yInRoot) {
		// The lens popup and its ImageView are created once and reused on later calls; only the
		// position and the image change.
		if (magnifierPopup == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        View popupView = inflater.inflate(R.layout.note_magnifier_epub, null);
	        magnifierImage = (ImageView) popupView.findViewById(R.id.img_magnifier);
			magnifierPopup = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}

        // Uses a corner radius of 3; toRoundedBitmap returns null on null input or on memory
        // failure, which leaves the image view empty.
        magnifierImage.setImageBitmap(toRoundedBitmap(magniferBitmap, 3.0f));

        // Keeps the 126-pixel-wide lens on screen: with screen width 1080 and centerX 1050, x =
        // 987 and then min(987, 954) = 954. screenSize must be set first, because with the default
        // zero width x becomes negative.
        int x = Math.max(0, centerX - 63);
        x = Math.min(x, screenSize.x - 126);
        int y;
		// 上方空间不足时放大镜显示在触点下方
		if (centerY - verticalGap - yInRoot < 82) {
			y = centerY + 82 + verticalGap + yInRoot;
			magnifierRaised = true;
			magnifierImage.setBackgroundResource(R.drawable.note_copymagnifier_plus);
		} else {
			y = centerY - 82 - verticalGap - yInRoot;
			if (magnifierRaised) {
				magnifierRaised = false;
				magnifierImage.setBackgroundResource(R.drawable.note_copymagnifier);
			}
		}

        // A popup that is already shown is moved with update, where -1 keeps its current width and
        // height, instead of being shown again.
        if (!magnifierPopup.isShowing()) {
        	magnifierPopup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
        	PopupManager.getInstance().addPopupWindow(magnifierPopup);
        } else {
        	magnifierPopup.update(x, y, -1, -1);
        }
	}

	public void showNoteMenu(final View anchor, int type, int noteId) {
		// These fields persist so that the color button can later use anchorView and the color
		// callback can use resId.
		resId = noteId;
		anchorView = anchor;
		// A cached popup holds buttons whose visibility was set for one type, so a change of type
		// drops it and a new layout is inflated.
		if (menuType != type) {
			menuPopup = null;
		}
		menuType = type;

		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// When a cached popup is reused its content view is used, so the buttons found here are
		// the ones on screen; otherwise the layout is inflated afresh.
		View view = menuPopup != null ? menuPopup.getContentView()
				: mInflater.inflate(R.layout.book_note_menu_popup_pdf, null);
		copyButton = (Button) view.findViewById(R.id.btn_copy);
		highlightButton = (Button) view.findViewById(R.id.btn_highlight);
		noteTextButton = (Button) view.findViewById(R.id.btn_note_text);
		searchButton = (Button) view.findViewById(R.id.btn_search);
		selectAllButton = (Button) view.findViewById(R.id.btn_select_all);
		viewNoteTextButton = (Button) view.findViewById(R.id.btn_view_note_text);
		colorButton = (Button) view.findViewById(R.id.btn_color);
		deleteButton = (Button) view.findViewById(R.id.btn_delete);

		// Listeners are bound only when a popup is created, because a reused content view already
		// carries them; bindMenuListeners relies on the button fields assigned just above.
		if (menuPopup == null) {
			menuPopup = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			this.bindMenuListeners();
		}

		int x, y;
		// Long press on an existing note shows the color, delete and view-text buttons; when
		// editing is off only view-text remains, relabeled if the string resource is non-empty.
		if (type == TOUCH_TYPE_LONG_PRESS) {
			copyButton.setVisibility(View.GONE);
			highlightButton.setVisibility(View.GONE);
			noteTextButton.setVisibility(View.GONE);
			searchButton.setVisibility(View.GONE);
			colorButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.VISIBLE);
			viewNoteTextButton.setVisibility(View.VISIBLE);

			if (!editable) {
				colorButton.setVisibility(View.GONE);
				deleteButton.setVisibility(View.GONE);
				String tex =  context.getString(R.string.view_note_text_no_edit);
				if (tex != null && tex.length() > 0) {
					viewNoteTextButton.setText(tex);
				}
			}

			x = anchorPoint.x - 30;
			y = anchorPoint.y - 60;
		} else if (type == TOUCH_TYPE_DRAG) {
			copyButton.setVisibility(View.GONE);
			highlightButton.setVisibility(View.GONE);
			noteTextButton.setVisibility(View.VISIBLE);
			searchButton.setVisibility(View.GONE);
			colorButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			selectAllButton.setVisibility(View.VISIBLE);
			viewNoteTextButton.setVisibility(View.GONE);
			
			x = anchorPoint.x - 40;
			y = anchorPoint.y - 70;
		} else {
			// A plain click leaves visibility as the layout inflates it and clamps the menu inside
			// the screen: anchor x 50 gives max(0, -45) = 0, and anchor x 700 on a screen 720 wide
			// gives min(605, 470) = 470.
			x = Math.max(0, anchorPoint.x - 95);
			y = Math.max(0, anchorPoint.y - 60);
			x = Math.min(x, screenSize.x - 250);
		}
		menuPopup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
		PopupManager.getInstance().addPopupWindow(menuPopup);
	}

	public final void showNoteTagEditor() {
		// Builds a new dialog on each call; the tag text is reported when the dialog closes,
		// whether by a touch outside or otherwise.
		final Dialog plDlg = new Dialog(this.context,	R.style.myNoteDialogEp);
		LayoutInflater inflater = LayoutInflater.from(this.context);
		View dialogView = inflater.inflate(R.layout.note_tag_edt_epub, null);
		plDlg.setContentView(dialogView);
		plDlg.setCanceledOnTouchOutside(true);

		Window dialogWindow = plDlg.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Fixed window size in pixels at 90% opacity, independent of screen density.
		int width = 445;
		int height = 356;
		lp.width = width;
		lp.height = height;
		lp.alpha = 0.9f;
		dialogWindow.setAttributes(lp);
		final TextView tagView = (TextView) dialogView.findViewById(R.id.noteTagText);
		tagView.setEnabled(true);
		// A null tag is shown as empty text.
		if (noteTag != null) {
			tagView.setText(noteTag);
		} else {
			tagView.setText("");
		}

		plDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// The reported note id is always 0 here; the listener gets the text as it stands
				// at dismissal, even when the tag is unchanged.
				Editable edit = tagView.getEditableText();
				menuListener.onNoteTagChanged(0, edit.toString());
			}
		});
		plDlg.show();
		PopupManager.getInstance().addDialog(plDlg);
	}
	/**
	 * Must run after the button fields point at the current popup's views, as showNoteMenu
	 * ensures. Search opens the engine dialog, note text opens the tag editor and color opens the
	 * color panel at anchorView; the remaining buttons report action codes directly.
	 */
	public final void bindMenuListeners() {
		copyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v);
				invokeMenuAction(TOUCH_TYPE_CLICK, ACTION_COPY);
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		highlightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v);
				invokeMenuAction(TOUCH_TYPE_CLICK, ACTION_HIGHLIGHT);
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		noteTextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v);
				showNoteTagEditor();
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v);
				showSearchEngineDialog();
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		selectAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v);
				invokeMenuAction(TOUCH_TYPE_CLICK, ACTION_SELECT_ALL);
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		viewNoteTextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v);
				// Reports the long-press action before opening the tag editor, so the listener
				// runs first.
				invokeMenuAction(TOUCH_TYPE_LONG_PRESS, ACTION_SHOW_NOTE_TEXT);
				showNoteTagEditor();
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		colorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v);
				showColorPopup(anchorView);
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v);
				invokeMenuAction(TOUCH_TYPE_CLICK, ACTION_DELETE_NOTE);
				NBSActionInstrumentation.onClickEventExit();
			}
		});
	}

	/**
	 * Reports an action with no extra value and color 0.
	 */
	public final void invokeMenuAction(int type, int action) {
		menuListener.onMenuAction(type, action, 0, 0);
	}

	/**
	 * Puts port in the extra slot; search uses it for the chosen engine.
	 */
	public final void invokeMenuActionWithPortAt(int type, int action, int port) {
		menuListener.onMenuAction(type, action, port, 0);		
	}

	/**
	 * Keeps at most the first 8 characters, so a 12-character key loses its last 4, then
	 * percent-encodes the result as GB2312; if that charset is unsupported, the truncated key is
	 * returned unencoded.
	 */
	public final String encodeKey(String key) {
		int maxLen = 8;
		if (key.length() > maxLen) {
			key = key.substring(0, maxLen);
		}

		try {
			key = URLEncoder.encode(key, "GB2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return key;
	}

	/**
	 * Returns null for a null or empty key and an empty string for an unknown engine;
	 * openSearchUrl skips both.
	 */
	public final String buildSearchUrl(String key) {
        String url = "";
        String searchTempl;

        if (key != null && key.length() > 0) {
            key = encodeKey(key);

            switch (searchEngine) {
            case SEARCH_ENGINE_ZHIZHEN:
                // The query names gb2312, matching encodeKey's encoding, and ends with a fixed
                // channel parameter.
                searchTempl = "https://test.search.example/kn/search.jhtml?ec=gb2312&sw=";
                url = searchTempl + key;
                url += "&channel=search";
                break;
            case SEARCH_ENGINE_BAIDU:
                searchTempl = "https://www.baidu.com/s?wd=";
                url = searchTempl + key;
                break;
            case SEARCH_ENGINE_GOOGLE:
                searchTempl = "https://www.google.com.hk/search?q=";
                url = searchTempl + key;
                break;
            default:
                break;
            }
        } else {
            url = null;
        }

		return url;
	}

	/**
	 * Hides the lens but keeps the popup for reuse by showMagnifierAt.
	 */
	public void dismissMagnifier() {
		if (magnifierPopup != null && magnifierPopup.isShowing()) {
			magnifierPopup.dismiss();
		}
	}

	// 将图片绘制到 118x64 的圆角区域并叠加半透明灰色
	public static Bitmap toRoundedBitmap(Bitmap bitmap, float pixels) {
		if (null == bitmap) {
			return null;
		}
		
		Bitmap output;
		try {
			output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		    LogFacade.getInstance().e(TAG, "get round corner bitmap error: ", e);
			return null;
		}
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final Rect dest = new Rect(0, 0, 118, 64);
		final RectF rectF = new RectF(src);

		paint.setAntiAlias(true);

		// The transparent clear and the opaque rounded rectangle form a mask; with SRC_IN, the
		// bitmap then keeps pixels only where the mask was drawn, which gives corners of radius
		// pixels.
		canvas.drawARGB(0, 0, 0, 0);

		paint.setColor(color);

		canvas.drawRoundRect(rectF, pixels, pixels, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The whole source is scaled into the fixed destination rectangle instead of being drawn
		// at its own size.
		canvas.drawBitmap(bitmap, src, dest, paint);

		// The low-alpha color is blended over the entire output as a tint.
		canvas.drawColor(0x20424242);

		return output;
	}
	
	/**
	 * Centers a 113x61 crop on (x, y).
	 */
	public Bitmap cropBitmap(Bitmap src, int x, int y) {
		return cropBitmapAround(src, x, y, null);		
	}
	
	// 以 (x, y) 为中心截取 113x61 的区域，并限制在图片范围内
	public Bitmap cropBitmapAround(Bitmap src, int x, int y, Point selectedSize) {
		if (src == null) {
			return null;
		}

		int cropWidth = 113;
		int cropHeight = 61;
		// With a selection size, the window shifts by half of the crop plus the selection: x 200
		// with a width of 40 moves back by (113+40)/2 = 76 to 124.
		if (selectedSize != null) {
			x -= (cropWidth + selectedSize.x) / 2;
			y -= (cropHeight + selectedSize.y) / 2;
		} else {
			// These offsets are about half the crop size, so (x, y) lands near the center of the
			// window.
			x -= 56;
			y -= 30;
		}

		// Clamping on both sides keeps the window inside a source of at least 113x61; only
		// OutOfMemoryError is caught, and it yields null.
		int realX = Math.max(0, x);
		int realY = Math.max(0, y);
		realX = Math.min(realX, src.getWidth() - cropWidth);
		realY = Math.min(realY, src.getHeight() - cropHeight);
		
		Bitmap bmp = null;
		try {
			bmp = Bitmap.createBitmap(src, realX, realY, cropWidth, cropHeight);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	
		return bmp;
	}
	
	public void openSearchUrl(String keyword) {
		String url = buildSearchUrl(keyword);
		if (url != null && !url.equals("")) {
			Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
			// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so
			// the flag is added only in that case.
			if (!Activity.class.isInstance(context)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}

			context.startActivity(intent);
		}
	}

	public NotePopMenu(Context c) {
		context = c;
		initDefaults();
	}

	/**
	 * Screen size and anchor start at zero, so callers set them before showing anything; -1
	 * matches no touch type.
	 */
	public final void initDefaults() {
		menuType = -1;
		verticalGap = 20;
		anchorPoint = new Point(0, 0);
		screenSize = new Point(0, 0);
	}

	public final void showSearchEngineDialog() {
		Resources res = context.getResources();
		String[] items = {
			res.getString(R.string.search_web_zhizhen),
			res.getString(R.string.search_web_baidu),
			res.getString(R.string.search_web_google),
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(res.getString(R.string.search_web_title));
		// Item positions 0 to 2 map to the engine constants, and any other value keeps the first
		// engine. The choice is stored in searchEngine, which buildSearchUrl reads later, and is
		// reported as ACTION_SEARCH with the engine in the extra slot.
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				searchEngine = SEARCH_ENGINE_ZHIZHEN;
				switch (which) {
                case 0:
                    searchEngine = SEARCH_ENGINE_ZHIZHEN;
                    break;
                case 1:
                    searchEngine = SEARCH_ENGINE_BAIDU;
                    break;
                case 2:
                    searchEngine = SEARCH_ENGINE_GOOGLE;
                    break;
                default:
                    break;
                }

				invokeMenuActionWithPortAt(
						TOUCH_TYPE_CLICK, ACTION_SEARCH, searchEngine);	
			}
		});
		AlertDialog dlg = builder.show();
		PopupManager.getInstance().addDialog(dlg);
	}

	/**
	 * Hides the menu but keeps the popup cached for showNoteMenu.
	 */
	public void dismissMenu() {
		if (menuPopup != null && menuPopup.isShowing()) {
			menuPopup.dismiss();
		}
	}

	public int getResId() {
		return resId;
	}
}
