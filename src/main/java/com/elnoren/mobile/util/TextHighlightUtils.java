/*
 * Colours occurrences of a keyword in text, taking the keyword from a context that implements
 * KeywordProvider. The highlight methods copy the text into a SpannableStringBuilder and mark each
 * literal, case-sensitive match with a fixed blue foreground span. The TextView helpers find the
 * provider through the view's context and set highlighted or plain text, writing "" instead of
 * null for missing text.
 */
package com.elnoren.mobile.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.elnoren.mobile.common.KeywordProvider;
import com.gartetor.util.StringUtils3;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 关键字高亮 上下文获取方式
 */
public class TextHighlightUtils {

	/**
	 * Checks only the context passed in, not any wrapped base context; text is returned unchanged
	 * when there is no provider.
	 */
	public static CharSequence highlightForContext(Context context, CharSequence text) {
		if( context == null || text == null || StringUtils3.isEmpty(text.toString()) )
			return "";  // set empty text, no null string

		if( context instanceof KeywordProvider )
			return highlight(text, ((KeywordProvider)context).getKeyword());
		else
			return text;
	}

	public static CharSequence highlightForView(TextView textView, CharSequence text) {
		if( textView == null )
			return "";  // set empty text, no null string
		return highlightForContext(textView.getContext(), text);
	}

	public static SpannableStringBuilder highlight(
		CharSequence text,
		String keyword
	) {
		SpannableStringBuilder result = new SpannableStringBuilder(text);

		if( StringUtils3.isEmpty(keyword) )
			return result;

		// Quoting makes regex characters match literally, so "a.b" matches only "a.b". Matches
		// don't overlap: "aa" in "aaa" is coloured once, at the start.
		String patternString = Pattern.quote(keyword);
		Pattern pattern = Pattern.compile(patternString);
		Matcher matcher = pattern.matcher(text);
		while (matcher.find()) {
			result.setSpan(new ForegroundColorSpan(0xFF0099FF), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return result;
	}

	public static SpannableStringBuilder highlightAll(
		CharSequence text,
		String[] keywords
	) {
		SpannableStringBuilder result = new SpannableStringBuilder(text);

		if( keywords == null || keywords.length <= 0 )
			return result;

		// Each keyword is searched in the original text on its own, so spans of different keywords
		// may overlap.
		for( String keyword : keywords ) {
			// A null or empty element is skipped here, as in the single-keyword path.
			if( StringUtils3.isEmpty(keyword) )
				continue;
			String patternString = Pattern.quote(keyword);
			Pattern pattern = Pattern.compile(patternString);
			Matcher matcher = pattern.matcher(text);
			while (matcher.find()) {
				result.setSpan(new ForegroundColorSpan(0xFF0099FF), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		return result;
	}

	public static void setTextOrClear(TextView textView, CharSequence text) {
		// Emptiness is judged after trimming, so whitespace-only text clears the view, but
		// non-blank text is passed on untrimmed.
		if( textView == null || text == null || StringUtils3.isEmpty(text.toString().trim()) ) {
			if( textView != null )
				textView.setText("");
		}
		else
			setHighlighted(textView, text);
	}

	public static void setHighlighted(TextView textView, CharSequence text) {
		if( textView == null || text == null || StringUtils3.isEmpty(text.toString()) ) {
			if( textView != null )
				textView.setText(""); // set empty text, no null string
		}
		else {
			KeywordProvider keywordProvider = null;
			Context context = textView.getContext();
			// The provider is looked up on the context itself and then one level down on its base
			// context only.
			if (context instanceof KeywordProvider) {
				keywordProvider = (KeywordProvider) context;
			} else if (context instanceof ContextWrapper) {
				context =  ((ContextWrapper) context).getBaseContext();
				if (context instanceof KeywordProvider) {
					keywordProvider = (KeywordProvider) context;
				}
			}
			if( keywordProvider != null )
				textView.setText(highlight(text, keywordProvider.getKeyword()));
			else
				textView.setText(text);
		}
	}

	public static void setHighlightedMulti(TextView textView, CharSequence text) {
		if( textView == null || text == null || StringUtils3.isEmpty(text.toString()) ) {
			if( textView != null )
				textView.setText(""); // set empty text, no null string
		}
		else {
			KeywordProvider keywordProvider = null;
			Context context = textView.getContext();
			if (context instanceof KeywordProvider) {
				keywordProvider = (KeywordProvider) context;
			} else if (context instanceof ContextWrapper) {
				context = ((ContextWrapper) context).getBaseContext();
				if (context instanceof KeywordProvider) {
					keywordProvider = (KeywordProvider) context;
				}
			}
			if (keywordProvider != null) {
				String words = keywordProvider.getKeyword();
				// A comma-separated keyword is split and each part highlighted; split drops
				// trailing empty parts and highlightAll skips empty ones, so "red,,blue,"
				// highlights "red" and "blue".
				if (words.contains(",")) {
					textView.setText(highlightAll(text, words.split(",")));
				} else {
					textView.setText(highlight(text, words));
				}
			}
			else
				textView.setText(text);
		}
	}
}
