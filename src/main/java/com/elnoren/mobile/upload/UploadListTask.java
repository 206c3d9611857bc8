/*
 * Fetches one page of uploaded entries from a URL and parses the JSON reply into UploadFileInfo
 * objects and paging data. The TaskListener's onPreExecute runs first. Each parsed entry then goes
 * to onUpdateProgress one at a time, and the page data goes to onPostExecute. Every callback
 * checks that the listener is not null.
 */
package com.elnoren.mobile.upload;

import com.elnoren.upload.entity.UploadFileInfo;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskListener;
import com.gartetor.util.HttpUtil2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import page.PageInfo2;

public class UploadListTask extends MyAsyncTask<String, UploadFileInfo, PageInfo2> {

	public TaskListener listener;
	
	public UploadListTask(TaskListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onPreExecute() {
		if (listener != null) {
			listener.onPreExecute();
		}
	}

	@Override
	public PageInfo2 doInBackground(String... arg0) {
		List<UploadFileInfo> books = new ArrayList<UploadFileInfo>();
		// Only the first argument is used, as the URL. All entries are parsed first and then
		// published one by one.
		PageInfo2 pageInfo = parseResult(arg0[0], books);
		if (books.size() > 0) {
			for (UploadFileInfo book : books) {
				publishProgress(book);
			}
		}
		return pageInfo;
	}
	
	public static PageInfo2 parseResult(String url, List<UploadFileInfo> books) {
		String result = HttpUtil2.get(url);
		// A failed fetch yields a null page rather than an empty one, so onPostExecute can receive
		// null.
		if (result == null){
			return null;
		}
		PageInfo2 pageInfo = null;
		try {
			JSONObject resultJson = new JSONObject(result);
			int isSuccess = resultJson.optInt("result");
			pageInfo = new PageInfo2();
			// A "result" of 0, or a missing key (optInt defaults to 0), returns a page with
			// pageCount 0 and adds no entries.
			if (isSuccess == 0){
				pageInfo.setPageCount(0);
				return pageInfo;
			}
			
			JSONObject infoJson = resultJson.optJSONObject("msg");
			JSONArray resultArray = infoJson.optJSONArray("results");
			for (int i = 0; i < resultArray.length(); i++) {
				JSONObject bookInfo = resultArray.getJSONObject(i);
				UploadFileInfo bookDownInfo = new UploadFileInfo();
				// Only showname, author and inserttime are read. A missing field becomes an empty
				// string or 0.
				bookDownInfo.setTitle(bookInfo.optString("showname"));
				bookDownInfo.setAutor(bookInfo.optString("author"));
				bookDownInfo.setUploadTime(bookInfo.optLong("inserttime"));
				books.add(bookDownInfo);
			}
			pageInfo.setTotalCount(infoJson.optInt("totalCount"));
			pageInfo.setPageCount(infoJson.optInt("pageCount"));
			pageInfo.setCurrentPage(infoJson.optInt("cpage"));
			pageInfo.setPageSize(infoJson.optInt("pageSize"));
		} catch (JSONException e) {
			// On a JSON error the page built so far is returned, and entries parsed before the
			// error stay in the list.
			e.printStackTrace();
		}
		return pageInfo;
	}
	
	@Override
	public void onProgressUpdate(UploadFileInfo... values) {
		// Entries published after cancellation never reach the listener.
		if (isCancelled()) {
			return;
		}
		if (listener != null) {
			listener.onUpdateProgress(values[0]);
		}
		
	}

	@Override
	public void onPostExecute(PageInfo2 result) {
		if (listener != null) {
			listener.onPostExecute(result);
		}
	}
	
	@Override
	public void setAsyncTaskListener(TaskListener listener) {
		this.listener = listener;
	}

}
