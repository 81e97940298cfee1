package com.bratetra.limited.loggingsystem;

import android.os.Handler;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import net.iharder.Base64;

public class WebClient
{	
	public final static String BASE_URL = "http://logging.example/spals/post/";
	
	//setup HTTP-authentication here..
	public final static boolean AUTH = true;
	public final static String AUTH_STRING = "USERNAME:PASSWORD";
	
	public static void sendPost(String endpoint, HttpEntity entity, ResponseListener responseListener )
	{
		HttpPost request = new HttpPost( System.getProperty("loggingsystem.baseurl", BASE_URL) + endpoint );
		request.setEntity(entity);
		request.setHeader("User-Agent", "Android");
    	request.setHeader("Accept", "*/*");
    	
    	if( WebClient.AUTH )
    	{
    		request.setHeader("Authorization", "Basic " + Base64.encodeBytes(AUTH_STRING.getBytes()));
    	}
		sendRequest(request, responseListener);
	}
	
	/**
	 * This method is used for sending a request to the web server. 
	 * Use this to send the HttpUriRequest(POST, GET, HEAD, TRACE, OPTIONS request)
	 * @param request. The HttpUriRequest
	 * @param responseListener. A response listener
	 */
	public static void sendRequest(HttpUriRequest request, ResponseListener responseListener)
	{		
		new AsynchronousSender(request, new Handler(), new CallbackWrapper(responseListener)).start();		
	}
}
