/*
 * Keeps chat HTTP requests in the zalveto_chat_http SQLite table and replays them, oldest first,
 * on one background SendThread. start creates that thread for a database, sendRequest stores a
 * request through it and wakes it, and stop discards it. Each pass of the loop reads one row,
 * sends it, and then deletes it, counts a retry or waits, depending on the result code. The waits
 * use the thread's monitor, which addRequest notifies.
 */
package com.calvodor.chat.impl;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.calvodor.chat.db.RequestDao;
import com.calvodor.sdkbase.ZalveTo;
import com.calvodor.sdkbase.ZalveToLog;
import com.calvodor.sdkbase.Request;
import com.calvodor.sdkbase.Result;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpCacheSend
{
	private String TAG = getClass().getSimpleName();

	private final static int MAX_RETRY_COUNT = 5;

	private SendThread sendThread;

	/**
	 * After stop, or before any start, the request is neither sent nor stored; only a warning is
	 * logged.
	 */
	public synchronized void sendRequest(Request req)
	{
		if (sendThread != null)
		{
			sendThread.addRequest(req);
		}
		else
		{
			ZalveToLog.w(TAG, "sendRequest but sendThread was null.");
		}
	}

	/**
	 * Any previous worker is interrupted, which clears its running flag so it leaves its loop at
	 * the next check. A new worker is then created for the given database.
	 */
	public synchronized void start(SQLiteDatabase db)
	{
		if (sendThread != null)
		{
			sendThread.interrupt();
		}
		sendThread = new SendThread(db);
		sendThread.setName("HttpCacheSend");
		sendThread.start();
	}

	public synchronized void stop()
	{
		if (sendThread != null)
		{
			sendThread.interrupt();
			sendThread = null;
		}
	}

	@NBSInstrumented
	public class SendThread extends Thread
	{
		private final SQLiteDatabase db;

		private AtomicBoolean running = new AtomicBoolean(false);

		private long id;

		private int retryCnt;

		private final RequestDao requestDao;

		public SendThread(SQLiteDatabase db)
		{
			this.db = db;
			this.requestDao = new RequestDao(db);
		}

		/**
		 * Waits on this thread's monitor for up to timeout milliseconds, and a notify from
		 * addRequest ends the wait early. An interrupt is caught here, and run then sees the
		 * cleared running flag.
		 */
		private void rest(long timeout)
		{
			synchronized (SendThread.this)
			{
				try
				{
					SendThread.this.wait(timeout);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}

		public void addRequest(Request request)
		{
			long reqId = requestDao.insertRequest(request);
			ZalveToLog.d(TAG, "insert new req id = " + reqId);
			synchronized (SendThread.this)
			{
				SendThread.this.notify();
			}
		}

		@Override
		public void interrupt()
		{
			// The flag is cleared before interrupting so that the loop condition is already false
			// when the interrupted wait returns to run.
			running.set(false);
			super.interrupt();
		}

		/**
		 * Fetches a single row, ordered by create_time and then _id, so rows created at the same
		 * time go in insert order. The parameter column is a JSON array of key/value objects that
		 * fills request.params, and an empty column gives empty params. A JSONException makes this
		 * return null, which run treats like an empty queue.
		 */
		public Request next()
		{
			Cursor c = null;
			if (db instanceof SQLiteDatabase)
			{
				c = NBSSQLiteInstrumentation.query(db, "zalveto_chat_http", null, null, null, null, null,
						"create_time ASC, _id ASC", "1");
			}
			else
			{
				c = db.query("zalveto_chat_http", null, null, null, null, null, "create_time ASC, _id ASC", "1");
			}

			if (c != null)
			{
				try
				{
					if (c.moveToFirst())
					{
						id = c.getLong(c.getColumnIndex("_id"));
						retryCnt = c.getInt(c.getColumnIndex("request_count"));
						String url = c.getString(c.getColumnIndex("url"));
						int type = c.getInt(c.getColumnIndex("type"));

						Request request = new Request(type, ZalveTo.getAPIHost(), url);
						request.method = Request.Method.valueOf(c.getString(c.getColumnIndex("method")));
						request.params = new HashMap<>();
						request.requestType = Request.RequestType
								.valueOf(c.getString(c.getColumnIndex("request_type")));
						request.requesterId = c.getString(c.getColumnIndex("request_id"));

						String parameterJson = c.getString(c.getColumnIndex("parameter"));
						if (!TextUtils.isEmpty(parameterJson))
						{
							JSONArray jsons = new JSONArray(parameterJson);
							int len = jsons.length();

							for (int i = 0; i < len; i++)
							{
								JSONObject json = jsons.getJSONObject(i);
								request.params.put(json.getString("key"), json.getString("value"));
							}
						}
						return request;
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				finally
				{
					c.close();
				}
			}

			return null;
		}

		@Override
		public void run()
		{
			super.run();

			while (running.get())
			{
				Request req = next();

				if (req != null)
				{
					ZalveToLog.d(TAG, "retry cnt = " + retryCnt + ", maxRetryCnt = " + MAX_RETRY_COUNT);

					// With MAX_RETRY_COUNT at 5, a row whose request_count is 5 is still sent; at
					// 6 or more it is deleted unsent.
					if (retryCnt > MAX_RETRY_COUNT)
					{
						int delId = requestDao.delRequest(id);

						ZalveToLog.w(TAG, "retry cnt timeout ,so delete  req delId = " + delId);
						continue;
					}

					// Result code 0 removes the row, and 9997 retries the same row after 100 ms. A
					// null result or code 1 or 2 retries after 5 s without counting. Any other
					// code counts a retry and waits 5 s.
					Result r = ZalveTo.directChatRequest(req);

					if (r != null && r.getResultCode() == 0)
					{
						int delId = requestDao.delRequest(id);

						ZalveToLog.d(TAG, "delete a req delId = " + delId);
					}
					else if (r != null && r.getResultCode() == 9997)
					{
						// 服务器繁忙，返回9997时，轮询时间设定为100毫秒
						ZalveToLog.d(TAG, "server was busy, so wait 100 ms.");
						rest(100);
					}
					else if (r == null || r.getResultCode() == 1 || r.getResultCode() == 2)
					{
						// 网络错误，轮询时间设定为5秒
						ZalveToLog.w(TAG, "request errorCode = " + (r == null ? "null" : String.valueOf(r.getResultCode())));
						rest(5 * 1000);
					}
					else
					{
						int affetedRowCount = requestDao.increatedRequestId(id);
						ZalveToLog.w(TAG, "not network error code so add retry count,, request errorCode = "
								+ r.getResultCode() + ", increateId = " + affetedRowCount);

						rest(5 * 1000);
					}
				}
				else
				{
					// Nothing is queued, so the thread sleeps up to 30 s unless addRequest wakes
					// it sooner.
					rest(30 * 1000);
				}
			}
		}

		@Override
		public synchronized void start()
		{
			running.set(true);
			super.start();
		}
	}
}
