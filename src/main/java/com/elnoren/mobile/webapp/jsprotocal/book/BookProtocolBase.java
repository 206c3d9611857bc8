/*
 * Shared base for JavaScript protocol handlers that open books through PathRequestActivity and add
 * them to the bookshelf. The constructor prepares the shelf DAO, the download provider, the
 * preferences and the device id that later calls rely on. openBook and openCourseChapterBook read
 * ssid and usestyle from a book protocol URI, refuse to re-add a book that is already on the
 * shelf, and start PathRequestActivity for a result under REQUEST_PATH. onActivityResult then
 * takes the returned PathResponse. For add-to-shelf requests it has addToShelf build a Book and
 * queue its file and cover downloads, and then confirms in a dialog.
 */
package com.elnoren.mobile.webapp.jsprotocal.book;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elnoren.android.log.LogFacade;
import com.elnoren.bookshelf.BookshelfActivity;
import com.elnoren.bookshelf.dao.WidgetShelfDao;
import com.elnoren.core.util.PopupManager;
import com.elnoren.core.util.ToastUtil;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.dao.ShelfDao;
import com.elnoren.document.Book;
import com.elnoren.download.book.BookDownloadProvider;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.pathserver.PathRequestActivity;
import com.elnoren.pathserver.PathRequestHelper;
import com.elnoren.pathserver.PathResponse;
import com.gartetor.R;
import com.gartetor.ui.WebClient;

import app.zenvario.DeviceIdentity;
import app.book.BookPathUtils;
import app.scholar.ScholarshipManager;
import app.util4.CommonUtils2;
import url.UrlBuilder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class BookProtocolBase extends BaseJsExecutor {

    /**
     * Request code that onActivityResult matches to recognise results coming from
     * PathRequestActivity.
     */
    public static final int REQUEST_PATH = 0x1f04;
    /**
     * Same value as Activity.RESULT_OK.
     */
    public static final int RESULT_OK = -1;
    /**
     * usestyle values, carried both in the book protocol and in the returned intent.
     */
    public static final int USESTYLE_TRIAL = 1;
    public static final int USESTYLE_ADD_TO_SHELF = 2;
    public Handler mainHandler;
    /**
     * Optional extra, forwarded to PathRequestActivity only when it is not blank.
     */
    public String statisticExt;
    public SharedPreferences prefs;
    public PathRequestHelper pathHandler;
    public BookDownloadProvider downloadProvider;
    /**
     * Set to the parsed ssid each time a book launch passes validation.
     */
    public String currentSsid;
    public String uniqueId;
    public ShelfDao bookDao;
    public long createdTime;

    public BookProtocolBase(Activity activity, WebClient webClient) {
        super(activity, webClient);

        mainHandler = new Handler(Looper.getMainLooper());
        createdTime = System.currentTimeMillis();

        prefs = activity.getSharedPreferences("ssreader", Context.MODE_PRIVATE);
        bookDao = new WidgetShelfDao(getActivity());
        uniqueId = DeviceIdentity.getUniqueIdString();

        downloadProvider = new BookDownloadProvider();
        downloadProvider.attach(getActivity());
        // Anonymous helper whose processPathResponse has an empty body; onActivityResult sends it
        // the failed result codes.
        pathHandler = new PathRequestHelper() {
            @Override
            public void processPathResponse(String data, PathResponse resData) {
            }
        }.setContext(getActivity());
    }

    public void openBookShelf() {
        Intent intent = new Intent(getActivity(), BookshelfActivity.class);
        // CLEAR_TOP reuses a bookshelf activity already in the task and closes the activities
        // above it, instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getActivity().startActivity(intent);
    }

    /**
     * 对协议中coverurl=之后的部分按gb2312进行URL编码
     */
    public static String encodeCoverUrl(String responseBookProtocol){
        String encodeCoverUrl = null;
        int index = responseBookProtocol.lastIndexOf("coverurl=");
        if (index == -1){
            return responseBookProtocol;
        }

        int length = responseBookProtocol.length();
        String needUrlEncode = responseBookProtocol.substring(index + "coverurl=".length(), length);
        StringBuffer encodeBookProtocol = new StringBuffer(responseBookProtocol.substring(0, index + "coverurl=".length()));
        try {
            encodeCoverUrl = URLEncoder.encode(needUrlEncode, "gb2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        encodeBookProtocol.append(encodeCoverUrl);
        return encodeBookProtocol.toString();
    }


    public int openBook(String bookProtocol, int pageType, int pageNo) {
        int usestyle = 0;
        String ssid = null;

        try {
            // Any parse failure returns -1. This includes a missing usestyle, because parseInt of
            // null throws NumberFormatException.
            Uri uri = Uri.parse(bookProtocol);
            ssid = uri.getQueryParameter("ssid");
            usestyle = Integer.parseInt(uri.getQueryParameter("usestyle"));
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        if (TextUtils.isEmpty(ssid)) {
            return -1;// 无法解析出ssid的，不应该
        }

        // Example: ssid=123&usestyle=2 with book 123 already on the shelf shows an already-exists
        // toast and returns -1 without launching anything.
        if (usestyle == USESTYLE_ADD_TO_SHELF && bookDao.isExist(ssid)) {
            ToastUtil.showMessage(getActivity(), "这本书已经存在!");
            return -1;
        }

        currentSsid = ssid;

        try {
            LogFacade.build().v("book", "--------" + bookProtocol);

            Intent intent = new Intent();
            // NO_HISTORY keeps PathRequestActivity off the back stack once the user leaves it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.setClass(getActivity(), PathRequestActivity.class);
            intent.putExtra("bookProtocal", bookProtocol);
            // The same uid is sent under both userName and extra_user_name.
            String userName = ScholarshipManager.getInstance().getValidUid();
            intent.putExtra("userName", userName);
            intent.putExtra("uniqueId", uniqueId);
            intent.putExtra("page_type", pageType);
            intent.putExtra("page_no", pageNo);
            intent.putExtra("extra_user_name", userName);

            intent.putExtra("extra_cloud_svr", "https://cloud.example/cloud");
            if (CommonUtils2.isNotBlank(statisticExt)){
                intent.putExtra("statisticExt",statisticExt);
            }
            // The result arrives in onActivityResult under REQUEST_PATH. If PathRequestActivity
            // cannot be started, the exception is swallowed and usestyle is still returned.
            getActivity().startActivityForResult(intent, REQUEST_PATH);
        } catch (android.content.ActivityNotFoundException e) {
        }
        return usestyle;
    }

    /**
     * Runs the same validation and launch as openBook, and additionally sets courseChapterBook to
     * true and adds the startPage extra for PathRequestActivity.
     */
    public int openCourseChapterBook(String bookProtocol, int pageType, int pageNo, int startPage) {
        int usestyle = 0;
        String ssid = null;

        try {
            Uri uri = Uri.parse(bookProtocol);
            ssid = uri.getQueryParameter("ssid");
            usestyle = Integer.parseInt(uri.getQueryParameter("usestyle"));
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        if (TextUtils.isEmpty(ssid)) {
            return -1;// 无法解析出ssid的，不应该
        }

        if (usestyle == USESTYLE_ADD_TO_SHELF && bookDao.isExist(ssid)) {
            ToastUtil.showMessage(getActivity(), "这本书已经存在!");
            return -1;
        }
        currentSsid = ssid;

        try {
            LogFacade.build().v("book", "--------" + bookProtocol);

            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.setClass(getActivity(), PathRequestActivity.class);
            intent.putExtra("bookProtocal", bookProtocol);
            String userName = ScholarshipManager.getInstance().getValidUid();
            intent.putExtra("userName", userName);
            intent.putExtra("uniqueId", uniqueId);
            intent.putExtra("page_type", pageType);
            intent.putExtra("page_no", pageNo);

            intent.putExtra("courseChapterBook", true);
            intent.putExtra("startPage", startPage);
            intent.putExtra("extra_user_name", userName);

            intent.putExtra("extra_cloud_svr", "https://cloud.example/cloud");
            if (CommonUtils2.isNotBlank(statisticExt)){
                intent.putExtra("statisticExt",statisticExt);
            }
            getActivity().startActivityForResult(intent, REQUEST_PATH);
        } catch (android.content.ActivityNotFoundException e) {
        }
        return usestyle;
    }

    public boolean addToShelf(PathResponse resData, String bookProtocol) {
        Book book = new Book();
        book.setTitle(resData.getBookName());
        book.setAuthor(resData.getAuthor());
        book.setSsid(resData.getSSId());
        book.setPublisher(resData.getPublisher());
        book.setPublishdate(resData.getPublishDate());
        book.setPageNum(resData.getPages());

        // The cover comes from the protocol's coverurl parameter and is empty when that parameter
        // is absent.
        book.setCover(UrlBuilder.getParameter(bookProtocol, "coverurl", ""));
        book.setBookProtocol(bookProtocol);


        // 处理书的类型是epub的情况
        if (null != resData.getMediaType() && resData.getMediaType().equals("book/epubpdg")) {
            // Media type book/epubpdg maps to book type 5; the else branch gives 0 to every other
            // type and to a missing type.
            book.setBookType(5);
        } else {
            book.setBookType(0);
        }

        String pdzUrl = resData.getPdzUrl();
        // Without a file URL nothing is saved or downloaded, and the caller shows no confirmation.
        if (pdzUrl == null) {
            return false;
        }

        // An empty ssid also leads to a false return.
        if (!TextUtils.isEmpty(book.getSsid())) {
            // UnsupportedEncodingException from URLEncoder is a subclass of IOException, so an
            // encoding failure skips the downloads and returns false.
            try {
                int pos = pdzUrl.lastIndexOf('/');
                if (pos > -1) {
                    pdzUrl = pdzUrl.substring(0, pos + 1) + URLEncoder.encode(pdzUrl.substring(pos + 1), "utf-8");
                }
                book.setPdzUrl(pdzUrl);
                // The classification is read from the ssreader preferences at the moment of
                // adding, and is null when none was ever stored.
                book.setClassify(prefs.getString("classify", null));
                downloadProvider.downloadBookToPath(book, bookDao, null);

                // The cover is fetched to the path BookPathUtils gives for this book, keyed by the
                // book's ssid.
                downloadProvider.downloadCover(getActivity(), String.valueOf(book.getSsid()), book.getCover(), BookPathUtils.getBookCoverFile(getActivity(), book).getAbsolutePath());
                return true;
            } catch (IOException e) {
            }
        }
        return false;
    }

	/**
	 * The negative button opens the bookshelf and the positive button has no listener. The dialog
	 * is registered with PopupManager once it is shown.
	 */
	public void showResMessageDialog(int rid) {
		final Activity context = getActivity();
		CustomerDialog dialog = new CustomerDialog(context);
		dialog.addMessage(rid);
		dialog.setNegativeButton(R.string.goto_bookshelf,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openBookShelf();
					}
				});
		dialog.setPositiveButton(R.string.i_know, null);
		dialog.show();
		PopupManager.getInstance().addDialog(dialog);
	}

	/**
	 * Same dialog as showResMessageDialog, but with a literal message instead of a string
	 * resource.
	 */
	public void showMessageDialog(String message) {
		final Activity context = getActivity();
		CustomerDialog dialog = new CustomerDialog(context);
		dialog.addMessage(message);
		dialog.setNegativeButton(R.string.goto_bookshelf,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openBookShelf();
					}
				});
		dialog.setPositiveButton(R.string.i_know, null);
		dialog.show();
		PopupManager.getInstance().addDialog(dialog);
	}
	/**
	 * A plain AlertDialog with only an acknowledge button, also registered with PopupManager.
	 */
	public void showUnsupportedDialog() {
		final Activity context = getActivity();
		Dialog dlg = new AlertDialog.Builder(context).setMessage("暂不支持的资源类型!").setPositiveButton(R.string.i_know, null).create();
		dlg.show();
		PopupManager.getInstance().addDialog(dlg);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PATH) {
			// Every code other than RESULT_OK, including a cancel, goes to pathHandler; an OK
			// result that carries no data is ignored.
			if (resultCode != RESULT_OK) {
				//失败
				pathHandler.sendEmptyMessage(resultCode);
			} else if (resultCode == RESULT_OK && data != null) {
				// 添加路径成功
				int usestyle = data.getIntExtra("usestyle", -1);
				// usestyle is read from the returned intent, defaulting to -1, and not from the
				// value openBook returned.
				PathResponse response = (PathResponse) data.getSerializableExtra("response");
				String bookProcotol = data.getStringExtra("bookProtocal");

				if (usestyle == USESTYLE_TRIAL) {
					// 试读无需处理
				} else if (usestyle == USESTYLE_ADD_TO_SHELF) {
					// The confirmation dialog appears only when addToShelf managed to queue the
					// download.
					if(addToShelf(response, bookProcotol)){
						showResMessageDialog(R.string.already_add_to_bookshelf);
					}
				}
			}
		}
	}
}
