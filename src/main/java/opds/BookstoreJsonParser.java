/*
 * Fetches JSON with HttpUtil2.get and turns it into catalog names, hot-book groups, the detail of
 * one group, and a page of catalog books. Every method reads the same envelope: an integer
 * "result" that decides whether to go on, and a "msg" object whose "list" array holds the items. A
 * failed fetch or a rejected result gives an empty list, false or null. A JSONException is printed
 * and swallowed, so items parsed before it can stay in the collections the caller passed in. All
 * methods are static and keep no state between calls.
 */
package opds;

import com.gartetor.bookstore.document.BaseBookInfo;
import com.gartetor.bookstore.document.BookInfo;
import com.gartetor.bookstore.document.HotBookGroup;
import com.elnoren.mobile.rss.RssCataInfo;
import com.gartetor.bookstore.document.BookInfo;
import page.PageInfo2;
import com.gartetor.util.DocumentNameUtils;
import com.gartetor.util.HttpUtil2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookstoreJsonParser {
	/**
	 * Each string in msg.list becomes one RssCataInfo whose name and id are both that string and
	 * whose sort order is its array index. For example ["A","B"] gives (A, A, 0) and (B, B, 1).
	 */
	public static List<RssCataInfo> parseCatalogList(String url) {
		List<RssCataInfo> cataInfos = new ArrayList<RssCataInfo>();
		String jsonString = HttpUtil2.get(url);
		if (jsonString == null) {
			return cataInfos;
		}
		try {
			JSONObject rootObject = new JSONObject(jsonString);
			// optInt gives 0 when "result" is missing or not numeric, so a response without the
			// field is rejected like an explicit 0.
			int result = rootObject.optInt("result");
			if (result == 0) {
				return cataInfos;
			}
			JSONObject msgObject = rootObject.optJSONObject("msg");
			JSONArray cataArray = msgObject.optJSONArray("list");
			for (int i = 0; i < cataArray.length(); ++i) {
				RssCataInfo cata = new RssCataInfo();
				cata.setCataName(cataArray.getString(i));
				cata.setCataId(cataArray.getString(i));
				cata.setSorder(i);
				cataInfos.add(cata);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// On a JSONException this still returns the catalogs added before the bad element.
		return cataInfos;
	}
	
	/**
	 * Appends one HotBookGroup per element of msg.list to the caller's list and returns true only
	 * after every group is parsed.
	 */
	public static boolean parseHotBooks(String url, List<HotBookGroup> hotBookInfos) {
		String jsonString = HttpUtil2.get(url);
		if (jsonString == null) {
			return false;
		}
		try {
			JSONObject rootObject = new JSONObject(jsonString);
			int result = rootObject.optInt("result");
			// This check is stricter than in the other methods: any value but 1 fails here, not
			// just 0.
			if (result != 1) {
				return false;
			}
			JSONObject msgObject = rootObject.optJSONObject("msg");
			if (msgObject == null) {
				return false;
			}
			JSONArray hotBookGroups = msgObject.optJSONArray("list");
			for (int i = 0; i < hotBookGroups.length(); ++i) {
				JSONObject hotBookGroupObject = hotBookGroups.optJSONObject(i);
				HotBookGroup hotBookGroup = new HotBookGroup();
				// optString gives "" for a missing key and optInt gives 0, so absent fields become
				// empty values rather than failing.
				hotBookGroup.description = hotBookGroupObject.optString("description");
				hotBookGroup.name = hotBookGroupObject.optString("name");
				hotBookGroup.cataId = hotBookGroupObject.optInt("cataId");
				hotBookGroup.imageUrl = hotBookGroupObject.optString("image");
				JSONArray hotBooks = hotBookGroupObject.optJSONArray("list");
				List<BaseBookInfo> bookInfos = new ArrayList<BaseBookInfo>();
				for (int j = 0; j < hotBooks.length(); ++j) {
					BookInfo bookInfo = new BookInfo();
					JSONObject bookObject = hotBooks.optJSONObject(j);
					bookInfo.setAuthor(bookObject.optString("author"));
					bookInfo.setBookPath(bookObject.optString("downloadUrl"));
					bookInfo.setBookCover(bookObject.optString("bookCover"));
					bookInfo.setIssued(bookObject.optString("issued"));
					bookInfo.setDxid(bookObject.optString("dxid"));
					bookInfo.setSummary(bookObject.optString("summary"));
					bookInfo.setTitle(bookObject.optString("title"));
					bookInfo.setBookCls(bookObject.optString("bookType"));
					bookInfo.setFileType(bookObject.optString("fileType"));
					// The ssnum is derived from the download URL, so this call must come after
					// setBookPath.
					bookInfo.setSsnum(DocumentNameUtils.getSsid(bookInfo.getBookPath()));
					
					// Keeps the book's raw JSON text alongside the parsed fields.
					bookInfo.setJson(bookObject.toString());
					
					bookInfos.add(bookInfo);
				}
				// A group is added only after all its books are built, so an exception mid-group
				// leaves no half-filled group in the caller's list.
				hotBookGroup.books = bookInfos;
				hotBookInfos.add(hotBookGroup);
			}
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Fills the caller's group in place. Elements with type 1 become BookInfo type 1. Every other
	 * type becomes a type 2 series entry built from the nested "series" object. Books are replaced
	 * only when the whole list parses.
	 */
	public static boolean parseHotBookDetail(String url, HotBookGroup hotInfo) {
		String jsonString = HttpUtil2.get(url);
		if (jsonString == null) {
			return false;
		}
		try {
			JSONObject rootObject = new JSONObject(jsonString);
			int result = rootObject.optInt("result");
			if (result == 0) {
				return false;
			}
			JSONObject msgObject = rootObject.optJSONObject("msg");
			// name and image are overwritten before the list is read, so a later failure leaves
			// them changed while books keeps its old value.
			hotInfo.name = msgObject.optString("name");
			hotInfo.imageUrl = msgObject.optString("image");
			JSONArray cataArray = msgObject.optJSONArray("list");
			List<BaseBookInfo> bookInfos = new ArrayList<BaseBookInfo>();
			for (int i = 0; i < cataArray.length(); ++i) {
				JSONObject detailObject = cataArray.optJSONObject(i);
				// getInt throws when "type" is missing, which ends the whole parse with false
				// rather than skipping the element.
				if (detailObject.getInt("type") == 1) {
					BookInfo bookInfo = new BookInfo();
					bookInfo.setType(1);
					bookInfo.setAuthor(detailObject.optString("author"));
					bookInfo.setBookPath(detailObject.optString("downloadUrl"));
					bookInfo.setBookCover(detailObject.optString("bookCover"));
					bookInfo.setIssued(detailObject.optString("issued"));
					bookInfo.setDxid(detailObject.optString("dxid"));
					bookInfo.setSsnum(DocumentNameUtils.getSsid(bookInfo.getBookPath()));
					bookInfo.setSummary(detailObject.optString("summary"));
					bookInfo.setTitle(detailObject.optString("title"));
					bookInfo.setBookCls(detailObject.optString("bookType"));
					bookInfo.setFileType(detailObject.optString("fileType"));
					bookInfo.setJson(detailObject.toString());
					
					bookInfos.add(bookInfo);
				}else {
					BookInfo bookInfo = new BookInfo();
					bookInfo.setType(2);
					JSONObject seriesObject = detailObject.optJSONObject("series");
					// An element without a "series" object is skipped; the BookInfo made for it is
					// dropped.
					if (seriesObject == null) {
						continue;
					}
					bookInfo.setBookCover(seriesObject.optString("image2"));
					bookInfo.description = seriesObject.optString("description");
					bookInfo.setTitle(seriesObject.optString("name"));
					// Series id, 0 when absent.
					bookInfo.id = seriesObject.optInt("id");
					
					bookInfos.add(bookInfo);
				}
				
			}
			hotInfo.books = bookInfos;
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns null when the fetch fails or result is 0. Otherwise it returns a PageInfo2 whose
	 * paging counts come from msg, and the books are appended to bookList.
	 */
	public static PageInfo2 parseCatalogBooks(String cataUrl, List<BookInfo> bookList){
		String jsonString = HttpUtil2.get(cataUrl);
		if (jsonString == null) {
			return null;
		}
		PageInfo2 dls = null;
		try {
			JSONObject rootObject = new JSONObject(jsonString);
			int result = rootObject.optInt("result");
			// The PageInfo2 is built before the result check, but a result of 0 still returns null.
			dls = new PageInfo2();
			if (result == 0) {
				return null;
			}
			JSONObject msgObject = rootObject.optJSONObject("msg");
			JSONArray bookArray = msgObject.optJSONArray("list");
			for (int i = 0; i < bookArray.length(); ++i) {
				JSONObject obj = bookArray.getJSONObject(i);
				BookInfo bookInfo = new BookInfo();
				bookInfo.setAuthor(obj.optString("author"));
				bookInfo.setBookPath(obj.optString("downloadUrl"));
				bookInfo.setBookCover(obj.optString("bookCover"));
				bookInfo.setIssued(obj.optString("issued"));
				bookInfo.setDxid(obj.optString("dxid"));
				bookInfo.setSsnum(DocumentNameUtils.getSsid(bookInfo.getBookPath()));
				bookInfo.setSummary(obj.optString("summary"));
				bookInfo.setTitle(obj.optString("title"));
				// Only this method also reads "category".
				bookInfo.setCategory(obj.optString("category"));
				bookInfo.setBookCls(obj.optString("bookType"));
				bookInfo.setFileType(obj.optString("fileType"));
				bookInfo.setJson(obj.toString());
				
				// Books are appended to the caller's list as they are parsed; a JSONException
				// keeps the books already added and returns PageInfo2 with its paging fields unset.
				bookList.add(bookInfo);
			}
			// Paging fields are read only after the loop, and each falls back to 0 when missing.
			dls.setAllCount(msgObject.optInt("allCount"));
			dls.setPageCount(msgObject.optInt("pageCount"));
			dls.setPage(msgObject.optInt("page"));
			dls.setPageSize(msgObject.optInt("pageSize"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return dls;
	}

}
