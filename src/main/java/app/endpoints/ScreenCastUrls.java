/*
 * Builds absolute screen-cast endpoint URLs by appending fixed paths to
 * DomainConfig.getXxtClassUrl(null). Each URL is built at call time, so in test mode it follows
 * the current account's mirror.
 */
package app.endpoints;

public final class ScreenCastUrls {
    public static String getResourceToScreenUrl() {
        return DomainConfig.getXxtClassUrl(null) + "apis/toScreen/resourceToScreen";
    }

    public static String getScrollUrl() {
        return String.format(DomainConfig.getXxtClassUrl(null) + "apis/resControl/scroll");
    }

    public static String getVideoControlUrl() {
        return DomainConfig.getXxtClassUrl(null) + "mediaPreview/toVideoControlPage";
    }

    public static String getCourseChapterOptUrl(int option) {
        return String.format(DomainConfig.getXxtClassUrl(null) + "apis/toScreen/courseChapterToScreen?opt=%d", option);
    }

    /**
     * Any openInCurrent other than -1 appends openInCurrent=1, whatever its value. For example,
     * ("c1", "ch2", 3, 0, 5) yields
     * "...courseChapterToScreen?courseId=c1&chapterId=ch2&num=3&opt=0&openInCurrent=1".
     */
    public static String buildCourseChapterToScreenUrl(String courseId, String cid, int knowledgeId, int opt, int openInCurrent) {
        String url = null;
        if (openInCurrent != -1) {
            url = String.format(DomainConfig.getXxtClassUrl(null) + "apis/toScreen/courseChapterToScreen?courseId=%s&chapterId=%s&num=%d&opt=%d&openInCurrent=%d", courseId, cid, knowledgeId, opt,1);
        } else {
            url = String.format(DomainConfig.getXxtClassUrl(null) + "apis/toScreen/courseChapterToScreen?courseId=%s&chapterId=%s&num=%d&opt=%d", courseId, cid, knowledgeId, opt);
        }
        return url;
    }
}
