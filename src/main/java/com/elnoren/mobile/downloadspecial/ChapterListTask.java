/*
 * Downloads a chapter list off the main thread and reports it through ChapterListListener.
 * doInBackground fetches the url with HttpUtil2 and parses the body into a ChapterItem with Gson.
 * It returns null for an empty url, an empty response or malformed JSON. onPostExecute then passes
 * the chapter list and message on a success code, the server error message on any other code, or a
 * fixed failure text on null. Each callback is skipped while no listener is set.
 */
package com.elnoren.mobile.downloadspecial;

import app.content.GsonHolder;
import com.elnoren.mobile.downloadspecial.bean.ChapterItem;
import com.elnoren.mobile.downloadspecial.bean.ChildrenBean;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.HttpUtil2;
import com.gartetor.util.StringUtils3;
import com.google.gson.JsonParseException;

import java.util.ArrayList;

public class ChapterListTask extends MyAsyncTask<Void, String, ChapterItem>{
	/**
	 * Only this result code counts as success; any other value is reported through error with the
	 * item's error message.
	 */
	public static final int RESULT_SUCCESS = 1;
	public String url;

	public interface ChapterListListener {
		void start();
		void error(String message);
		void onChapterListLoaded(ArrayList<ChildrenBean> chapterList, String msg);
	}
	public ChapterListListener listener;
	
	public ChapterListTask(String url){
        this.url = url;
	}
	
	  @Override
	    public void onPreExecute() {
	        super.onPreExecute();
	        if(listener!=null){
	        	listener.start();
	        }
	  }
	  @Override
	    public ChapterItem doInBackground(Void... params) {
		  if(!StringUtils3.isEmpty(url)){
			  String result = HttpUtil2.get(url);
        	  if(!StringUtils3.isEmpty(result)){
				  // Malformed JSON also returns null, which onPostExecute reports as a generic failure.
				  try {
					  return GsonHolder.gson().fromJson(result, ChapterItem.class);
				  } catch (JsonParseException e) {
					  return null;
				  }
        	  }
		  }
		return null;
	}
	  @Override
	    public void onPostExecute(ChapterItem result) {
	        super.onPostExecute(result);
	        if (result!=null){
	        		// A parsed item with a non-success code carries its own error text, unlike the
	        		// null case below.
	        		if(result.getResult()==RESULT_SUCCESS){
	        			if(listener!=null){
	                        listener.onChapterListLoaded(result.getData().getList(),result.getMsg());
	        			}
	        		}else{
	        			if(listener!=null){
	        				listener.error(result.getErrorMsg());
	        			}
	        		}
	        }else{
    			if(listener!=null){
    				listener.error("获取章节列表失败!!!");
    			}
	        }
	  }
	  
	  public void setChapterListListener(ChapterListListener listener){
		  this.listener = listener;
	  }
	  
	
}
