package com.bratetra.limited.loggingsystem;

import org.apache.http.HttpResponse;

	/**
     * This class acts as a wrapper for HTTP response. It enables communication
     * between a background thread and the calling thread.
     */
    public class CallbackWrapper implements Runnable
    {
            private HttpResponse response = null;
            private String error = null;
            private ResponseListener callbackActivity = null; // the calling thread
           
            /**
             * Stores the listener to be called back
             */
            public CallbackWrapper(ResponseListener callbackActivity)
            {
                    this.callbackActivity = callbackActivity;
            	
            }
           
            /**
             * Calls the listener and passes the response or the error to it
             */
            public void run() 
            {
                    if(error != null)
                            callbackActivity.onError(error);
                    else
                            callbackActivity.onResponseReceived(response);
            }
           
            /**
             * Sets the HttpResponse
             * @param response
             */
            public void setResponse(HttpResponse response)
            {
                    this.response = response;
            }
            
            /**
             * Sets the error
             * @param error
             */
            public void setError(String error)
            {
                    this.error = error;
            }
    }
