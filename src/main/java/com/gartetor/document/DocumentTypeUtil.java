package com.gartetor.document;

/**
 * Display names of the resource type codes the subscription code uses: 2 newspaper, 3 video, 4 audio,
 * 5 site (ResourceClassBridge), 11 book, 12 journal (RssChannelConverter), 15 app (RssJsonParser); the
 * names are those the screens show for them (NPChannelInfo.NEWPAPER, ResourceCatalog's names, "Rss" for
 * a site in RssChannelItemAdapter). Any other code has no name (null).
 */
public class DocumentTypeUtil {

    public static String getTypeName(int type) {
        switch (type) {
            case 2:
                return "报纸";
            case 3:
                return "视频";
            case 4:
                return "音频";
            case 5:
                return "Rss";
            case 11:
                return "图书";
            case 12:
                return "期刊";
            case 15:
                return "应用";
            default:
                return null;
        }
    }
}
