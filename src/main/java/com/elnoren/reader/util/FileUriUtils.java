/*
 * Converts a Uri into a file system path string, or null when no path can be found.
 * resolveFilePath chooses by kind: file URIs give their own path, and document URIs are handled by
 * provider authority. Media and downloads documents are looked up through queryDataPath, and
 * external storage documents are built from the primary storage directory. Other content URIs are
 * queried for the DATA column, except Google Photos URIs, whose last path segment is returned.
 * getFilePath only forwards to resolveFilePath.
 */
package com.elnoren.reader.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class FileUriUtils {

  /**
   * A null uri gives false, and the scheme is compared ignoring case.
   */
  public static boolean isContentUri(Uri uri) {
    if (uri == null) {
      return false;
    }
    return ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme());
  }

  public static boolean isFileUri(Uri uri) {
    if (uri == null) {
      return false;
    }
    return ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme());
  }

  public static boolean isDocumentUri(Context context, Uri uri) {
    if (context == null || uri == null) {
      return false;
    }

    return DocumentsContract.isDocumentUri(context, uri);
  }

  /**
   * 是否MediaStore文档类型，操作对象是图片、视频、音频
   */
  public static boolean isMediaDocument(String uriAuthority) {
    // Null, empty or whitespace-only authorities give false; anything else must match exactly,
    // including case.
    if (uriAuthority == null || uriAuthority.trim().length() == 0) {
      return false;
    }
    return "com.android.providers.media.documents".equals(uriAuthority);
  }

  /**
   * 是否外部存储文档类型
   */
  public static boolean isExternalStorageDocument(String uriAuthority) {
    if (uriAuthority == null || uriAuthority.trim().length() == 0) {
      return false;
    }
    return "com.android.externalstorage.documents".equals(uriAuthority);
  }

  /**
   * 是否下载管理类型
   */
  public static boolean isDownloadsDocument(String uriAuthority) {
    if (uriAuthority == null || uriAuthority.trim().length() == 0) {
      return false;
    }
    return "com.android.providers.downloads.documents".equals(uriAuthority);
  }

  /** 是否Google相册类型 */
  public static boolean isGooglePhotosUri(String uriAuthority) {
    // No null check is needed, because equals on the literal returns false for null.
    return "com.google.android.apps.photos.content".equals(uriAuthority);
  }


  /**
   * The query runs for every uri, with DATA as the only column and path as the selection. When the
   * first row has a DATA column, its value replaces any path taken from a file uri. A null cursor,
   * no rows or no such column keep the earlier value, which is null for non-file uris.
   */
  public static String queryDataPath(ContentResolver resolver, Uri uri, String path) {
    String dataPath = null;
    if (FileUriUtils.isFileUri(uri)) {
      dataPath = uri.getPath();
    } else if (uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI) {
      // 图片
    } else if (uri == MediaStore.Audio.Media.EXTERNAL_CONTENT_URI) {
      // 音频
    } else if (uri == MediaStore.Video.Media.EXTERNAL_CONTENT_URI) {
      // 视频
    }
    Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, path, null, null);
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
        if (index >= 0) {
          dataPath = cursor.getString(index);
        }
      }
      cursor.close();
    }
    return dataPath;
  }

  public static String getFilePath(Context context, Uri contentUri) {
    return resolveFilePath(context, contentUri);
  }


  public static String resolveFilePath(Context context, Uri contentUri) {
    String dataPath = null;
    if (context == null || contentUri == null) {
      return dataPath;
    }
    // The file scheme is tested first, and document URIs before plain content URIs, because
    // document URIs also use the content scheme and would otherwise go straight to queryDataPath.
    // Unmatched schemes or authorities return null.
    if (isFileUri(contentUri)) {
      dataPath = contentUri.getPath();
    } else if (isDocumentUri(context, contentUri)) {
      String documentId = DocumentsContract.getDocumentId(contentUri);
      String authority = contentUri.getAuthority();
      if (isMediaDocument(authority)) {
        // Document id "video:123" splits into type "video" and id "123", giving selection "_id =
        // 123" on the video table. An unknown type keeps the image table, and ids without exactly
        // one colon leave the path null.
        String[] split = documentId.split(":");
        if (split.length == 2) {
          String type = split[0];
          String id = split[1];
          Uri targetUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI; // default is image
          if ("image".equals(type)) {
            // image
            targetUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
          } else if ("video".equals(type)) {
            // video
            targetUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
          } else if ("audio".equals(type)) {
            // audio
            targetUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
          }
          String path = "_id = " + id;
          dataPath = queryDataPath(context.getContentResolver(), targetUri, path);
        }
      } else if (isDownloadsDocument(authority)) {
        try {
          Uri targetUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(documentId));
          dataPath = queryDataPath(context.getContentResolver(), targetUri, null);
        } catch (NumberFormatException e) {
          // Non-numeric ids leave the path null.
        }
      } else if (isExternalStorageDocument(authority)) {
        String[] split = documentId.split(":");
        if (split.length == 2) {
          String type = split[0];
          String id = split[1];
          // Only the primary volume is mapped: "primary:Books/a.epub" becomes the external storage
          // directory plus "/Books/a.epub", and other volume ids leave null.
          if ("primary".equalsIgnoreCase(type)) {
            dataPath = Environment.getExternalStorageDirectory() + "/" + id;
          }
        }
      }
    } else if (isContentUri(contentUri)) {
      if (isGooglePhotosUri(contentUri.getAuthority())) {
        dataPath = contentUri.getLastPathSegment();
      } else {
        dataPath = queryDataPath(context.getContentResolver(), contentUri, null);
      }
    }
    return dataPath;
  }
}
