package com.torsavel.mobile.component.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * TextView that wraps its text character by character so that every line
 * fits the available width.
 */
public class AutoSplitTextView extends TextView {

	public boolean autoSplit = true;// whether the text is wrapped automatically

	public AutoSplitTextView(Context context) {
		super(context);
	}

	public AutoSplitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoSplitTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Wrap the text to the measured width
		if (getMeasuredWidth() > 0 && getMeasuredHeight() > 0) {
			if (autoSplit) {// automatic wrapping
				String oldText = getText().toString();// old display
				Paint mPaint = getPaint();
				float mPaddingLeft = getPaddingLeft();
				float mPaddingRight = getPaddingRight();
				float mSpacingPerWidth = getMeasuredWidth() - mPaddingLeft
						- mPaddingRight;
				// Carriage returns are stripped so that "\r\n" breaks give one paragraph per line
				// and leave no stray '\r' to measure.
				String[] paragraphs = oldText.replaceAll("\r", "").split("\n");
				StringBuilder newTextBuilder = new StringBuilder(); // display content of the new layout
				for (String paragraphText : paragraphs) {
					// the paragraph is less than the width, or paragraph no text
					if (mPaint.measureText(paragraphText) <= mSpacingPerWidth) {
						newTextBuilder.append(paragraphText);
					} else {// the paragraph is wider than the available width
						float width = 0;
						for (int i = 0; i != paragraphText.length(); i++) {
							char oneChar = paragraphText.charAt(i);
							float w = mPaint.measureText(String
									.valueOf(oneChar));
							width += w;
							// A character is kept if one more of the same width would still fit,
							// so each line leaves at least one character's width spare, or if it
							// is the first character of the line.
							if (width <= mSpacingPerWidth - w || width == w) {
								newTextBuilder.append(oneChar);
							} else {
								newTextBuilder.append("\n");
								width = 0;
								// Steps back so the character that did not fit starts the next
								// line, where it is always kept as the first character.
								i--;
							}
						}
					}
					newTextBuilder.append("\n");
				}
				// Every paragraph gets a trailing "\n" above, so the last one is removed unless
				// the source text ended with one; this assumes at least one character was
				// appended.
				if (!oldText.endsWith("\n"))// drop the trailing line break unless the text had one
					newTextBuilder.deleteCharAt(newTextBuilder.length() - 1);

				String newText = newTextBuilder.toString();
				if (!TextUtils.isEmpty(newText)) {
					setGravity(Gravity.CENTER);
					// setText inside onMeasure asks for a fresh layout; the text is wrapped again
					// on the next measure.
					setText(newText);
				}
			}
		}

		// remeasure
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Enables or disables automatic wrapping of the text.
	 */
	public void setAutoSplitEnabled(boolean auto) {
		autoSplit = auto;
	}
}
