/*
 * Static builders that turn arguments into cloud disk URL strings. Most methods take an optional
 * domain and fall back to PanConfig.yunPanUrl when it is blank. The path is appended straight
 * after that base, so a domain must end with a slash. Arguments go into String.format as given,
 * with no URL encoding, so callers must encode keywords, names and ids themselves. The upload-key
 * methods form a chain of overloads that ends in buildUploadKeyUrl, which picks between two query
 * layouts.
 */
package app.dalnetia;

import app.mirror.PanConfig;

import app.util4.CommonUtils2;

import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;

public final class DalneTiaUrls {

    public static String getUploadKeyUrl(int maxlimitcount, String extNames) {
        return getUploadKeyUrlForDomain(null, maxlimitcount, extNames);
    }

    /**
     * Uses type 1. A null or blank domain selects PanConfig.yunPanUrl. For example, maxlimitcount
     * 5 and extNames "jpg" give base +
     * "computerFiles/upload-key-new?type=1&maxlimitcount=5&extNames=jpg".
     */
    public static String getUploadKeyUrlForDomain(String domain, int maxlimitcount, String extNames) {
        String baseUrl = PanConfig.yunPanUrl;
        if (CommonUtils2.hasNonBlankText(domain)) {
            baseUrl = domain;
        }
        return String.format(baseUrl + "computerFiles/upload-key-new?type=1&maxlimitcount=%d&extNames=%s",
                maxlimitcount, extNames);
    }

    // 批量获取外链文件信息
    public static String getExtFilesInfoUrl(String fleids, String token) {
        // The puid comes from the current account, so an account must be available when this is
        // called.
        String puid = AccountManager.getInstance().getAccount().getPuid();
        return String.format(PanConfig.yunPanUrl + "api/extfilesInfo?resids=%s&puid=%s&_token=%s", fleids, puid, token);
    }

    // 获取已排序的云盘列表
    public static String getSortedFilesUrl(String domain, String puid, String type, int size, int page) {
        String baseUrl = PanConfig.yunPanUrl;
        if (CommonUtils2.hasNonBlankText(domain)) {
            baseUrl = domain;
        }
        // This listing URL always adds version=2 after the page number.
        return String.format(baseUrl + "api/sortedfiles?puid=%s&type=%s&size=%d&&page=%d&version=2", puid, type, size, page);
    }

    public static String getObjectPreviewUrl(String domain, String puid, String objectid, String fn) {
        String baseUrl = PanConfig.yunPanUrl;
        if (CommonUtils2.hasNonBlankText(domain)) {
            baseUrl = domain;
        }
        return String.format(baseUrl + "preview/objectshowpreview.html?puid=%s&objectid=%s&fn=%s", puid, objectid, fn);
    }

    public static String getSearchByNameUrl(String puid, String keyword, int size, int page, String fldid, int showCollect) {
        // Unlike the listing builders, search has no domain override and always uses
        // PanConfig.yunPanUrl.
        return String.format(PanConfig.yunPanUrl + "api/searchByName?puid=%s&kw=%s&size=%d&page=%d&fldid=%s&showCollect=%s"
                , puid, keyword, size, page, fldid, showCollect);
    }

    public static String getStatusUrl(String base64) {
        // Uses a fixed host that is independent of PanConfig, and appends the base64 argument raw
        // after "d=".
        return "http://cloud.files.example/status?&d=" + base64;
    }

    public static String getMediaInfoUrl(String baseUrl, String puid, String fleid, String objectid) {
        String url = PanConfig.yunPanUrl;
        if (CommonUtils2.hasNonBlankText(baseUrl)) {
            url = baseUrl;
        }
        return String.format(url + "api/media/info?puid=%s&fleid=%s&objectid=%s", puid, fleid, objectid);
    }

    public static String getMediaInfoWithTokenUrl(String baseUrl, String puid, String fleid, String objectid, String token) {
        String url = PanConfig.yunPanUrl;
        if (CommonUtils2.hasNonBlankText(baseUrl)) {
            url = baseUrl;
        }
        // Matches getMediaInfoUrl, with the access token added as _token.
        return String.format(url + "api/media/info?puid=%s&fleid=%s&objectid=%s&_token=%s", puid, fleid, objectid, token);
    }

    public static String getShareSearchByNameUrl(String puid, String keyword, String shareid, int size, int page, String fldid, int showCollect) {
        return String.format(PanConfig.yunPanUrl + "api/share/searchByName?puid=%s&kw=%s&shareid=%s&size=%d&page=%d&fldid=%s&showCollect=%s"
                , puid, keyword, shareid, size, page, fldid, showCollect);
    }

    public static String getShareUploadKeyUrl(String domain, String folderId, String shareId, int maxlimitcount) {
        String url = PanConfig.yunPanUrl;
        if (CommonUtils2.hasNonBlankText(domain)) {
            url = domain;
        }
        // Upload keys for a share use type 4 and always include folderId and shareId, even when
        // they are null or empty.
        return String.format(url + "computerFiles/upload-key-new?type=4&folderId=%s&shareId=%s&maxlimitcount=%d"
                , folderId, shareId, maxlimitcount);
    }

    /**
     * Default chain: getDefaultUploadKeyUrlForDomain(null), then
     * getFolderUploadKeyUrlForDomain(null, null, 10), then buildUploadKeyUrl with type 1. This
     * gives base + "computerFiles/upload-key-new?type=1&maxlimitcount=10&extNames=&courseFid=".
     */
    public static String getDefaultUploadKeyUrl() {
        return getDefaultUploadKeyUrlForDomain(null);
    }

    public static String getDefaultUploadKeyUrlForDomain(String domain) {
        return getFolderUploadKeyUrlForDomain(domain, null, 10);
    }

    public static String getFolderUploadKeyUrl(String folderId, int maxlimitcount) {
        // The null domain is resolved later, in buildUploadKeyUrl.
        return getUploadKeyUrlWithExtNames(null, folderId, maxlimitcount, "");
    }

    public static String getFolderUploadKeyUrlForDomain(String domain, String folderId, int maxlimitcount) {
        String url = PanConfig.yunPanUrl;
        if (CommonUtils2.hasNonBlankText(domain)) {
            url = domain;
        }

        return getUploadKeyUrlWithExtNames(url, folderId, maxlimitcount, "");
    }

    public static String getUploadKeyUrlForType(String domain, String folderId, int maxlimitcount, int type) {
        String url = PanConfig.yunPanUrl;
        if (CommonUtils2.hasNonBlankText(domain)) {
            url = domain;
        }
        // The caller's type is passed through, and extNames and courseFid are left empty.
        return getUploadKeyUrlWithExtNamesAndType(url, folderId, maxlimitcount, "", type);

    }

    public static String getUploadKeyUrlWithExtNames(String domain, String folderId, int maxlimitcount, String extNames) {
        return buildUploadKeyUrl(domain, folderId, maxlimitcount, extNames, "", 1);
    }

    public static String getUploadKeyUrlWithExtNamesAndType(String domain, String folderId, int maxlimitcount, String extNames, int type) {
        return buildUploadKeyUrl(domain, folderId, maxlimitcount, extNames, "", type);
    }

    public static String getUploadKeyUrlWithFid(String domain, String folderId, int maxlimitcount, String extNames, String fid) {
        return buildUploadKeyUrl(domain, folderId, maxlimitcount, extNames, "", 1);
    }

    /**
     * This is the common end of the upload-key chain. An empty folderId leaves the folderId
     * parameter out entirely rather than sending it blank. extNames and fid are still written even
     * when empty, so for example "extNames=&courseFid=" appears when both are "".
     */
    public static String buildUploadKeyUrl(String domain, String folderId, int maxlimitcount, String extNames, String fid, int type) {
        String url = PanConfig.yunPanUrl;
        if (CommonUtils2.hasNonBlankText(domain)) {
            url = domain;
        }

        if (StringUtils3.isEmpty(folderId)) {
            return String.format(url + "computerFiles/upload-key-new?type=%d&maxlimitcount=%d&extNames=%s&courseFid=%s",
                    type, maxlimitcount, extNames, fid);
        }
        return String.format(url + "computerFiles/upload-key-new?type=%d&folderId=%s&maxlimitcount=%d&extNames=%s&courseFid=%s",
                type, folderId, maxlimitcount, extNames, fid);
    }

    public static String getExternalFileUrl(String resid) {
        return String.format(PanConfig.yunPanUrl + "external/m/file/%s", resid);
    }

    public static String getExternalFileUrlWithName(String resid, String name) {
        return String.format(PanConfig.yunPanUrl + "external/m/file/%s?name=%s", resid, name);
    }

    public static String getSarepanSortedFilesUrl(String domain, String puid, String type, int size, int page, String folderObjid) {
        String baseUrl = PanConfig.yunPanUrl;
        if (CommonUtils2.hasNonBlankText(domain)) {
            baseUrl = domain;
        }
        return String.format(baseUrl + "api/sarepan/sortedfiles?puid=%s&type=%s&size=%d&page=%d&fid=%s", puid, type, size, page, folderObjid);
    }

    public static String getSarepanSearchUrl(String puid, String keyword, int size, int page, String folderObjid) {
        // showCollect is always 1 here, and the folder is sent as fid.
        return String.format(PanConfig.yunPanUrl + "api/sarepan/search?puid=%s&kw=%s&size=%d&page=%d&fid=%s&showCollect=1", puid, keyword, size, page, folderObjid);
    }

    /**
     * Uses type 3. The fid is sent as "fid" rather than "courseFid", and there is no extNames
     * parameter. As in buildUploadKeyUrl, an empty folderId omits that parameter.
     */
    public static String getFolderUploadKeyUrlWithFid(String domain, String folderId, int maxlimitcount, String fid) {
        String url = PanConfig.yunPanUrl;
        if (CommonUtils2.hasNonBlankText(domain)) {
            url = domain;
        }

        if (StringUtils3.isEmpty(folderId)) {
            return String.format(url + "computerFiles/upload-key-new?type=3&maxlimitcount=%d&fid=%s",
                    maxlimitcount, fid);
        }
        return String.format(url + "computerFiles/upload-key-new?type=3&folderId=%s&maxlimitcount=%d&fid=%s",
                folderId, maxlimitcount, fid);
    }
}
