/*
 * Runs three reader requests (book base info, catalog and chapter content) through Dispatch and
 * reports each outcome to an IObserver. Each public sync method sets the observer on its own
 * long-lived HttpRequestDelegate, calls onStart, and then posts a Runnable that passes that
 * delegate to an InterfaceRequest call. The delegate's interfaceNotify later turns the raw
 * response into a Result state or an error code. The single BookManager instance also holds a
 * cached Book for other code and provides a free-chapter check.
 */
package com.iflytek.business.content;

import android.content.Context;
import android.util.Log;

import com.iflytek.business.common.Result;
import com.iflytek.business.common.serverinterface.InterfaceRequest;
import com.iflytek.business.common.serverinterface.ServerInterface;
import com.iflytek.business.interfaces.HttpRequestDelegate;
import com.iflytek.ggread.GuGuApp;
import com.iflytek.ggread.net.NetworkDelegate.NetworkState;
import com.iflytek.pay.interfaces.IObserver;
import com.iflytek.util.handler.Dispatch;

import org.apache.http.Header;
import org.json.JSONObject;

public class BookManager
{
    protected final static String TAG = BookManager.class.getSimpleName();
    
    /**
     * Created on the first getInstance call and reused after that; the three delegates are its
     * fields, so every request of one kind goes through the same delegate object.
     */
    public static BookManager mInstance = null;
    /**
     * Set and read only through setCacheBook and getCacheBook; nothing in this class fills it from
     * a response.
     */
    private Book mCacheBook;
    Context mContext;
    
    /**
     * 获取同步阅读书籍基本信息的代理器
     */
    HttpRequestDelegate mSyncBookBaseInfoDelegate = new HttpRequestDelegate(){

        // ERROR and any state other than COMPLETE both call onError(4098); COMPLETE decodes the
        // body, sets mResult from its "status" field and calls onResult. mRequestObserver and
        // mResult come from HttpRequestDelegate, not from BookManager.
        @Override
        public void interfaceNotify(ServerInterface serverInterface, NetworkState state, int category, int service, byte[] result, int lenth,
                String tag, Header[] headers) {
           
            
            // The base handling runs first, before any observer here is notified.
            super.interfaceNotify(serverInterface, state, category, service, result, lenth, tag, headers);
            
            Log.d(TAG, "InterfaceNotify ");
            
            if ( state == NetworkState.ERROR )
            {
                
                if (mRequestObserver != null)
                {
                    mRequestObserver.onError(4098);
                }
            }
            else if ( state == NetworkState.COMPLETE )
            {
                String resultStr = null;
                // A null body or a length of 0 leaves resultStr null, and mResult then keeps
                // whatever state it already had when onResult is called.
                if ( result != null && lenth > 0 )
                {
                    try
                    {
                        resultStr = new String(result, "UTF-8");
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                
                if (resultStr != null)
                {
                    try
                    {
                        Log.d(TAG, "result json str : " + resultStr);
                        
                        JSONObject jsonObj = new JSONObject(resultStr);
                        
                        // getInt throws when "status" is missing or not numeric, and the catch
                        // below treats that the same as a failed status.
                        int tResult = jsonObj.getInt("status");
                        
                        if (InterfaceRequest.isRequestSuccess(tResult))
                        {
                            mResult.setState(Result.STATUS_SUCCESS);
                        }
                        else
                        {
                            mResult.setState(Result.STATUS_FAILED);
                        }
                        
                    }
                    catch ( Exception e)
                    {
                        // 当返回结果解析异常时，认为是结果异常
                        e.printStackTrace();
                        mResult.setState(Result.STATUS_FAILED);
                    }
                }
                
                // onResult is sent for every COMPLETE response, even one with an empty body, so
                // observers must check the state rather than assume success.
                if (mRequestObserver != null)
                {
                    mRequestObserver.onResult(mResult);
                }
            }
            else
            {
                if (mRequestObserver != null)
                {
                    mRequestObserver.onError(4098);
                }
            }
            
        }
        
        
    };
    
    
    /**
     * 阅读界面获取目录的代理器
     */
    HttpRequestDelegate mSyncCatalogDelegate = new HttpRequestDelegate(){

        // Handles responses the same way as the base-info delegate, including error code 4098, but
        // does not log the response text.
        @Override
        public void interfaceNotify(ServerInterface serverInterface, NetworkState state, int category, int service, byte[] result, int lenth,
                String tag, Header[] headers) {
           
            
            super.interfaceNotify(serverInterface, state, category, service, result, lenth, tag, headers);
            
            if ( state == NetworkState.ERROR )
            {
                
                if (mRequestObserver != null)
                {
                    mRequestObserver.onError(4098);
                }
            }
            else if ( state == NetworkState.COMPLETE )
            {
                String resultStr = null;
                if ( result != null && lenth > 0 )
                {
                    try
                    {
                        resultStr = new String(result, "UTF-8");
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                
                if (resultStr != null)
                {
                    try
                    {
                        JSONObject jsonObj = new JSONObject(resultStr);
                        
                        int tResult = jsonObj.getInt("status");
                        
                        if (InterfaceRequest.isRequestSuccess(tResult))
                        {
                            mResult.setState(Result.STATUS_SUCCESS);
                        }
                        else
                        {
                            mResult.setState(Result.STATUS_FAILED);
                        }
                        
                    }
                    catch ( Exception e)
                    {
                        // 当返回结果解析异常时，认为是结果异常
                        e.printStackTrace();
                        mResult.setState(Result.STATUS_FAILED);
                    }
                }
                
                if (mRequestObserver != null)
                {
                    mRequestObserver.onResult(mResult);
                }
            }
            else
            {
                if (mRequestObserver != null)
                {
                    mRequestObserver.onError(4098);
                }
            }
            
        }
        
        
    };
    
    /**
     * 阅读界面获取章节内容的代理器
     */
    HttpRequestDelegate mSyncChapterDelegate = new HttpRequestDelegate(){

        // Unlike the other two delegates, this one reports errors with 4099 instead of 4098 and
        // sets STATUS_EXCEPTION rather than STATUS_FAILED when the response cannot be parsed.
        @Override
        public void interfaceNotify(ServerInterface serverInterface, NetworkState state, int category, int service, byte[] result,
                int lenth, String tag, Header[] headers) {
           
            
            super.interfaceNotify(serverInterface, state, category, service, result, lenth, tag, headers);
            
            if ( state == NetworkState.ERROR )
            {
                
                if (mRequestObserver != null)
                {
                    mRequestObserver.onError(4099);
                }
            }
            else if ( state == NetworkState.COMPLETE )
            {
                String resultStr = null;
                if ( result != null && lenth > 0 )
                {
                    try
                    {
                        resultStr = new String(result, "UTF-8");
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                
                if (resultStr != null)
                {
                    try
                    {
                        JSONObject jsonObj = new JSONObject(resultStr);
                        
                        int tResult = jsonObj.getInt("status");
                        
                        if (InterfaceRequest.isRequestSuccess(tResult))
                        {
                            mResult.setState(Result.STATUS_SUCCESS);
                        }
                        else
                        {
                            mResult.setState(Result.STATUS_FAILED);
                        }
                        
                    }
                    catch ( Exception e)
                    {
                        // 当返回结果解析异常时，认为是结果异常
                        e.printStackTrace();
                        // STATUS_EXCEPTION lets a chapter observer tell an unreadable response
                        // from a server-reported failure; the other delegates turn both into
                        // STATUS_FAILED.
                        mResult.setState(Result.STATUS_EXCEPTION);
                    }
                }
                
                if (mRequestObserver != null)
                {
                    mRequestObserver.onResult(mResult);
                }
            }
            else
            {
                if (mRequestObserver != null)
                {
                    mRequestObserver.onError(4099);
                }
            }
            
        }
        
        
    };
    
    private BookManager()
    {
        // Holds the application context rather than an activity, and the posted runnables use it
        // to get each delegate's ServerInterface.
        mContext = GuGuApp.getApp();
    }
    
    public static BookManager getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new BookManager();
        }

        return mInstance;
    }
    
    public Book getCacheBook()
    {
        return mCacheBook;
        
    }
    
    /**
     *  判断某章是否免费
     * @param chapterSort 章节序号
     * @param freeChaptersCount 免费章节总数
     * @return 是否免费
     */
    public boolean isChapterFree(int chapterSort, String freeChaptersCount)
    {
    	// Starts as true, so a count that cannot be parsed, such as null or "abc", leaves the
    	// chapter free. With "20", chapterSort 19 is free and chapterSort 20 is not.
    	boolean free = true;
    	try
    	{
    		// 章节序号小于免费章节数即为免费章节
    		if ( chapterSort >= Integer.parseInt(freeChaptersCount) )
    		{
    			free =  false;    			
    		}
    	}
    	catch (Exception e)
    	{
			e.printStackTrace();
		}
    	return free;
    }
    
    public void setCacheBook(Book book)
    {
        mCacheBook = book;
        
    }
    
    /**
     * 同步阅读时，按contentId得到书籍的基本信息
     * 
     * @param observer
     * @param contentId  
     * @param deplay
     */
    public void syncBookBaseInfo(IObserver observer,final String contentId,long deplay)
    {
        // The observer is set before onStart and before the request is posted, so no response can
        // reach the delegate before its observer is in place; each later call sets the observer
        // again on this shared delegate.
        mSyncBookBaseInfoDelegate.setObserver(observer);
        if (observer != null)
        {
            observer.onStart();
        }
        // Passes the caller's deplay value to Dispatch, whereas the catalog and chapter methods
        // always pass 50.
        Dispatch.getInstance().postRunnableByExecutors(new Runnable()
        {
            @Override
            public void run()
            {
                // The ServerInterface is fetched inside the runnable, so it is taken when the
                // request is actually sent, not when it is queued.
                InterfaceRequest.PluginGetBookBaseInfo(mSyncBookBaseInfoDelegate.getServerInterface(mContext),
                        mSyncBookBaseInfoDelegate, contentId);
            }
        }, deplay);
        
    }

    /**
     * 阅读器获取目录
     * @param observer
     * @param contentId
     * @param pageIndex
     * @param pageSize
     */
    public void syncBookCatalog(IObserver observer, final String contentId, final int pageIndex ,final int pageSize)
    {
        mSyncCatalogDelegate.setObserver(observer);
        if (observer != null)
        {
            observer.onStart();
        }
        Dispatch.getInstance().postRunnableByExecutors(new Runnable()
        {
            @Override
            public void run()
            {
                // pageIndex and pageSize are passed through unchanged; no range check happens
                // here.
                InterfaceRequest.PluginGetCatalog(mSyncCatalogDelegate.getServerInterface(mContext),
                        mSyncCatalogDelegate, contentId, pageIndex, pageSize);
            }
        }, 50);
    }
    
    /**
     * 同步阅读，获取章节内容
     * 
     * @param observer 请求结果回调
     * @param contentId 内容ID
     * @param chapterIndex 章节
     * @param isPreload 是否预加载
     */
    public void syncChapterContent(IObserver observer, final String contentId, final String chapterIndex,
            final boolean isPreload)
    {
        mSyncChapterDelegate.setObserver(observer);
        if (observer != null)
        {
            observer.onStart();
        }
        
        Dispatch.getInstance().postRunnableByExecutors(new Runnable()
        {
            @Override
            public void run()
            {
                // The false and "1" arguments are the same for every chapter request; only
                // contentId, chapterIndex and isPreload come from the caller.
                InterfaceRequest.PluginGetChapterContent(mSyncChapterDelegate.getServerInterface(mContext),
                        mSyncChapterDelegate, contentId, chapterIndex, false, "1",isPreload);
            }
        }, 50);
    }
    
}
