/*
 * Runs one HTTP request on its own thread and hands the result back through a Handler. run
 * executes the request on a client shared by all senders, stores the response or error text in the
 * CallbackWrapper, and posts the wrapper. The listener therefore runs on the Handler's thread
 * rather than on this one.
 */
package com.bratetra.limited.loggingsystem;

import android.os.Handler;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

/**
 * Class to make an asynchronous call to the web server.
 */

public class AsynchronousSender extends Thread
{
	private Handler handler;
	private CallbackWrapper wrapper;
	private HttpUriRequest request;
	
	protected AsynchronousSender(HttpUriRequest request, Handler h, CallbackWrapper w)
	{
		this.request = request;
		this.handler = h;
		this.wrapper = w;
	}

	private static DefaultHttpClient httpClient = null;
	
	public static DefaultHttpClient getThreadSafeClient() 
	{
		// Locking on the class means concurrent senders build only one client. The first client
		// exists only to lend its params and scheme registry to the real one, which uses a
		// thread-safe connection manager so several threads can share it.
		synchronized (AsynchronousSender.class)
		{    
			if (httpClient != null)
				return httpClient;
			
		    httpClient = new DefaultHttpClient();
		  
		    ClientConnectionManager mgr = httpClient.getConnectionManager();
		  
		    HttpParams params = httpClient.getParams();
		    httpClient = new DefaultHttpClient(
		            new ThreadSafeClientConnManager(params,
		                    mgr.getSchemeRegistry()), params);
		
		    return httpClient;
		}
    }
	
	@Override
	public void run() 
	{
		try 
		{	    
		    DefaultHttpClient client = getThreadSafeClient();
			
			HttpResponse response = client.execute(request);	
			wrapper.setResponse(response);				
			handler.post(wrapper);
			
		} 
		
		catch (Exception e) 
		{
			// With an error set, CallbackWrapper.run calls onError instead of onResponseReceived,
			// because it checks the error first.
			wrapper.setError(e.toString());
			handler.post(wrapper);
			e.printStackTrace();
		}
	}	
}
