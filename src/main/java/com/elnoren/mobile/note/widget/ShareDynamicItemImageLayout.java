/*
 * Lays out a feed item's media as one large image, a grid of up to six square thumbnails, one
 * large video cover, or a grid of video covers, sizing every child from the screen width and
 * loading pictures through ImageLoader2. The constructors compute pixel sizes through initSizes,
 * onFinishInflate binds the child views and slot arrays, and only after that may the set methods
 * (setImageList, setTopicImageList, setImageListV1, setTopicImages, setTopicContent,
 * setTopicMedia) be called; setChoiceModel, if used, must come first because it rewrites the wide
 * sizes they read. Each set method hides or reveals slots, writes layout params, picks a thumbnail
 * URL through loadNoteImage or loadTopicImage, and sets this view's own height to one or two rows.
 * Video slots get click listeners that either warn about large downloads on mobile data through
 * showWifiWarningDialog or open AttachmentVideoActivity, while long presses go to the
 * OperateItemCallbacks set from outside.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.core.util.AndroidUtil;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttNoteVideo;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.player.attachment.AttachmentVideoActivity;
import app.util4.CommonUtils2;
import app.util4.ImageUrlUtils;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Executor;

/**
 * Needs an inflated layout containing every id looked up in onFinishInflate. The same instance can
 * show one item after another, so much of each set method resets visibility, scale type or
 * listeners that an earlier item may have left on the slots.
 */
@NBSInstrumented
public class ShareDynamicItemImageLayout extends RelativeLayout {
	/**
	 * Shared by every instance and taken from ThreadPools once, when the class is initialised.
	 */
	public static Executor executor = ThreadPools.getExecutor();

	public final String source = "origin";
	/**
	 * Slot arrays built in onFinishInflate in the same 1-to-6 order, so a single index addresses
	 * one slot's image view, video container, cover, duration label and size label together.
	 */
	public ImageView[] imageViews;
	public View[] videoLayouts;
	public ImageView[] videoCovers;
	public TextView[] videoTimes;
	public TextView[] videoSizes;

	/**
	 * Large view used only when exactly one image is shown; its layout params are rewritten on
	 * each such call.
	 */
	public BorderImageView singleImage;
	public BorderImageView imageView, imageView2, imageView3, imageView4,
			imageView5, imageView6;
	/**
	 * The set methods treat imagesLayout as the first grid row and imagesLayout1 as the second,
	 * and reveal imagesLayout1 only when more than three items are laid out.
	 */
	public View container, imagesLayout, imagesLayout1;
	/**
	 * Overflow indicator; the image paths show it according to the caller's showMoreImage flag,
	 * the list-only paths when a list has more than six entries.
	 */
	public ImageView moreImage;

	public View videoLayout, videoLayout2, videoLayout3,videoLayout4, videoLayout5,
			videoLayout6;

	public ImageView videoCover, videoCover2, videoCover3, videoCover4,
			videoCover5, videoCover6;

	public TextView videoTime, videoTime2, videoTime3, videoTime4, videoTime5,
			videoTime6,videoSize, videoSize2,videoSize3,videoSize4,videoSize5,videoSize6;

	/**
	 * Screen size in pixels, read once in initSizes; nothing in this class refreshes it later, so
	 * every size below is tied to the size at construction.
	 */
	public int screenWidth;
	public int screenHeight;

	/**
	 * Square slot sides for two and three columns across contentWidth; only setImageList reads
	 * them, and setChoiceModel leaves them unchanged.
	 */
	public int halfImageSize;
	public int thirdImageSize;

	/**
	 * Widths left after subtracting fixed dp margins from screenWidth: 80 dp for contentWidth, 95
	 * dp for narrowContentWidth and 30 dp for wideContentWidth, which feeds the wide column sizes.
	 */
	public int contentWidth;
	public int narrowContentWidth;
	public int wideContentWidth;
	/**
	 * Caps the width of landscape single images and single video covers; setChoiceModel narrows it
	 * with a larger margin.
	 */
	public int maxImageWidth;   // 单图最大宽度

	/**
	 * Square slot sides for two and three columns across wideContentWidth, read by
	 * setTopicImageList, setImageListV1, setTopicContent and setTopicMedia; setChoiceModel
	 * recomputes both.
	 */
	public int wideHalfImageSize;
	public int thirdWideImageSize;

	/**
	 * Created with the no-argument constructor, so it binds to the Looper of the thread that
	 * constructs the view, and that thread must have one.
	 */
	public Handler handler = new Handler();
	/**
	 * Only stored; the sizes that choice mode changes are recomputed inside setChoiceModel instead
	 * of being derived from this flag later.
	 */
	public boolean choiceMode;  // 选择模式，内容区域最大宽度会不同
	/**
	 * May be null; the long-click listeners then consume the press by returning true without any
	 * other action.
	 */
	public OperateItemCallbacks operateCallbacks;

	/**
	 * Pixel sizes are computed here, before inflation finishes, so they are ready when a set
	 * method runs; the child view fields are still null at this point.
	 */
	public ShareDynamicItemImageLayout(Context context) {
		super(context);
		initSizes();
	}

	/**
	 * Inflation constructor; performs the same size setup as the single-argument constructor.
	 */
	public ShareDynamicItemImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSizes();
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right,
			int bottom) {

		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
	}

	/**
	 * Binds every child by id once inflation is complete. The set methods dereference these fields
	 * without null checks, so calling one before this runs throws a NullPointerException, and a
	 * child whose type differs from the cast throws a ClassCastException.
	 */
	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		container = AndroidUtil.findChildView(this, R.id.container);
		singleImage = (BorderImageView) AndroidUtil.findChildView(this,
				(R.id.iv_image0));
		// Slot 1's video container, cover, duration label and size label; slots 2 to 6 repeat the
		// same four lookups with numbered ids.
		videoLayout = AndroidUtil
				.findChildView(this, (R.id.rl));
		videoCover = (ImageView) AndroidUtil
				.findChildView(this, (R.id.videoCover));
		videoTime = (TextView) AndroidUtil.findChildView(this,
				(R.id.tvTime));
		videoSize = (TextView) AndroidUtil.findChildView(this,
				(R.id.tvVideoSize));

		videoLayout2 = AndroidUtil
				.findChildView(this, (R.id.rl2));
		videoCover2 = (ImageView) AndroidUtil
				.findChildView(this, (R.id.videoCover2));
		videoTime2 = (TextView) AndroidUtil.findChildView(this,
				(R.id.tvTime2));
		videoSize2 = (TextView) AndroidUtil.findChildView(this,
				(R.id.tvVideoSize2));

		videoLayout3 = AndroidUtil
				.findChildView(this, (R.id.rl3));
		videoCover3 = (ImageView) AndroidUtil
				.findChildView(this, (R.id.videoCover3));
		videoTime3 = (TextView) AndroidUtil.findChildView(this,
				(R.id.tvTime3));
		videoSize3 = (TextView) AndroidUtil.findChildView(this,
				(R.id.tvVideoSize3));

		videoLayout4 = AndroidUtil
				.findChildView(this, (R.id.rl4));
		videoCover4 = (ImageView) AndroidUtil
				.findChildView(this, (R.id.videoCover4));
		videoTime4 = (TextView) AndroidUtil.findChildView(this,
				(R.id.tvTime4));
		videoSize4 = (TextView) AndroidUtil.findChildView(this,
				(R.id.tvVideoSize4));

		videoLayout5 = AndroidUtil
				.findChildView(this, (R.id.rl5));
		videoCover5 = (ImageView) AndroidUtil
				.findChildView(this, (R.id.videoCover5));
		videoTime5 = (TextView) AndroidUtil.findChildView(this,
				(R.id.tvTime5));
		videoSize5 = (TextView) AndroidUtil.findChildView(this,
				(R.id.tvVideoSize5));

		videoLayout6 = AndroidUtil
				.findChildView(this, (R.id.rl6));
		videoCover6 = (ImageView) AndroidUtil
				.findChildView(this, (R.id.videoCover6));
		videoTime6 = (TextView) AndroidUtil.findChildView(this,
				(R.id.tvTime6));
		videoSize6 = (TextView) AndroidUtil.findChildView(this,
				(R.id.tvVideoSize6));

		// Grid image slots 1 to 6; each must be a BorderImageView in the inflated layout or the
		// cast fails.
		imageView = (BorderImageView) AndroidUtil.findChildView(this,
				(R.id.iv_image));
		imageView2 = (BorderImageView) AndroidUtil.findChildView(this,
				(R.id.iv_image_2));
		imageView3 = (BorderImageView) AndroidUtil.findChildView(this,
				(R.id.iv_image_3));
		imageView4 = (BorderImageView) AndroidUtil.findChildView(this,
				(R.id.iv_image_4));
		imageView5 = (BorderImageView) AndroidUtil.findChildView(this,
				(R.id.iv_image_5));
		imageView6 = (BorderImageView) AndroidUtil.findChildView(this,
				(R.id.iv_image_6));

		imagesLayout = AndroidUtil.findChildView(this, (R.id.ll_images));
		imagesLayout1 = AndroidUtil.findChildView(this, (R.id.ll_images1));
		moreImage = (ImageView) AndroidUtil.findChildView(this,
				(R.id.iv_more));


		// The arrays hold the same view references as the named fields, so a change made through
		// imageViews[2] is the same view as imageView3, which the set methods also hide by name.
		imageViews = new ImageView[] { imageView, imageView2, imageView3,
				imageView4, imageView5, imageView6 };
		videoLayouts = new View[] { videoLayout, videoLayout2, videoLayout3,videoLayout4, videoLayout5,
				videoLayout6 };
		videoCovers = new ImageView[] { videoCover, videoCover2, videoCover3,videoCover4, videoCover5,
				videoCover6 };
		videoTimes = new TextView[] { videoTime, videoTime2, videoTime3, videoTime4, videoTime5,
				videoTime6 };
		videoSizes = new TextView[] { videoSize, videoSize2, videoSize3,videoSize4, videoSize5,
				videoSize6 };

	}

	/**
	 * Results are pixels: screenWidth minus a dp margin, with the column sizes subtracting one 5
	 * dp gap for two columns or two gaps for three before dividing, and each cast truncating. At
	 * 1080 px and density 3: contentWidth 840, halfImageSize (840-15)/2 = 412, thirdImageSize
	 * (840-30)/3 = 270, wideContentWidth 990, wideHalfImageSize 487, thirdWideImageSize 320,
	 * maxImageWidth 945.
	 */
	public final void initSizes() {
		screenWidth = ScreenUtil.getSize(ScreenUtil.getDisplay(getContext()))
				.getWidth();
		screenHeight = ScreenUtil.getSize(ScreenUtil.getDisplay(getContext()))
				.getHeight();

		contentWidth = (int) (screenWidth - DimensionUtils.dpToPx(getContext(),
				80));
		narrowContentWidth = (int) (screenWidth - DimensionUtils.dpToPx(getContext(),
				95));
		wideContentWidth = (int) (screenWidth - DimensionUtils.dpToPx(getContext(),
				30));

		maxImageWidth = (int) (screenWidth - DimensionUtils.dpToPx(getContext(),
						45));
		halfImageSize = (int) ((contentWidth - DimensionUtils.dpToPx(
				getContext(), 5)) / 2f); // 两列间隙
		thirdImageSize = (int) ((contentWidth - DimensionUtils.dpToPx(
				getContext(), 10)) / 3f);
		
		wideHalfImageSize = (int) ((wideContentWidth - DimensionUtils.dpToPx(getContext(), 5)) / 2f); // 两列间隙
		thirdWideImageSize = (int) ((wideContentWidth - DimensionUtils.dpToPx(getContext(), 10)) / 3f);
	}

	/**
	 * True only when the device is on a mobile connection, at least one of the two object ids is
	 * non-empty and the stored length exceeds 5 * 1024 * 1024 = 5,242,880 bytes. A 6,000,000 byte
	 * video with an object id returns true on mobile data and false on any other connection; an
	 * attachment of a type other than 29 or 51 keeps length 0 and fails the size test.
	 */
	public boolean isLargeVideoOnMobileData(Attachment att) {
		String objectId = "", objectId2 = "";
		long fileLength = 0;
		// Type 29 reads the AttVideo payload and type 51 the AttNoteVideo payload; the same
		// two-way dispatch recurs in every method here that reads video data.
		if (att.getAttachmentType() == 29) {
			AttVideo attVideo = att.getAtt_video();
			objectId = attVideo.getObjectId();
			objectId2 = attVideo.getObjectId2();
			fileLength = attVideo.getFileLength();
		} else if (att.getAttachmentType() == 51) {
			AttNoteVideo attNoteVideo = att.getAtt_noteVideo();
			objectId = attNoteVideo.getObjectId();
			objectId2 = attNoteVideo.getObjectId2();
			fileLength = attNoteVideo.getFileLength();
		}
		return CommonUtils2.isMobileConnected(getContext())   // 手机移动网络
				&& (!StringUtils3.isEmpty(objectId) || !StringUtils3.isEmpty(objectId2))
				&& fileLength > 5 * 1024 * 1024;
	}
	
	/**
	 * 将视频文件的长度转换成格式为"xx.xMB/KB/B"的字符串
	 * 
	 * @param att
	 *            　视频文件的attachment
	 * @return 文件的长度和单位
	 */
	public String formatFileSize(Attachment att) {
		String ret = "";
		long length = 0;
		// Types other than 29 and 51 leave length at 0, which formats as "0B".
		if (att.getAttachmentType() == 29){
			length = att.getAtt_video().getFileLength();
		} else if (att.getAttachmentType() == 51){
			length = att.getAtt_noteVideo().getFileLength();
		}
			
		// Picks the largest unit that is at least 1 by dividing by 1024 or 1024*1024; the one
		// decimal digit is the remainder times 10 divided by the unit, so it is truncated, not
		// rounded. 1536 bytes gives 1 and 512*10/1024 = 5, "1.5KB"; 5,767,168 bytes gives "5.5MB";
		// 1,100,000 bytes gives "1.0MB"; 500 bytes gives "500B".
		long kbdex = length / 1024;
		if (kbdex > 0) {
			long mbdex = length / (1024 * 1024);
			if (mbdex > 0) {
				// Evaluated left to right as ((length % MB) * 10) / MB, a single digit from 0 to 9
				// because the remainder is below one MB.
				String xx = length % (1024 * 1024) * 10  / (1024 * 1024) + "" ;
				ret = mbdex + "." + xx +  "MB";
			} else {
				String xx = length % (1024 ) * 10 / (1024)+ "";
				ret = kbdex + "." + xx +"KB";
			}
		} else {
			ret = length + "B";
		}
		return ret;
	}
	
	/**
	 * Returns mm:ss, or HH:mm:ss from one hour up, by formatting the millisecond count as a point
	 * in time measured from the epoch.
	 */
	public final String formatVideoDuration(Attachment att) {
		long videoLength = 0, fileLength = 0;
		if (att.getAttachmentType() == 29) {
			AttVideo attVideo = att.getAtt_video();
			videoLength = attVideo.getVideoLength();
			fileLength = attVideo.getFileLength();
		} else if (att.getAttachmentType() == 51) {
			AttNoteVideo attNoteVideo = att.getAtt_noteVideo();
			videoLength = attNoteVideo.getVideoLength();
			fileLength = attNoteVideo.getFileLength();
		}
		
		// 时长相对文件大小不大时，按秒换算成毫秒
		if (!(videoLength / (fileLength / 1024f / 1024f) > 200)) {
			// The ratio is the stored length divided by the file size in MB, and ratios up to 200
			// are treated as seconds. A stored 30 for a 10 MB file gives 3, becomes 30,000 ms and
			// prints "00:30"; a stored 30,000 for the same file gives 3000 and is kept as
			// milliseconds, also "00:30". With a zero file length the quotient is infinite for any
			// positive length, so the value is kept unchanged.
			videoLength *= 1000;
		} 

		SimpleDateFormat sdf;
		// 60 * 60 * 1000 = 3,600,000 ms is one hour; anything shorter drops the hour field.
		if (videoLength >= 60 * 60 * 1000) {
			sdf = new SimpleDateFormat("HH:mm:ss");
		} else {
			sdf = new SimpleDateFormat("mm:ss");
		}
		// The value is formatted as a time after the epoch, so without a zero-offset zone the
		// device's zone offset would be added and shift the hour and minutes.
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		return sdf.format(videoLength);

	}

	/**
	 * Reads only the image header: with inJustDecodeBounds set, BitmapFactory allocates no pixels
	 * and just fills outWidth and outHeight, which are -1 when the file cannot be decoded. The
	 * values overwrite the image's stored size, so callers read them back through the getters
	 * afterwards.
	 */
	public final void readNoteImageSize(NoteImage noteImage) {
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inJustDecodeBounds = true;
		NBSBitmapFactoryInstrumentation.decodeFile(noteImage.getLocalPath(), op);

		op.inSampleSize = 1;
		op.inJustDecodeBounds = false;

		noteImage.setWidth(op.outWidth);
		noteImage.setHeight(op.outHeight);
	}
	
	/**
	 * Same header-only size read as readNoteImageSize, stored into a TopicImage.
	 */
	public final void readTopicImageSize(TopicImage noteImage) {
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inJustDecodeBounds = true;
		NBSBitmapFactoryInstrumentation.decodeFile(noteImage.getLocalPath(), op);

		op.inSampleSize = 1;
		op.inJustDecodeBounds = false;

		noteImage.setWidth(op.outWidth);
		noteImage.setHeight(op.outHeight);
	}

	/**
	 * Chooses a source for one thumbnail and passes it to ImageLoader2 with bg_img_default in both
	 * drawable arguments and maxW x maxH as limits. A readable local file is loaded directly;
	 * otherwise a server URL is rewritten into a smaller request. size is the caller's list length
	 * and separates the grid case (more than one image) from the single-image case.
	 */
	public final void loadNoteImage(final ImageView iv_note_image,
			final NoteImage noteImg, int maxW, int maxH, int size) {
		// A null image returns before the view is made visible, so the view keeps its previous
		// visibility.
		if (noteImg == null) {
			return;
		}
		iv_note_image.setVisibility(View.VISIBLE);
		String url = noteImg.getImgUrl();
		String localPath = noteImg.getLocalPath();
		// Only an existing regular file counts; an empty path, a missing file or a directory falls
		// through to the URL logic.
		if (!TextUtils.isEmpty(localPath) && new File(localPath).isFile()) {
			ImageLoader2.loadImage(getContext(), localPath, iv_note_image,
					R.drawable.bg_img_default, R.drawable.bg_img_default, maxW,
					maxH);
			return;
		}
		// With no URL the local path is passed on as is, although the file check above already
		// failed for it.
		if (TextUtils.isEmpty(url)) {
			url = noteImg.getLocalPath();
		} else if (!TextUtils.isEmpty(url)) {
			// getImgUrl only selects this branch; every request below is built from getLitimg().
			Integer width = noteImg.getWidth();
			Integer height = noteImg.getHeight();

			if (size > 1) {
				ViewGroup.LayoutParams layoutParams = iv_note_image
						.getLayoutParams();
				int w = layoutParams.width;
				int h = layoutParams.height;
				// Callers mostly pass the view's own layout size as maxW and maxH, so this holds
				// and a URL with its short side at 320 is requested. When a caller passes twice
				// the image's size because the image is small for its slot, the slot exceeds the
				// limits and resizeUrl receives maxW/2 x maxH/2, which is the image's own size.
				if (w <= maxW && h <= maxH) {
					url = ImageUrlUtils.minSideUrl(noteImg.getLitimg(),
							width, height, 320);
				} else {
					url = ImageUrlUtils.resizeUrl(noteImg.getLitimg(),
							maxW / 2, maxH / 2, 720);
				}
			} else {
				// Single-image case: resized to the stored dimensions with 720 as the limit
				// argument.
				url = ImageUrlUtils.resizeUrl(noteImg.getLitimg(), width,
						height, 720);
			}
		}
		ImageLoader2.loadImage(getContext(), url, iv_note_image,
				R.drawable.bg_img_default, R.drawable.bg_img_default, maxW,
				maxH);
	}
	
	/**
	 * TopicImage counterpart of loadNoteImage without a direct-file shortcut: local paths also go
	 * through ImageUrlUtils. fitCenter true, used by the large single view and by some grid
	 * callers for a list of one, requests resizeUrl at the stored size with 720; false applies the
	 * grid rule of minSideUrl at 320 when the view fits within maxW x maxH, otherwise half-size
	 * resizeUrl.
	 */
	public final void loadTopicImage(final ImageView iv_note_image,
			final TopicImage noteImg, int maxW, int maxH, boolean fitCenter) {
		if (noteImg == null) {
			return;
		}
		iv_note_image.setVisibility(View.VISIBLE);
		// Stays empty when the image has neither a URL nor a local path; the load call below also
		// turns a null url into an empty string.
		String url = "";
		if (fitCenter) {
			if (!TextUtils.isEmpty(noteImg.getImgUrl())) {
				Integer width = noteImg.getWidth();
				Integer height = noteImg.getHeight();
				url = ImageUrlUtils.resizeUrl(noteImg.getImgUrl(), width,
						height, 720);
			} else if (!TextUtils.isEmpty(noteImg.getLocalPath())) {
				Integer width = noteImg.getWidth();
				Integer height = noteImg.getHeight();
				url = ImageUrlUtils.resizeUrl(noteImg.getLocalPath(), width,
						height, 720);
			}
		} else {
			if (!TextUtils.isEmpty(noteImg.getImgUrl())) {
				ViewGroup.LayoutParams layoutParams = iv_note_image
						.getLayoutParams();
				int w = layoutParams.width;
				int h = layoutParams.height;
	
				Integer width = noteImg.getWidth();
				Integer height = noteImg.getHeight();
				if (w <= maxW && h <= maxH) {
					url = ImageUrlUtils.minSideUrl(noteImg.getImgUrl(),
							width, height, 320);
				} else {
					url = ImageUrlUtils.resizeUrl(noteImg.getImgUrl(),
							maxW / 2, maxH / 2, 720);
				}
			} else if (!TextUtils.isEmpty(noteImg.getLocalPath())) {
				Integer width = noteImg.getWidth();
				Integer height = noteImg.getHeight();
				url = ImageUrlUtils.minSideUrl(noteImg.getLocalPath(), width,
						height, 320);
			}
		}

		ImageLoader2.loadImage(getContext(), url == null ? "" : url, iv_note_image,
				R.drawable.bg_img_default, R.drawable.bg_img_default, maxW,
				maxH);
	}

	/**
	 * Fills the grid from NoteImage thumbnails using the narrower contentWidth sizes: one or two
	 * images use two columns, three or more use three, and more than three adds the second row. At
	 * most six images are shown. Each visited slot is made square, and slots without an image
	 * become INVISIBLE so the row keeps its spacing.
	 */
	public void setImageList(final List<NoteImage> image_List) {
		singleImage.setVisibility(View.GONE);
		// A null list changes nothing beyond hiding singleImage.
		if (image_List != null) {
			int imageCount = image_List.size();
			int max = 3;
			int imageSize = halfImageSize;
			int row = 1;
			if (imageCount > 3) {   // 显示两行
				max = 6;
				row = 2;
				imagesLayout1.setVisibility(View.VISIBLE);
			} else {
				imagesLayout1.setVisibility(View.GONE);
			}
			if (imageCount > 2) {  // 3张图以上
				imageSize = thirdImageSize;
			}
			// With 4 images max is 6 and the side is thirdImageSize. Slots 0 and 1 get images 0
			// and 1, slot 2 is made INVISIBLE, slots 3 and 4 get images 2 and 3 through the i - 1
			// shift, and slot 5 finds i - 1 = 4, not below the size, so it is hidden, giving two
			// rows of two. With 5 images slots 0 to 4 are filled directly and slot 5 is hidden.
			for (int i = 0; i < max; i++) {
				ImageView iv_note_image = imageViews[i];
				ViewGroup.LayoutParams imgLp = iv_note_image.getLayoutParams();
				imgLp.height = imageSize;
				imgLp.width = imageSize;
				iv_note_image.setLayoutParams(imgLp);
				if (imageCount == 4 && i >= 2) {
					if (i == 2) { // 跳过中间一个图
						iv_note_image.setVisibility(View.INVISIBLE);
						continue;
					}
					if (i - 1 < image_List.size()) {
						loadNoteImage(iv_note_image, image_List.get(i - 1),
								imgLp.width, imgLp.height, image_List.size());
					} else {
						iv_note_image.setVisibility(View.INVISIBLE);
					}
				} else {
					if (i < image_List.size()) {
						loadNoteImage(iv_note_image, image_List.get(i),
								imgLp.width, imgLp.height, image_List.size());
					} else {
						iv_note_image.setVisibility(View.INVISIBLE);
					}
				}
			}
			// Sets this view's own height: one slot for one row, two slots plus the 5 dp gap for
			// two rows, e.g. 270 * 2 + 15 = 555 px with the initSizes sample values.
			ViewGroup.LayoutParams lp = getLayoutParams();
			if (row == 1) {
				lp.height = imageSize;
			} else {
				lp.height = (int) (imageSize * 2 + DimensionUtils.dpToPx(getContext(), 5));
			}
			setLayoutParams(lp);
			// Counts the whole list, so seven or more images show the indicator while only six
			// slots exist.
			if (image_List.size() > 6) {
				moreImage.setVisibility(View.VISIBLE);
			} else {
				moreImage.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Same slot rules as setImageList for TopicImage lists, but with the wide sizes and a
	 * per-image check that switches images much smaller than their slot to CENTER.
	 */
	public void setTopicImageList(final List<TopicImage> image_List) {
		singleImage.setVisibility(View.GONE);
		if (image_List != null) {
			int imageCount = image_List.size();
			int max = 3;
			int row = 1;
			if (imageCount > 3) {   // 显示两行
				imagesLayout1.setVisibility(View.VISIBLE);
				max = 6;
				row = 2;
			} else {
				imagesLayout1.setVisibility(View.GONE);
			}
			// Two-column wide size for one or two images, three-column for three or more; 320 px
			// at 1080 px and density 3.
			int imageSize = imageCount > 2 ? thirdWideImageSize : wideHalfImageSize;
			for (int i = 0; i < max; i++) {
				ImageView iv_note_image = imageViews[i];
				// Resetting to CENTER_CROP undoes the CENTER that an earlier call may have set on
				// this slot for a small image.
				iv_note_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ViewGroup.LayoutParams imgLp = iv_note_image.getLayoutParams();
				imgLp.height = imageSize;
				imgLp.width = imageSize;
				iv_note_image.setLayoutParams(imgLp);
				if (imageCount == 4 && i >= 2) {
					if (i == 2) { // 跳过中间一个图
						iv_note_image.setVisibility(View.INVISIBLE);
						continue;
					}
					if (i - 1 < image_List.size()) {
						final TopicImage image = image_List.get(i - 1);
						int width = image.getWidth();
						int height = image.getHeight();

						String localPath = image.getLocalPath();
						if (!TextUtils.isEmpty(localPath)) {
							File file = new File(localPath);
							// The size is read from the local file only when both stored values
							// are 0 and the file exists; an image with no local file keeps 0 x 0.
							if (width == 0 && height == 0 && file.isFile()) {
								readTopicImageSize(image);
								width = image.getWidth();
								height = image.getHeight();
							}
						}

						// An image under half the slot in either direction is shown unscaled with
						// CENTER and loaded with limits of twice its size. With a 320 px slot, a
						// 100 x 300 image has 200 < 320 and takes this path with limits 200 x 600;
						// a 0 x 0 image also takes it, with limits of 0.
						if (height * 2 < imageSize || width * 2 < imageSize) {
							iv_note_image.setScaleType(ImageView.ScaleType.CENTER);
							loadTopicImage(iv_note_image, image,
									width * 2, height * 2, false);
						} else {
							loadTopicImage(iv_note_image, image,
									imgLp.width, imgLp.height, false);
						}
					} else {
						iv_note_image.setVisibility(View.INVISIBLE);
					}
				} else {
					if (i < image_List.size()) {
						final TopicImage image = image_List.get(i);
						int width = image.getWidth();
						int height = image.getHeight();

						String localPath = image.getLocalPath();
						if (!TextUtils.isEmpty(localPath)) {
							File file = new File(localPath);
							if (width == 0 && height == 0 && file.isFile()) {
								readTopicImageSize(image);
								width = image.getWidth();
								height = image.getHeight();
							}
						}

						if (height * 2 < imageSize || width * 2 < imageSize) {
							iv_note_image.setScaleType(ImageView.ScaleType.CENTER);
							loadTopicImage(iv_note_image, image,
									width * 2, height * 2, false);
						} else {
							// true only when the list holds a single image, which makes
							// loadTopicImage use its full-size rule for that lone slot.
							loadTopicImage(iv_note_image, image,
									imgLp.width, imgLp.height, image_List.size() == 1);
						}
					} else {
						iv_note_image.setVisibility(View.INVISIBLE);
					}
				}
			}
			// Same one-row or two-row height rule as setImageList, using the wide slot size.
			ViewGroup.LayoutParams lp = getLayoutParams();
			if (row == 1) {
				lp.height = imageSize;
			} else {
				lp.height = (int) (imageSize * 2 + DimensionUtils.dpToPx(getContext(), 5));
			}
			setLayoutParams(lp);
			if (image_List.size() > 6) {
				moreImage.setVisibility(View.VISIBLE);
			} else {
				moreImage.setVisibility(View.GONE);
			}
		}
	}

	
	/**
	 * Asks before a large video is opened on mobile data; the cancel button has no listener, and
	 * only the continue button opens the player with the same attachment.
	 */
	public final void showWifiWarningDialog(final Attachment att) {
		final CustomerDialog dlg = new CustomerDialog(getContext());
		dlg.addMessage(R.string.comment_no_wifi_message_without_size);
		dlg.setNegativeButton(R.string.cancel, null);
		dlg.setPositiveButton(R.string.continuation, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ShareDynamicItemImageLayout.this.openVideoActivity(att);
			}
		});
		dlg.show();
	}

	/**
	 * Routes an image-only topic through setTopicContent with no attachment, which hides the first
	 * video slot and clears its listeners before laying out the images.
	 */
	public void setTopicImages(final List<TopicImage> image_List, boolean showMoreImage){
		setTopicContent(image_List, null, showMoreImage);
	}

	// note 图片与视频附件的显示
	public void setImageListV1(final List<NoteImage> image_List,final List<Attachment> attachmentList, boolean showMoreImage){
		// All six video slots are hidden and stripped of click and long-click listeners, then the
		// single view and all six image slots are hidden, so nothing from a previous item stays
		// visible until the branches below reveal parts again. With images, only the first
		// attachment can appear, as one slot beside them; without images every attachment is laid
		// out as a cover.
		videoLayout.setVisibility(View.GONE);
		videoLayout.setOnClickListener(null);
		videoLayout.setOnLongClickListener(null);

		videoLayout2.setVisibility(View.GONE);
		videoLayout2.setOnClickListener(null);
		videoLayout2.setOnLongClickListener(null);

		videoLayout3.setVisibility(View.GONE);
		videoLayout3.setOnClickListener(null);
		videoLayout3.setOnLongClickListener(null);

		videoLayout4.setVisibility(View.GONE);
		videoLayout4.setOnClickListener(null);
		videoLayout4.setOnLongClickListener(null);

		videoLayout5.setVisibility(View.GONE);
		videoLayout5.setOnClickListener(null);
		videoLayout5.setOnLongClickListener(null);

		videoLayout6.setVisibility(View.GONE);
		videoLayout6.setOnClickListener(null);
		videoLayout6.setOnLongClickListener(null);

		singleImage.setVisibility(View.GONE);
		
		imageView.setVisibility(View.GONE);
		imageView2.setVisibility(View.GONE);
		imageView3.setVisibility(View.GONE);
		imageView4.setVisibility(View.GONE);
		imageView5.setVisibility(View.GONE);
		imageView6.setVisibility(View.GONE);
		
		// Any non-empty attachment list counts as a video; the attachment types are not checked
		// here.
		boolean hasVideo = (attachmentList != null && !attachmentList.isEmpty());
		if (image_List != null && image_List.size() > 0) {  // 有图
			int imageCount = image_List.size();
			// The video takes one position and the total is capped at 3, so a video is shown with
			// at most two images. Three images plus a video give 4, capped to 3: the video slot
			// plus two image slots in one row, so the two-row layout is never used with a video.
			if (hasVideo){
				imageCount += 1;
				if (imageCount > 3){    // 目前最多3张
					imageCount = 3;
				}
			}
			// Reached only without a video, because a video raises the count to at least 2.
			if (imageCount == 1) {   // 大图显示
				int width = 0, height = 0;
				singleImage.setVisibility(View.VISIBLE);
				singleImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imagesLayout1.setVisibility(View.GONE);
				imagesLayout.setVisibility(View.GONE);
				final NoteImage image  = image_List.get(0);
				width = image.getWidth();
				height = image.getHeight();
				ViewGroup.LayoutParams lp = singleImage.getLayoutParams();
				String localPath = image.getLocalPath();
				if (!TextUtils.isEmpty(localPath)) {
					File file = new File(localPath);
					if (width == 0 && height == 0 && file.isFile()) {
						readNoteImageSize(image);
						width = image.getWidth();
						height = image.getHeight();
					}
				}
			       
				// Forcing a zero height to 1 keeps the divisions below from dividing by zero when
				// no size is known; a 0 x 0 image then counts as portrait.
				if (height == 0)
					height = 1;
				// Box from the aspect ratio: square images take 60% of screenWidth each way,
				// portrait 65% high with width scaled and raised to at least 50%, landscape 50%
				// high with width scaled and capped at maxImageWidth. At 1080 px, 600 x 800 gives
				// 702 high and 702*600/800 = 526 wide, raised to 540; 1600 x 900 gives 540 high
				// and 960 wide, capped to 945.
				int imageW = 0, imageH = 0;
				if (width == height) {
					imageH = imageW = (int) (screenWidth * 0.6);
				} else if (height > width) {
					imageH = (int) (screenWidth * 0.65);
					imageW = imageH * width / height;
					if (imageW <= screenWidth * 0.5) {
						imageW = (int) (screenWidth * 0.5);
					}

				} else if (width > height) {
					imageH = (int) (screenWidth * 0.5);

					imageW = imageH * width / height;
					if (imageW <= 0) {
						imageW = 1;  // 避免异常，出现为0的情况
					}
					if (imageW > maxImageWidth) {
						imageW = maxImageWidth;
					}
				}
				// 当图片小于指定宽度时，进行放大，但设置一个允许拉伸的范围，不能太过拉伸，否则会失真
				boolean fitCenter = false;
				// Only one side is adjusted: the height when doubled height falls short, otherwise
				// the width. A 100 x 100 image in a 648 box has 200 < 324, so the height becomes
				// half the box, 324; a 200 x 200 image has 400 > 324 and becomes 400 high. When
				// the doubled size equals exactly half the box, nothing changes.
				if (height * 2 < imageH || width * 2 < imageW) {
					fitCenter = true;
					if (height * 2 < imageH) {
						if (height * 2 < imageH / 2) {
							imageH = imageH / 2;
						} else if (height * 2 > imageH / 2) {
							imageH = height * 2;
						}
					} else {
						if (width * 2 < imageW / 2) {
							imageW = imageW / 2;
						} else if (width * 2 > imageW / 2) {
							imageW = width * 2;
						}
					}
				}
				// The width never drops below half the screen and both sides get 2 extra pixels;
				// the 100 x 100 example ends at max(540, 648) + 2 = 650 by 326.
				lp.width = (int) (Math.max(screenWidth * 0.5, imageW) + 2);
				lp.height = imageH + 2;
				singleImage.setLayoutParams(lp);
				// In the enlarged case CENTER shows the picture without scaling, and the load
				// limits are twice the image's size rather than the box.
				if (fitCenter) {
					singleImage.setScaleType(ImageView.ScaleType.CENTER);
					loadNoteImage(singleImage, image, width * 2, height * 2, image_List.size());
				} else {
					loadNoteImage(singleImage, image, imageW, imageH, image_List.size());
				}
	
				// The container height follows the single image; the params object is changed in
				// place.
				getLayoutParams().height = lp.height;
			} else {            // 多图显示
				// Multi-slot path shared by image-only lists and by images plus one video.
				singleImage.setVisibility(View.GONE);
				imagesLayout.setVisibility(View.VISIBLE);
				
				int cnt = 3;  // 要显示的图片个数
				int imageSize = wideHalfImageSize;
				int row = 1;    //显示行数
				if (imageCount > 3) {   // 显示两行
					imagesLayout1.setVisibility(View.VISIBLE);
					cnt = 6;
					row = 2;
				} else {
					imagesLayout1.setVisibility(View.GONE);
				}
				// These hides are provisional: the loop below sets every slot it visits to VISIBLE
				// through loadNoteImage or to INVISIBLE, and with a video it visits fewer slots,
				// so the unvisited ones stay GONE.
				if (imageCount > 2) {  // 3张图以上
					imageSize = thirdWideImageSize;
					imageView3.setVisibility(View.GONE);
				} else {
					imageView2.setVisibility(View.GONE);
					imageView3.setVisibility(View.GONE);
				}	
				
				// The video sits in videoLayout, which is not part of imageViews, so the images
				// still start at imageViews[0].
				if (hasVideo){     // 有视频，显示视频封面
					videoLayout.setVisibility(View.VISIBLE);
					final Attachment att = attachmentList.get(0);
					// Ignores the tap when CommonUtils.isFastClick(1000L) returns true or
					// ImageLoader2 reports the activity destroyed; otherwise a large video on
					// mobile data goes through the warning dialog and any other opens the player
					// directly. The instrumentation enter and exit calls bracket every path.
					videoLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							NBSActionInstrumentation.onClickEventEnter(v);
							if (!CommonUtils.isFastClick(1000L) && !ImageLoader2.isActivityDestroyed(getContext())) {
								if (isLargeVideoOnMobileData(att)){
									showWifiWarningDialog(att);
								} else {
									openVideoActivity(att);
								}
							}
							NBSActionInstrumentation.onClickEventExit();
						}
					});
					// Returns the callback's answer when one is set; without one it still returns
					// true, which consumes the long press so no click follows it.
					videoLayout.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View pView) {
                            NBSActionInstrumentation.onLongClickEventEnter(pView, this);
                            if (operateCallbacks != null) {
                                boolean handled = operateCallbacks.onItemLongClick();
                                NBSActionInstrumentation.onLongClickEventExit();
                                return handled;
                            }
                            NBSActionInstrumentation.onLongClickEventExit();
                            return true;
                        }
                    });
					// Cover and container are sized to one square slot by editing their params
					// objects in place, without setLayoutParams.
					ViewGroup.LayoutParams imgLp = videoCover.getLayoutParams();
					imgLp.height = imageSize;
					imgLp.width = imageSize;
					ViewGroup.LayoutParams lp = videoLayout.getLayoutParams();
					lp.width = imageSize;
					lp.height = imageSize;
	
					// The loop then fills only image slots; imageCount 2 (one image plus the
					// video) leaves cnt 1, and imageCount 3 leaves cnt 2.
					cnt = imageCount - 1;
					
					videoTime.setText(formatVideoDuration(att));
					videoSize.setText(formatFileSize(att));
					
					int fileWidth = 0,fileHeight = 0;
					String cover = "";
					if (att.getAttachmentType() == 29) {
						final AttVideo attVideo = att.getAtt_video();
						cover = attVideo.getCoverUrl();
						fileWidth = attVideo.getVideoWidth();
						fileHeight = attVideo.getVideoHeight();
					} else if (att.getAttachmentType() == 51){
						final AttNoteVideo attVideo = att.getAtt_noteVideo();
						cover = attVideo.getCoverUrl();
						fileWidth = attVideo.getVideoWidth();
						fileHeight = attVideo.getVideoHeight();
					}
					// Grid covers request a URL with the short side at 320, the same rule as grid
					// images, using the video's own dimensions.
					String imgUrl = ImageUrlUtils.minSideUrl(cover,fileWidth,
							fileHeight, 320);
					
					ImageLoader2.loadImage(getContext(), imgUrl, videoCover,
							R.drawable.bg_img_default, R.drawable.bg_img_default,
							imageSize, imageSize);
					
				}
	
				// Same slot walk as setImageList, including the two-by-two arrangement for four
				// images, which only occurs without a video; each image is also checked against
				// its slot size.
				for (int i = 0; i < cnt; i++) {
					ImageView iv_note_image = imageViews[i];
					iv_note_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
					ViewGroup.LayoutParams imgLp = iv_note_image.getLayoutParams();
					imgLp.height = imageSize;
					imgLp.width = imageSize;
					iv_note_image.setLayoutParams(imgLp);
					if (imageCount == 4 && i >= 2) {   // 4张图时两行各显示两张
						if (i == 2) { // 跳过2号位的图
							iv_note_image.setVisibility(View.INVISIBLE);
							continue;
						}
						if (i - 1  < image_List.size()) {
							final NoteImage image  = image_List.get(i - 1);
							int width = image.getWidth();
							int height = image.getHeight();
	
							String localPath = image.getLocalPath();
							if (!TextUtils.isEmpty(localPath)) {
								File file = new File(localPath);
								if (width == 0 && height == 0 && file.isFile()) {
									readNoteImageSize(image);
									width = image.getWidth();
									height = image.getHeight();
								}
							}
	
							// Small images switch to CENTER and pass twice their size as limits,
							// which makes loadNoteImage request a URL at their own size.
							if (height * 2 < imgLp.height || width * 2 < imgLp.width) {
								iv_note_image.setScaleType(ImageView.ScaleType.CENTER);
								loadNoteImage(iv_note_image, image,
										width * 2, height * 2, image_List.size());
							} else {
								loadNoteImage(iv_note_image, image,
										imgLp.width, imgLp.height, image_List.size());
							}
						} else {
							iv_note_image.setVisibility(View.INVISIBLE);
						}
					} else {
						if (i < image_List.size()) {
							final NoteImage image  = image_List.get(i);
							int width = image.getWidth();
							int height = image.getHeight();
	
							String localPath = image.getLocalPath();
							if (!TextUtils.isEmpty(localPath)) {
								File file = new File(localPath);
								if (width == 0 && height == 0 && file.isFile()) {
									readNoteImageSize(image);
									width = image.getWidth();
									height = image.getHeight();
								}
							}
	
							if (height * 2 < imgLp.height || width * 2 < imgLp.width) {
								iv_note_image.setScaleType(ImageView.ScaleType.CENTER);
								loadNoteImage(iv_note_image, image,
										width * 2, height * 2, image_List.size());
							} else {
								loadNoteImage(iv_note_image, image,
										imgLp.width, imgLp.height, image_List.size());
							}
						} else {
							iv_note_image.setVisibility(View.INVISIBLE);
						}
					}
				}
				
				ViewGroup.LayoutParams lp = getLayoutParams();
				if (row == 1) {
					lp.height = imageSize;
				} else {
					lp.height = (int) (imageSize * 2 + DimensionUtils.dpToPx(getContext(), 5));
				}
			}

			// In the image paths the caller decides on the indicator; the image and video counts
			// are not consulted.
			if (showMoreImage) {
				moreImage.setVisibility(View.VISIBLE);
			} else {
				moreImage.setVisibility(View.GONE);
			}
		} else {      // 无图
			singleImage.setVisibility(View.GONE);
			if (attachmentList != null && attachmentList.size() > 0) {     // 有视频
				// One attachment gets a large cover; two or more go into a grid of covers.
				int cnt = attachmentList.size();
				if (cnt == 1){    // 要不显示单视频，要不显示两行视频封面
					final Attachment att = attachmentList.get(0);

					String cover = "";
					if (att.getAttachmentType() == 29) {
						cover = att.getAtt_video().getCoverUrl();
					} else if (att.getAttachmentType() == 51) {
						cover = att.getAtt_noteVideo().getCoverUrl();
					}

					// Defaults to a 720 x 1280 portrait box when the cover URL lacks the rw and rh
					// query values; a parsed 0 falls back to the default, and Integer.parseInt
					// throws NumberFormatException when a value is present but not a number.
					int videoW = 720, videoH = 1280;
					// 取缩略图的宽和高
					String vw = Uri.parse(cover).getQueryParameter("rw");
					String vh = Uri.parse(cover).getQueryParameter("rh");
					if (!TextUtils.isEmpty(vw) && !TextUtils.isEmpty(vh)) {
						videoW = Integer.parseInt(vw);
						videoH = Integer.parseInt(vh);
						if (videoW == 0) videoW = 720;   // 避免配置出现0
						if (videoH == 0) videoH = 1280;
					}

					// Same box rules as the single image, from the cover's rw and rh: with the 720
					// x 1280 default at 1080 px the cover is 702 high and 720*702/1280 = 394 wide,
					// raised to 540.
					int imageW = 0;
					int imageH = 0;
					if (videoW == videoH) {  // 正方形
						imageH = imageW = (int) (screenWidth * 0.6);
					} else if (videoH > videoW) {   // 竖放
						imageH = (int) (screenWidth * 0.65);
						imageW = videoW * imageH / videoH;
						if (imageW <= screenWidth * 0.5) {
							imageW = (int) (screenWidth * 0.5);
						}
					} else if (videoW > videoH) {
						imageH = (int) (screenWidth * 0.5);
						imageW = videoW * imageH / videoH;
						if (imageW <= 0) {
							imageW = 1;
						}
						if (imageW > maxImageWidth) {
							imageW = maxImageWidth;
						}
					}

					// Only the first video slot is revealed; the three first-row image slots and
					// the second row stay hidden.
					imagesLayout1.setVisibility(View.GONE);
					imageView.setVisibility(View.GONE);
					imageView2.setVisibility(View.GONE);
					imageView3.setVisibility(View.GONE);
					imagesLayout.setVisibility(View.VISIBLE);
					videoLayout.setVisibility(View.VISIBLE);
					videoTime.setText(formatVideoDuration(att));
					
					videoLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							NBSActionInstrumentation.onClickEventEnter(v);
							if (!CommonUtils.isFastClick(1000L) && !ImageLoader2.isActivityDestroyed(getContext())) {
								if (isLargeVideoOnMobileData(att)){
									showWifiWarningDialog(att);
								} else {
									openVideoActivity(att);
								}
							}
							NBSActionInstrumentation.onClickEventExit();
						}
					});
					
					videoLayout.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View pView) {
                            NBSActionInstrumentation.onLongClickEventEnter(pView, this);
                            if (operateCallbacks != null) {
                                boolean handled = operateCallbacks.onItemLongClick();
                                NBSActionInstrumentation.onLongClickEventExit();
                                return handled;
                            }
                            NBSActionInstrumentation.onLongClickEventExit();
                            return true;
                        }
                    });

					videoSize.setText(formatFileSize(att));
					// Cover and container take the computed box, and this view is made 2 px taller
					// than it.
					ViewGroup.LayoutParams imgLp = videoCover.getLayoutParams();
					imgLp.height = imageH;
					imgLp.width = imageW;

					ViewGroup.LayoutParams lp = videoLayout.getLayoutParams();
					lp.width = imgLp.width;
					lp.height = imgLp.height;
					
					getLayoutParams().height = imgLp.height + 2;

					String cover2 = "";
					int fileWidth = 0,fileHeight = 0;
					if (att.getAttachmentType() == 29) {
						final AttVideo attVideo = att.getAtt_video();
						cover2 = attVideo.getCoverUrl();
						fileWidth = attVideo.getVideoWidth();
						fileHeight = attVideo.getVideoHeight();
					} else if (att.getAttachmentType() == 51) {
						final AttNoteVideo attVideo = att.getAtt_noteVideo();
						cover2 = attVideo.getCoverUrl();
						fileWidth = attVideo.getVideoWidth();
						fileHeight = attVideo.getVideoHeight();
					}
					// The large cover requests resizeUrl at the video's own size with 720, unlike
					// the 320 minSideUrl rule used for grid covers.
					String imgUrl = ImageUrlUtils.resizeUrl(cover2,fileWidth,
							fileHeight, 720);
					ImageLoader2.loadImage(getContext(), imgUrl, videoCover,
							R.drawable.bg_img_default, R.drawable.bg_img_default,
							imgLp.width, imgLp.height);
				} else {
					// Several videos without images: the same two/three-column and two-row rules
					// as images, applied to videoLayouts, with listeners attached per filled slot.
					imagesLayout.setVisibility(View.VISIBLE);
					
					int max = 3;  // 要显示的视频个数
					int imageSize = wideHalfImageSize;
					int row = 1;    //显示行数
					if (cnt > 3) {   // 显示两行
						imagesLayout1.setVisibility(View.VISIBLE);
						max = 6;
						row = 2;
					} else {
						imagesLayout1.setVisibility(View.GONE);
					}
					// videoLayout2 and videoLayout3 start hidden and are revealed by the loop when
					// they hold a video.
					if (cnt > 2) {  // 3个以上
						imageSize = thirdWideImageSize;
						videoLayout3.setVisibility(View.GONE);
					} else {
						videoLayout2.setVisibility(View.GONE);
						videoLayout3.setVisibility(View.GONE);
					}	
					
					for (int i = 0; i < max; i++) {
						View view = videoLayouts[i];
						ViewGroup.LayoutParams imgLp = view.getLayoutParams();
						imgLp.height = imageSize;
						imgLp.width = imageSize;
						view.setLayoutParams(imgLp);
						// With four videos, slot 2 is blanked and its listeners removed, and
						// attachments 2 and 3 move to slots 3 and 4 through the i - 1 shift.
						if (cnt == 4 && i >= 2) {   // 4个时两行各显示两个
							if (i == 2) { // 跳过2号位
								view.setVisibility(View.INVISIBLE);
								view.setOnClickListener(null);
								view.setOnLongClickListener(null);
								continue;
							}
							if (i - 1  < attachmentList.size()) {
								view.setVisibility(View.VISIBLE);
								final Attachment att = attachmentList.get(i - 1);

								// Each listener captures its own attachment through the final
								// local, so every slot opens its own video.
								view.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										NBSActionInstrumentation.onClickEventEnter(v);
										if (!CommonUtils.isFastClick(1000L) && !ImageLoader2.isActivityDestroyed(getContext())) {
											if (isLargeVideoOnMobileData(att)){
												showWifiWarningDialog(att);
											} else {
												openVideoActivity(att);
											}
										}
										NBSActionInstrumentation.onClickEventExit();
									}
								});
								view.setOnLongClickListener(new OnLongClickListener() {
                                    @Override
                                    public boolean onLongClick(View pView) {
                                        NBSActionInstrumentation.onLongClickEventEnter(pView, this);
                                        if (operateCallbacks != null) {
                                            boolean handled = operateCallbacks.onItemLongClick();
                                            NBSActionInstrumentation.onLongClickEventExit();
                                            return handled;
                                        }
                                        NBSActionInstrumentation.onLongClickEventExit();
                                        return true;
                                    }
                                });

								// The cover params are edited in place; the duration and size
								// labels are taken from the arrays at the same index as the slot.
								ViewGroup.LayoutParams lp = videoCovers[i].getLayoutParams();
								lp.height = imageSize;
								lp.width = imageSize;
								videoTimes[i].setText(formatVideoDuration(att));
								videoSizes[i].setText(formatFileSize(att));
								
								String cover = "";
								int fileWidth = 0,fileHeight = 0;
								if (att.getAttachmentType() == 29) {
									final AttVideo attVideo = att.getAtt_video();
									cover = attVideo.getCoverUrl();
									fileWidth = attVideo.getVideoWidth();
									fileHeight = attVideo.getVideoHeight();
								} else if (att.getAttachmentType() == 51) {
									final AttNoteVideo attVideo = att.getAtt_noteVideo();
									cover = attVideo.getCoverUrl();
									fileWidth = attVideo.getVideoWidth();
									fileHeight = attVideo.getVideoHeight();
								}
								String imgUrl = ImageUrlUtils.minSideUrl(cover,fileWidth,
										fileHeight, 320);
								ImageLoader2.loadImage(getContext(), imgUrl, videoCovers[i],
										R.drawable.bg_img_default, R.drawable.bg_img_default,
										imageSize, imageSize);
							} else {
								view.setVisibility(View.INVISIBLE);
							}
						} else {
							if (i < attachmentList.size()) {
								view.setVisibility(View.VISIBLE);
								final Attachment att = attachmentList.get(i);

								view.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										NBSActionInstrumentation.onClickEventEnter(v);
										if (!CommonUtils.isFastClick(1000L) && !ImageLoader2.isActivityDestroyed(getContext())) {
											if (isLargeVideoOnMobileData(att)){
												showWifiWarningDialog(att);
											} else {
												openVideoActivity(att);
											}
										}
										NBSActionInstrumentation.onClickEventExit();
									}
								});
								view.setOnLongClickListener(new OnLongClickListener() {
                                    @Override
                                    public boolean onLongClick(View pView) {
                                        NBSActionInstrumentation.onLongClickEventEnter(pView, this);
                                        if (operateCallbacks != null) {
                                            boolean handled = operateCallbacks.onItemLongClick();
                                            NBSActionInstrumentation.onLongClickEventExit();
                                            return handled;
                                        }
                                        NBSActionInstrumentation.onLongClickEventExit();
                                        return true;
                                    }
                                });

								ViewGroup.LayoutParams lp = videoCovers[i].getLayoutParams();
								lp.height = imageSize;
								lp.width = imageSize;
								videoTimes[i].setText(formatVideoDuration(att));
								videoSizes[i].setText(formatFileSize(att));

								String cover = "";
								int fileWidth = 0,fileHeight = 0;
								if (att.getAttachmentType() == 29) {
									final AttVideo attVideo = att.getAtt_video();
									cover = attVideo.getCoverUrl();
									fileWidth = attVideo.getVideoWidth();
									fileHeight = attVideo.getVideoHeight();
								} else if (att.getAttachmentType() == 51) {
									final AttNoteVideo attVideo = att.getAtt_noteVideo();
									cover = attVideo.getCoverUrl();
									fileWidth = attVideo.getVideoWidth();
									fileHeight = attVideo.getVideoHeight();
								}
								String imgUrl = ImageUrlUtils.minSideUrl(cover,fileWidth,
										fileHeight, 320);
								ImageLoader2.loadImage(getContext(), imgUrl, videoCovers[i],
										R.drawable.bg_img_default, R.drawable.bg_img_default,
										imageSize, imageSize);
							} else {
								// Slots without a video had their long-click listeners cleared at
								// the start of the method, and this repeats the click reset.
								view.setVisibility(View.INVISIBLE);
								view.setOnClickListener(null);
							}
						}
					}
					
					// Same one-row or two-row height rule as the image grid.
					ViewGroup.LayoutParams lp = getLayoutParams();
					if (row == 1) {
						lp.height = imageSize;
					} else {
						lp.height = (int) (imageSize * 2 + DimensionUtils.dpToPx(getContext(), 5));
					}
				}

				// Counts every attachment, so seven or more videos show the indicator; a single
				// video also passes through here and hides it.
				if (attachmentList.size() > 6 ) {
					moreImage.setVisibility(View.VISIBLE);
				} else {
					moreImage.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Single-attachment topic layout: only attachment type 29 makes the first video slot visible
	 * and clickable, and any other attachment or null hides it and counts as no video. Unlike
	 * setImageListV1 and setTopicMedia, it resets only this first slot, not the other video slots
	 * or the grid image views. The image branches follow setImageListV1 for TopicImage, and
	 * without images a type-29 attachment is shown as one large cover.
	 */
	public void setTopicContent(final List<TopicImage> image_List,final Attachment att, boolean showMoreImage){
		boolean hasVideo;
		if (att != null && att.getAttachmentType() == 29) {
			videoLayout.setVisibility(View.VISIBLE);
			att.getAtt_video();
			videoLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v);
					if (!CommonUtils.isFastClick(1000L) && !ImageLoader2.isActivityDestroyed(getContext())) {
						if (isLargeVideoOnMobileData(att)){
							showWifiWarningDialog(att);
						} else {
							openVideoActivity(att);
						}
					}
					NBSActionInstrumentation.onClickEventExit();
				}
			});
			videoLayout.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View pView) {
                    NBSActionInstrumentation.onLongClickEventEnter(pView, this);
                    if (operateCallbacks != null) {
                        boolean handled = operateCallbacks.onItemLongClick();
                        NBSActionInstrumentation.onLongClickEventExit();
                        return handled;
                    }
                    NBSActionInstrumentation.onLongClickEventExit();
                    return true;
                }
            });
			hasVideo = true;
		} else {
			videoLayout.setVisibility(View.GONE);
			videoLayout.setOnClickListener(null);
			videoLayout.setOnLongClickListener(null);
			hasVideo = false;
		}
		if (image_List != null && image_List.size() > 0) {  // 有图
			int imageCount = image_List.size();
			if (hasVideo){
				imageCount += 1;
				if (imageCount > 3){    // 目前最多3张
					imageCount = 3;
				}
			}
			if (imageCount == 1) {   // 大图显示
				int width = 0, height = 0;
				singleImage.setVisibility(View.VISIBLE);
				singleImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imagesLayout1.setVisibility(View.GONE);
				imagesLayout.setVisibility(View.GONE);
				final TopicImage image  = image_List.get(0);
				// The large-image path starts from getLitWidth and getLitHeight, whereas
				// setTopicMedia uses getWidth and getHeight; a size read from the local file is
				// still taken from getWidth and getHeight.
				width = image.getLitWidth();
				height = image.getLitHeight();
				ViewGroup.LayoutParams lp = singleImage.getLayoutParams();
				String localPath = image.getLocalPath();
				if (!TextUtils.isEmpty(localPath)) {
					File file = new File(localPath);
					if (width == 0 && height == 0 && file.isFile()) {
						readTopicImageSize(image);
						width = image.getWidth();
						height = image.getHeight();
					}
				}
			       
				if (height == 0)
					height = 1;
				int imageW = 0, imageH = 0;
				if (width == height) {
					imageH = imageW = (int) (screenWidth * 0.6);
				} else if (height > width) {
					imageH = (int) (screenWidth * 0.65);
					imageW = imageH * width / height;
					if (imageW <= screenWidth * 0.5) {
						imageW = (int) (screenWidth * 0.5);
					}

				} else if (width > height) {
					imageH = (int) (screenWidth * 0.5);

					imageW = imageH * width / height;
					if (imageW <= 0) {
						imageW = 1;
					}
					if (imageW > maxImageWidth) {
						imageW = maxImageWidth;
					}
				}
				// 当图片小于指定宽度时，进行放大，但设置一个允许拉伸的范围，不能太过拉伸，否则会失真
				boolean fitCenter = false;
				if (height * 2 < imageH || width * 2 < imageW) {
					fitCenter = true;
					if (height * 2 < imageH) {
						if (height * 2 < imageH / 2) {
							imageH = imageH / 2;
						} else if (height * 2 > imageH / 2) {
							imageH = height * 2;
						}
					} else {
						if (width * 2 < imageW / 2) {
							imageW = imageW / 2;
						} else if (width * 2 > imageW / 2) {
							imageW = width * 2;
						}
					}
				}
				lp.width = (int) (Math.max(screenWidth * 0.5, imageW) + 2);
				lp.height = imageH + 2;
				singleImage.setLayoutParams(lp);
				if (fitCenter) {
					singleImage.setScaleType(ImageView.ScaleType.CENTER);
					// true selects loadTopicImage's full-size rule for the large view.
					loadTopicImage(singleImage, image, width * 2, height * 2, true);
				} else {
					loadTopicImage(singleImage, image, imageW, imageH, true);
				}
	
				getLayoutParams().height = lp.height;
			} else {            // 多图显示
				singleImage.setVisibility(View.GONE);
				imagesLayout.setVisibility(View.VISIBLE);
				
				int cnt = 3;  // 要显示的图片个数
				int imageSize = wideHalfImageSize;
				int row = 1;    //显示行数
				if (imageCount > 3) {   // 显示两行
					imagesLayout1.setVisibility(View.VISIBLE);
					cnt = 6;
					row = 2;
				} else {
					imagesLayout1.setVisibility(View.GONE);
				}
				if (imageCount > 2) {  // 3张图以上
					imageSize = thirdWideImageSize;
					imageView3.setVisibility(View.GONE);
				} else {
					imageView2.setVisibility(View.GONE);
					imageView3.setVisibility(View.GONE);
				}	
				
				// The listeners were attached at the top of the method, so this block only sizes
				// the cover, sets its labels and loads it.
				if (hasVideo){     // 有视频，显示视频封面
					ViewGroup.LayoutParams imgLp = videoCover.getLayoutParams();
					imgLp.height = imageSize;
					imgLp.width = imageSize;
					ViewGroup.LayoutParams lp = videoLayout.getLayoutParams();
					lp.width = imageSize;
					lp.height = imageSize;
	
					cnt = imageCount - 1;
					
					videoTime.setText(formatVideoDuration(att));
					videoSize.setText(formatFileSize(att));
					
					int fileWidth = 0,fileHeight = 0;
					String cover = "";
					if (att.getAttachmentType() == 29) {
						final AttVideo attVideo = att.getAtt_video();
						cover = attVideo.getCoverUrl();
						fileWidth = attVideo.getVideoWidth();
						fileHeight = attVideo.getVideoHeight();
					} else if (att.getAttachmentType() == 51){
						final AttNoteVideo attVideo = att.getAtt_noteVideo();
						cover = attVideo.getCoverUrl();
						fileWidth = attVideo.getVideoWidth();
						fileHeight = attVideo.getVideoHeight();
					}
					String imgUrl = ImageUrlUtils.minSideUrl(cover,fileWidth,
							fileHeight, 320);
					
					ImageLoader2.loadImage(getContext(), imgUrl, videoCover,
							R.drawable.bg_img_default, R.drawable.bg_img_default,
							imageSize, imageSize);
					
				}
	
				for (int i = 0; i < cnt; i++) {
					ImageView iv_note_image = imageViews[i];
					iv_note_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
					ViewGroup.LayoutParams imgLp = iv_note_image.getLayoutParams();
					imgLp.height = imageSize;
					imgLp.width = imageSize;
					iv_note_image.setLayoutParams(imgLp);
					if (imageCount == 4 && i >= 2) {   // 4张图时两行各显示两张
						if (i == 2) { // 跳过2号位的图
							iv_note_image.setVisibility(View.INVISIBLE);
							continue;
						}
						if (i - 1  < image_List.size()) {
							final TopicImage image  = image_List.get(i - 1);
							int width = image.getWidth();
							int height = image.getHeight();
	
							String localPath = image.getLocalPath();
							if (!TextUtils.isEmpty(localPath)) {
								File file = new File(localPath);
								if (width == 0 && height == 0 && file.isFile()) {
									readTopicImageSize(image);
									width = image.getWidth();
									height = image.getHeight();
								}
							}
	
							if (height * 2 < imgLp.height || width * 2 < imgLp.width) {
								iv_note_image.setScaleType(ImageView.ScaleType.CENTER);
								loadTopicImage(iv_note_image, image,
										width * 2, height * 2, false);
							} else {
								loadTopicImage(iv_note_image, image,
										imgLp.width, imgLp.height, false);
							}
						} else {
							iv_note_image.setVisibility(View.INVISIBLE);
						}
					} else {
						if (i < image_List.size()) {
							final TopicImage image  = image_List.get(i);
							int width = image.getWidth();
							int height = image.getHeight();
	
							String localPath = image.getLocalPath();
							if (!TextUtils.isEmpty(localPath)) {
								File file = new File(localPath);
								if (width == 0 && height == 0 && file.isFile()) {
									readTopicImageSize(image);
									width = image.getWidth();
									height = image.getHeight();
								}
							}
	
							if (height * 2 < imgLp.height || width * 2 < imgLp.width) {
								iv_note_image.setScaleType(ImageView.ScaleType.CENTER);
								loadTopicImage(iv_note_image, image,
										width * 2, height * 2, false);
							} else {
								// true only for a list of one image, matching setTopicImageList.
								loadTopicImage(iv_note_image, image,
										imgLp.width, imgLp.height, image_List.size() == 1);
							}
						} else {
							iv_note_image.setVisibility(View.INVISIBLE);
						}
					}
				}
				
				ViewGroup.LayoutParams lp = getLayoutParams();
				if (row == 1) {
					lp.height = imageSize;
				} else {
					lp.height = (int) (imageSize * 2 + DimensionUtils.dpToPx(getContext(), 5));
				}
			}

			if (showMoreImage) {
				moreImage.setVisibility(View.VISIBLE);
			} else {
				moreImage.setVisibility(View.GONE);
			}
		} else {      // 无图
			// hasVideo is true only for type 29, so the cover here always comes from getAtt_video.
			if (hasVideo) {     // 有视频
				String cover = "";
				if (att.getAttachmentType() == 29) {
					cover = att.getAtt_video().getCoverUrl();
				} else if (att.getAttachmentType() == 51) {
					cover = att.getAtt_noteVideo().getCoverUrl();
				}

				int videoW = 720, videoH = 1280;
				// 取缩略图的宽和高
				String vw = Uri.parse(cover).getQueryParameter("rw");
				String vh = Uri.parse(cover).getQueryParameter("rh");
				if (!TextUtils.isEmpty(vw) && !TextUtils.isEmpty(vh)) {
					videoW = Integer.parseInt(vw);
					videoH = Integer.parseInt(vh);
					if (videoW == 0) videoW = 720;   // 避免配置出现0
					if (videoH == 0) videoH = 1280;
				}

				int imageW = 0;
				int imageH = 0;
				if (videoW == videoH) {  // 正方形
					imageW = imageH = (int) (screenWidth * 0.6);
				} else if (videoH > videoW) {   // 竖放
					imageH = (int) (screenWidth * 0.65);
					imageW = videoW * imageH / videoH;
					if (imageW <= screenWidth * 0.5) {
						imageW = (int) (screenWidth * 0.5);
					}
				} else if (videoW > videoH) {
					imageH = (int) (screenWidth * 0.5);
					imageW = videoW * imageH / videoH;
					if (imageW <= 0) {
						imageW = 1;
					}
					if (imageW > maxImageWidth) {
						imageW = maxImageWidth;
					}
				}

				singleImage.setVisibility(View.GONE);
				imagesLayout1.setVisibility(View.GONE);
				imageView.setVisibility(View.GONE);
				imageView2.setVisibility(View.GONE);
				imageView3.setVisibility(View.GONE);
				imagesLayout.setVisibility(View.VISIBLE);
				videoTime.setText(formatVideoDuration(att));
				videoSize.setText(formatFileSize(att));
				ViewGroup.LayoutParams imgLp = videoCover.getLayoutParams();
				imgLp.height = imageH;
				imgLp.width = imageW;

				ViewGroup.LayoutParams lp = videoLayout.getLayoutParams();
				lp.width = imageW;
				lp.height = imageH;
				
				// The view is made 2 px taller than the cover box, as in setImageListV1.
				getLayoutParams().height = imageH + 2;

				String cover2 = "";
				int fileWidth = 0,fileHeight = 0;
				if (att.getAttachmentType() == 29) {
					final AttVideo attVideo = att.getAtt_video();
					cover2 = attVideo.getCoverUrl();
					fileWidth = attVideo.getVideoWidth();
					fileHeight = attVideo.getVideoHeight();
				} else if (att.getAttachmentType() == 51) {
					final AttNoteVideo attVideo = att.getAtt_noteVideo();
					cover2 = attVideo.getCoverUrl();
					fileWidth = attVideo.getVideoWidth();
					fileHeight = attVideo.getVideoHeight();
				}
				String imgUrl = ImageUrlUtils.resizeUrl(cover2,fileWidth,
						fileHeight, 720);
				ImageLoader2.loadImage(getContext(), imgUrl, videoCover,
						R.drawable.bg_img_default, R.drawable.bg_img_default,
						imageW, imageH);
			}
			// Hidden in the no-image branch whether or not a video is shown.
			moreImage.setVisibility(View.GONE);
		}
	}

	/**
	 * TopicImage counterpart of setImageListV1 with the same reset, the same combination of images
	 * and attachments and the same layout rules. It differs in that grid images always pass false
	 * to loadTopicImage, so they never use the full-size rule, while the large single image passes
	 * true and reads getWidth and getHeight.
	 */
	public void setTopicMedia(final List<TopicImage> image_List,final List<Attachment> attachmentList, boolean showMoreImage){
		videoLayout.setVisibility(View.GONE);
		videoLayout.setOnClickListener(null);
		videoLayout.setOnLongClickListener(null);

		videoLayout2.setVisibility(View.GONE);
		videoLayout2.setOnClickListener(null);
		videoLayout2.setOnLongClickListener(null);

		videoLayout3.setVisibility(View.GONE);
		videoLayout3.setOnClickListener(null);
		videoLayout3.setOnLongClickListener(null);

		videoLayout4.setVisibility(View.GONE);
		videoLayout4.setOnClickListener(null);
		videoLayout4.setOnLongClickListener(null);

		videoLayout5.setVisibility(View.GONE);
		videoLayout5.setOnClickListener(null);
		videoLayout5.setOnLongClickListener(null);

		videoLayout6.setVisibility(View.GONE);
		videoLayout6.setOnClickListener(null);
		videoLayout6.setOnLongClickListener(null);

		singleImage.setVisibility(View.GONE);

		imageView.setVisibility(View.GONE);
		imageView2.setVisibility(View.GONE);
		imageView3.setVisibility(View.GONE);
		imageView4.setVisibility(View.GONE);
		imageView5.setVisibility(View.GONE);
		imageView6.setVisibility(View.GONE);

		// Any non-empty list counts as a video; only attachmentList.get(0) is shown when images
		// are present.
		boolean hasVideo = (attachmentList != null && !attachmentList.isEmpty());
		if (image_List != null && image_List.size() > 0) {  // 有图
			int imageCount = image_List.size();
			if (hasVideo){
				imageCount += 1;
				if (imageCount > 3){    // 目前最多3张
					imageCount = 3;
				}
			}
			if (imageCount == 1) {   // 大图显示
				int width = 0, height = 0;
				singleImage.setVisibility(View.VISIBLE);
				singleImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imagesLayout1.setVisibility(View.GONE);
				imagesLayout.setVisibility(View.GONE);
				final TopicImage image  = image_List.get(0);
				width = image.getWidth();
				height = image.getHeight();
				ViewGroup.LayoutParams lp = singleImage.getLayoutParams();
				String localPath = image.getLocalPath();
				if (!TextUtils.isEmpty(localPath)) {
					File file = new File(localPath);
					if (width == 0 && height == 0 && file.isFile()) {
						readTopicImageSize(image);
						width = image.getWidth();
						height = image.getHeight();
					}
				}

				if (height == 0)
					height = 1;
				int imageW = 0, imageH = 0;
				if (width == height) {
					imageH = imageW = (int) (screenWidth * 0.6);
				} else if (height > width) {
					imageH = (int) (screenWidth * 0.65);
					imageW = imageH * width / height;
					if (imageW <= screenWidth * 0.5) {
						imageW = (int) (screenWidth * 0.5);
					}

				} else if (width > height) {
					imageH = (int) (screenWidth * 0.5);

					imageW = imageH * width / height;
					if (imageW <= 0) {
						imageW = 1;
					}
					if (imageW > maxImageWidth) {
						imageW = maxImageWidth;
					}
				}
				// 当图片小于指定宽度时，进行放大，但设置一个允许拉伸的范围，不能太过拉伸，否则会失真
				boolean fitCenter = false;
				// Same doubling test and one-side adjustment as in setImageListV1, e.g. a 100 x
				// 100 image in a 648 box ends at 324 high.
				if (height * 2 < imageH || width * 2 < imageW) {
					fitCenter = true;
					if (height * 2 < imageH) {
						if (height * 2 < imageH / 2) {
							imageH = imageH / 2;
						} else if (height * 2 > imageH / 2) {
							imageH = height * 2;
						}
					} else {
						if (width * 2 < imageW / 2) {
							imageW = imageW / 2;
						} else if (width * 2 > imageW / 2) {
							imageW = width * 2;
						}
					}
				}
				lp.width = (int) (Math.max(screenWidth * 0.5, imageW) + 2);
				lp.height = imageH + 2;
				singleImage.setLayoutParams(lp);
				if (fitCenter) {
					singleImage.setScaleType(ImageView.ScaleType.CENTER);
					loadTopicImage(singleImage, image, width * 2, height * 2, true);
				} else {
					loadTopicImage(singleImage, image, imageW, imageH, true);
				}

				getLayoutParams().height = lp.height;
			} else {            // 多图显示
				singleImage.setVisibility(View.GONE);
				imagesLayout.setVisibility(View.VISIBLE);

				int cnt = 3;  // 要显示的图片个数
				int imageSize = wideHalfImageSize;
				int row = 1;    //显示行数
				if (imageCount > 3) {   // 显示两行
					imagesLayout1.setVisibility(View.VISIBLE);
					cnt = 6;
					row = 2;
				} else {
					imagesLayout1.setVisibility(View.GONE);
				}
				if (imageCount > 2) {  // 3张图以上
					imageSize = thirdWideImageSize;
					imageView3.setVisibility(View.GONE);
				} else {
					imageView2.setVisibility(View.GONE);
					imageView3.setVisibility(View.GONE);
				}

				// The video takes videoLayout beside the images, and cnt below drops to the number
				// of image slots, at most two.
				if (hasVideo){     // 有视频，显示视频封面
					videoLayout.setVisibility(View.VISIBLE);
					final Attachment att = attachmentList.get(0);
					videoLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							NBSActionInstrumentation.onClickEventEnter(v);
							if (!CommonUtils.isFastClick(1000L) && !ImageLoader2.isActivityDestroyed(getContext())) {
								if (isLargeVideoOnMobileData(att)){
									showWifiWarningDialog(att);
								} else {
									openVideoActivity(att);
								}
							}
							NBSActionInstrumentation.onClickEventExit();
						}
					});
					videoLayout.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View pView) {
                            NBSActionInstrumentation.onLongClickEventEnter(pView, this);
                            if (operateCallbacks != null) {
                                boolean handled = operateCallbacks.onItemLongClick();
                                NBSActionInstrumentation.onLongClickEventExit();
                                return handled;
                            }
                            NBSActionInstrumentation.onLongClickEventExit();
                            return true;
                        }
                    });
					ViewGroup.LayoutParams imgLp = videoCover.getLayoutParams();
					imgLp.height = imageSize;
					imgLp.width = imageSize;
					ViewGroup.LayoutParams lp = videoLayout.getLayoutParams();
					lp.width = imageSize;
					lp.height = imageSize;

					cnt = imageCount - 1;

					videoTime.setText(formatVideoDuration(att));
					videoSize.setText(formatFileSize(att));

					int fileWidth = 0,fileHeight = 0;
					String cover = "";
					if (att.getAttachmentType() == 29) {
						final AttVideo attVideo = att.getAtt_video();
						cover = attVideo.getCoverUrl();
						fileWidth = attVideo.getVideoWidth();
						fileHeight = attVideo.getVideoHeight();
					} else if (att.getAttachmentType() == 51){
						final AttNoteVideo attVideo = att.getAtt_noteVideo();
						cover = attVideo.getCoverUrl();
						fileWidth = attVideo.getVideoWidth();
						fileHeight = attVideo.getVideoHeight();
					}
					String imgUrl = ImageUrlUtils.minSideUrl(cover,fileWidth,
							fileHeight, 320);

					ImageLoader2.loadImage(getContext(), imgUrl, videoCover,
							R.drawable.bg_img_default, R.drawable.bg_img_default,
							imageSize, imageSize);

				}

				// Four images appear only without a video and then use the two-by-two arrangement,
				// slot 2 left blank.
				for (int i = 0; i < cnt; i++) {
					ImageView iv_note_image = imageViews[i];
					iv_note_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
					ViewGroup.LayoutParams imgLp = iv_note_image.getLayoutParams();
					imgLp.height = imageSize;
					imgLp.width = imageSize;
					iv_note_image.setLayoutParams(imgLp);
					if (imageCount == 4 && i >= 2) {   // 4张图时两行各显示两张
						if (i == 2) { // 跳过2号位的图
							iv_note_image.setVisibility(View.INVISIBLE);
							continue;
						}
						if (i - 1  < image_List.size()) {
							final TopicImage image  = image_List.get(i - 1);
							int width = image.getWidth();
							int height = image.getHeight();

							String localPath = image.getLocalPath();
							if (!TextUtils.isEmpty(localPath)) {
								File file = new File(localPath);
								if (width == 0 && height == 0 && file.isFile()) {
									readTopicImageSize(image);
									width = image.getWidth();
									height = image.getHeight();
								}
							}

							if (height * 2 < imgLp.height || width * 2 < imgLp.width) {
								iv_note_image.setScaleType(ImageView.ScaleType.CENTER);
								loadTopicImage(iv_note_image, image,
										width * 2, height * 2, false);
							} else {
								loadTopicImage(iv_note_image, image,
										imgLp.width, imgLp.height, false);
							}
						} else {
							iv_note_image.setVisibility(View.INVISIBLE);
						}
					} else {
						if (i < image_List.size()) {
							final TopicImage image  = image_List.get(i);
							int width = image.getWidth();
							int height = image.getHeight();

							String localPath = image.getLocalPath();
							if (!TextUtils.isEmpty(localPath)) {
								File file = new File(localPath);
								if (width == 0 && height == 0 && file.isFile()) {
									readTopicImageSize(image);
									width = image.getWidth();
									height = image.getHeight();
								}
							}

							if (height * 2 < imgLp.height || width * 2 < imgLp.width) {
								iv_note_image.setScaleType(ImageView.ScaleType.CENTER);
								loadTopicImage(iv_note_image, image,
										width * 2, height * 2, false);
							} else {
								loadTopicImage(iv_note_image, image,
										imgLp.width, imgLp.height, false);
							}
						} else {
							iv_note_image.setVisibility(View.INVISIBLE);
						}
					}
				}

				ViewGroup.LayoutParams lp = getLayoutParams();
				if (row == 1) {
					lp.height = imageSize;
				} else {
					lp.height = (int) (imageSize * 2 + DimensionUtils.dpToPx(getContext(), 5));
				}
			}

			if (showMoreImage) {
				moreImage.setVisibility(View.VISIBLE);
			} else {
				moreImage.setVisibility(View.GONE);
			}
		} else {      // 无图
			singleImage.setVisibility(View.GONE);
			if (attachmentList != null && attachmentList.size() > 0) {     // 有视频
				int cnt = attachmentList.size();
				// One attachment gets a large cover sized from the cover URL's rw and rh values;
				// two or more go into a grid.
				if (cnt == 1){    // 要不显示单视频，要不显示两行视频封面
					final Attachment att = attachmentList.get(0);

					String cover = "";
					if (att.getAttachmentType() == 29) {
						cover = att.getAtt_video().getCoverUrl();
					} else if (att.getAttachmentType() == 51) {
						cover = att.getAtt_noteVideo().getCoverUrl();
					}

					int videoW = 720, videoH = 1280;
					// 取缩略图的宽和高
					String vw = Uri.parse(cover).getQueryParameter("rw");
					String vh = Uri.parse(cover).getQueryParameter("rh");
					if (!TextUtils.isEmpty(vw) && !TextUtils.isEmpty(vh)) {
						videoW = Integer.parseInt(vw);
						videoH = Integer.parseInt(vh);
						if (videoW == 0) videoW = 720;   // 避免配置出现0
						if (videoH == 0) videoH = 1280;
					}

					int imageW = 0;
					int imageH = 0;
					if (videoW == videoH) {  // 正方形
						imageH = imageW = (int) (screenWidth * 0.6);
					} else if (videoH > videoW) {   // 竖放
						imageH = (int) (screenWidth * 0.65);
						imageW = videoW * imageH / videoH;
						if (imageW <= screenWidth * 0.5) {
							imageW = (int) (screenWidth * 0.5);
						}
					} else if (videoW > videoH) {
						imageH = (int) (screenWidth * 0.5);
						imageW = videoW * imageH / videoH;
						if (imageW <= 0) {
							imageW = 1;
						}
						if (imageW > maxImageWidth) {
							imageW = maxImageWidth;
						}
					}

					imagesLayout1.setVisibility(View.GONE);
					imageView.setVisibility(View.GONE);
					imageView2.setVisibility(View.GONE);
					imageView3.setVisibility(View.GONE);
					imagesLayout.setVisibility(View.VISIBLE);
					videoTime.setText(formatVideoDuration(att));
					videoLayout.setVisibility(View.VISIBLE);
					videoLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							NBSActionInstrumentation.onClickEventEnter(v);
							if (!CommonUtils.isFastClick(1000L) && !ImageLoader2.isActivityDestroyed(getContext())) {
								if (isLargeVideoOnMobileData(att)){
									showWifiWarningDialog(att);
								} else {
									openVideoActivity(att);
								}
							}
							NBSActionInstrumentation.onClickEventExit();
						}
					});
					
					videoLayout.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View pView) {
                            NBSActionInstrumentation.onLongClickEventEnter(pView, this);
                            if (operateCallbacks != null) {
                                boolean handled = operateCallbacks.onItemLongClick();
                                NBSActionInstrumentation.onLongClickEventExit();
                                return handled;
                            }
                            NBSActionInstrumentation.onLongClickEventExit();
                            return true;
                        }
                    });

					videoSize.setText(formatFileSize(att));
					ViewGroup.LayoutParams imgLp = videoCover.getLayoutParams();
					imgLp.height = imageH;
					imgLp.width = imageW;

					ViewGroup.LayoutParams lp = videoLayout.getLayoutParams();
					lp.width = imgLp.width;
					lp.height = imgLp.height;
					
					getLayoutParams().height = imgLp.height + 2;

					String cover2 = "";
					int fileWidth = 0,fileHeight = 0;
					if (att.getAttachmentType() == 29) {
						final AttVideo attVideo = att.getAtt_video();
						cover2 = attVideo.getCoverUrl();
						fileWidth = attVideo.getVideoWidth();
						fileHeight = attVideo.getVideoHeight();
					} else if (att.getAttachmentType() == 51) {
						final AttNoteVideo attVideo = att.getAtt_noteVideo();
						cover2 = attVideo.getCoverUrl();
						fileWidth = attVideo.getVideoWidth();
						fileHeight = attVideo.getVideoHeight();
					}
					String imgUrl = ImageUrlUtils.resizeUrl(cover2,fileWidth,
							fileHeight, 720);
					ImageLoader2.loadImage(getContext(), imgUrl, videoCover,
							R.drawable.bg_img_default, R.drawable.bg_img_default,
							imgLp.width, imgLp.height);
				} else {
					imagesLayout.setVisibility(View.VISIBLE);
					
					int max = 3;  // 要显示的视频个数
					int imageSize = wideHalfImageSize;
					int row = 1;    //显示行数
					if (cnt > 3) {   // 显示两行
						imagesLayout1.setVisibility(View.VISIBLE);
						max = 6;
						row = 2;
					} else {
						imagesLayout1.setVisibility(View.GONE);
					}
					if (cnt > 2) {  // 3个以上
						imageSize = thirdWideImageSize;
						videoLayout3.setVisibility(View.GONE);
					} else {
						videoLayout2.setVisibility(View.GONE);
						videoLayout3.setVisibility(View.GONE);
					}	
					
					for (int i = 0; i < max; i++) {
						View view = videoLayouts[i];
						ViewGroup.LayoutParams imgLp = view.getLayoutParams();
						imgLp.height = imageSize;
						imgLp.width = imageSize;
						view.setLayoutParams(imgLp);
						// Long-click listeners were already cleared for every slot at the start of
						// this method, so only the click listener is cleared here.
						if (cnt == 4 && i >= 2) {   // 4个时两行各显示两个
							if (i == 2) { // 跳过2号位
								view.setVisibility(View.INVISIBLE);
								view.setOnClickListener(null);
								continue;
							}
							if (i - 1  < attachmentList.size()) {
								view.setVisibility(View.VISIBLE);
								final Attachment att = attachmentList.get(i - 1);

								view.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										NBSActionInstrumentation.onClickEventEnter(v);
										if (!CommonUtils.isFastClick(1000L) && !ImageLoader2.isActivityDestroyed(getContext())) {
											if (isLargeVideoOnMobileData(att)){
												showWifiWarningDialog(att);
											} else {
												openVideoActivity(att);
											}
										}
										NBSActionInstrumentation.onClickEventExit();
									}
								});
								view.setOnLongClickListener(new OnLongClickListener() {
                                    @Override
                                    public boolean onLongClick(View pView) {
                                        NBSActionInstrumentation.onLongClickEventEnter(pView, this);
                                        if (operateCallbacks != null) {
                                            boolean handled = operateCallbacks.onItemLongClick();
                                            NBSActionInstrumentation.onLongClickEventExit();
                                            return handled;
                                        }
                                        NBSActionInstrumentation.onLongClickEventExit();
                                        return true;
                                    }
                                });

								ViewGroup.LayoutParams lp = videoCovers[i].getLayoutParams();
								lp.height = imageSize;
								lp.width = imageSize;
								videoTimes[i].setText(formatVideoDuration(att));
								videoSizes[i].setText(formatFileSize(att));
								
								String cover = "";
								int fileWidth = 0,fileHeight = 0;
								if (att.getAttachmentType() == 29) {
									final AttVideo attVideo = att.getAtt_video();
									cover = attVideo.getCoverUrl();
									fileWidth = attVideo.getVideoWidth();
									fileHeight = attVideo.getVideoHeight();
								} else if (att.getAttachmentType() == 51) {
									final AttNoteVideo attVideo = att.getAtt_noteVideo();
									cover = attVideo.getCoverUrl();
									fileWidth = attVideo.getVideoWidth();
									fileHeight = attVideo.getVideoHeight();
								}
								String imgUrl = ImageUrlUtils.minSideUrl(cover,fileWidth,
										fileHeight, 320);
								ImageLoader2.loadImage(getContext(), imgUrl, videoCovers[i],
										R.drawable.bg_img_default, R.drawable.bg_img_default,
										imageSize, imageSize);
							} else {
								view.setVisibility(View.INVISIBLE);
							}
						} else {
							if (i < attachmentList.size()) {
								view.setVisibility(View.VISIBLE);
								final Attachment att = attachmentList.get(i);

								view.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										NBSActionInstrumentation.onClickEventEnter(v);
										if (!CommonUtils.isFastClick(1000L) && !ImageLoader2.isActivityDestroyed(getContext())) {
											if (isLargeVideoOnMobileData(att)){
												showWifiWarningDialog(att);
											} else {
												openVideoActivity(att);
											}
										}
										NBSActionInstrumentation.onClickEventExit();
									}
								});
								view.setOnLongClickListener(new OnLongClickListener() {
                                    @Override
                                    public boolean onLongClick(View pView) {
                                        NBSActionInstrumentation.onLongClickEventEnter(pView, this);
                                        if (operateCallbacks != null) {
                                            boolean handled = operateCallbacks.onItemLongClick();
                                            NBSActionInstrumentation.onLongClickEventExit();
                                            return handled;
                                        }
                                        NBSActionInstrumentation.onLongClickEventExit();
                                        return true;
                                    }
                                });

								ViewGroup.LayoutParams lp = videoCovers[i].getLayoutParams();
								lp.height = imageSize;
								lp.width = imageSize;
								videoTimes[i].setText(formatVideoDuration(att));
								videoSizes[i].setText(formatFileSize(att));

								String cover = "";
								int fileWidth = 0,fileHeight = 0;
								if (att.getAttachmentType() == 29) {
									final AttVideo attVideo = att.getAtt_video();
									cover = attVideo.getCoverUrl();
									fileWidth = attVideo.getVideoWidth();
									fileHeight = attVideo.getVideoHeight();
								} else if (att.getAttachmentType() == 51) {
									final AttNoteVideo attVideo = att.getAtt_noteVideo();
									cover = attVideo.getCoverUrl();
									fileWidth = attVideo.getVideoWidth();
									fileHeight = attVideo.getVideoHeight();
								}
								String imgUrl = ImageUrlUtils.minSideUrl(cover,fileWidth,
										fileHeight, 320);
								ImageLoader2.loadImage(getContext(), imgUrl, videoCovers[i],
										R.drawable.bg_img_default, R.drawable.bg_img_default,
										imageSize, imageSize);
							} else {
								view.setVisibility(View.INVISIBLE);
								view.setOnClickListener(null);
								view.setOnLongClickListener(null);
							}
						}
					}
					
					ViewGroup.LayoutParams lp = getLayoutParams();
					if (row == 1) {
						lp.height = imageSize;
					} else {
						lp.height = (int) (imageSize * 2 + DimensionUtils.dpToPx(getContext(), 5));
					}
				}

				// Seven or more attachments show the indicator; with images present the caller's
				// flag decides instead.
				if (attachmentList.size() > 6 ) {
					moreImage.setVisibility(View.VISIBLE);
				} else {
					moreImage.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * The attachment travels as an intent extra under the key "videoAttachment", which the
	 * receiving activity must read under the same key.
	 */
	public final void openVideoActivity(Attachment att) {
		Intent intent = new Intent(getContext(), AttachmentVideoActivity.class);
		intent.putExtra("videoAttachment", att);
		getContext().startActivity(intent);
	}

	/**
	 * Narrows the wide sizes and maxImageWidth with larger dp margins; at 1080 px and density 3,
	 * wideContentWidth becomes 888, maxImageWidth 843, wideHalfImageSize 436 and
	 * thirdWideImageSize 286. Passing false only stores the flag and keeps the current sizes,
	 * halfImageSize and thirdImageSize are never touched, and the new sizes reach the screen only
	 * at the next set call.
	 */
	public void setChoiceModel(boolean choice){
		choiceMode = choice;
		if (choice){
			wideContentWidth = (int) (screenWidth - DimensionUtils.dpToPx(getContext(),64));
			maxImageWidth = (int) (screenWidth - DimensionUtils.dpToPx(getContext(),79));
			wideHalfImageSize = (int) ((wideContentWidth - DimensionUtils.dpToPx(getContext(), 5)) / 2f);
			thirdWideImageSize = (int) ((wideContentWidth - DimensionUtils.dpToPx(getContext(), 10)) / 3f);
		}
	}
	/**
	 * Replaces any earlier callback; passing null makes long presses on video slots return true
	 * with no other action.
	 */
	public void setOnOperateItemCallbacks(OperateItemCallbacks pOnOperateItemCallbacks){
        this.operateCallbacks = pOnOperateItemCallbacks;
    }

    /**
     * Implemented by the host to handle a long press on a video slot; the returned value is passed
     * straight back to the framework, true meaning the press is consumed.
     */
    public interface OperateItemCallbacks{
        boolean onItemLongClick();
    }
}
