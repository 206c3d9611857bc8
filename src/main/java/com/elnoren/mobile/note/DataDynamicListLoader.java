/*
 * Loader that runs an HTTP GET for a URL taken from a Bundle and parses the JSON reply into a
 * TDataDynamicList of dataClass items. Each start forces a fresh load. An empty URL, an empty
 * reply or any exception, including one from parsing, becomes a result with result 0 and an error
 * message, so loadInBackground always returns an object.
 */
package com.elnoren.mobile.note;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.content.AsyncTaskLoader;

import app.sso.HttpHelper;
import app.content.GsonHolder;

import com.elnoren.mobile.note.bean.TDataDynamicList;
import com.gartetor.R;
import com.gartetor.to.TDynamicList;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.StringUtils3;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

@Deprecated
public class DataDynamicListLoader<T> extends AsyncTaskLoader<TDataDynamicList<T>> {
	
	public boolean pendingFlag;
	public String url;
	public List<NameValuePair> nameValuePairs;
	public Class dataClass;
	public boolean saveCookies;
	public Bundle params;
	
	public Context context;
	
	public DataDynamicListLoader(Context context, Bundle params, Class dataClazz, boolean bSaveCookies) {
		super(context);
		this.context = context;
		// The Bundle must hold "url" as a string and may hold "nameValuePairs" as a serialisable
		// list, and the whole Bundle is also kept in params.
		url = params.getString("url");
		nameValuePairs = (List<NameValuePair>)params.getSerializable("nameValuePairs");
		dataClass = dataClazz;
		saveCookies = bSaveCookies;
		this.params = params;
	}
	
	@Override
	public void onStartLoading() {
		// Forces a load every time the loader starts, without reusing an earlier result, so each
		// restart repeats the request.
		forceLoad();
	}

	@Override
	public TDataDynamicList<T> loadInBackground() {
		
		TDataDynamicList<T> list = null;
		try {
			if (StringUtils3.isEmpty(url)) {
				return buildErrorResult(context, null, context.getString(R.string.exception_url_is_empty));
			}
			
			String ret = null;
			if(nameValuePairs != null) {
				
				Map<String, String> obj = new HashMap<String, String>();
				// Pairs are passed as a map, so a repeated name keeps only its last value.
				for (NameValuePair p : nameValuePairs) {
					obj.put(p.getName(), p.getValue());
				}
				ret = HttpHelper.getTextWithQuery(url, obj);
			} else {
				ret = HttpHelper.getText(url);
			}
			if (StringUtils3.isEmpty(ret)) {
				return buildErrorResult(context, null, context.getString(R.string.exception_data_get_error));
			}
			
			// Builds the type TDataDynamicList of dataClass at runtime so Gson maps the list items
			// to dataClass instead of generic maps.
			ParameterizedType type = type(TDataDynamicList.class, dataClass);
			list = (TDataDynamicList<T>)GsonHolder.gson().fromJson(ret, type);
			// A missing data object or list is replaced by an empty one, so callers can read
			// getData().getList() without null checks.
			if(list.getData() == null) {
				list.setData(new TDynamicList<T>());
			}
			if(list.getData().getList() == null) {
				list.getData().setList(new ArrayList<T>());
			}
		} catch (Exception e) {
			e.printStackTrace();
			return buildErrorResult(context, e, null);
		}
		
		return list;
	}
	
	/**
	 * Minimal ParameterizedType with no owner type, enough for Gson to resolve raw with the given
	 * type arguments.
	 */
	public static ParameterizedType type(final Class raw, final Type... args) {
	    return new ParameterizedType() {
	        public Type getRawType() {
	            return raw;
	        }

	        public Type[] getActualTypeArguments() {
	            return args;
	        }
	        
	        public Type getOwnerType() {
	            return null;
	        }
	    };
	}
	
	/**
	 * Result code 0 marks failure, and the message comes from the exception when one is given,
	 * otherwise from errMsg.
	 */
	public TDataDynamicList<T> buildErrorResult(
			Context context, Exception e, String errMsg) {
		TDataDynamicList<T> list = new TDataDynamicList<T>();
		list.setResult(0);
		if (e != null) {
			list.setErrorMsg(ImageLoader2.getErrorMessage(context, e));
		} else {
			list.setErrorMsg(errMsg);
		}
		return list;
	}
}
