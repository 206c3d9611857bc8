/*
 * Runs a SearchRequest for a given URL and returns one of three results: the item count, the
 * server's total count, or the loaded request itself. Each method builds a fresh request and calls
 * loadData(), treating 0 as success; any other code gets its own debug log line.
 */
package app.video.db;

import com.elnoren.android.log.LogFacade;

import app.video.loader.SearchRequest;

public class SearchDataFetcher
{

	public static final String TAG = "SearchData";

	public int fetchItemCount( String search )
	{
		SearchRequest mRequest = new SearchRequest();
		mRequest.setUrl( search );
		int result = mRequest.loadData();
		// Codes -1, 1 and 2 are logged separately and every other non-zero code shares the last
		// branch; the method then returns -1.
		if( result != 0 )
		{
			if( result == -1 )
			{
				LogFacade.getInstance().d( TAG, "初始化失败！-get-CategoryData" );
			}
			else if( result == 1 )
			{
				LogFacade.getInstance().d( TAG, "下载失败！-get-CategoryData" );
			}
			else if( result == 2 )
			{
				LogFacade.getInstance().d( TAG, "数据长度为0-get-CategoryData" );
			}
			else
			{
				LogFacade.getInstance().d( TAG, "解析失败！-get-CategoryData" );
			}
			return -1;
		}
		return mRequest.getResults().size();
	}
	/**
	 * Holds this fetcher's monitor, which wait() requires. A non-zero code is only logged; the
	 * method still blocks until another thread calls notify or notifyAll on this same instance,
	 * then returns getTotalCount(). Interruption yields -1.
	 */
	public synchronized int getDataCountOfServer( final String search )
    {
		try
		{
			SearchRequest mRequest = new SearchRequest();
			mRequest.setUrl( search );
			int result = mRequest.loadData();
			if( result != 0 )
			{
				if( result == -1 )
				{
					LogFacade.getInstance().d( TAG, "初始化失败！- get-DataCountOfServer" );
				}
				else if( result == 1 )
				{
					LogFacade.getInstance().d( TAG, "下载失败！- get-DataCountOfServer" );
				}
				else if( result == 2 )
				{
					LogFacade.getInstance().d( TAG, "数据长度为0 - get-DataCountOfServer" );
				}
				else
				{
					LogFacade.getInstance().d( TAG, "解析失败！- get-DataCountOfServer" );
				}
			}
        	wait();
			return mRequest.getTotalCount();
		}
		catch( InterruptedException e )
		{
			e.printStackTrace();
		}
        return -1;
    }
	
	public SearchRequest requestSearch( final String search )
	{
		SearchRequest mRequest = new SearchRequest();
		mRequest.setUrl( search );
		int result = mRequest.loadData();
		if( result != 0 )
		{
			if( result == -1 )
			{
				LogFacade.getInstance().d( TAG, "初始化失败！- get-DataCountOfServer" );
			}
			else if( result == 1 )
			{
				LogFacade.getInstance().d( TAG, "下载失败！- get-DataCountOfServer" );
			}
			else if( result == 2 )
			{
				LogFacade.getInstance().d( TAG, "数据长度为0 - get-DataCountOfServer" );
			}
			else
			{
				LogFacade.getInstance().d( TAG, "解析失败！- get-DataCountOfServer" );
			}
			// Callers get null on any failure code, otherwise the loaded request to read results
			// from.
			return null;
		}
		return mRequest;
	}
}
