/*
 * Fetches a message list from a URL off the main thread through the androidx Loader framework and
 * parses it into a MessageTDataList. The URL comes from the Bundle under URL_KEY. Every failure
 * becomes a result with result 0 and an error message instead of an exception, and a successful
 * result always has non-null data and a non-null list.
 */
package com.elnoren.mobile.chat;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.content.AsyncTaskLoader;

import com.elnoren.library.network.ApiDataEmptyException;
import com.gartetor.R;
import com.gartetor.util.StringUtils3;
import app.error.ErrorMessages;
import app.sso.HttpHelper;
import app.content.GsonHolder;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class MessageDataListLoader extends AsyncTaskLoader<MessageTDataList> {

	public static final String URL_KEY = "url";

	public Context context;
	public String requestUrl;
	public Class dataClass;

	public MessageDataListLoader(Context context, Bundle bundle, Class clazz) {
		super(context);
		this.context = context;
		if (bundle != null) {
			this.requestUrl = bundle.getString(URL_KEY);
		}
		dataClass = clazz;
	}

	/**
	 * Builds a ParameterizedType by hand with no owner type. For example, type(List.class,
	 * String.class) stands for List<String>, a form Gson accepts for generic parsing.
	 */
	public static ParameterizedType type(final Class raw, final Type... args) {
		return new ParameterizedType() {
			public Type getRawType() {

				return raw;
			}

			public Type[] getActualTypeArguments() {
				return args;
			}


			@Override
			public Type getOwnerType() {
				return null;
			}
		};
	}
	
	@Override
	public MessageTDataList loadInBackground() {
		MessageTDataList taskDataList = null;
		try {
			// A missing URL, which includes the case where no bundle was given, returns an error
			// result with a string resource message and makes no network call.
			if (StringUtils3.isEmpty(requestUrl)) {
				return buildErrorResult(context, null, context.getString(R.string.exception_url_is_empty));
			}
			
			final String json = HttpHelper.getText(requestUrl);
			if(StringUtils3.isEmpty(json)){
				throw new ApiDataEmptyException();
			}
			taskDataList = GsonHolder.gson().fromJson(json, MessageTDataList.class);
			if(taskDataList.getData() == null){
				taskDataList.setData(new MessageTList());
			}
			if(taskDataList.getData().getList() == null){
				taskDataList.getData().setList(new ArrayList<>());
			}

		} catch (Exception e) {
			e.printStackTrace();
			taskDataList = buildErrorResult(context, e, null);
		}
		return taskDataList;
	}

	public MessageTDataList buildErrorResult(Context context, Exception e, String errorMsg) {
		MessageTDataList taskDataList = new MessageTDataList();
		taskDataList.setResult(0);
		if (e != null) {
			taskDataList.setErrorMsg(ErrorMessages.getMessage(e));
		} else {
			taskDataList.setErrorMsg(errorMsg);
		}
		return taskDataList;
	}

	/**
	 * Starts a fresh load every time the loader starts; an earlier result is not reused.
	 */
	@Override
	public void onStartLoading() {
		forceLoad();
	}

}
