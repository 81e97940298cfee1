package com.bratetra.limited.loggingsystem;

import android.os.Handler;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import net.iharder.Base64;

public class WebClient
{	
	public final static String BASE_URL = "http://logging.example/spals/post/";
	
	//HTTP-authentication: "user:password" from the system property loggingsystem.auth, sent over https only
	public final static boolean AUTH = true;
	public final static String AUTH_STRING = System.getProperty("loggingsystem.auth");
	
	public static void sendPost(String endpoint, HttpEntity entity, ResponseListener responseListener )
	{
		HttpPost request = new HttpPost( System.getProperty("loggingsystem.baseurl", BASE_URL) + endpoint );
		request.setEntity(entity);
		request.setHeader("User-Agent", "Android");
    	request.setHeader("Accept", "*/*");
    	
    	if( WebClient.AUTH && AUTH_STRING != null && request.getURI().getScheme().equals("https") )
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
