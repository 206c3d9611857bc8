/*
 * Adds the query parameter cxs_toolbar=1 to page addresses. It does so either directly or only for
 * attachments and web resources that pass a type check. All three wrappers end in
 * appendToolbarParam, and every path that does not add the parameter returns null rather than the
 * input.
 */
package com.elnoren.mobile.resource;

import android.net.Uri;

import com.elnoren.mobile.attachment.Attachment;

import app.util4.CommonUtils2;

public class ToolbarUrls {
    public static String appendToolbarParam(String url) {
        String newUrl = null;

        // Null input, or an address that already holds cxs_toolbar, leaves newUrl null, so the
        // caller gets null rather than the original string.
        if (url != null && !url.contains("cxs_toolbar")) {
            try {
                if (url.contains("?")) {
                    Uri uri = Uri.parse(url);
                    String encodedParams = uri.getEncodedQuery();
                    if (CommonUtils2.isNotBlank(encodedParams)) {
                        // Appends after the existing query, so a?x=1 becomes a?x=1&cxs_toolbar=1.
                        // String.replace swaps every copy of the query text in the address.
                        newUrl = url.replace(encodedParams, encodedParams + "&cxs_toolbar=1");
                    } else {
                        newUrl = url.replaceFirst("\\?", "?cxs_toolbar=1");
                    }
                } else {
                    if (url.contains("#")) {
                        int idx = url.indexOf("#");
                        // The parameter goes before the fragment, so p#top becomes
                        // p?cxs_toolbar=1#top.
                        newUrl = url.substring(0, idx) + "?cxs_toolbar=1" + url.substring(idx);
                    } else {
                        newUrl = url + "?cxs_toolbar=1";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return newUrl;
    }

    public static String toolbarUrlForAttachment(Attachment att, String rawUrl) {
        if (att != null && att.getAttachmentType() == 3) {
            return appendToolbarParam(rawUrl);
        }
        return null;
    }

    public static String toolbarUrlForWebRes(ResWeb res) {
        if (res != null && "300000001".equals(res.get_source_())) {
            return appendToolbarParam(res.getResUrl());
        }
        return null;
    }

    public static String toolbarUrl(String subjectUrl) {
        return appendToolbarParam(subjectUrl);
    }
}
