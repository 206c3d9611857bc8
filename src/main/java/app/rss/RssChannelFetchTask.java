/*
 * Fetches a channel list from the url given as the first parameter and tags each channel with
 * resource type 2. Each channel is streamed to the listener as progress, and the final result says
 * whether any channel arrived.
 */
package app.rss;

import com.elnoren.mobile.rss.RssChannelInfo;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskListener;

import java.util.ArrayList;
import java.util.List;

public class RssChannelFetchTask extends MyAsyncTask<String, RssChannelInfo, Boolean>
{
	public TaskListener listener;
	
	public RssChannelFetchTask(TaskListener l)
	{
		this.listener = l;
	}
	
	@Override
	public void onPreExecute()
	{
		if (listener != null)
			listener.onPreExecute();
	}
	
	@Override
	public void setAsyncTaskListener(TaskListener l)
	{
		this.listener = l;
	}
	
	@Override
	public Boolean doInBackground(String... params)
	{
		String url = params[0];
		
		List<RssChannelInfo> list = new ArrayList<RssChannelInfo>();
		// The parser fills the list in place and its return value is ignored, so only an empty
		// list signals failure.
		RssJsonParser.loadNpChannelList(url, list); 
		
		if (list.size() > 0)
		{
			for (RssChannelInfo info : list)
			{
				info.setResourceType(2);
				publishProgress(info);
			}
			
			return true;
		}
		
		return false;
	}
	
	@Override
	public void onPostExecute(Boolean r)
	{
		super.onPostExecute(r);
		
		if (listener != null)
			listener.onPostExecute(r);
		
		// The listener is dropped once the result is delivered.
		this.listener = null;
	}
	
	@Override
	public void onProgressUpdate(RssChannelInfo... values)
	{
		if (isCancelled())
			return;
		
		if (listener != null)
			listener.onUpdateProgress(values[0]);
	}
}
