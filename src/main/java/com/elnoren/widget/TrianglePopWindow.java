/*
 * A popup layer that draws a rounded box with a downward triangle pointer above a given screen
 * point, and places two text labels, a name and a number, inside the box. The constructor sizes
 * the box from screenIches and the display width. setPoint passes the point to the inner
 * TriangleView, which computes the box bounds, redraws, and calls back into addBookName to place
 * the labels at those bounds. Label text and colours are read only when setPoint runs, and the
 * labels are skipped entirely when the number is null or empty.
 */
package com.elnoren.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.gartetor.R;

@SuppressLint("NewApi")
public class TrianglePopWindow extends RelativeLayout{
	private int rectWidth;	
	private int rectHeight;
	/**
	 * Gap between the touch point and the box bottom; unlike rectWidth and rectHeight it is never
	 * converted from dp.
	 */
	private int offY;		
	/**
	 * Corner radius in pixels, and also the smallest gap the triangle keeps from either screen
	 * edge.
	 */
	private int round = 16;
	private int t_width = 36;
	private int t_height = 16;
	private Context mContext;
	private int mHeight;
	private int mWidth;
	private int readMode = 0; //0:normal, 1:night 
	private RectF rect;
	private TriangleView triangleView;
	private TextView tvBookName;
	private TextView tvBookNo;
	private int textColor;
	private String bookName;
	private String bookNo;
	private int topPadding;
	private int topMargin;

	public class TriangleView extends View{	
		private int pointX = 0;
		private int pointY = 0;
		private int r_left = 0;
		private int r_right = 0;
		private int r_top = 0;
		private int r_bottom = 0;
		private int mode = 0;
		
		public TriangleView(Context context) {
			super(context);
			// Forces software rendering on API 11 and above; Build.VERSION.SDK is the string form,
			// so it is parsed first.
			if(Integer.parseInt(Build.VERSION.SDK) >= 11){  
				this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);  
			}  
		}
		
		/**
		 * Centres the box horizontally on pointX and puts its bottom offY above pointY. For
		 * example, with rectWidth 500, pointX 100 would give left -150, so the box is clamped to
		 * 0..500; near the right edge it is clamped to end at mWidth. The RectF goes into the
		 * outer field that onDraw paints.
		 */
		private void initRect() {
			r_left = pointX - rectWidth / 2;
			r_right = pointX + rectWidth / 2;
			r_bottom = pointY - offY;
			r_top = pointY - offY - rectHeight;
			if(pointX < rectWidth/2){
				r_left = 0;
				r_right = rectWidth;
			}
			if(pointX + rectWidth/2 > mWidth){
				r_right = mWidth;
				r_left = mWidth - rectWidth;
			}
			rect = new RectF(r_left, r_top, r_right, r_bottom);
		}
		
		public int getMode() {
			return mode;
		}
		public int getR_bottom() {
			return r_bottom;
		}
		public int getR_left() {
			return r_left;
		}
		public int getR_top() {
			return r_top;
		}

		@Override
		public void onDraw(Canvas canvas) {
			super.onDraw(canvas);		
			// A zero coordinate on either axis means no point has been set yet, so nothing is
			// drawn before setPoint.
			if(pointX ==0 || pointY == 0)
				return;
			int bgClolor = 0;
			int borderColor = 0;
			int rectAlpha = 0;
			// For a mode other than 0 or 1 the colours and alpha stay 0, so the box fill is fully
			// transparent.
			if(mode == 0){
				bgClolor = mContext.getResources().getColor(R.color.normal_reader_bg);
				borderColor = mContext.getResources().getColor(R.color.normal_reader_border);
				rectAlpha = 200;
			}else if(mode == 1){
				bgClolor = mContext.getResources().getColor(R.color.night_reader_bg);
				borderColor = mContext.getResources().getColor(R.color.night_reader_border);
				rectAlpha = 200;
			}
			Paint myPaint = new Paint();
			myPaint.setAntiAlias(true);	
			myPaint.setColor(bgClolor);
			myPaint.setAlpha(rectAlpha);
			canvas.drawRoundRect(rect, round, round, myPaint);

			Paint borderPaint = new Paint();
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setAntiAlias(true);
			borderPaint.setColor(borderColor);
			canvas.drawRoundRect(rect, round, round, borderPaint);
	
			Path path = new Path();
			Path path1 = new Path();
			
			// Keeps the triangle base at least round pixels from each screen edge; with round 16
			// and t_width 36, pointX 10 becomes 34. The clamped value is written back to the field
			// and used by later draws.
			if(pointX - t_width/2 < round){
				pointX = t_width/2 + round;
			}
			if(mWidth - pointX - t_width/2 < round){
				pointX = mWidth- t_width/2 - round;
			}
			
			// The fill triangle starts one pixel above the box bottom so it covers the border
			// stroke there. path1 is left open, so the border is traced only along the two slanted
			// sides.
			path.moveTo(pointX - t_width/2, r_bottom - 1);
			path.lineTo(pointX + t_width/2, r_bottom - 1);
			path.lineTo(pointX, r_bottom + t_height);
			path.close();
			
			path1.moveTo(pointX - t_width/2, r_bottom);
			path1.lineTo(pointX, r_bottom + t_height);
			path1.lineTo(pointX + t_width/2, r_bottom);

			// The pointer fill is fully opaque, while the box fill uses alpha 200.
			myPaint.setAlpha(255);
			canvas.drawPath(path, myPaint);
			
			canvas.drawPath(path1, borderPaint);	
		}
		
		public void setMode(int mode) {
			this.mode = mode;
		}
		
		public void setPoint(int pointX, int pointY) {
			this.pointX = pointX;
			this.pointY = pointY;
			initRect();
			invalidate();
			addBookName();
		}
	}
	
	public TrianglePopWindow(Context context,int screenIches){
		this(context, null, screenIches);
	}
	
	public TrianglePopWindow(Context context, AttributeSet attrs, int screenIches) {
		super(context, attrs);
		mContext = context;	
		// screenIches 0 selects the smaller size set and any other value the larger one. Width and
		// height are in dp and converted below; topPadding and topMargin are converted later in
		// addBookName.
		if(screenIches == 0){
			rectWidth = 250;	
			rectHeight = 80;
			offY = 70;
			topPadding = 10;
			topMargin = 26;
		}else{
			rectWidth = 300;	
			rectHeight = 100;
			offY = 50;
			topPadding = 15;
			topMargin = 30;
		}
		mWidth =  ScreenUtil.getDisplay(ScreenUtil.getWindowManager(context)).getWidth();
		mHeight = ScreenUtil.getDisplay(ScreenUtil.getWindowManager(context)).getHeight();
		rectWidth = (int) DimensionUtils.dpToPx(context, rectWidth);
		rectHeight = (int) DimensionUtils.dpToPx(context, rectHeight);
		triangleView = new TriangleView(context);
		addView(triangleView);
		tvBookName = new TextView(context);
		tvBookNo = new TextView(context);
	}
	
	/**
	 * Both labels are removed and re-added on each call, so repeated setPoint calls reposition
	 * them instead of stacking duplicates. The name label spans the box width from its top-left
	 * corner and is 26dp shorter than the box. The number label's top sits topMargin dp above the
	 * box bottom, for example 26dp when screenIches is 0. A read mode other than 0 or 1 keeps the
	 * previous text colour.
	 */
	private void addBookName(){
		if(bookNo == null || bookNo.equals("")){
			return;
		}
		if(readMode == 0){
			textColor = mContext.getResources().getColor(R.color.normal_reader_text);
		}else if(readMode == 1){
			textColor = mContext.getResources().getColor(R.color.night_mode_text_color);
		}
		removeView(tvBookName);
		removeView(tvBookNo);
		LayoutParams rllp = new LayoutParams(rectWidth, (int) (rectHeight - DimensionUtils.dpToPx(mContext, 26.0F)));
		rllp.leftMargin = triangleView.getR_left();
		rllp.topMargin = triangleView.getR_top();
		tvBookName.setLayoutParams(rllp);
		tvBookName.setGravity(Gravity.CENTER);
		tvBookName.setPadding((int) DimensionUtils.dpToPx(mContext, 15.0F), (int) DimensionUtils.dpToPx(mContext, topPadding), (int) DimensionUtils.dpToPx(mContext, 15.0F), (int) DimensionUtils.dpToPx(mContext, 5.0F));
		tvBookName.setGravity(Gravity.CENTER);	
		tvBookName.setMaxLines(2);
		tvBookName.setTextSize(15);
		tvBookName.setTextColor(textColor);
		tvBookName.setText(bookName);
		addView(tvBookName);
		
		rllp= new LayoutParams(rectWidth, LayoutParams.WRAP_CONTENT);
		rllp.leftMargin = triangleView.getR_left();
		rllp.topMargin = (int) (triangleView.getR_bottom() - DimensionUtils.dpToPx(mContext, topMargin));
		tvBookNo.setLayoutParams(rllp);
		tvBookNo.setPadding(30, 0, 30, 0);
		tvBookNo.setGravity(Gravity.CENTER);
		tvBookNo.setSingleLine();
		tvBookNo.setTextSize(14);
		tvBookNo.setTextColor(textColor);
		tvBookNo.setText(bookNo);
		addView(tvBookNo);
	}
	
	public void setBookName(String bookName){
		this.bookName = bookName;
	}
	
	public void setBookNo(String bookNo){
		this.bookNo = bookNo;
	}

	public void setPoint(int pointX, int pointY) {
		triangleView.setPoint(pointX, pointY);
	}

	/**
	 * Stores the mode for the label colours and passes it to TriangleView for the box colours; the
	 * labels pick it up on the next setPoint.
	 */
	public void setReadMode(int readMode) {
		this.readMode = readMode;
		triangleView.setMode(readMode);
	}
}
