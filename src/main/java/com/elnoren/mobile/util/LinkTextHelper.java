/*
 * Turns URL spans in text into clickable spans drawn in a chosen color with underline, and routes
 * each click to a phone, email or URL handler. The setLinkText methods set the text on a TextView,
 * let LinkUtil add URL spans, then read the spanned text back through linkifyWithListener, which
 * swaps each URLSpan for a ClickableSpan. A LinkClickListener, when given, receives the clicks and
 * can suppress one through its flags. Without one, URLs open through WebViewerLauncher, and phone
 * or email links fall through to it as well.
 */
package com.elnoren.mobile.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.elnoren.android.log.LogFacade;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class LinkTextHelper {
    /**
     * 添加超链接和点击监听
     */
    public static SpannableStringBuilder linkify(final Context context, CharSequence text) {

        // Uses the default link color and no listener, so every click ends in
        // WebViewerLauncher.openUrl.
        return linkifyWithListener(context, text, null, 0xFF0099FF);
    }

    /**
     * Works on a new builder built from the text, carrying its spans; only URLSpans already
     * present are converted, and text with none comes back unchanged.
     */
    public static SpannableStringBuilder linkifyWithListener(final Context context,
                                                             CharSequence text, final LinkClickListener listener, int linkColor) {
        SpannableStringBuilder result = new SpannableStringBuilder(text);
        int length = text.length();
        URLSpan[] spans = result.getSpans(0, length, URLSpan.class);
        for (URLSpan span : spans) {
            int start = result.getSpanStart(span);
            int end = result.getSpanEnd(span);
            final String url = span.getURL();
            ClickableSpan clickSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    NBSActionInstrumentation.onClickEventEnter(widget);
                    // A click that ends a long press is ignored, so the long-press action does not
                    // also open the link.
                    if (listener != null && listener.longClicking) {
                        LogFacade.createWriter()
                                .log("onLongClicking return");
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    widget.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                    String uri = url;
                    if (uri.startsWith("http://https://")) {
                        uri = uri.substring(7);
                    }
                    if (uri.startsWith("phone://")) {
                        String phoneNumber = uri.substring(8);
                        if (listener != null) {
                            if (listener.useInternalBrowser) {
                                listener.useInternalBrowser = false;
                            } else
                                listener.onPhoneClick(phoneNumber);
                            NBSActionInstrumentation.onClickEventExit();
                            return;
                        }
                    } else if (uri.startsWith("email://")) {
                        String email = uri.substring(8);
                        if (listener != null) {
                            if (listener.useInternalBrowser) {
                                listener.useInternalBrowser = false;
                            } else
                                listener.onEmailClick(email);
                            NBSActionInstrumentation.onClickEventExit();
                            return;
                        }
                    }

                    // For URLs a set skip flag still lets onUrlClick run, unlike the phone and
                    // email branches, which return without any callback.
                    if (listener != null) {
                        if (listener.useInternalBrowser) {
                            listener.useInternalBrowser = false;
                        } else
                            WebViewerLauncher.openUrlLandscape(context, uri, listener.shouldUseInternalBrowser());
                        listener.onUrlClick(uri);
                    } else
                        WebViewerLauncher.openUrl(context, uri);
                    NBSActionInstrumentation.onClickEventExit();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Every converted link is drawn in the given color and underlined, whatever
                    // the TextView's own link color.
                    ds.setColor(linkColor);
                    ds.setUnderlineText(true);
                }
            };
            // The new span covers the same range as the URLSpan it replaces; removing the URLSpan
            // leaves the ClickableSpan as the only link on that range.
            result.setSpan(clickSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            result.removeSpan(span);
        }
        return result;
    }

    public static void setLinkText(final Context context, TextView textView, CharSequence text) {
        setLinkTextAndListen(context, textView, text, null);
    }

    /**
     * Runs only the URL pass of LinkUtil, while setLinkTextWithColor calls linkifyAll; both then
     * convert whatever spans LinkUtil left on the TextView's text.
     */
    public static void setLinkTextAndListen(final Context context, TextView textView, CharSequence text, LinkClickListener listener) {
        textView.setText(text);
        textView.setLinksClickable(true);
        LinkUtil.linkifyUrls(textView);
        textView.setText(linkifyWithListener(context, textView.getText(), listener, 0xFF0099FF));
    }


    /**
     * Same as setLinkTextWithColor with the default link color.
     */
    public static void setLinkTextWithListener(final Context context, TextView textView, CharSequence text, LinkClickListener listener) {
        setLinkTextWithColor(context, textView, text, listener, 0xFF0099FF);
    }

    public static void setLinkTextWithColor(final Context context, TextView textView, CharSequence text, LinkClickListener listener, int color) {
        textView.setText(text);
        textView.setLinksClickable(true);
        LinkUtil.linkifyAll(textView);
        textView.setText(linkifyWithListener(context, textView.getText(), listener, color));
    }

    /**
     * Base class with empty hooks, so a subclass overrides only the callbacks it needs;
     * shouldUseInternalBrowser is passed to openUrlLandscape and is false unless overridden.
     */
    public static class LinkClickListener {
        // 为true时跳过本次点击并将其重置为false
        public boolean useInternalBrowser = false;

        // 标识是否正在长按，避免与点击行为冲突
        public boolean longClicking = false;

        public void onUrlClick(String url) {
        }

        public boolean shouldUseInternalBrowser() {
            return false;
        }

        public void onPhoneClick(String phone) {
        }

        public void onEmailClick(String email) {
        }
    }
}
