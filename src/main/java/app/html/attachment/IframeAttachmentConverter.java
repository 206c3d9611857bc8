package app.html.attachment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the attachments that a page's content embeds as iframes into the attachment layer's placeholders
 * (AttDomHelper, once the page grants native attachments): each iframe element becomes a div of class
 * "attachment" with the iframe's own attributes, which the page sizes (changeAttachmentSize) and the layer
 * covers with the attachment's native view. The content is the page's head-info JSON (its HTML inside a JSON string,
 * quotes escaped and, after JSONObject, "/" as "\/"), so the class is written without quotes to keep the JSON whole.
 */
public class IframeAttachmentConverter {

    private static final Pattern IFRAME = Pattern.compile("<iframe\\b([^>]*)>(?:\\s*<\\\\?/iframe>)?", Pattern.CASE_INSENSITIVE);

    public String toAttachment(String content) {
        if (content == null || content.isEmpty()) {
            return content;
        }
        Matcher m = IFRAME.matcher(content);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement("<div class=attachment" + m.group(1) + "></div>"));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
